/*
 * Base broadcast receiver for three scan actions (start, running and end), each carrying a Bundle
 * under EXTRA_PARAM; subclasses supply onReceive. registerScanReceiver keeps the context it
 * registers with so that unregisterScanReceiver can use it later. The static send methods let any
 * context post these broadcasts.
 */
package com.baidu.music.pad.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class ScanReceiver extends BroadcastReceiver {

	public static final String ACTION_START = "com.baidu.music.pad.scan_action_start";
	public static final String ACTION_RUNNING = "com.baidu.music.pad.scan_action_running";
	public static final String ACTION_END = "com.baidu.music.pad.scan_action_end";

	public static final String EXTRA_PARAM = "extra_data";

	private Context mContext;

	public ScanReceiver() {
	}

	public ScanReceiver(Context context) {
		mContext = context;
	}

	/**
	 * A null context is ignored and nothing is registered.
	 */
	public void registerScanReceiver(Context context) {
		if (context != null) {
			mContext = context;
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_START);
			filter.addAction(ACTION_RUNNING);
			filter.addAction(ACTION_END);
			mContext.registerReceiver(this, filter);
		}
	}

	/**
	 * Unregisters through whichever context was stored last, either by the constructor or by
	 * registerScanReceiver.
	 */
	public void unregisterScanReceiver() {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
		}
	}

	public static void sendActionStart(Context context, Bundle bundle) {
		Intent intent = new Intent(ACTION_START);
		// Receivers read the payload back as a Bundle extra under EXTRA_PARAM.
		intent.putExtra(EXTRA_PARAM, bundle);
		context.sendBroadcast(intent);
	}

	public static void sendActionRunning(Context context, Bundle bundle) {
		Intent intent = new Intent(ACTION_RUNNING);
		intent.putExtra(EXTRA_PARAM, bundle);
		context.sendBroadcast(intent);
	}

	public static void sendActionEnd(Context context, Bundle bundle) {
		Intent intent = new Intent(ACTION_END);
		intent.putExtra(EXTRA_PARAM, bundle);
		context.sendBroadcast(intent);
	}
}
