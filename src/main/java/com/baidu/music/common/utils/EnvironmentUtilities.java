/*
 * Resolves the app's folders on external storage and checks whether the card is mounted and has
 * room. Each path getter goes through getDir, which builds the path from the storage root, ROOT
 * and a subfolder, creating the folder on demand so callers can write into it right away.
 */
package com.baidu.music.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage, all under &lt;sdcard&gt;/baidu/music/pad (the root of
 * Config.IMAGE_CACHE_PATH). Each getter creates its folder when missing and returns the path
 * without a trailing separator.
 */
public class EnvironmentUtilities {
	public static final String SYSTEM_SEPARATOR = File.separator;

	/**
	 * Relative to the external storage directory; getDir puts it in front of every subfolder name.
	 */
	private static final String ROOT = "baidu" + SYSTEM_SEPARATOR + "music" + SYSTEM_SEPARATOR
			+ "pad";

	/** Free space below which downloads to the sd card are refused: 10 MB. */
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

	public static boolean isSdcardWritable() {
		// Only MEDIA_MOUNTED counts, so a card mounted read-only fails this check.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean checkEnoughSpaceSdcard() {
		// Strictly more than 10 MB must be free: exactly 10 MB returns false.
		return Environment.getExternalStorageDirectory().getUsableSpace() > MIN_FREE_SPACE;
	}

	/** Songs saved by the player. */
	public static String getTingMusicPath() {
		return getDir("music");
	}

	/** Cached songs. */
	public static String getTingMusicCachePath() {
		return getDir("cache" + SYSTEM_SEPARATOR + "music");
	}

	/** Temporary files of songs played online. */
	public static String getTingMusicOnlineCachePath() {
		return getDir("cache" + SYSTEM_SEPARATOR + "online");
	}

	/** Lyric files (.lrc). */
	public static String getTingLyricPath() {
		return getDir("lyric");
	}

	/** Downloaded update packages. */
	public static String getTingDownloadCachePath() {
		return getDir("download");
	}

	private static String getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), ROOT + SYSTEM_SEPARATOR
				+ name);
		if (!dir.exists()) {
			// mkdirs also creates missing parents. The path is returned whether or not it
			// succeeds, so callers still have to cope with a missing folder, for example while the
			// card is unmounted.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
