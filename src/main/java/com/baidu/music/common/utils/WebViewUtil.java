/*
 * Decides from a url's scheme whether a WebView loads a link itself or the link goes to another
 * app through ACTION_VIEW, with toast tips when that fails. A true result means the link was dealt
 * with here and the web view should not load it.
 */
package com.baidu.music.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.music.common.R;
import com.baidu.music.common.log.LogUtil;

import java.lang.ref.WeakReference;

public class WebViewUtil {
	private static final String TAG = "WebViewUtil";

	/**
	 * Hands links the web view cannot open itself (tel:, mailto:, sms:, market:, ...) to another
	 * app and returns true; returns false for http(s), javascript: and about: links, which the web
	 * view loads. A tel: link on a device without telephony, or a link no app takes, shows a tip.
	 */
	public static boolean checkExtendRedirect(WeakReference<Activity> activityRef,
			WebView webView, String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		// A url without a scheme, such as a relative one, is left to the web view.
		if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "javascript".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
			return false;
		}
		Activity activity = activityRef.get();
		if (activity == null) {
			// With the activity gone, the link still counts as handled, so nothing loads and
			// nothing opens.
			return true;
		}
		if ("tel".equalsIgnoreCase(scheme)
				&& !activity.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY)) {
			ToastUtil.showShortToast(activity, R.string.tip_tel_net_exists);
			return true;
		}
		// startActivity throws ActivityNotFoundException when no installed app takes the uri. It
		// is caught, so the tip shows instead of a crash.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			LogUtil.w(TAG, "no app for " + url);
			ToastUtil.showShortToast(activity, R.string.tip_app_not_exists);
		}
		return true;
	}
}
