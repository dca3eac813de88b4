package com.baidu.music.pad.base;

import android.content.Context;
import android.os.Bundle;

/**
 * Base for popup content views. Navigation calls go to the MainPopupWindow given by setWindow, so
 * they fail before it is set.
 */
public abstract class WindowView implements MainPopupWindow.IWindowView {

	/**
	 * TYPE_* values are passed as type to showWindowView.
	 */
	public static final int TYPE_SETTING_MAIN = 0;

	public static final int TYPE_SETTING_FEEDBACK = 1;
	
	public static final int TYPE_SETTING_ABOUT = 2;
	
	public static final int TYPE_SETTING_UPDATE = 3;

	private Context mContext;
	
	private MainPopupWindow mMainPopupWindow;

	public void setContext(Context c) {
		mContext = c;
	}
	
	public void setWindow(MainPopupWindow window) {
		mMainPopupWindow = window;
	}

	public Context getContext() {
		return mContext;
	}
	
	public MainPopupWindow getWindow() {
		return mMainPopupWindow;
	}

	public void back() {
		mMainPopupWindow.back();
	}

	/**
	 * Show the detail which the type represents. And the second arg could
	 * represent the situation to the next window if it need some info.
	 * 
	 * @param type
	 * @param bundle
	 */
	public void showWindowView(int type, Bundle bundle) {
		// If the popup is already showing, only its content changes.
		mMainPopupWindow.show(type, bundle);
	}

	public void dismiss() {
		mMainPopupWindow.dismissPopWindow();
	}

	/**
	 * Default hooks do nothing; subclasses override as needed.
	 */
	public void onDismiss() {}
	
	public void onCreate(Bundle savedInstanceState) {}
	
	public void update() {
	    mMainPopupWindow.update();
	}
}
