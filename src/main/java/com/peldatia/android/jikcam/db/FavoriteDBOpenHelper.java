/*
 * Defines the favorites SQLite database file, its single table and the column names that
 * FavoriteDBHandler uses. onCreate builds the table. onUpgrade drops the table and recreates it,
 * so every stored favorite is lost whenever DB_VERSION rises.
 */
package com.peldatia.android.jikcam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavoriteDBOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing databases, which deletes all favorites.
     */
    private static final int DB_VERSION = 6;
    private static final String DB_NAME = "favorite.db";
    private static final String TAG = "FavoriteOpenHelper";

    public static final String TABLE_NAME = "jikcam_favorite";
    /**
     * _id is the autoincrement primary key that FavoriteDBHandler calls index.
     */
    public static final String DB_INDEX = "_id";
    public static final String DB_USER_ID = "user_id";
    public static final String DB_JIKCAM_ID = "jikcam_id";
    public static final String DB_MAKER_ID = "maker_id";
    public static final String DB_VIDEO_ID = "video_id";
    public static final String DB_TITLE = "title";
    public static final String DB_SONG = "song";
    /**
     * GROUP is an SQL keyword, so a column named group would need quoting in every statement.
     */
    public static final String DB_GROUP = "group_name";
    public static final String DB_PERSON = "person_name";
    public static final String DB_SEX = "sex";
    public static final String DB_VIEW_COUNT = "count";
    public static final String DB_DATE = "add_date";
    public static final String DB_SELECT = "selected";
    public static final String DB_ORIENTATION = "orientation";

    public FavoriteDBOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "+onCreate()");
        // Only video_id and title are NOT NULL; every other column accepts null.
        String DDL = "CREATE TABLE " + TABLE_NAME + " ("
                + DB_INDEX + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DB_JIKCAM_ID + " INTEGER, "
                + DB_USER_ID + " TEXT, "
                + DB_MAKER_ID + " TEXT, " 
                + DB_VIDEO_ID + " TEXT NOT NULL, "
                + DB_TITLE + " TEXT NOT NULL, " 
                + DB_SONG + " TEXT, " 
                + DB_GROUP + " TEXT, "
                + DB_PERSON + " TEXT, " 
                + DB_SEX + " INTEGER, " 
                + DB_VIEW_COUNT + " INTEGER, " 
                + DB_DATE + " INTEGER, "
                + DB_ORIENTATION + " INTEGER, " 
                + DB_SELECT + " INTEGER" 
                + ")";
        db.execSQL(DDL);
        Log.i(TAG, "-onCreate()");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "+onUpgrade()");
        // Existing rows are not carried over: the table is dropped and onCreate builds it empty.
        String DDL = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(DDL);
        onCreate(db);
        Log.i(TAG, "-onUpgrade()");
    }

}
