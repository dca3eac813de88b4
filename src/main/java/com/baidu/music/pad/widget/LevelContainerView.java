/*
 * Hosts page content under a loading overlay and a network-failure overlay, both taken from an
 * inflated layout. It starts with loading shown and failure hidden. Showing either overlay brings
 * it to the front so it covers the content, and adding a reused view shows the loading overlay
 * again on top of it. Measurement is repeated with an exact width whenever the layout params ask
 * for a fixed width the first pass did not give.
 */
package com.baidu.music.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.music.common.utils.WindowUtil;
import com.baidu.music.pad.R;

public class LevelContainerView extends FrameLayout{
	
	LoadingView loadingView;
	NetworkFailView networkFailView;
	
	public LevelContainerView(Context context) {
		super(context);
		init();
	}

	public LevelContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LevelContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		mInflater.inflate(R.layout.level_container_layout, this, true);
		
		WindowUtil.resizeRecursively(this);
		
		loadingView = (LoadingView) findViewById(R.id.level_container_loading);
		networkFailView = (NetworkFailView) findViewById(R.id.level_container_network);
		
		toggleLoading(true);
		toggleNetwork(false);
	}
	
	public void toggleLoading(boolean open){
		if(loadingView != null){
			if(open){
				loadingView.bringToFront();
				loadingView.show();
			}else{
				loadingView.hide();
			}
		}
	}
	
	public void toggleNetwork(boolean open){
		if(networkFailView != null){
			if(open){
				networkFailView.bringToFront();
				networkFailView.show();
			}else{
				networkFailView.hide();
			}
		}
	}
	
	public void addReusedView(View view){

		// The view is appended after the existing children, and addViewInLayout with true does not
		// request a new layout.
		int lastIndex = getChildCount();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(view, lastIndex, lp, true);
		
		if(loadingView != null){
			loadingView.bringToFront();
			loadingView.show();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		ViewGroup.LayoutParams layoutParams = getLayoutParams(); 
		boolean isNeedToMeasure = false;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measuredWidth = getMeasuredWidth();
		// Only a positive fixed width counts, so MATCH_PARENT and WRAP_CONTENT never trigger it.
		// If the params say 800 and the first pass gave 1024, the view is measured again at
		// exactly 800.
		if(layoutParams != null && layoutParams.width != measuredWidth && measuredWidth != 0 && layoutParams.width > 0 ){
			isNeedToMeasure = true;
		}
		
		if(isNeedToMeasure){
			int widthMs = MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY);
			super.onMeasure(widthMs, heightMeasureSpec);
		}
		

	}
	
	/**
	 * Changes only the children's params, without requesting layout, so the new width applies at
	 * the next layout pass.
	 */
	public void setLayoutParamsWidth(int width){
		for(int i = 0; i < getChildCount(); i ++){
			View child = getChildAt(i);
			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = width;
			}
		}
	}
	
}
