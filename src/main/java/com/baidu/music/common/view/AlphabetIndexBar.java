/*
 * A vertical LinearLayout that builds one equal-weight AlphabetIndexView per tag, maps the touch's
 * y position to a cell and reports it through OnAlphabetIndexBar. It intercepts all touches, so
 * the cells never see them. Text size is recomputed in initialization and in onSizeChanged, since
 * tags may arrive before or after layout. mTouchedView follows the finger and limits onIndexChange
 * to real changes, while mCurrentView is the highlight set from outside.
 */
package com.baidu.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 列表右侧的快速索引条：每个索引（字母或标签）一格，从上到下平分高度。
 * <p/>
 * 手指按下或移动到另一格时回调 onIndexChange，每个触摸事件都回调 onIndexBarTouch（带手指所在的格）；
 * 当前格由 setCurrentItem 高亮。
 */
public class AlphabetIndexBar extends LinearLayout {

	private static final int COLOR_NORMAL = 0xFF7F7F7F;

	private static final int COLOR_CURRENT = 0xFF279CE9;

	/**
	 * A single listener. While it is null, touches are still consumed but nobody is told.
	 */
	private OnAlphabetIndexBar mCallback;

	/**
	 * The cell under the finger during a touch, null otherwise.
	 */
	private AlphabetIndexView mTouchedView;

	/**
	 * Set only by setCurrentItem and independent of mTouchedView, so touching alone does not move
	 * the highlight.
	 */
	private AlphabetIndexView mCurrentView;

	public AlphabetIndexBar(Context context) {
		super(context);
		init();
	}

	public AlphabetIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlphabetIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	/**
	 * Builds one cell per tag, in order, replacing any earlier cells.
	 */
	public void initialization(List<String> tags) {
		// Both cell references are cleared because they would point at removed views.
		removeAllViews();
		mTouchedView = null;
		mCurrentView = null;
		for (String tag : tags) {
			AlphabetIndexView indexView = new AlphabetIndexView(getContext());
			indexView.setTagText(tag);
			indexView.setGravity(Gravity.CENTER);
			indexView.setSingleLine(true);
			indexView.setIncludeFontPadding(false);
			indexView.setTextColor(COLOR_NORMAL);
			// Height 0 with weight 1 splits the bar's height evenly among the cells.
			addView(indexView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		// Before the first layout, width and height are 0 and updateTextSize returns early;
		// onSizeChanged sets the size later.
		updateTextSize(getWidth(), getHeight());
	}

	public void registerCallback(OnAlphabetIndexBar callback) {
		mCallback = callback;
	}

	/**
	 * Highlights the cell whose tag equals tag; an unknown tag leaves no cell highlighted.
	 */
	public void setCurrentItem(String tag) {
		AlphabetIndexView current = null;
		for (int i = 0; i < getChildCount(); i++) {
			AlphabetIndexView indexView = (AlphabetIndexView) getChildAt(i);
			// If tags repeat, the first matching cell wins; a cell with a null tag never matches.
			if (indexView.getTagText() != null && indexView.getTagText().equals(tag)) {
				current = indexView;
				break;
			}
		}
		// Asking again for the same cell, or for no cell twice, changes nothing.
		if (current == mCurrentView) {
			return;
		}
		if (mCurrentView != null) {
			mCurrentView.setSelected(false);
			mCurrentView.setTextColor(COLOR_NORMAL);
		}
		mCurrentView = current;
		if (mCurrentView != null) {
			mCurrentView.setSelected(true);
			mCurrentView.setTextColor(COLOR_CURRENT);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateTextSize(w, h);
	}

	/**
	 * The letters fill most of their cell without getting wider than the bar.
	 */
	private void updateTextSize(int width, int height) {
		int count = getChildCount();
		if (count == 0 || width == 0 || height == 0) {
			return;
		}
		// For example, a bar 40 px wide and 540 px tall with 27 cells gives min(20 * 0.7, 40 *
		// 0.6) = min(14, 24) = 14 px.
		float size = Math.min(height / (float) count * 0.7f, width * 0.6f);
		for (int i = 0; i < count; i++) {
			((AlphabetIndexView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * Returning true routes the whole gesture to this bar's onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The cells never take touches themselves.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getChildCount();
		// With no cells, or before layout, there is nothing to map, but the touch is still
		// consumed.
		if (count == 0 || getHeight() == 0) {
			return true;
		}
		// The cell under the finger; a finger above or below the bar counts as the first or last
		// cell.
		int index = (int) (event.getY() * count / getHeight());
		// For example, with 27 cells on 540 px, y 100 gives 100 * 27 / 540 = 5; y -40 gives -2,
		// clamped to 0, and y 600 gives 30, clamped to 26.
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		AlphabetIndexView indexView = (AlphabetIndexView) getChildAt(index);

		// The mask strips the pointer index bits, so multi-touch actions compare as their base
		// action.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			// A new gesture forgets the previous cell, so its first cell is always reported, even
			// if it equals the last one touched.
			mTouchedView = null;
			setPressed(true);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Moves within one cell do not fire onIndexChange.
			if (indexView != mTouchedView) {
				mTouchedView = indexView;
				if (mCallback != null) {
					mCallback.onIndexChange(indexView);
				}
			}
		}
		if (mCallback != null) {
			// Runs for every action, including UP and CANCEL, after any onIndexChange for the same
			// event.
			mCallback.onIndexBarTouch(indexView, event);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Reset only after the callbacks have seen the UP or CANCEL event.
			mTouchedView = null;
			setPressed(false);
		}
		// Always consumed, so the bar keeps receiving the rest of the gesture.
		return true;
	}

	public interface OnAlphabetIndexBar {
		/**
		 * Every touch event on the bar, with the cell under the finger.
		 */
		void onIndexBarTouch(AlphabetIndexView indexView, MotionEvent event);

		/**
		 * The finger has come to another cell.
		 */
		void onIndexChange(AlphabetIndexView indexView);
	}
}
