/*
 * Answers connectivity questions from the active NetworkInfo, and turns the system's connectivity
 * broadcasts into onChange calls on the registered listeners. Adding the first listener registers
 * a single receiver on the application context, which then stays registered. Each broadcast is
 * compared with the last state seen, so repeats are dropped.
 */
package com.baidu.music.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.log.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connectivity queries, and a receiver that tells the registered listeners when the network
 * comes, goes or changes type. The connect type is also the "nw" parameter of the web API:
 * 0 no network, 1 mobile, 2 wifi (or another unmetered network).
 */
public class NetworkUtil {
	private static final String TAG = "NetworkUtil";

	public static final int NETWORK_TYPE_NONE = 0;
	public static final int NETWORK_TYPE_MOBILE = 1;
	public static final int NETWORK_TYPE_WIFI = 2;

	public interface NetworkStateChangeListener {
		/**
		 * @param networkType the new type when enable, else the type that was lost
		 * @param enable whether a network is connected now
		 */
		void onChange(int networkType, boolean enable);
	}

	/**
	 * Copy-on-write, so listeners may be added or removed, even from inside onChange, while a
	 * change is being delivered.
	 */
	private static final List<NetworkStateChangeListener> sListeners = new CopyOnWriteArrayList<NetworkStateChangeListener>();

	private static BroadcastReceiver sReceiver;

	/**
	 * The last type and connected state seen. They are set at registration and after each reported
	 * change, and onConnectivityChanged compares against them.
	 */
	private static int sLastType;

	private static boolean sLastConnected;

	public static void addNetworkStateChangeListener(NetworkStateChangeListener listener) {
		registerReceiver();
		// Adding the same listener twice keeps one entry, so it is called once per change.
		if (!sListeners.contains(listener)) {
			sListeners.add(listener);
		}
	}

	public static void removeNetworkStateChangeListener(NetworkStateChangeListener listener) {
		// The receiver stays registered; only the calls to this listener stop.
		sListeners.remove(listener);
	}

	/**
	 * Registers the connectivity receiver on the application context, once. The current state is
	 * noted first, so only later changes are reported.
	 */
	private static synchronized void registerReceiver() {
		if (sReceiver != null) {
			// Later calls return here, so the receiver is registered at most once, and the shown
			// code never unregisters it.
			return;
		}
		Context context = BaseApplication.getAppContext();
		sLastConnected = isNetworkConnected(context);
		sLastType = getConnectType(context);
		sReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onConnectivityChanged(context);
			}
		};
		context.registerReceiver(sReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static void onConnectivityChanged(Context context) {
		boolean connected = isNetworkConnected(context);
		int type = getConnectType(context);
		if (connected == sLastConnected && type == sLastType) {
			// A broadcast that leaves both the type and the connected state as they were is
			// dropped.
			return;
		}
		// On loss the current type is NETWORK_TYPE_NONE, so the type that went away is reported
		// instead. Example: when wifi drops, listeners get (2, false), and when mobile then comes
		// they get (1, true). A direct switch from wifi to mobile reports (1, true).
		int reportedType = connected ? type : sLastType;
		sLastConnected = connected;
		sLastType = type;
		LogUtil.d(TAG, "network changed, type=" + reportedType + ", connected=" + connected);
		for (NetworkStateChangeListener listener : sListeners) {
			// Runs on the thread that delivers the broadcast, the main thread for a receiver
			// registered without a handler, so a slow listener delays the others.
			listener.onChange(reportedType, connected);
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			context = BaseApplication.getAppContext();
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, and every caller checks for that.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		return isNetworkConnected(BaseApplication.getAppContext());
	}

	/**
	 * context may be null; the application context is used then.
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isUsingMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * NETWORK_TYPE_NONE, NETWORK_TYPE_MOBILE or NETWORK_TYPE_WIFI.
	 */
	public static int getConnectType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_TYPE_NONE;
		}
		// Any connected type other than mobile counts as wifi here. isWifi needs TYPE_WIFI, so on
		// ethernet this gives 2 while isWifi gives false.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_TYPE_MOBILE
				: NETWORK_TYPE_WIFI;
	}

	/**
	 * The connect type as the text of the "nw" request parameter.
	 */
	public static String getNetType() {
		return String.valueOf(getConnectType(BaseApplication.getAppContext()));
	}

	/**
	 * The name of the mobile operator, "" when there is none.
	 */
	public static String getNetworkCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}
}
