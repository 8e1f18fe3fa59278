/*
 * Wraps android.util.Log with a default "CommCenterLog" tag for the one-argument forms. Debug and
 * warning output pass through constant flags, both true here, while info and error always log.
 */
package com.lanvofen.commcenter.utils;

import android.util.Log;

public class CommCenterLog {

    private static final String TAG = "CommCenterLog";

    /**
     * Setting either flag to false silences the matching d or w calls, including those with a
     * custom tag.
     */
    private static final boolean DEBUG = true;
    private static final boolean WARNING = true;

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void w(String msg) {
        if (WARNING) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (WARNING) {
            Log.w(tag, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

}
