/*
 * Holds one page of the flipper, placed by horizontal scrolling: a slot of -1, 0 or 1 maps to a
 * scroll offset of minus slot times the cell width. Finger drags scroll the cell directly, while
 * flips and snap-backs start the Scroller, whose steps are applied in computeScroll until the
 * animation ends.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;

public class ImageFlipperCell extends RelativeLayout {
	public String TAG = "ImageFlipperCell";
	public static final int POSITION_LEFT = -1;
	public static final int POSITION_MIDDLE = 0;
	public static final int POSITION_RIGHT = 1;
	private int mPosition;
	private int mCurrentX;
	private int mCellWidth;
	private Scroller mScroller;
	private ImageView mImageView;
	private Drawable mDefault;
	
	public ImageFlipperCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		
		ElasticInterpolator interpolator = new ElasticInterpolator(2.0f);
		mScroller = new Scroller(context, interpolator);
	}
	
	public void setPostion(int position) {
		LogUtil.d(TAG, "setPostion cell : " + this + " position : " + position);
		setVisibility(INVISIBLE);
		mPosition = position;
		// With a width of 600, the left slot (-1) scrolls to 600 and the right slot (1) to -600,
		// shifting the content one page out of view.
		mCurrentX = -mPosition * mCellWidth;
		scrollTo(mCurrentX, 0);
		setVisibility(VISIBLE);
	}

	public int getPosition() {
		return mPosition;
	}
	
	/**
	 * Applies a default drawable that arrived through setImageView before inflation found the
	 * image view.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (ImageView) findViewById(R.id.image_fliper_cell_img);
		if(mDefault != null) {
			mImageView.setImageDrawable(mDefault);
		}
	}

	@Override
	public void computeScroll() {
		// Each frame applies the next Scroller position and asks for another redraw, until the
		// animation is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public void backToCurrentPosition() {
		// Animates from the current drag offset back to the offset of the current slot.
		int diff = mCurrentX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, diff, 0);
		postInvalidate();
	}
	
	public void flipLeft() {
		// Cycles the slots as -1→1, 0→-1, 1→0, so the left cell wraps around to the right.
		mPosition = ((mPosition + 3) % 3) - 1;
		mCurrentX = -mPosition * getCellWidth();
		int diff = mCurrentX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, diff, 0);
		postInvalidate();
	}

	public void flipRight() {
		// Cycles the slots as -1→0, 0→1, 1→-1, so the right cell wraps around to the left.
		mPosition = ((mPosition + 2) % 3) - 1;
		mCurrentX = -mPosition * getCellWidth();
		int diff = mCurrentX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, diff, 0);
		postInvalidate();
	}

	public void flip(int diff) {
		scrollBy(-diff, 0);
		postInvalidate();
	}
	
	public void setCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
	}
	
	/**
	 * Uses the measured width once laid out, and the configured width before the first layout,
	 * when getWidth() is 0.
	 */
	private int getCellWidth() {
		int cellWidth = getWidth();
		if (cellWidth == 0) {
			cellWidth = mCellWidth;
		}
		return cellWidth;
	}

	public void setImageView(Drawable d) {
		mDefault = d;
		if (mImageView != null) {
			mImageView.setImageDrawable(d);
		}
	}
}
