/*
 * Static helpers read the running package's version name and code from PackageManager, using the
 * application context held by BaseApplication. They also report fixed build-type flags and test
 * Build fields for particular device makers.
 */
package com.baidu.music.common.phone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.music.common.BaseApplication;

public abstract class App {

	public static String getVersionName() {
		Context itemApp = BaseApplication.getAppContext();
		PackageManager pm = itemApp.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(itemApp.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// pi stays null when the lookup throws, so callers get null instead of an exception.
		return pi == null ? null : pi.versionName;
	}

	public static int getVersionCode() {
		// Falls back to 1 when the package lookup throws.
		int vCode = 1;
		try {
			Context itemApp = BaseApplication.getAppContext();
			final PackageInfo pinfo = itemApp.getPackageManager()
					.getPackageInfo(itemApp.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);
			vCode = pinfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return vCode;
	}

	public static String getPackageName() {
		return BaseApplication.getAppContext().getPackageName();
	}

	public static boolean isMonkeyTest() {
		boolean bRet = false;
		// With isReleaseVersion fixed to false, this always returns false; isQATest below behaves
		// the same.
		if (isReleaseVersion() == false) {
			bRet = false;
		} else {
		}
		return bRet;
	}

	public static boolean isQATest() {
		boolean bRet = false;
		if (isReleaseVersion() == false) {
			bRet = false;
		} else {
		}
		return bRet;
	}

	public static boolean isOemcApp() {
		return false;
	}

	public static boolean isReleaseVersion() {
		return false;
	}

	public static boolean isKindleFire() {
		// Both the product and the manufacturer must match, and each comparison ignores case.
		if (Build.PRODUCT.equalsIgnoreCase("kindle fire")
				&& Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isAmazon() {
		return Build.MANUFACTURER.equalsIgnoreCase("amazon");
	}

}
