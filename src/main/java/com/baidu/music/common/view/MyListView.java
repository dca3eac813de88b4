/*
 * Routes every touch event first to an optional OnTouchListener, and lets the ListView handle only
 * the events that listener declines.
 */
package com.baidu.music.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose touches go to a touch interceptor first; when it returns true the list does not
 * see the touch.
 */
public class MyListView extends ListView {

	private OnTouchListener mTouchInterceptor;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTouchInterceptor(OnTouchListener onTouchListener) {
		mTouchInterceptor = onTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener gets this list as its view and runs before the list and its rows see the
		// event. Each event is decided on its own, so the listener must consume every event it
		// wants kept from the list.
		if (mTouchInterceptor != null && mTouchInterceptor.onTouch(this, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
