/*
 * Holds app-wide constants and stateless static helpers: list, orientation, direction and gender
 * codes, key strings, and small formatters. The helpers map a gender string and orientation to a
 * drawable icon, decide from Wi-Fi state and a stored preference whether playback may proceed,
 * optionally pass text through KorToEng, round view counts into labels and pick a matching tint,
 * and write a duration in seconds into a TextView. None of them keep state between calls, so they
 * can be called in any order.
 */
package com.peldatia.android.jikcam;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;

import com.peldatia.android.jikcam.db.PreferenceData;

import java.util.Locale;

public class StaticData {
    public static final int LIST_TYPE_POPUL = 0;
    public static final int LIST_TYPE_LATEST = 1;

    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    public static final int ORIENTATION_PORT = 1;
    public static final int ORIENTATION_LAND = 2;

    public static final String ORIENTATION = "ORIENTATION";

    public static final String YOUTUBE_REPORT_FORM_KR = "http://forms.example/report-kr";
    public static final String YOUTUBE_REPORT_FORM_JA = "http://forms.example/report-ja";
    public static final String YOUTUBE_REPORT_FORM_EN = "http://forms.example/report-en";

    public static final String FROM_FAV = "FROM_FAV";

    public static final String FAV_ONE = "FAV_ONE";

    public static final String JIKCAM_ID = "JIKCAM_ID";

    public static final String MAIL_FOR_DEVELOPER = "support@developer.example";

    public static final int LIMIT_NUMBER_DELETE_CONNECTION = 10;

    /**
     * Returns true only for an exact, case-sensitive match with one of three fixed author names;
     * TextUtils.equals treats a null author as no match.
     */
    public static boolean isVipAuthor(final String author) {
        if (TextUtils.equals(author, "vip_author_one")) {
            return true;
        } else if (TextUtils.equals(author, "vip_author_two")) {
            return true;
        } else if (TextUtils.equals(author, "vip_author_three")) {
            return true;
        } else {
            return false;
        }

    }

    public static final String VIDEO_ID = "VIDEO_ID";

    public static final int DIRECTION_PORT = 0;
    public static final int DIRECTION_LAND = 1;
    public static final int DIRECTION_ALL = 2;
    /**
     * DIRECTION_MAX and GENDER_MAX equal the number of codes declared before them, so valid codes
     * run from 0 to MAX - 1.
     */
    public static final int DIRECTION_MAX = 3;

    public static final int GENDER_WOMAN = 0;
    public static final int GENDER_MAN = 1;
    public static final int GENDER_ALL = 2;
    public static final int GENDER_MAX = 3;

    public static int getImgIcon(final String gender, final int orientation) {
        int type = 0;
        // The icon index is an orientation offset (3 for ORIENTATION_LAND, else 0) plus a gender
        // offset (0 female, 1 male, 2 other), giving 0..5 for the switch below.
        switch (orientation) {
            case ORIENTATION_LAND:
                type += 3;
                break;

            case ORIENTATION_PORT:
            default:
                type += 0;
                break;
        }

        // A null or empty gender gets the same offset as "female", and any other non-empty value
        // besides "male" selects the mixed icon.
        if (TextUtils.isEmpty(gender)) {
            type += 0;
        } else if (TextUtils.equals(gender, "female")) {
            type += 0;
        } else if (TextUtils.equals(gender, "male")) {
            type += 1;
        } else {
            type += 2;
        }

        int resId = 0;
        switch (type) {
            case 0:
                resId = R.drawable.ic_female_potrait;
                break;
            case 1:
                resId = R.drawable.ic_male_potrait;
                break;
            case 2:
                resId = R.drawable.ic_mix_potrait;
                break;
            case 3:
                resId = R.drawable.ic_female_landscape;
                break;
            case 4:
                resId = R.drawable.ic_male_landscape;
                break;
            case 5:
                resId = R.drawable.ic_mix_landscape;
                break;
            // The offsets above only yield 0 to 5, so this branch is not reached by them; it falls
            // back to the female portrait icon.
            default:
                resId = R.drawable.ic_female_potrait;
                break;

        }

        return resId;
    }

