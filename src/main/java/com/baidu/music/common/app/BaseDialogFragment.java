/*
 * Gives dialog fragments a hook for the back key and for touches that nothing consumed.
 * onCreateDialog builds an anonymous Dialog whose onBackPressed and onTouchEvent ask the fragment
 * first. The Dialog's own handling runs only when the fragment returns false. Logging stays off
 * until setDebugMode(true) is called.
 */
package com.baidu.music.common.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.music.common.log.LogUtil;

/**
 * DialogFragment 基类：对话框的返回键和触摸先交给 onBackPressed / onTouchEvent，
 * 子类返回 true 表示已处理，否则按对话框默认方式处理（返回键关闭、点外部按设置关闭）。
 */
public class BaseDialogFragment extends DialogFragment {

	/**
	 * False by default, so log prints nothing unless setDebugMode(true) was called first.
	 */
	private boolean mDebugMode;

	public BaseDialogFragment() {
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	/**
	 * Logs only in debug mode, under the subclass's simple name.
	 */
	public void log(String msg) {
		if (mDebugMode) {
			LogUtil.d(getClass().getSimpleName(), msg);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getTheme() passes on the theme set with setStyle, so subclasses style the dialog the
		// usual DialogFragment way.
		return new Dialog(getActivity(), getTheme()) {

			@Override
			public void onBackPressed() {
				if (!BaseDialogFragment.this.onBackPressed()) {
					super.onBackPressed();
				}
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (BaseDialogFragment.this.onTouchEvent(event)) {
					return true;
				}
				return super.onTouchEvent(event);
			}
		};
	}

	/**
	 * Back key on the dialog. Returns true when handled; false lets the dialog cancel itself.
	 */
	public boolean onBackPressed() {
		log("onBackPressed");
		return false;
	}

	/**
	 * Touches that no view of the dialog consumed, including those outside it. Returns true when
	 * handled; false keeps the dialog's own handling.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
