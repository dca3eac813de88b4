/*
 * A broadcast receiver that registers itself for media mounted and unmounted actions and relays
 * them to a single callback. register must precede unRegister on the same context. onReceive still
 * logs every action, but does nothing more once the callback is cleared.
 */
package com.baidu.music.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.music.common.log.LogUtil;

/**
 * Tells its callback when the sd card is mounted or unmounted, between register and unRegister.
 */
public class SdcardReceiver extends BroadcastReceiver {
	private static final String TAG = "SdcardReceiver";

	public interface Callback {
		void onMounted();

		void onUnmounted();
	}

	private Callback mCallback;

	public void register(Context context, Callback callback) {
		mCallback = callback;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data uri, so a filter without this scheme would match
		// none of them.
		filter.addDataScheme("file");
		context.registerReceiver(this, filter);
	}

	public void unRegister(Context context) {
		context.unregisterReceiver(this);
		// Cleared after unregistering, so a broadcast that still arrives reaches no callback.
		mCallback = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "onReceive " + action);
		if (mCallback == null) {
			return;
		}
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			mCallback.onMounted();
		} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			mCallback.onUnmounted();
		}
	}
}
