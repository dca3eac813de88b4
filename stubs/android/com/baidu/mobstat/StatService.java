/*
 * Stand-in for the vendor stats SDK (com.baidu.mobstat), which no registry serves. It records the
 * settings it is given in memory and logs each call under the tag "StatService"; it sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	private static String sAppKey;
	private static String sChannel;
	private static boolean sChannelSaved;
	private static int sExceptionLogOn;
	private static int sSessionTimeOut;
	private static int sLogSenderDelay;
	private static SendStrategyEnum sSendStrategy;
	private static int sSendInterval;
	private static boolean sOnlyWifi;
	private static boolean sDebugOn;

	public static synchronized void setAppKey(String appKey) {
		sAppKey = appKey;
		Log.d(TAG, "setAppKey " + appKey);
	}

	public static synchronized void setAppChannel(Context context, String channel, boolean save) {
		sChannel = channel;
		sChannelSaved = save;
		Log.d(TAG, "setAppChannel " + channel + " save=" + save);
	}

	public static synchronized void setOn(Context context, int flags) {
		sExceptionLogOn = flags;
		Log.d(TAG, "setOn " + flags);
	}

	public static synchronized void setSessionTimeOut(int seconds) {
		sSessionTimeOut = seconds;
		Log.d(TAG, "setSessionTimeOut " + seconds);
	}

	public static synchronized void setLogSenderDelayed(int seconds) {
		sLogSenderDelay = seconds;
		Log.d(TAG, "setLogSenderDelayed " + seconds);
	}

	public static synchronized void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
			boolean onlyWifi) {
		sSendStrategy = strategy;
		sSendInterval = interval;
		sOnlyWifi = onlyWifi;
		Log.d(TAG, "setSendLogStrategy " + strategy + " interval=" + interval + " onlyWifi=" + onlyWifi);
	}

	public static synchronized void setDebugOn(boolean on) {
		sDebugOn = on;
		Log.d(TAG, "setDebugOn " + on);
	}
}
