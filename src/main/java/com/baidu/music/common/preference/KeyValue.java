/*
 * Moves settings between a subclass's fields and the app's SharedPreferences by reflection,
 * matching each key to the field of the same name. fill reads with the getter for the field's type
 * and save writes with the matching putter, so a key must always go through a field of one type.
 * Both find the field through getField, which searches up the class chain.
 */
package com.baidu.music.common.preference;

import android.content.SharedPreferences;

import com.baidu.music.common.BaseApplication;
import com.baidu.music.common.exception.AppException;

import java.lang.reflect.Field;

/**
 * Base of the settings classes. A subclass keeps each setting in a field and names the field
 * as key: fill(key, this) loads the stored value into the field (a field keeps its value while
 * nothing is stored), save(key, this) stores the field's value. Fields may be boolean, int,
 * long, float or String; a null String removes the stored value.
 */
public abstract class KeyValue {

	public PreferencesController getPreferenceController() {
		return BaseApplication.getPreferenceController();
	}

	public void fill(String key, Object obj) {
		SharedPreferences preferences = getPreferenceController().getPreferences();
		// A key that was never saved leaves the field at its initial value; the defaults passed to
		// the getters below are never used.
		if (!preferences.contains(key)) {
			return;
		}
		// A missing field makes getField throw AppException. fill does so only when the key is
		// stored, while save throws for it every time.
		Field field = getField(obj, key);
		Class<?> type = field.getType();
		try {
			if (type == boolean.class) {
				// The stored value must have the field's type. Otherwise the SharedPreferences
				// getter throws ClassCastException, which is not caught here.
				field.setBoolean(obj, preferences.getBoolean(key, false));
			} else if (type == int.class) {
				field.setInt(obj, preferences.getInt(key, 0));
			} else if (type == long.class) {
				field.setLong(obj, preferences.getLong(key, 0L));
			} else if (type == float.class) {
				field.setFloat(obj, preferences.getFloat(key, 0f));
			} else if (type == String.class) {
				field.set(obj, preferences.getString(key, null));
			} else {
				throw new AppException("unsupported type " + type + " of " + key);
			}
		} catch (IllegalAccessException e) {
			throw new AppException(e);
		}
	}

	public void save(String key, Object obj) {
		SharedPreferences.Editor editor = getPreferenceController().getPreferences().edit();
		Field field = getField(obj, key);
		Class<?> type = field.getType();
		try {
			if (type == boolean.class) {
				editor.putBoolean(key, field.getBoolean(obj));
			} else if (type == int.class) {
				editor.putInt(key, field.getInt(obj));
			} else if (type == long.class) {
				editor.putLong(key, field.getLong(obj));
			} else if (type == float.class) {
				editor.putFloat(key, field.getFloat(obj));
			} else if (type == String.class) {
				String value = (String) field.get(obj);
				if (value == null) {
					// Removing the key rather than storing null means a later fill leaves the
					// field at its initial value.
					editor.remove(key);
				} else {
					editor.putString(key, value);
				}
			} else {
				throw new AppException("unsupported type " + type + " of " + key);
			}
		} catch (IllegalAccessException e) {
			throw new AppException(e);
		}
		// apply updates the preferences in memory at once and writes to disk in the background. A
		// throw above skips this line, so nothing from the call is stored.
		editor.apply();
	}

	/**
	 * The field named key, declared by obj's class or one of its superclasses.
	 */
	private static Field getField(Object obj, String key) {
		// Searches the declared fields from the object's own class up to Object, so private fields
		// of superclasses are found too. If a name repeats, the most derived declaration wins.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(key);
				// Needed for private fields. The lookup and this call are repeated on every fill
				// and save, since nothing is cached.
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AppException("no field " + key + " in " + obj.getClass().getName());
	}
}
