/*
 * Deletes one file, or an empty folder, by path; empty paths and missing files are ignored, and a
 * failed delete goes unreported.
 */
package com.baidu.music.common.utils;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the file at path; a missing file or an empty path is ignored.
	 */
	public static void deleteFile(String path) {
		if (TextUtil.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
