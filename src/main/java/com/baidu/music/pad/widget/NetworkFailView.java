/*
 * Shows the network failure layout inflated from common_network_fail_layout, switched on and off
 * by show and hide.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.music.common.log.LogUtil;
import com.baidu.music.pad.R;

public class NetworkFailView extends RelativeLayout {

	public NetworkFailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public NetworkFailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public NetworkFailView(Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_network_fail_layout, this);
	}

	public void show() {
		setVisibility(VISIBLE);
	}
	
	/**
	 * GONE also frees the layout space, unlike LoadingView's INVISIBLE.
	 */
	public void hide() {
		setVisibility(GONE);
	}
	
	/**
	 * Always returns true, so touches on the failure screen never reach views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.d(getClass().getSimpleName(), "onTouchEvent");
		return true;
	}
	
}
