/*
 * Sends log messages to android.util.Log and lets one static flag, set through setDebugMode,
 * decide whether the low-priority, touch, key and file output is written. The one-argument forms
 * look up their tag on every call, so they move from the fallback tag to the configured prefix
 * once the application has its config. writeToCache appends time-stamped lines to one file per
 * name under the app's cache directory.
 */
package com.baidu.music.common.log;

import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.baidu.music.common.AppConfig;
import com.baidu.music.common.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging for the whole app. v, d and i are written only in debug mode (BaseApplication sets it
 * from AppConfig.getDebugMode); w and e are always written. The one-argument forms use the
 * AppConfig log prefix as tag.
 */
public class LogUtil {
	private static final String TAG = "LogUtil";

	private static final String CACHE_DIR = "log";

	/**
	 * This stays false until setDebugMode runs, so anything logged at v, d or i before then is
	 * dropped.
	 */
	private static boolean sDebugMode = false;

	/**
	 * SimpleDateFormat is not thread-safe, and it is used only inside the synchronized
	 * writeToCache.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	private static String getDefaultTag() {
		// LogUtil may run before the application has set its config.
		AppConfig config = BaseApplication.getAppConfig();
		return config != null ? config.getLogPrefix() : TAG;
	}

	public static void v(String tag, String msg) {
		if (sDebugMode) {
			// String.valueOf turns a null msg into the text "null" before it reaches Log.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(getDefaultTag(), msg);
	}

	public static void d(String tag, String msg) {
		if (sDebugMode) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(getDefaultTag(), msg);
	}

	public static void i(String tag, String msg) {
		if (sDebugMode) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	/**
	 * Logs a touch event received by method of cls, e.g. "onTouchEvent ACTION_DOWN (12.0, 40.0)".
	 */
	public static void a(Class<?> cls, String method, MotionEvent event) {
		if (sDebugMode) {
			Log.d(cls.getSimpleName(), method + " "
					+ MotionEvent.actionToString(event.getActionMasked()) + " ("
					+ event.getX() + ", " + event.getY() + ")");
		}
	}

	/**
	 * Logs a key event received by method of cls, e.g. "onKeyDown KEYCODE_BACK down".
	 */
	public static void k(Class<?> cls, String method, int keyCode, KeyEvent event) {
		if (sDebugMode) {
			// Any action other than ACTION_DOWN, ACTION_MULTIPLE included, is reported as "up".
			Log.d(cls.getSimpleName(), method + " " + KeyEvent.keyCodeToString(keyCode)
					+ (event.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
		}
	}

	/**
	 * In debug mode, appends msg with a time stamp to cache/log/&lt;name&gt;.log of the app.
	 */
	public static synchronized void writeToCache(String name, String msg) {
		if (!sDebugMode) {
			return;
		}
		File dir = new File(BaseApplication.getAppContext().getCacheDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileWriter writer = null;
		try {
			// The true flag opens the file for appending, so each call adds one line and keeps the
			// earlier ones.
			writer = new FileWriter(new File(dir, name + ".log"), true);
			writer.write(sDateFormat.format(new Date()) + " " + msg + "\n");
		} catch (IOException e) {
			Log.e(TAG, "writeToCache " + name, e);
		} finally {
			// Closing happens in finally, so the file handle is released even when the write
			// throws.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
