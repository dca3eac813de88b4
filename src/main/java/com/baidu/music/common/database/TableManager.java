/*
 * Keeps one shared registry of Table objects in a list, seeded in the constructor with an
 * ImageCacheTable. Callers reach it through getInstance, and addTable appends a table unless an
 * equal one is already in the list.
 */
package com.baidu.music.common.database;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.baidu.music.common.database.table.ImageCacheTable;
import com.baidu.music.common.database.table.Table;

import java.util.ArrayList;
import java.util.List;

public class TableManager {
	private List<Table> mTables = null;
	private static TableManager mInstance = null;

	private TableManager() {
		mTables = new ArrayList<Table>();
		addTable(new ImageCacheTable());
	}

	/**
	 * Creates the instance on the first call; later calls return the same object and its table
	 * list.
	 */
	public static TableManager getInstance() {
		if (mInstance == null) {
			mInstance = new TableManager();
		}
		return mInstance;
	}

	public void addTable(Table table) {
		// Uses List.contains, so a table equal to one already registered is not added a second
		// time.
		if (!mTables.contains(table)) {
			mTables.add(table);
		}
	}

	public void createTable(SQLiteDatabase db) {
	}

	public void upgradeTable(SQLiteDatabase db, int fromVersion, int toVersion) {
	}

	public void downgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
	}

	public void update(SQLiteDatabase db, Uri uri, ContentValues initialValues,
			String userWhere, String[] whereArgs) {
	}

	public void delete(SQLiteDatabase db, Uri uri, String where,
			String[] whereArgs) {
	}

	public void insert(SQLiteDatabase db, Uri uri, ContentValues initialValues) {
	}

	public void bulkInsert(SQLiteDatabase db, Uri uri, ContentValues[] values) {
	}

	public void query(SQLiteDatabase db, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
	}

	public static void addURI(UriMatcher uriMatcher, String authority) {
	}
}
