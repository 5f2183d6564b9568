/*
 * Wraps the private "jikcam" SharedPreferences file with typed getters and setters for playback,
 * list filter, notice and review/recommend prompt settings. Every write is committed
 * synchronously. Getters supply defaults when nothing is stored, and one of those defaults depends
 * on the device locale captured at construction. isAlertTiming keeps a refresh counter and a
 * growing multiplier that together decide when it returns true.
 */
package com.peldatia.android.jikcam.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.peldatia.android.jikcam.StaticData;

import java.util.Calendar;
import java.util.Locale;

public class PreferenceData {
    /** LOG TAG */
    private static final String TAG = "PreferenceData";


    /** Preference define */
    private final static String JIKCAM_PREF = "jikcam";

    /** 랜드스케이프 방향 */
    private final static String PREF_LANDSCAPE_DIRECTION = "direction";

    /** 최신직캠id */
    private final static String PREF_NEW_JIKCAM_ID = "new_jikcam_id";

    /** 알림받은 날짜 */
    private final static String PREF_NEW_DATE = "new_date";

    /** 와이파이 안내 필요 여부 */
    private final static String PREF_WIFI_ALERT_NEED = "wifi_alert_need";

    /** 리뷰를 했는지 여부 */
    private final static String PREF_REVIEWED = "reviewed";

    /** 추천을 했는지 여부 */
    private final static String PREF_RECOMMENDED = "recommended";

    /** 리프레쉬 카운트 */
    private final static String PREF_REFRESH_COUNT = "refresh_count";

    /** 리프레쉬 멀티 */
    private final static String PREF_REFRESH_MULTI = "refresh_multi";

    /** init alert count */
    private static final int INIT_ALERT = 10;

    /** 셔플 */
    private final static String PREF_SHUFFLE = "shuffle";

    /** 한곡 반복 */
    private final static String PREF_REPEAT_ONE = "repeat_one";

    /** 전곡 반복 */
    private final static String PREF_REPEAT_ALL = "repeat_all";

    /** 한글곡 영어로 표시 **/
    private final static String PREF_KOR_TO_ENG = "kor_to_eng";

    /** 와이파이 전용 연결 */
    private final static String PREF_WIFI_ONLY_PLAY = "wifi_only_play";

    /** 즐겨찾기 보기 성별필터 */
    private final static String PREF_FAV_GENDER = "fav_gender_filter";

    /** 즐겨찾기 보기 방향필터 */
    private final static String PREF_FAV_DIRECTION = "fav_direction_filter";

    /** 일반 보기 성별필터 */
    private final static String PREF_MAIN_GENDER = "main_gender";

    /** 일반 즐겨찾기 리스트 타입 */
    private final static String PREF_LIST_TYPE = "list_type";

    /** Preference */
    private SharedPreferences pref;
    /** Locale information */
    private Locale locale;
    
    public PreferenceData(Context ctx) {
        pref = ctx.getSharedPreferences(JIKCAM_PREF, Context.MODE_PRIVATE);
        // The locale is read once here, so isOnKorToEng does not see a later language change until
        // a new instance is created.
        locale = ctx.getResources().getConfiguration().locale;
    }

    public void clear() {
        // Removes every stored setting, so each getter falls back to its default.
        pref.edit().clear().commit();
    }

