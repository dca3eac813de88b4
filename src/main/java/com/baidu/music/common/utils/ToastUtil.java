/*
 * Each toast is built from a custom layout. It is shown at once when called on the main thread;
 * otherwise the build and show are posted to a main-looper handler, so inflation runs on the UI
 * thread. Every overload ends in show, which swaps the given context for its application context.
 */
package com.baidu.music.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.R;

/**
 * Shows the app's toast (layout common_layout_toast_pop) near the bottom of the screen. It may be
 * called from any thread: the toast is always shown on the main thread. The overloads without a
 * Context use the application context.
 */
public class ToastUtil {
	/**
	 * Bound to the main looper when the class loads, so posts from worker threads run on the UI
	 * thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static void showShortToast(int resId) {
		showShortToast(BaseApplication.getAppContext(), resId);
	}

	public static void showShortToast(String text) {
		show(BaseApplication.getAppContext(), text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int resId) {
		// The string is resolved on the calling thread; only inflation and showing may be
		// deferred.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongToast(int resId) {
		Context context = BaseApplication.getAppContext();
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showLongToast(String text) {
		show(BaseApplication.getAppContext(), text, Toast.LENGTH_LONG);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showNetFailToast(Context context) {
		show(context, context.getString(R.string.common_network_connect_error_toast),
				Toast.LENGTH_SHORT);
	}

	private static void show(Context context, final CharSequence text, final int duration) {
		// The application context keeps a posted toast from holding an activity that may be
		// finishing.
		final Context appContext = context.getApplicationContext();
		// On the main thread the toast is shown synchronously, skipping the queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			makeToast(appContext, text, duration).show();
		} else {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					makeToast(appContext, text, duration).show();
				}
			});
		}
	}

	private static Toast makeToast(Context context, CharSequence text, int duration) {
		// Inflated with a null parent, so the root's layout params from XML are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.common_layout_toast_pop, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		// Anchored at the bottom centre and lifted by the common_ui_toast_bottom_margin dimension,
		// in pixels.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, context.getResources()
				.getDimensionPixelSize(R.dimen.common_ui_toast_bottom_margin));
		return toast;
	}
}
