/*
 * Lists readable storage roots without duplicates, primary first. Each app-specific external files
 * folder is trimmed back to the root of its volume.
 */
package com.baidu.music.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	private static final String APP_DATA_DIR = File.separator + "Android" + File.separator
			+ "data" + File.separator;

	/**
	 * The roots of the readable storages: the primary external storage first, then the other
	 * volumes (e.g. a removable sd card), found from the app's external files folders.
	 */
	public static List<String> getStoragePaths(Context context) {
		List<String> paths = new ArrayList<String>();
		addPath(paths, Environment.getExternalStorageDirectory().getAbsolutePath());
		// An entry is null for a volume that is not currently available.
		File[] dirs = context.getExternalFilesDirs(null);
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir == null) {
					continue;
				}
				String path = dir.getAbsolutePath();
				// For example, /storage/sdcard1/Android/data/pkg/files is cut to /storage/sdcard1;
				// a path without that segment is kept whole.
				int index = path.indexOf(APP_DATA_DIR);
				if (index > 0) {
					path = path.substring(0, index);
				}
				addPath(paths, path);
			}
		}
		return paths;
	}

	private static void addPath(List<String> paths, String path) {
		// Duplicates are dropped by exact string match, so the primary root found again through
		// its files folder is not added twice.
		if (!paths.contains(path) && new File(path).canRead()) {
			paths.add(path);
		}
	}
}
