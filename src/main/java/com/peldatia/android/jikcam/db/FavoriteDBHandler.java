/*
 * Reads and writes the favorites table that FavoriteDBOpenHelper defines, and turns rows into
 * VideoData through readVideoDataFromCursor. Each read or write method opens the database from the
 * helper and keeps it in the shared db field. It then runs one query, insert, update or delete,
 * and closes the database before returning. Rows are addressed by the autoincrement _id, which is
 * called index here, or by jikcam id. insert refuses a second row with a video id that is already
 * stored.
 */
package com.peldatia.android.jikcam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peldatia.android.jikcam.StaticData;

import java.util.ArrayList;

public class FavoriteDBHandler {

    private static final String TAG = "FavoriteDBHandler";

    private FavoriteDBOpenHelper helper;

    private SQLiteDatabase db;

    public FavoriteDBHandler(Context context) {
        // Creating the helper opens no database; one is opened only when a read or write method
        // asks for it.
        helper = new FavoriteDBOpenHelper(context, null);
    }

    /**
     * FavoriteDB를 핸들링하기 위한 오브젝트를 리턴하는 메소드
     * @param context
     * @return FavoriteDBHandler
     */
    public static FavoriteDBHandler open(Context context) {
        Log.i(TAG, "open()");
        // Nothing is opened here; each method below opens and closes the database on its own.
        return new FavoriteDBHandler(context);
    }

    /**
     * FavoriteDB 작업이 끝난 후 닫아주는 메소드
     */
    public void close() {
        Log.i(TAG, "close()");
        // db stays null until some read or write method has run at least once.
        if (db != null) {
            db.close();
        }
    }

    /**
     * 전체 데이터를 읽어오는 메소드
     * @return 전체 데이터 리스트
     */
    public ArrayList<VideoData> readAll(int targetGender, int targetDirection) {
        db = helper.getReadableDatabase();

        // The selection and both argument strings start empty and grow only for filters that are
        // not ALL; an empty string here means that filter is unused.
        String selection = "";
        String genderTgt = "";
        String directionTgt = "";

        // 성별 필터
        if (targetGender != StaticData.GENDER_ALL) {
            selection = FavoriteDBOpenHelper.DB_SEX + "=?";
            // Maps the gender choice from the UI to the value stored in the sex column.
            if (targetGender == StaticData.GENDER_MAN) {
                genderTgt = Integer.toString(VideoData.MALE);
            } else if (targetGender == StaticData.GENDER_WOMAN) {
                genderTgt = Integer.toString(VideoData.FEMALE);
            }
        }

        // 방향 필터
        if (targetDirection != StaticData.DIRECTION_ALL) {
            // Adds AND only when the gender clause is already present, so both filters give "sex=?
            // AND orientation=?".
            if(selection.length() != 0){
                selection += " AND ";
            }
            selection += FavoriteDBOpenHelper.DB_ORIENTATION + "=?";
            // Maps the direction choice from the UI to the value stored in the orientation column.
            if (targetDirection == StaticData.DIRECTION_PORT) {
                directionTgt = Integer.toString(StaticData.ORIENTATION_PORT);
            } else if (targetDirection == StaticData.DIRECTION_LAND) {
                directionTgt = Integer.toString(StaticData.ORIENTATION_LAND);
            }
        }

        String[] selectionArgs = null;
        // An empty selection is passed as null so that the query returns every row.
        if(selection.length() == 0)
            selection = null;
        // Arguments follow the order of the placeholders: gender first, then orientation.
        if(genderTgt.length() != 0 && directionTgt.length() != 0)
            selectionArgs = new String[]{genderTgt, directionTgt};
        else if(genderTgt.length() != 0)
            selectionArgs = new String[]{genderTgt};
        else if(directionTgt.length() != 0)
            selectionArgs = new String[]{directionTgt};

        // Fetches all columns, newest first by descending _id.
        Cursor cursor = db.query(FavoriteDBOpenHelper.TABLE_NAME, null, selection, selectionArgs, null, null, FavoriteDBOpenHelper.DB_INDEX + " DESC");
        ArrayList<VideoData> result = new ArrayList<VideoData>();

        // Converts each row in turn. The cursor and database are closed on both paths, and no
        // match gives an empty list, not null.
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                VideoData data = readVideoDataFromCursor(cursor);
                result.add(data);
            }
            cursor.close();
            db.close();

