/*
 * Broadcasts login and logout events across the app and lets subclasses receive them. sendLogin
 * and sendLogout wrap an optional Bundle under EXTRA_PARAM. A subclass listens through
 * registerScanReceiver and later calls unregisterScanReceiver, which unregisters from the same
 * stored context.
 */
package com.baidu.music.pad.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class LoginReceiver extends BroadcastReceiver {
	public final static String ACTION_LOGIN = "com.baidu.music.pad.login_action_in";
	public final static String ACTION_LOGOUT = "com.baidu.music.pad.login_action_out";
	public final static String EXTRA_PARAM = "extra_data";
	
	private Context mContext;
	
	public LoginReceiver() {
	}

	public LoginReceiver(Context c) {
		mContext = c;
	}

	public void registerScanReceiver(Context context) {
		if (context == null) {
			return;
		}
		// Stored so unregisterScanReceiver can reach it; a null argument returns early and keeps
		// any earlier context.
		mContext = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOGIN);
		filter.addAction(ACTION_LOGOUT);
		mContext.registerReceiver(this, filter);
	}

	public void unregisterScanReceiver() {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
		}
	}

	public static void sendLogin(Context context, Bundle param) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra(EXTRA_PARAM, param);
		context.sendBroadcast(intent);
	}
	
	public static void sendLogout(Context context, Bundle param) {
		Intent intent = new Intent(ACTION_LOGOUT);
		intent.putExtra(EXTRA_PARAM, param);
		context.sendBroadcast(intent);
	}
}
