/*
 * A single shared SQLite helper stores download records in one table and exposes
 * content-provider-style query, insert, update and delete methods. Each method matches the
 * incoming URI against two patterns, opens the readable or writable database, runs against the
 * download table and, in most success paths, notifies the ContentResolver so observers can
 * refresh. The constructor is package-private, so other code obtains the helper through
 * getInstance. Opening the database creates the table, and a version change drops and recreates
 * it, so every stored record is lost on upgrade.
 */
package com.baidu.music.common.download.db;

import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.baidu.music.common.log.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DownloadDatabaseHelper";

	/**
	 * Lazily created by getInstance and then shared by every caller for the life of the process.
	 */
	private static DBHelper instance = null;

	/**
	 * Passing -1 makes unmatched URIs return -1, which hits no case in the switches below, so
	 * query returns null and the other methods return null or 0.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

	// 下载记录表
	public static final String TABLE_DOWNLOAD = "download";

	/**
	 * Match codes: 4 addresses the whole table and 5 addresses one row by numeric id.
	 */
	public static final int DOWNLOAD_ITEMS = 4;
	public static final int DOWNLOAD_ITEM_ID = 5;

	private Context mContext;

	static {
		URI_MATCHER.addURI("TingMp3", TABLE_DOWNLOAD, DOWNLOAD_ITEMS);
		URI_MATCHER.addURI("TingMp3", TABLE_DOWNLOAD + "/#",
				DOWNLOAD_ITEM_ID);
	}
	
	public static final int DATABASE_VERSION = 1;
    
    public static final String DATABASE_NAME = "TingMp3DB.db";

	DBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mContext = context;
	}

	/**
	 * Double-checked locking: the first caller's context, name and version are kept, and later
	 * calls return that same instance whatever arguments they pass.
	 */
	public static DBHelper getInstance(Context context, String name, int version) {
		if (null != instance) {
			return instance;
		}
		synchronized (DBHelper.class) {
			if (null == instance) {
				instance = new DBHelper(context, name, version);
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "+++DatabaseHelper create new database!!!");
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
		LogUtil.d(TAG, "+++updateDatabase,fromVersion:" + fromVersion
				+ ",toVersion:" + toVersion);
		dropTable(db);
		createTable(db);
	}

	// create table
	private void createTable(SQLiteDatabase db) {
		try {

			// IF NOT EXISTS lets this run on a fresh database or right after dropTable without
			// error. _id INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by
			// insert is the _id value.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD
					+ "(" + " _id INTEGER PRIMARY KEY"
					+ ",_data TEXT " + ",url TEXT " + ", url_md TEXT "
					+ ",singer_img TEXT" + ",lyric_url TEXT " + ", track_title TEXT"
					+ ",artist TEXT" + ",album TEXST" + ",file_type INTEGER "
					+ ", postfix TEXT " + ",total_bytes INTEGER"
					+ ",current_bytes INTEGER" + ", save_path TEXT "
					+ ",save_name TEXT" + ",file_name TEXT" + ",visibility INTEGER"
					+ ",control INTEGER" + ",status INTEGER"
					+ ",added_time INTEGER" + ",last_mod INTEGER "
					+ ",scanned INTEGER " + ",bitrate TEXT "
					+ ",song_id INTEGER " + ");"); // download record table

		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++couldn't create table in downloads database");
			// Rethrown after logging so that opening the database fails and the caller sees the
			// error.
			throw ex;
		}
	}

	// drop table
	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		} catch (SQLException ex) {
			LogUtil.d(TAG, "++++ouldn't drop table in downloads database");
			throw ex;
		}
	}

	/**
	 * Only the whole-table URI is served. A single-row or unknown URI returns null, as does a null
	 * database.
	 */
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		int table = URI_MATCHER.match(url);
		LogUtil.d(TAG, "+++query,url:" + url + ",table:" + table);
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c = null;
		if (null == db) {
			return null;
		}
		switch (table) {
		case DOWNLOAD_ITEMS:
			// For example, a null or "" sort becomes "added_time DESC", which lists the newest
			// downloads first.
			if (sort == null || sort.length() == 0) { // 确定排序
				sort = "added_time DESC";
			}

			qb.setTables(TABLE_DOWNLOAD);

			if (null != selectionArgs) {
				for (String str : selectionArgs) {
					LogUtil.d(TAG, "query string selectionArgs: " + str);
				}
			}

			c = qb.query(db, projection, selection, selectionArgs,
					null, null, sort, null);

			if (null != c) {
				// The builder's cursor is a SQLiteCursor, which implements CrossProcessCursor, so
				// the cast in the wrapper's constructor succeeds.
				c = new ReadOnlyCursorWrapper(c); // 保护下
			}
		}

		return c;
	}

	/**
	 * Delegates the three CrossProcessCursor methods to the wrapped cursor. Any cursor passed in
	 * must implement that interface, or the constructor throws ClassCastException.
	 */
	private class ReadOnlyCursorWrapper extends CursorWrapper implements
			CrossProcessCursor {

		private CrossProcessCursor mCursor;

		public ReadOnlyCursorWrapper(Cursor cursor) {
			super(cursor);
			mCursor = ((CrossProcessCursor) cursor);
		}

		@Override
		public void fillWindow(int position, CursorWindow window) {
			mCursor.fillWindow(position, window);
		}

		@Override
		public CursorWindow getWindow() {
			return mCursor.getWindow();
		}

		@Override
		public boolean onMove(int oldPosition, int newPosition) {
			return mCursor.onMove(oldPosition, newPosition);
		}
	}

	/**
	 * Notifies the table URI only when a row was inserted. insertInternal has already notified the
	 * row URI, so observers get two notifications.
	 */
	public Uri insert(Uri url, ContentValues values) {
		Uri newUri = insertInternal(url, values);
		if (newUri != null) {
			mContext.getContentResolver().notifyChange(url, null); // 发出数据改变的notify
		}
		return newUri;
	}

	/**
	 * Returns null for an unmatched URI, a failed insert, or any exception, which is printed and
	 * swallowed. For example, row id 7 yields the DBConfig content URI followed by "/7".
	 */
	private Uri insertInternal(Uri url, ContentValues values) {
		long rowID = 0;
		Uri newUrl = null;
		try {
			int table = URI_MATCHER.match(url);
			LogUtil.d(TAG, "+++insertInternal,uri:" + url + ",match:" + table);
			SQLiteDatabase db = getWritableDatabase();
			switch (table) {
			case DOWNLOAD_ITEMS: {
				rowID = db.insert(TABLE_DOWNLOAD, "", values);
				// SQLiteDatabase.insert returns -1 on failure, so this check leaves newUrl null.
				if (rowID <= 0) {
					break;
				}
				newUrl = Uri.parse(DBConfig.DownloadItemColumns.getContentUri() + "/"
						+ rowID);
				mContext.getContentResolver().notifyChange(newUrl, null);
				LogUtil.d(TAG, "+++insert DOWNLOAD_ITEMS,newUri:" + newUrl);
				break;
			}
				default:
			}
		} catch (Exception e) {
			e.printStackTrace();
			newUrl = null;
		}
		return newUrl;
	}

	/**
	 * Returns the number of rows changed. Empty values skip the database and return 0.
	 */
	public int update(Uri url, ContentValues values, String where,
			String[] selectionArgs) {
		int match = URI_MATCHER.match(url);
		LogUtil.d(TAG, "+++update,uri:" + url + ",match:" + match);
		SQLiteDatabase db = getWritableDatabase();

		int count = 0;
		switch (match) {
		case DOWNLOAD_ITEMS: {
			if (values.size() > 0) {
				try {
					// Exceptions are printed and count stays 0 on this table-wide path only.
					count = db.update(TABLE_DOWNLOAD, values, where,
							selectionArgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}

		case DOWNLOAD_ITEM_ID: {

			List<String> args = url.getPathSegments();
			// Segment 0 is "download" and segment 1 is the id; for example, download/12 gives 12.
			// The caller's where clause and arguments are replaced by this _id clause.
			String id = args.get(1);
			long record = Long.parseLong(id);
			where = "_id = " + record;

			if (values.size() > 0) {
				LogUtil.d(TAG, "+++DOWNLOAD_ITEM_ID,update ,mywhere:" + where);
				count = db.update(TABLE_DOWNLOAD, values, where, null);
			}
			// Sent even when values were empty or no row matched.
			mContext.getContentResolver().notifyChange(url, null);

			break;
		}

		default:
			LogUtil.d(TAG, "++unknown uri!");
			break;
		}
		return count;
	}
	
	/**
	 * Only the whole-table URI deletes anything. A null where clause deletes every row, and row or
	 * unknown URIs return 0.
	 */
	public int delete(Uri url, String where, String[] selectionArgs) {

		int match = URI_MATCHER.match(url);
		LogUtil.d(TAG, "+++delete,uri:" + url);
		SQLiteDatabase db = getWritableDatabase();
		int count = 0;
		switch (match) {
		case DOWNLOAD_ITEMS: {
			count = db.delete(TABLE_DOWNLOAD, where, selectionArgs);
			mContext.getContentResolver().notifyChange(url, null); // 发出数据改变的notify
			break;
		}
			default:
		}
		return count;
	}

}
