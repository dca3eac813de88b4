/*
 * Draws timed lyric lines on a scrolling strip. mOffsetY is how far the strip has moved, and the
 * line at mOffsetY / mLineHeight sits at the vertical middle. updateLyricIndex finds the playing
 * line through LyricDecoder.findIndex and either jumps there or animates mOffsetY with a
 * ValueAnimator. A vertical drag past the touch slop takes over mOffsetY and notifies an
 * OnMoveListener; on release the strip settles on the nearest line and reports that line's start
 * time. pause, resume and release switch between animated scrolling, immediate jumps and the empty
 * state.
 */
package com.baidu.music.pad.playview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.music.common.model.LyricData;
import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放页的歌词视图：当前播放的那句居中高亮，其余各句上下排开，换句时滚动过去。
 * <p/>
 * 状态（updateLyric）：0 显示歌词，1 歌词加载中，2 没有歌词。
 * 手指上下拖动歌词时，中线标出所对的那句和它的时间，松手后通过 OnMoveListener.onMoveEnd 跳到那句的时间。
 */
public class LyricView extends View {

	public static final int STATE_SHOW = 0;

	public static final int STATE_LOADING = 1;

	public static final int STATE_NONE = 2;

	private static final String NO_LYRIC_TEXT = "暂无歌词";

	private static final int COLOR_NORMAL = 0xB3FFFFFF;

	private static final int COLOR_HIGHLIGHT = 0xFF2B9CE8;

	private static final int SCROLL_DURATION = 300;

	private final LyricDecoder mLyricDecoder = new LyricDecoder();

	private OnMoveListener mOnMoveListener;

	/**
	 * Starts as loading, so the loading text shows until updateLyric is called.
	 */
	private int mState = STATE_LOADING;

	/**
	 * Line being played, -1 before the first line's time.
	 */
	private int mCurrentIndex = -1;

	/**
	 * The last position passed to updateLyricIndex. It is kept even while no lyric is shown, so
	 * updateLyric can start at the right line.
	 */
	private int mCurrentTime;

	/**
	 * Distance from the first line to the line at the middle of the view.
	 */
	private float mOffsetY;

	private ValueAnimator mScroller;

	private boolean mPaused;

	private TextPaint mNormalPaint;

	private TextPaint mHighlightPaint;

	private TextPaint mTimePaint;

	/**
	 * Built from the highlight text size plus the line spacing, so the larger highlighted line
	 * fits in its slot.
	 */
	private float mLineHeight;

	private float mSideSpace;

	private Drawable mMoveLine;

	private int mTouchSlop;

	private float mDownY;

	/**
	 * The offset at the moment the finger went down; a drag moves the strip relative to it.
	 */
	private float mDownOffsetY;

	/**
	 * True from the first move past the slop until up or cancel. While it is true, play position
	 * updates change only the highlighted line.
	 */
	private boolean mMoving;

