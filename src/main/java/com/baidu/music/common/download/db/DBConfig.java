/*
 * Builds the content Uri of the download table from the provider authority and DBHelper's table
 * name, so that every user of the table addresses the same path.
 */
package com.baidu.music.common.download.db;

import android.net.Uri;

/**
 * Uris of the download database that DBHelper serves (authority "TingMp3").
 */
public class DBConfig {
	public static final String AUTHORITY = "TingMp3";

	public static final class DownloadItemColumns {

		/**
		 * content://TingMp3/download; an item's uri appends its id.
		 */
		public static Uri getContentUri() {
			return Uri.parse("content://" + AUTHORITY + "/" + DBHelper.TABLE_DOWNLOAD);
		}
	}
}
