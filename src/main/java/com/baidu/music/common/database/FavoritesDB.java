/*
 * Defines the schema of the favorites store: table names, column names, content URIs under one
 * provider authority, and the SQL that creates five tables. These tables hold single favorited
 * songs, online and local favorite lists, and the songs of each kind of list. The two list tables
 * share FavoritesListColumns, and the two list-song tables share FavoritesListSongsColumns. Each
 * builder returns one CREATE TABLE IF NOT EXISTS statement for the caller to run; the song tables
 * give cache_status a default of -1.
 */
package com.baidu.music.common.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class FavoritesDB {
	/**
	 * Base of every content URI here; each getContentUri joins it with "/" and its own table name.
	 */
	public static final String CONTENT_AUTHORITY = "content://com.baidu.music.pad.provider";
	/**
	 * Default stored in cache_status of favorites_music and of both list-song tables when an
	 * insert leaves that column out; it is private, so outside code meets -1 only in stored rows.
	 */
	private static final int STATUS_OFFLINECACHING_NULL = -1;

	public static final int FAV_LOCAL = 1;
	public static final int FAV_ONLINE = 2;
	
	/**
	 * Columns of the single-song favorites table; _ID comes from BaseColumns and becomes the
	 * autoincrement key in getCreateFavoritesTablesSql.
	 */
	public static final class FavoritesMusicColumns implements BaseColumns {
		public static final String NAME = "favorites_music";

		
		public static final String SONG_ID = "song_id";
		public static final String TITLE = "title";
		public static final String ARTIST_ID = "artist_id";
		public static final String ARTIST_NAME = "artist";
		public static final String ALBUM_ID = "album_id";
		public static final String ALBUM_NAME = "album";
		public static final String FAV_TIME = "fav_time";
		public static final String HAVE_HIGH = "havehigh";
		public static final String CHARGE = "charge";
		public static final String FAV_TYPE = "fav_type";
		public static final String ALLBITRATE = "allbitrate";
		public static final String MUSICINFO_ID = "musicinfo_id";
		public static final String CACHE_STATUS = "cache_status";
		public static final String PATH = "path";

		/**
		 * Parses a new Uri on each call from CONTENT_AUTHORITY, "/" and NAME.
		 */
		public static final Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/" + NAME);
		}
	}
	
	//the favorite online lists
	public static final class FavoritesOnlineListTable{
		/**
		 * Only the table name and image column live here; the other columns of this table come
		 * from FavoritesListColumns.
		 */
		public static final String NAME = "favorites_online_list";

		/**
		 * Same string as FavoritesListColumns.IMAGE_URL, so either constant names the same column.
		 */
		public static final String IMAGE_URL = "img_url";

		public static final Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/" + NAME);
		}
	}
	
	public static final class FavoritesOnlineListSongsTable{
		/**
		 * The columns of this table are named by FavoritesListSongsColumns.
		 */
		public static final String NAME = "favorites_online_list_songs";

		public static final Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/" + NAME);
		}
	}
	
	public static final class FavoritesLocalListTable{
		public static final String NAME = "favorites_local_list";
		
		public static final String IMAGE_URL = "img_url";

		public static final Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/" + NAME);
		}
	}
	
	public static final class FavoritesLocalListSongsTable{
		public static final String NAME = "favorites_local_list_songs";

		public static final Uri getContentUri() {
			return Uri.parse(CONTENT_AUTHORITY + "/" + NAME);
		}
	}
	

	/**
	 * Shared by favorites_online_list and favorites_local_list, which is why it carries no table
	 * NAME.
	 */
	public static final class FavoritesListColumns implements BaseColumns {
		public static final String LIST_ID = "list_id";
		public static final String LIST_TITLE = "title";
		public static final String SONG_COUNT = "song_count";
		public static final String IMAGE_URL = "img_url";
		public static final String FAV_TIME = "fav_time";
		public static final String FAV_TYPE = "fav_type";
		public static final String CACHE_COUNT = "cache_count";
		public static final String PLAYLIST_ID = "playlist_id";
	}
	
	/**
	 * Shared by both list-song tables; in both, list_id and song_id are NOT NULL with no default,
	 * so every insert must supply them.
	 */
	public static final class FavoritesListSongsColumns implements BaseColumns {
		public static final String LIST_ID = "list_id";
		public static final String SONG_ID = "song_id";
		public static final String TITLE = "title";
		public static final String ARTIST_ID = "artist_id";
		public static final String ARTIST_NAME = "artist";
		public static final String ALBUM_ID = "album_id";
		public static final String ALBUM_NAME = "album";
		public static final String FAV_TIME = "fav_time";
		public static final String HAVE_HIGH = "havehigh";
		public static final String CHARGE = "charge";
		public static final String ALLBITRATE = "allbitrate";
		public static final String CACHE_STATUS = "cache_status";
	}

	/**
	 * Hold the same strings as FavoritesMusicColumns.MUSICINFO_ID and CACHE_STATUS, so either
	 * constant names the same column.
	 */
	public static final String COLUMN_MUSICINFO_ID = "musicinfo_id";

	public static final String COLUMN_CACHE_STATUS = "cache_status";

	/**
	 * IF NOT EXISTS makes a repeat call harmless on a database that already has the table, but it
	 * also means a changed column list here does not alter a table already created.
	 */
	public static String getCreateFavoritesTablesSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(FavoritesMusicColumns.NAME).append(" ( ");
		// AUTOINCREMENT makes SQLite never reuse an _id, even after rows are deleted.
		sb.append(FavoritesMusicColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// musicinfo_id and song_id fall back to -1 when an insert omits them.
		sb.append(FavoritesMusicColumns.MUSICINFO_ID)
				.append(" INTEGER DEFAULT -1, ");
		sb.append(FavoritesMusicColumns.SONG_ID).append(" INTEGER DEFAULT -1, ");
		sb.append(FavoritesMusicColumns.TITLE).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.ARTIST_ID).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.ARTIST_NAME).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.ALBUM_ID).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.ALBUM_NAME).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.FAV_TIME).append(" INTEGER, ");
		// NOT NULL with no default: an insert without havehigh fails.
		sb.append(FavoritesMusicColumns.HAVE_HIGH).append(" INTEGER NOT NULL, ");
		sb.append(FavoritesMusicColumns.CHARGE).append(" INTEGER, ");
		sb.append(FavoritesMusicColumns.FAV_TYPE).append(" INTEGER, ");
		sb.append(FavoritesMusicColumns.ALLBITRATE).append(" TEXT, ");
		sb.append(FavoritesMusicColumns.PATH).append(" TEXT, ");
		// Last column, so it has no trailing comma; a column added after it needs ", " appended
		// here first. The joined text reads "cache_status INTEGER DEFAULT -1".
		sb.append(FavoritesMusicColumns.CACHE_STATUS).append(" INTEGER DEFAULT ")
				.append(STATUS_OFFLINECACHING_NULL);
		sb.append(" ); ");
		return sb.toString();
	}
	
	public static String getCreateFavoritesOnlineListTablesSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(FavoritesOnlineListTable.NAME).append(" ( ");
		sb.append(FavoritesListColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(FavoritesListColumns.LIST_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListColumns.LIST_TITLE).append(" TEXT, ");
		// song_count is NOT NULL here but nullable in the local list table, so every online-list
		// insert must set it.
		sb.append(FavoritesListColumns.SONG_COUNT).append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListColumns.FAV_TIME).append(" INTEGER, ");
		sb.append(FavoritesListColumns.FAV_TYPE).append(" INTEGER, ");
		// A new list row starts with cache_count 0 unless the insert gives a value.
		sb.append(FavoritesListColumns.CACHE_COUNT).append(" INTEGER DEFAULT 0, ");
		sb.append(FavoritesListColumns.IMAGE_URL).append(" TEXT, ");
		// FavoriteController writes and reads playlist_id in both list tables.
		sb.append(FavoritesListColumns.PLAYLIST_ID).append(" TEXT");
		sb.append(" ); ");
		return sb.toString();
	}
	
	/**
	 * Same columns as the online list table; the only difference is that song_count may be null
	 * here.
	 */
	public static String getCreateFavoritesLocalListTablesSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(FavoritesLocalListTable.NAME).append(" ( ");
		sb.append(FavoritesListColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(FavoritesListColumns.LIST_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListColumns.LIST_TITLE).append(" TEXT, ");
		sb.append(FavoritesListColumns.SONG_COUNT).append(" INTEGER, ");
		sb.append(FavoritesListColumns.FAV_TIME).append(" INTEGER, ");
		sb.append(FavoritesListColumns.FAV_TYPE).append(" INTEGER, ");
		sb.append(FavoritesListColumns.CACHE_COUNT).append(" INTEGER DEFAULT 0, ");
		sb.append(FavoritesListColumns.IMAGE_URL).append(" TEXT, ");
		sb.append(FavoritesListColumns.PLAYLIST_ID).append(" TEXT");
		sb.append(" ); ");
		return sb.toString();
	}
	
	/**
	 * Unlike favorites_music, song_id here has no default, and there is no fav_type, path or
	 * musicinfo_id column.
	 */
	public static String getCreateFavoritesOnlineListSongsTablesSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(FavoritesOnlineListSongsTable.NAME).append(" ( ");
		sb.append(FavoritesListSongsColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(FavoritesListSongsColumns.LIST_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.SONG_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.TITLE).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ARTIST_ID).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ARTIST_NAME).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ALBUM_ID).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ALBUM_NAME).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.FAV_TIME).append(" INTEGER, ");
		sb.append(FavoritesListSongsColumns.HAVE_HIGH).append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.CHARGE).append(" INTEGER, ");
		sb.append(FavoritesListSongsColumns.ALLBITRATE).append(" TEXT, ");
		// Gives each list song the same -1 cache default as single favorites.
		sb.append(FavoritesListSongsColumns.CACHE_STATUS).append(" INTEGER DEFAULT ")
			.append(STATUS_OFFLINECACHING_NULL);
		sb.append(" ); ");
		return sb.toString();
	}
	
	/**
	 * Same column definitions as getCreateFavoritesOnlineListSongsTablesSql; only the table name
	 * differs.
	 */
	public static String getCreateFavoritesLocalListSongsTablesSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
				.append(FavoritesLocalListSongsTable.NAME).append(" ( ");
		sb.append(FavoritesListSongsColumns._ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(FavoritesListSongsColumns.LIST_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.SONG_ID)
				.append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.TITLE).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ARTIST_ID).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ARTIST_NAME).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ALBUM_ID).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.ALBUM_NAME).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.FAV_TIME).append(" INTEGER, ");
		// As in the other song tables, havehigh has no default, so inserts must supply it.
		sb.append(FavoritesListSongsColumns.HAVE_HIGH).append(" INTEGER NOT NULL, ");
		sb.append(FavoritesListSongsColumns.CHARGE).append(" INTEGER, ");
		sb.append(FavoritesListSongsColumns.ALLBITRATE).append(" TEXT, ");
		sb.append(FavoritesListSongsColumns.CACHE_STATUS).append(" INTEGER DEFAULT ")
			.append(STATUS_OFFLINECACHING_NULL);
		sb.append(" ); ");
		return sb.toString();
	}
}
