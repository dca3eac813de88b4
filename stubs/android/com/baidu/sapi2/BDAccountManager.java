/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: the holder of the
 * signed-in session. The stand-in keeps the session in memory for the run (none at start); it is set
 * by a successful SapiHelper login or phone registration and cleared by logout().
 */
package com.baidu.sapi2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BDAccountManager {
	private static final String TAG = "BDAccountManager";

	private static BDAccountManager sInstance;

	private Context mContext;
	private SapiConfig mConfig;
	/** The signed-in account and its session token; null when nobody is signed in. */
	private String mUsername;
	private String mBduss;

	private BDAccountManager() {
	}

	public static synchronized BDAccountManager getInstance() {
		if (sInstance == null) {
			sInstance = new BDAccountManager();
		}
		return sInstance;
	}

	public synchronized void initial(Context context, SapiConfig config) {
		mContext = context;
		mConfig = config;
		Log.d(TAG, "initial " + config);
	}

	public synchronized boolean isLogin() {
		return mBduss != null;
	}

	public void logout() {
		synchronized (this) {
			Log.d(TAG, "logout " + mUsername);
			mUsername = null;
			mBduss = null;
		}
	}

	/** Answers on the SDK's worker thread with the session token, or null when nobody is signed in. */
	public void getAuthTokenAsync(final ITokenCallback callback, Activity activity) {
		SapiHelper.getInstance().post(() -> {
			String token;
			synchronized (BDAccountManager.this) {
				token = mBduss;
			}
			callback.onResult(token);
		});
	}

	synchronized void startSession(String username, String bduss) {
		Log.d(TAG, "session of " + username);
		mUsername = username;
		mBduss = bduss;
	}
}
