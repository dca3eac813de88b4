/*
 * Static helpers post Runnables to a single Handler bound to the main looper, which is created in
 * the static initializer. The "once" variants first remove any pending copy of the same runnable
 * that carries the shared token, so repeated calls replace the earlier post instead of queueing
 * another.
 */
package com.baidu.music.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 将当前runnable 放置到UI线程执行
 * 
 */
public class UiThreadHandler {

	private static Handler uiHandler;

	private static Object token = new Object();

	static {
		uiHandler = new Handler(Looper.getMainLooper());
	}

	public final static boolean post(Runnable r) {
		if (uiHandler == null) {
			return false;
		}
		return uiHandler.post(r);
	}

	/**
	 * 只发送一个 runnable
	 */
	public final static boolean postOnce(Runnable r) {
		if (uiHandler == null) {
			return false;
		}
		
		// Removal matches both the runnable and the token, so copies queued through post or
		// postDelayed stay in the queue.
		uiHandler.removeCallbacks(r, token);
		// 带 token 发送,以便下次可以按 token 移除
		return uiHandler.postAtTime(r, token, SystemClock.uptimeMillis());
	}

	public final static boolean postDelayed(Runnable r, long delayMillis) {
		if (uiHandler == null) {
			return false;
		}
		return uiHandler.postDelayed(r, delayMillis);
	}

	public final static Handler getUiHandler() {
		return uiHandler;
	}

	public final static boolean postOnceDelayed(Runnable r, long delayMillis) {
		if (uiHandler == null) {
			return false;
		}
		uiHandler.removeCallbacks(r, token);
		// The run time is the current uptime plus the delay; for example, 500 runs about 500 ms
		// from now.
		return uiHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delayMillis);
	}

}