    /**
     * Returns true whenever Wi-Fi is connected; otherwise it returns false only when the
     * preference restricts playback to Wi-Fi, for example on mobile data with that option on.
     */
    public static boolean getWifiState(final Context context, final PreferenceData pref) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (nwInfo.isConnected()) {
            return true;
        }

        if (pref.isWifiPlayOnly()) {
            return false;
        } else {
            return true;
        }
    }

    public static String getConvertText(final boolean isKorean, final String srcText, final boolean isAuthor) {
        //noinspection RedundantIfStatement
        if (isKorean) {
            // Conversion runs only for Korean text, with isAuthor passed to KorToEng unchanged;
            // otherwise srcText is returned as is and isAuthor is ignored.
            return KorToEng.convert(srcText, isAuthor);
        } else {
            return srcText;
        }
    }

    public static String getViewCountText(final long viewCount) {
        long tmp = viewCount;
        // Counts below 10 get no label at all.
        if (tmp < 10) {
            return "";
        }

        // Divides by 10 at most twice, stopping once a single digit remains.
        int i;
        for (i = 0; i < 2; ++i) {
            tmp = tmp / 10;
            if (tmp < 10) {
                break;
            }
        }

        // If both divisions still leave two or more digits, the loop ends with i at 2 although
        // only two digits were dropped, so i is reset to 1 and i + 1 is always the number of
        // dropped digits. Example: 57 becomes 5, then 50+; 345 becomes 3, then 300+; 3456 becomes
        // 34, then 3400+.
        if (i >= 2) {
            i = 1;
        }

        // The compound assignment multiplies as a double and narrows back to long, restoring the
        // dropped digits as zeros.
        tmp *= Math.pow(10.0, i + 1);

        return Long.toString(tmp) + "+";
    }

    /**
     * Each higher band moves 16 more from green and blue into red, from gray (128,128,128) up to
     * (240,16,16) below 5000; 5000 or more gives pure red.
     */
    public static int getViewCountColor(final long viewCount) {
        final int gray = 128;
        if (viewCount < 10) {
            return Color.rgb(gray, gray, gray);
        } else if (viewCount < 50) {
            return Color.rgb(gray + 16, gray - 16, gray - 16);
        } else if (viewCount < 100) {
            return Color.rgb(gray + 32, gray - 32, gray - 32);
        } else if (viewCount < 300) {
            return Color.rgb(gray + 48, gray - 48, gray - 48);
        } else if (viewCount < 600) {
            return Color.rgb(gray + 64, gray - 64, gray - 64);
        } else if (viewCount < 1000) {
            return Color.rgb(gray + 80, gray - 80, gray - 80);
        } else if (viewCount < 2000) {
            return Color.rgb(gray + 96, gray - 96, gray - 96);
        } else if (viewCount < 5000) {
            return Color.rgb(gray + 112, gray - 112, gray - 112);
        }

        return Color.RED;
    }

    public static void updateTime(final TextView textView, final int duration) {
        // Treats -1 as a failed duration and shows Fail. Example: 3725 seconds splits into 1 hour,
        // 2 minutes and 5 seconds, shown as 1:02:05; 125 shows 02:05 and 45 shows 00:45.
        if (duration == -1) {
            textView.setText("Fail");
            return;
        }

        int iDuration = duration;

        int nTotalHours = iDuration / 3600;
        final int nTimeThatHoursMoveMinute = nTotalHours * 60;
        // Subtracts the whole hours in seconds before taking minutes, so minutes stay below 60.
        iDuration -= nTimeThatHoursMoveMinute * 60;
        int nTotalMinutes = iDuration / 60;
        final int nTimeThatMinutesMoveSeconds = nTotalMinutes * 60;
        iDuration -= nTimeThatMinutesMoveSeconds;
        int nTotalSeconds = iDuration;

        final String strText;
        // Hours are unpadded while minutes and seconds always take two digits; Locale.US keeps the
        // digits ASCII.
        if (nTotalHours != 0) {
            strText = String.format(Locale.US, "%d:%02d:%02d", nTotalHours, nTotalMinutes, nTotalSeconds);
        } else if (nTotalMinutes != 0) {
            strText = String.format(Locale.US, "%02d:%02d", nTotalMinutes, nTotalSeconds);
        } else {
            strText = String.format(Locale.US, "00:%02d", nTotalSeconds);
        }
        textView.setText(strText);
    }

}
