/*
 * Builds gesture detectors from the application context and the shared main-looper handler from
 * UiThreadHandler, so every detector created here uses that one handler.
 */
package com.baidu.music.common.helper;

import android.view.GestureDetector;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.handler.UiThreadHandler;

/**
 * 手势检测辅助类
 * 
 */
public class GestureHelper {

	/**
	 * 创建GestureDetector,在制定的UI线程中回调onGesture*方法,而不是手势事件触发的线程
	 */
	public static GestureDetector createGestureDetector(GestureDetector.OnGestureListener listener) {
		return new GestureDetector(BaseApplication.getAppContext(), listener, UiThreadHandler.getUiHandler());
	}

}