            return result;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();

        return result;
    }

    /**
     * 파라미터의 인덱스에 해당하는 열을 읽어오는 메소드
     * @param index
     * @return 읽어온 데이터 VideoData
     */
    public VideoData read(int index) {
        db = helper.getReadableDatabase();

        // Looks up the row whose _id equals index.
        Cursor cursor = db.query(FavoriteDBOpenHelper.TABLE_NAME, null, FavoriteDBOpenHelper.DB_INDEX + "=?", new String[] { Integer.toString(index) }, null, null, null);
        VideoData data = null;

        // A row is read only when exactly one matches; otherwise data stays null, so callers get
        // null for a missing index.
        if (cursor != null && cursor.getCount() == 1) {

            cursor.moveToFirst();
            data = readVideoDataFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return data;
    }

    /**
     * 커서로부터 캠 데이터를 읽어오는 메소드
     * @param cursor
     * @return 캠 데이터
     */
    private VideoData readVideoDataFromCursor(Cursor cursor) {
        // Column positions are looked up by name, so this reader does not depend on the column
        // order in the table.
        int index = cursor.getInt(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_INDEX));
        String userId = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_USER_ID));
        long jikCamId = cursor.getLong(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_JIKCAM_ID));
        String makerId = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_MAKER_ID));
        String videoId = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_VIDEO_ID));
        String title = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_TITLE));
        String song = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_SONG));
        String group = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_GROUP));
        String person = cursor.getString(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_PERSON));
        int sex = cursor.getInt(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_SEX));
        int viewCount = cursor.getInt(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_VIEW_COUNT));
        long addDate = cursor.getLong(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_DATE));
        int orientation = cursor.getInt(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_ORIENTATION));
        // selected is stored as 1 or 0, and any value other than 1 reads as false.
        boolean selected = cursor.getInt(cursor.getColumnIndex(FavoriteDBOpenHelper.DB_SELECT)) == 1;

        VideoData data = new VideoData(index, jikCamId, userId, makerId, videoId, title, song, group, person, sex, viewCount, addDate,
                orientation, selected);
        return data;
    }

    /**
     * (index)열의 조회수를 업데이트 하는 메소드
     * @param index
     * @param count
     */
    public void updateCount(int index, long count) {
        db = helper.getWritableDatabase();

        ContentValues countValue = new ContentValues();
        countValue.put(FavoriteDBOpenHelper.DB_VIEW_COUNT, count);
        // Overwrites the view count of the row with this _id; if the index is missing, nothing
        // changes and nothing is reported.
        db.update(FavoriteDBOpenHelper.TABLE_NAME, countValue, FavoriteDBOpenHelper.DB_INDEX + "=?", new String[] { Integer.toString(index) });

        db.close();
    }

    /**
     * (index)열의 selected를 업데이트 하는 메소드
     * @param index
     * @param selected
     */
    public void updateSelect(int index, boolean selected) {
        db = helper.getWritableDatabase();

        ContentValues selectedValue = new ContentValues();
        // The flag is written as 1 or 0, which matches how readVideoDataFromCursor reads it back.
        selectedValue.put(FavoriteDBOpenHelper.DB_SELECT, selected ? 1 : 0);
        db.update(FavoriteDBOpenHelper.TABLE_NAME, selectedValue, FavoriteDBOpenHelper.DB_INDEX + "=?", new String[] { Integer.toString(index) });

        db.close();
    }

    /**
     * 즐겨찾기 목록에 삽입하는 메소드
     * @param videoId
     * @param title
     * @param song
     * @param group
     * @param person
     * @param sex
     * @return 삽입 성공 시 true, 실패 시 false
     */
    public boolean insert(long jikCamId, String userId, String makerId, String videoId, String title, String song, String group,
            String person, int sex, int orientation) {

        boolean result = false;
        // A null or empty maker id, title or person is stored as an empty string. The title column
        // is NOT NULL, so a null title must be replaced before inserting.
        if (makerId == null || makerId.length() == 0) {
            makerId = "";
        }

        // A favorite needs a video id; without one, false is returned before the database is
        // opened.
        if (videoId == null || videoId.length() == 0) {
            return false;
        }

        if (title == null || title.length() == 0) {
            title = "";
        }

        if (person == null || person.length() == 0) {
            person = "";
        }

        db = helper.getWritableDatabase();

        // Checks for an existing row with this video id. Inserting happens only when none exists,
        // so this method never adds the same video twice.
        Cursor cursor = db.query(FavoriteDBOpenHelper.TABLE_NAME, new String[] { FavoriteDBOpenHelper.DB_VIDEO_ID }, FavoriteDBOpenHelper.DB_VIDEO_ID
                + "=?", new String[] { videoId }, null, null, null);

        // A null cursor is handled like a duplicate, and the method returns false.
        if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            ContentValues contentValues = new ContentValues();

            // A new favorite starts with view count 0, not selected, and the current time as its
            // add date.
            int viewCount = 0;
            contentValues.put(FavoriteDBOpenHelper.DB_USER_ID, userId);
            contentValues.put(FavoriteDBOpenHelper.DB_JIKCAM_ID, jikCamId);
            contentValues.put(FavoriteDBOpenHelper.DB_MAKER_ID, makerId);
            contentValues.put(FavoriteDBOpenHelper.DB_VIDEO_ID, videoId);
            contentValues.put(FavoriteDBOpenHelper.DB_TITLE, title);
            contentValues.put(FavoriteDBOpenHelper.DB_SONG, song);
            contentValues.put(FavoriteDBOpenHelper.DB_GROUP, group);
            contentValues.put(FavoriteDBOpenHelper.DB_PERSON, person);
            contentValues.put(FavoriteDBOpenHelper.DB_SEX, sex);
            contentValues.put(FavoriteDBOpenHelper.DB_VIEW_COUNT, viewCount);
            contentValues.put(FavoriteDBOpenHelper.DB_SELECT, 0);
            contentValues.put(FavoriteDBOpenHelper.DB_DATE, System.currentTimeMillis());
            contentValues.put(FavoriteDBOpenHelper.DB_ORIENTATION, orientation);

            // insert returns -1 on failure, so a negative row id is reported as false.
            if (db.insert(FavoriteDBOpenHelper.TABLE_NAME, null, contentValues) < 0) {

                result = false;
                db.close();

            } else {

                db.close();
                result = true;
            }

        } else {
            // The video is already stored: the existing row is left unchanged and false is
            // returned.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return result;

    }

    /**
     * (index)열을 즐겨찾기 목록에서 지우는 메소드
     * @param index
     * @return 삭제 성공 시 true, 실패 시 false
     */
    public boolean delete(int index) {
        boolean result = false;
        db = helper.getWritableDatabase();
        // delete returns the number of rows removed, so false means no row had this _id.
        int count = db.delete(FavoriteDBOpenHelper.TABLE_NAME, FavoriteDBOpenHelper.DB_INDEX + "=?", new String[] { Integer.toString(index) });
        db.close();

        result = count > 0;

        return result;
    }
    
    /**
     * (jikCamId)열을 즐겨찾기 목록에서 지우는 메소드
     * @param jikCamId
     * @return 삭제 성공 시 true, 실패 시 false
     */
    public boolean delete(long jikCamId) {
        boolean result = false;
        db = helper.getWritableDatabase();
        // An int argument selects delete(int) by _id, so a long must be passed to reach this
        // overload. The jikcam id is not unique in the table, so one call can remove several rows.
        int count = db.delete(FavoriteDBOpenHelper.TABLE_NAME, FavoriteDBOpenHelper.DB_JIKCAM_ID + "=?", new String[]{ String.valueOf(jikCamId)});
        if(db != null){
            db.close();
        }
        result = count > 0;

        return result;
    }

    /**
     * videoId가 DB에 존재하는지 확인하는 메소드
     * @param videoId
     * @return DB에 존재 시 true, 미존재 시 false
     */
    public boolean isExist(String videoId) {
        boolean result = false;
        db = helper.getReadableDatabase();
        Cursor cursor = db
                .query(FavoriteDBOpenHelper.TABLE_NAME, new String[] { FavoriteDBOpenHelper.DB_VIDEO_ID }, FavoriteDBOpenHelper.DB_VIDEO_ID + "=?",
                        new String[] { videoId }, null, null, null);

        // Only a count of exactly one counts as present; insert keeps video ids unique, so a
        // stored video matches a single row.
        if (cursor != null && cursor.getCount() == 1) {
            result = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return result;
    }
}
