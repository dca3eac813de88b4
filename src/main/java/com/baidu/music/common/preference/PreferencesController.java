/*
 * Caches one controller per preference file name in a static map, so every caller asking for the
 * same name shares one SharedPreferences wrapper. A null name is first replaced by the app's
 * configured name. Reads go straight to the preferences. Writes either store a string or, for
 * null, remove the key, and are committed with apply.
 */
package com.baidu.music.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.music.common.AppConfig;
import com.baidu.music.common.BaseApplication;

import java.util.HashMap;

/**
 * One SharedPreferences file. There is one controller per file name; a null name means the
 * app's preference file (AppConfig.getPreferenceName, opened with AppConfig.getPreferenceMode).
 */
public class PreferencesController {
	/**
	 * Keyed by the resolved file name, which is never null. Entries are never removed, so a
	 * controller lives for the whole process. The map is guarded by the class lock of
	 * getPreferencesController.
	 */
	private static final HashMap<String, PreferencesController> sControllers = new HashMap<String, PreferencesController>();

	private final SharedPreferences mPreferences;

	private PreferencesController(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/**
	 * Synchronized so two threads asking for a new name cannot build two controllers for it. Only
	 * the first call for a name uses its context and mode; later calls return the cached
	 * controller.
	 */
	public static synchronized PreferencesController getPreferencesController(Context context,
			String name) {
		AppConfig config = BaseApplication.getAppConfig();
		if (name == null) {
			name = config.getPreferenceName();
		}
		PreferencesController controller = sControllers.get(name);
		if (controller == null) {
			controller = new PreferencesController(context.getSharedPreferences(name,
					config.getPreferenceMode()));
			sControllers.put(name, controller);
		}
		return controller;
	}

	/**
	 * Package-private, giving code in this package the raw preferences behind the controller.
	 */
	SharedPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * null when key is not stored.
	 */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	/**
	 * A null value removes key.
	 */
	public void setString(String key, String value) {
		if (value == null) {
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a following getString already sees the change.
			mPreferences.edit().remove(key).apply();
		} else {
			mPreferences.edit().putString(key, value).apply();
		}
	}
}
