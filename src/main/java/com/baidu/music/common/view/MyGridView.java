/*
 * Passes both spacings on to GridView while recording them, including the values GridView's
 * constructor applies from the layout, so getMyHorizontalSpacing and getMyVerticalSpacing return
 * what was set. Before each touch event it asks an optional InterceptorTouch whether to swallow
 * that event.
 */
package com.baidu.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that remembers the spacings it was given (from the layout or by code), so WindowUtil
 * can scale them, and that can hand touches to an InterceptorTouch first.
 */
public class MyGridView extends GridView {

	/**
	 * No initializers: GridView's constructor sets the spacings from the layout before this
	 * class's fields would be initialized.
	 */
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	/**
	 * Null means every touch reaches the grid. The interceptor is asked for every event of a
	 * gesture but sees none of them, so it decides only from its own state.
	 */
	private InterceptorTouch mInterceptorTouch;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		mHorizontalSpacing = horizontalSpacing;
		super.setHorizontalSpacing(horizontalSpacing);
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		mVerticalSpacing = verticalSpacing;
		super.setVerticalSpacing(verticalSpacing);
	}

	/**
	 * The last spacing passed to the setter, unchanged; 0 if none was ever set.
	 */
	public int getMyHorizontalSpacing() {
		return mHorizontalSpacing;
	}

	public int getMyVerticalSpacing() {
		return mVerticalSpacing;
	}

	public void setInterceptorTouch(InterceptorTouch interceptorTouch) {
		mInterceptorTouch = interceptorTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the interceptor reports true, the touch is consumed here and the grid does not see
		// it.
		return mInterceptorTouch != null && mInterceptorTouch.onInterceptor() ? true : super.dispatchTouchEvent(ev);
	}
}
