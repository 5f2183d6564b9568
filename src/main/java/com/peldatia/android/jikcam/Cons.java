/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.peldatia.android.jikcam;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Cons {
    private static final String TAG = "JikCam";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