    /**
     * 랜드스케이프 정보를 가져옴
     * @return
     */
    public int getLandscapeDirection() {
        // Defaults to reverse landscape when nothing is stored.
        return pref.getInt(PREF_LANDSCAPE_DIRECTION, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }
    
    /**
     * 랜드스케이프 정보를 세팅
     * @param dir
     */
    public void setLandscapeDirection(int dir) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PREF_LANDSCAPE_DIRECTION, dir);
        editor.commit();
    }

    /**
     * 최근 직캠 ID를 세팅
     * @param id 
     */
    public void setLatestJikCam(long id) {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DATE);
        // The day key is month*100+day with zero-based months, so 5 March gives 2*100+5 = 205; the
        // year is ignored.
        int checkDate = m * 100 + d;
        int savedDate = pref.getInt(PREF_NEW_DATE, -1);
        // Once today's key has been saved, further calls on the same day do nothing. Otherwise the
        // id is stored, together with today's key, only if it is larger than the saved id (-1 when
        // none is saved).
        if (checkDate != savedDate) {
            long temp = pref.getLong(PREF_NEW_JIKCAM_ID, -1);
            if (temp < id) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(PREF_NEW_DATE, checkDate);
                editor.putLong(PREF_NEW_JIKCAM_ID, id);
                editor.commit();
            }
        }
    }
    
    /**
     * 최근 직캠 ID를 가져옴
     */
    public long getLatestJikCam(){
        return pref.getLong(PREF_NEW_JIKCAM_ID, -1);
    }
    
    public boolean needWifiAlert() {
        // The alert is needed until wifiAlertSeen stores false.
        return pref.getBoolean(PREF_WIFI_ALERT_NEED, true);
    }

    public void wifiAlertSeen() {
        pref.edit().putBoolean(PREF_WIFI_ALERT_NEED, false).commit();
    }

    public boolean isReviewed() {
        return pref.getBoolean(PREF_REVIEWED, false);
    }

    public boolean isRecommended() {
        return pref.getBoolean(PREF_RECOMMENDED, false);
    }

    public void setReviewed() {
        pref.edit().putBoolean(PREF_REVIEWED, true).commit();
    }

    public void setRecommended() {
        pref.edit().putBoolean(PREF_RECOMMENDED, true).commit();
    }

    public boolean isAlertTiming() {
        boolean isReviewed = isReviewed();
        // Returns false right away only when both reviewed and recommended are set.
        if (isReviewed) {
            boolean isRecommended = isRecommended();
            if (isRecommended) {
                return false;
            }
        }

        int alarmCount = getAlarmCount();
        int refreshCount = pref.getInt(PREF_REFRESH_COUNT, 0);

        // The counter is incremented on every call that reaches this point, but the comparison
        // below uses its value from before the increment.
        pref.edit().putInt(PREF_REFRESH_COUNT, refreshCount + 1).commit();
        Log.d(TAG, "alarm Count : " + refreshCount);

        // With the multiplier at 1, the target is 10, so the eleventh call (counter 10) returns
        // true and raises the multiplier to 3. The next true comes when the counter reaches 30.
        // The match is by equality, so once the target stops at 200 and the counter has passed it,
        // this never returns true again.
        if (alarmCount == refreshCount) {
            increaseRefreshMulti();
            return true;
        }

        return false;
    }

    /**
     * 리프레쉬 멀티를 2씩 증가, 20이 최대
     */
    private void increaseRefreshMulti() {
        // The stored default is 1, so the series runs 1, 3, 5, and so on up to 19, then is capped
        // at 20.
        int val = pref.getInt(PREF_REFRESH_MULTI, 1);
        val += 2;
        if (val > 20) {
            val = 20;
        }
        pref.edit().putInt(PREF_REFRESH_MULTI, val).commit();
    }

    /**
     * 알람 카운트를 가져옴
     * @return
     */
    private int getAlarmCount() {
        int multiplier = pref.getInt(PREF_REFRESH_MULTI, 1);
        // With INIT_ALERT 10, the target ranges from 10 up to 200.
        return INIT_ALERT * multiplier;
    }
    
    public boolean isShuffleOn(){
        return pref.getBoolean(PREF_SHUFFLE, false);
    }
    
    public void setShuffle(boolean on){
        pref.edit().putBoolean(PREF_SHUFFLE, on).commit();
    }
    
    public boolean isRepeatOneOn(){
        return pref.getBoolean(PREF_REPEAT_ONE, false);
    }
    
    public void setRepeatOne(boolean on){
        pref.edit().putBoolean(PREF_REPEAT_ONE, on).commit();
    }
    
    public boolean isRepeatAllOn(){
        return pref.getBoolean(PREF_REPEAT_ALL, false);
    }
    
    public void setRepeatAll(boolean on){
        pref.edit().putBoolean(PREF_REPEAT_ALL, on).commit();
    }
    /**
     * 한국어로 세팅되어 있지않으면 기본값으로 한글곡은 영어로 표시
     * @return 한글곡을 영어로표시 여부
     */
    public boolean isOnKorToEng() {
        boolean defaultVal = true;
        // 한국어 설정이면 기본값은 false
        if(locale.equals(Locale.KOREA) || locale.equals(Locale.KOREAN)) {
            defaultVal = false;
        }
        
        return pref.getBoolean(PREF_KOR_TO_ENG, defaultVal);
    }
    
    /**
     * 한글곡을 영어로 표시하는지 여부를 설정
     * @param on 한글곡을 영어로 표시 여부
     */
    public void setKorToEng(boolean on) {
        pref.edit().putBoolean(PREF_KOR_TO_ENG, on).commit();
    }
    
    public boolean isWifiPlayOnly() {
        // Wifi-only playback is on by default.
        return pref.getBoolean(PREF_WIFI_ONLY_PLAY, true);
    }
    
    public void setWifiPlayOnly(boolean on) {
        pref.edit().putBoolean(PREF_WIFI_ONLY_PLAY, on).commit();
    }

    public int getFavoriteGenderFilter() {
        // Both filters default to ALL, and the list type defaults to latest.
        return pref.getInt(PREF_FAV_GENDER, StaticData.GENDER_ALL);
    }

    public void setFavoriteGenderFilter(int target) {
        pref.edit().putInt(PREF_FAV_GENDER, target).commit();
    }
    
    public int getFavoriteDirectionFilter() {
        return pref.getInt(PREF_FAV_DIRECTION, StaticData.DIRECTION_ALL);
    }

    public void setFavoriteDirectionFilter(int target) {
        pref.edit().putInt(PREF_FAV_DIRECTION, target).commit();
    }
    
    public int getMainGenderFilter() {
        return pref.getInt(PREF_MAIN_GENDER, StaticData.GENDER_ALL);
    }

    public void setMainGenderFilter(int target) {
        pref.edit().putInt(PREF_MAIN_GENDER, target).commit();
    }

    public int getListType() {
        return pref.getInt(PREF_LIST_TYPE, StaticData.LIST_TYPE_LATEST);
    }

    public void setListType(int data) {
        pref.edit().putInt(PREF_LIST_TYPE, data).commit();
    }
}