	public LyricView(Context context) {
		super(context);
		init();
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float textSize = WindowUtil.computeSize(R.dimen.lyric_pont_size);
		float highlightSize = WindowUtil.computeSize(R.dimen.lyric_hightlight_pont_size);
		float timeSize = WindowUtil.computeSize(R.dimen.lyric_time_pont_size);

		mNormalPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mNormalPaint.setTextAlign(Paint.Align.CENTER);
		mNormalPaint.setTextSize(textSize);
		mNormalPaint.setColor(COLOR_NORMAL);

		mHighlightPaint = new TextPaint(mNormalPaint);
		mHighlightPaint.setTextSize(highlightSize);
		mHighlightPaint.setColor(COLOR_HIGHLIGHT);

		mTimePaint = new TextPaint(mNormalPaint);
		mTimePaint.setTextAlign(Paint.Align.LEFT);
		mTimePaint.setTextSize(timeSize);
		mTimePaint.setColor(COLOR_HIGHLIGHT);

		mLineHeight = highlightSize + WindowUtil.computeSize(R.dimen.lyric_line_vertical_space);
		mSideSpace = WindowUtil.computeSize(R.dimen.lyric_left_right_line_space);
		mMoveLine = getResources().getDrawable(R.drawable.lyric_line);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public LyricDecoder getLyricDecoder() {
		return mLyricDecoder;
	}

	public void setOnMoveListener(OnMoveListener listener) {
		mOnMoveListener = listener;
	}

	/**
	 * Sets the state (STATE_*). Showing starts at the line of the last known time.
	 */
	public void updateLyric(int state) {
		mState = state;
		stopScroll();
		mMoving = false;
		if (state == STATE_SHOW) {
			mCurrentIndex = mLyricDecoder.findIndex(mCurrentTime);
			// An index of -1 keeps the first line at the middle.
			mOffsetY = Math.max(mCurrentIndex, 0) * mLineHeight;
		} else {
			mCurrentIndex = -1;
			mOffsetY = 0;
		}
		invalidate();
	}

	/**
	 * Follows the play position (duration is not needed to find the line). jump moves straight to
	 * the line (a restored position), otherwise a change of line scrolls to it. Nothing moves while
	 * the user drags the lyric.
	 */
	public void updateLyricIndex(boolean jump, int currentPos, int duration) {
		mCurrentTime = currentPos;
		if (mState != STATE_SHOW) {
			return;
		}
		int index = mLyricDecoder.findIndex(currentPos);
		// A new position on the same line does nothing, unless jump forces the offset to be set
		// again.
		if (index == mCurrentIndex && !jump) {
			return;
		}
		mCurrentIndex = index;
		if (mMoving) {
			// The strip stays where the finger holds it; only the highlight changes.
			invalidate();
			return;
		}
		float target = Math.max(index, 0) * mLineHeight;
		// While paused, no animation runs and the strip is placed at once.
		if (jump || mPaused) {
			stopScroll();
			mOffsetY = target;
			invalidate();
		} else {
			scrollTo(target);
		}
	}

	private void scrollTo(float target) {
		stopScroll();
		// The animation starts from the current offset, so a scroll cut short by the next line
		// change continues smoothly from where it stopped.
		mScroller = ValueAnimator.ofFloat(mOffsetY, target).setDuration(SCROLL_DURATION);
		mScroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffsetY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mScroller.start();
	}

	private void stopScroll() {
		if (mScroller != null) {
			mScroller.cancel();
			mScroller = null;
		}
	}

	/**
	 * While paused (play view hidden) position updates jump instead of scrolling.
	 */
	public void pause() {
		mPaused = true;
		stopScroll();
		// The strip is placed on the current line at once, so resume shows it without scrolling.
		mOffsetY = Math.max(mCurrentIndex, 0) * mLineHeight;
	}

	public void resume() {
		mPaused = false;
		invalidate();
	}

	public void release() {
		stopScroll();
		// The lines are cleared and the view goes back to the loading text; mCurrentTime is kept.
		mLyricDecoder.reset();
		mState = STATE_LOADING;
		mCurrentIndex = -1;
		mOffsetY = 0;
		mMoving = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<LyricData.Sentence> lines = mLyricDecoder.getSentences();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float textWidth = getWidth() - 2 * mSideSpace;

		// An empty decoder in the show state falls back to the no-lyric text.
		if (mState != STATE_SHOW || lines.isEmpty()) {
			String tip = mState == STATE_LOADING ? getContext().getString(R.string.lyric_loading) : NO_LYRIC_TEXT;
			drawLine(canvas, tip, mNormalPaint, centerX, centerY, textWidth);
			return;
		}

		// Only the lines that can be seen, plus one on each side.
		int first = Math.max(0, (int) ((mOffsetY - centerY) / mLineHeight) - 1);
		int last = Math.min(lines.size() - 1, (int) ((mOffsetY + centerY) / mLineHeight) + 1);
		for (int i = first; i <= last; i++) {
			float y = centerY + i * mLineHeight - mOffsetY;
			TextPaint paint = i == mCurrentIndex ? mHighlightPaint : mNormalPaint;
			drawLine(canvas, lines.get(i).mText, paint, centerX, y, textWidth);
		}

		if (mMoving) {
			// The line under the middle during a drag. Its time is drawn left-aligned at x 0, just
			// above the middle.
			int index = getMoveIndex(lines.size());
			// A drawable with no intrinsic height still gets a 1-pixel line.
			int lineHeight = mMoveLine.getIntrinsicHeight() > 0 ? mMoveLine.getIntrinsicHeight() : 1;
			mMoveLine.setBounds((int) mSideSpace, (int) centerY - lineHeight / 2,
					(int) (getWidth() - mSideSpace), (int) centerY - lineHeight / 2 + lineHeight);
			mMoveLine.draw(canvas);
			canvas.drawText(formatTime(lines.get(index).mTime), 0, centerY - mTimePaint.descent(),
					mTimePaint);
		}
	}

	/**
	 * Draws text centred on (x, y), cut with an ellipsis to width.
	 */
	private void drawLine(Canvas canvas, String text, TextPaint paint, float x, float y, float width) {
		// A width of 0 or less, as before layout, draws the text uncut.
		CharSequence shown = width > 0 ? TextUtils.ellipsize(text, paint, width, TextUtils.TruncateAt.END) : text;
		// Ascent is negative, so this puts the text's vertical centre on y. With ascent -20 and
		// descent 5, the baseline is y + 7.5.
		float baseline = y - (paint.ascent() + paint.descent()) / 2;
		canvas.drawText(shown, 0, shown.length(), x, baseline, paint);
	}

	private int getMoveIndex(int count) {
		// Rounds to the nearest line and clamps it to the list: offset 130 with height 50 gives
		// round(2.6) = 3.
		int index = Math.round(mOffsetY / mLineHeight);
		return Math.max(0, Math.min(count - 1, index));
	}

	/**
	 * m:ss, as the minibar shows times.
	 */
	private static String formatTime(long millis) {
		// Example: 125000 ms is 125 s, which splits into 2 minutes and 5 seconds and prints as
		// 2:05.
		int seconds = (int) (millis / 1000);
		int second = seconds % 60;
		return (seconds / 60) + (second < 10 ? ":0" : ":") + second;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<LyricData.Sentence> lines = mLyricDecoder.getSentences();
		// Without lyric lines, the view does not handle drags.
		if (mState != STATE_SHOW || lines.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownOffsetY = mOffsetY;
				// Claiming the down event is what makes the view receive the moves that follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - mDownY;
				if (!mMoving && Math.abs(dy) > mTouchSlop) {
					mMoving = true;
					stopScroll();
					if (getParent() != null) {
						// Stops a scrolling parent from taking over the gesture once the drag has
						// begun.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (mOnMoveListener != null) {
						mOnMoveListener.onMoveStart();
					}
				}
				if (mMoving) {
					float max = (lines.size() - 1) * mLineHeight;
					// Dragging down (dy positive) lowers the offset and brings earlier lines to
					// the middle. The offset stays between the first line and the last line.
					mOffsetY = Math.max(0, Math.min(max, mDownOffsetY - dy));
					if (mOnMoveListener != null) {
						mOnMoveListener.onMoving();
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (mMoving) {
					mMoving = false;
					int index = getMoveIndex(lines.size());
					// The dragged-to line becomes current at once, and the strip snaps to that
					// line's exact position.
					mCurrentIndex = index;
					scrollTo(index * mLineHeight);
					if (mOnMoveListener != null) {
						mOnMoveListener.onMoveEnd((int) lines.get(index).mTime);
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (mMoving) {
					mMoving = false;
					// A cancelled drag returns to the line that was playing and does not call
					// onMoveEnd.
					scrollTo(Math.max(mCurrentIndex, 0) * mLineHeight);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 拖动歌词的回调
	 */
	public interface OnMoveListener {
		void onMoveStart();

		void onMoving();

		/**
		 * toTime: start of the line the drag ended on, in milliseconds.
		 */
		void onMoveEnd(int toTime);
	}

	/**
	 * Keeps the timed lines of a LyricData for the view. setInfo may run on a worker thread; the
	 * view reads the lines through getSentences.
	 */
	public static class LyricDecoder {

		/**
		 * Volatile, and only ever replaced as a whole list. A reader copies the reference once and
		 * never sees the list change under it.
		 */
		private volatile List<LyricData.Sentence> mSentences = Collections.emptyList();

		public void reset() {
			mSentences = Collections.emptyList();
		}

		/**
		 * Takes a copy of the lines of info; a lyric that is not initialised gives no lines.
		 */
		public void setInfo(LyricData info) {
			if (info != null && info.isInitDone()) {
				// The lines are copied, so later changes to info's list do not reach the view.
				mSentences = Collections.unmodifiableList(new ArrayList<LyricData.Sentence>(info.getSentences()));
			} else {
				mSentences = Collections.emptyList();
			}
		}

		public List<LyricData.Sentence> getSentences() {
			return mSentences;
		}

		/**
		 * The last line starting at or before time, -1 before the first line.
		 */
		public int findIndex(int time) {
			List<LyricData.Sentence> sentences = mSentences;
			int index = -1;
			for (int i = 0; i < sentences.size(); i++) {
				// The scan stops at the first line that starts after time, so lines must be in
				// time order. Example: with lines at 0, 5000 and 12000, time 6000 gives 1; if the
				// first line starts at 1000, time 500 gives -1.
				if (sentences.get(i).mTime > time) {
					break;
				}
				index = i;
			}
			return index;
		}
	}
}
