/*
 * Stand-in for the vendor sign-in SDK (com.baidu.sapi2), which no registry serves: its input checks
 * and the helper that opens a passport web page in the browser.
 */
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Pattern;

public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** True for a string with at least one non-blank character. */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** Opens the url in a browser activity. */
	public static void startWap(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
