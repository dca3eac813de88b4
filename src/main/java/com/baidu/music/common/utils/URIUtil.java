/*
 * Checks uri schemes and strips the file prefix from file uris with plain string operations.
 */
package com.baidu.music.common.utils;

import android.content.ContentResolver;
import android.net.Uri;

public class URIUtil {
	private static final String FILE_PREFIX = "file://";

	public static boolean isContentUri(Uri uri) {
		return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
	}

	public static boolean isFileUri(String uri) {
		return uri != null && uri.startsWith(FILE_PREFIX);
	}

	/**
	 * The path part of a file uri, still url-encoded, e.g. "file:///sdcard/a%20b.mp3" gives
	 * "/sdcard/a%20b.mp3".
	 */
	public static String getPath(String uri) {
		return uri.substring(FILE_PREFIX.length());
	}
}
