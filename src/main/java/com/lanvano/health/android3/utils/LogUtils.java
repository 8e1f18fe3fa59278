/*
 * Wraps android.util.Log, using the fixed tag Ferace when no tag is given, and gates each call on
 * compile-time flags.
 */
package com.lanvano.health.android3.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Both flags are constant true, so every method logs. w(tag, msg) checks DEBUG rather than
     * WARNING, so WARNING governs only the one-argument w.
     */
    private static final boolean DEBUG = true;
    private static final boolean WARNING = true;
    private static final String TAG = "Ferace";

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
        if (DEBUG) {
            Log.w(tag, msg);
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }


    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }
}
