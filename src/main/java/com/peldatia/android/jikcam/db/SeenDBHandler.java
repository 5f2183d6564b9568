/*
 * Records which jikcams were viewed in the jikcam_seen table, keeping a view count and the time
 * last seen. seeJikCam inserts a row with count 1 on the first view, and on later views increments
 * the count and refreshes the date. seenJikCam reports whether exactly one row exists. Each call
 * opens and closes the database itself.
 */
package com.peldatia.android.jikcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SeenDBHandler {
    private static final String TAG = "SeenDBHandler";

    private SeenDBOpenHelper helper;

    private SQLiteDatabase db;

    public SeenDBHandler(Context context) {
        helper = new SeenDBOpenHelper(context, null);
    }
    public static SeenDBHandler open(Context context) {
        return new SeenDBHandler(context);
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }
    public void seeJikCam(long jikCamID) {
        db = helper.getWritableDatabase();
        Cursor cursor = db.query("jikcam_seen", null, "jikcam_id=?", new String[] { Long.toString(jikCamID) }, null, null, null);

        ContentValues cv = new ContentValues();
        // seen_date is written on both insert and update.
        cv.put("seen_date", System.currentTimeMillis());
        if(cursor == null || cursor.getCount() < 1){
            //insert;
            cv.put("jikcam_id", jikCamID);
            cv.put("view_count", 1);
            db.insert("jikcam_seen", null, cv);
            
        } else if(cursor.getCount() == 1){
            cursor.moveToFirst();
            // Reads the stored count and writes it back plus one, so 3 becomes 4.
            int viewCount = cursor.getInt(cursor.getColumnIndex("view_count"));
            cv.put("view_count", ++viewCount);
            db.update("jikcam_seen", cv, "jikcam_id=?", new String[]{ Long.toString(jikCamID)});
        } else {
            // More than one row for an id is only logged, and nothing is written.
            Log.d(TAG, "impossible");
        }
        
        if(cursor != null){
            cursor.close();
        }
        if(db != null){
            db.close();
        }
    }
    public boolean seenJikCam(long jikCamID){

        boolean result = false;
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("jikcam_seen", null, "jikcam_id=?", new String[] { Long.toString(jikCamID) }, null, null, null);

        if (cursor != null) {
            // Exactly one row means the jikcam has been seen; no row gives false.
            result = cursor.getCount() == 1;

            cursor.close();
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}
