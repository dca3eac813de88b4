/*
 * Static helpers for files: checks against external storage, display formatting of sizes, cleaning
 * file names, reading and writing the app's private files, and measuring and clearing folders. I/O
 * failures in load and writeToFile are logged and swallowed, while copyfile lets them propagate.
 * deleteFile hands off to FileUtils.
 */
package com.baidu.music.common.utils;

import android.content.Context;
import android.os.Environment;

import com.baidu.music.common.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class FileUtil {
	private static final String TAG = "FileUtil";

	/** Characters a file name may not hold on common file systems. */
	private static final String INVALID_NAME_CHARS = "[\\\\/:*?\"<>|\\r\\n\\t]";

	public static boolean isFile(File file) {
		return file != null && file.exists() && file.isFile();
	}

	/**
	 * True when path lies on the external storage (sd card).
	 */
	public static boolean checkPathInSDcard(String path) {
		if (TextUtil.isEmpty(path)) {
			return false;
		}
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Compared as a plain string prefix of the absolute paths, without resolving links or
		// "..".
		return new File(path).getAbsolutePath().startsWith(sdcard);
	}

	/**
	 * True when the external storage has more than size bytes free.
	 */
	public static boolean checkSDCardHasEnoughSpace(long size) {
		return Environment.getExternalStorageDirectory().getUsableSpace() > size;
	}

	/**
	 * Formats a byte count for display, e.g. 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
	 */
	public static String byteCountToDisplaySize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = -1;
		// Divides by 1024 until the value drops below 1024 or the largest unit is reached. For
		// example, 3145728 becomes 3072 (KB) and then 3.0 (MB). Since size is at least 1024 here,
		// unit always ends at 0 or more.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// String.format uses the default locale, so the decimal separator may be a comma.
		return String.format("%.1f %s", value, units[unit]);
	}

	/**
	 * Replaces each character a file name may not hold with '_', e.g. "AC/DC: Hits" gives
	 * "AC_DC_ Hits".
	 */
	public static String filterFileName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll(INVALID_NAME_CHARS, "_");
	}

	/**
	 * Reads the private app file name as UTF-8 text; null when it does not exist or cannot be read.
	 */
	public static String load(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return IOUtils.toString(in, "UTF-8");
		} catch (FileNotFoundException e) {
			// A missing file is an expected case and is not logged.
			return null;
		} catch (IOException e) {
			LogUtil.e(TAG, "load " + name, e);
			return null;
		} finally {
			// closeQuietly accepts the null left behind when openFileInput threw.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Copies in into the private app file name, replacing what it held.
	 */
	public static void writeToFile(Context context, InputStream in, String name) {
		OutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing content, so a copy that fails midway can leave
			// the file partly written.
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			IOUtils.copy(in, out);
		} catch (IOException e) {
			LogUtil.e(TAG, "writeToFile " + name, e);
		} finally {
			IOUtils.closeQuietly(out);
			// in is closed here as well, so the caller hands over ownership of the stream.
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Total size in bytes of the files under path; 0 when it does not exist.
	 */
	public static long getDirLength(String path) {
		if (TextUtil.isEmpty(path)) {
			return 0;
		}
		return getLength(new File(path));
	}

	/**
	 * Recurses into folders. For a missing or unreadable path, listFiles returns null and the path
	 * adds 0, which is how getDirLength gives 0 for a missing path.
	 */
	private static long getLength(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long length = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				length += getLength(child);
			}
		}
		return length;
	}

	/**
	 * Deletes the files directly in dir whose names end with suffix.
	 */
	public static void clearFiles(String dir, String suffix) {
		// Only the top level is scanned; subfolders and their contents are left alone. A missing
		// dir gives a null listing, and nothing happens.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// endsWith is case-sensitive, so a suffix ".mp3" does not match "A.MP3".
			if (file.isFile() && file.getName().endsWith(suffix)) {
				file.delete();
			}
		}
	}

	public static void copyfile(File src, File dest) throws IOException {
		org.apache.commons.io.FileUtils.copyFile(src, dest);
	}

	public static void deleteFile(String path) {
		// Goes through FileUtils, so an empty path or a missing file is silently ignored.
		FileUtils.deleteFile(path);
	}
}
