/*
 * Base for popup panel content that holds a context and the owning MainPopupWindow, and forwards
 * back, show, dismiss and update to it. setWindow must be called before those methods, because
 * they dereference the stored window.
 */
package com.baidu.music.pad.frame;

import android.content.Context;
import android.os.Bundle;

public abstract class WindowView implements MainPopupWindow.IWindowView {
	/**
	 * Panel type codes 0 to 3, passed as the type argument of showWindowView.
	 */
	public static final int TYPE_SETTING_MAIN = 0;
	public static final int TYPE_SETTING_FEEDBACK = TYPE_SETTING_MAIN + 1;
	public static final int TYPE_SETTING_ABOUT = TYPE_SETTING_MAIN + 2;
	public static final int TYPE_SETTING_UPDATE = TYPE_SETTING_MAIN + 3;
	private Context mContext;
	private MainPopupWindow mMainPopupWindow;

	public void setContext(Context context) {
		mContext = context;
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

	public void showWindowView(int type, Bundle bundle) {
		mMainPopupWindow.show(type, bundle);
	}

	public void dismiss() {
		mMainPopupWindow.dismissPopWindow();
	}
	public void onDismiss(){}

	public void onCreate(Bundle bundle) {

	}

	public void update() {
		mMainPopupWindow.update();
	}

}
