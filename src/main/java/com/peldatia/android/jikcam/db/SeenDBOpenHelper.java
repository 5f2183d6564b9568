/*
 * Creates and versions an SQLite database file that holds one table of per-item view records: an
 * auto-incrementing row id, plus an item id, a view count and a date, all stored as integers. The
 * public table and column constants let other code build queries against this table. An upgrade
 * drops the table and recreates it, discarding every stored row.
 */
package com.peldatia.android.jikcam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SeenDBOpenHelper extends SQLiteOpenHelper {
	private static final String TAG = "SeenDBOpenHelper";

	private static final String DB_NAME = "seen.db";
	/**
	 * Raising this number makes the platform call onUpgrade on an existing database, which wipes
	 * the table.
	 */
	private static final int DB_VERSION = 1;
	
	public static final String TABLE_NAME = "jikcam_seen";
	public static final String DB_INDEX = "_id";
	public static final String DB_JIKCAM_ID = "jikcam_id";
	public static final String DB_COUNT = "view_count";
	public static final String DB_DATE = "seen_date";
	
	public SeenDBOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.i(TAG, "+onCreate()");
		
		String query = "CREATE TABLE " + TABLE_NAME + " (" + DB_INDEX
		+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ DB_JIKCAM_ID + " INTEGER, " 
		+ DB_COUNT + " INTEGER, " 
		+ DB_DATE + " INTEGER)";
		database.execSQL(query);
		
		Log.i(TAG, "-onCreate()");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.i(TAG, "+onUpgrade()");
		String query = "DROP TABLE IF EXISTS " + TABLE_NAME;
		database.execSQL(query);
		onCreate(database);
		Log.i(TAG, "-onUpgrade()");
	}
}
