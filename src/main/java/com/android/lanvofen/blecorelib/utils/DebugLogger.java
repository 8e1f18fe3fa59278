/*
 * Gates logcat output on a debug flag and passes every message to FileUtils, whose own write flag
 * decides whether it reaches a daily log file; init must run first for file output to have a path.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.util.Log;

public class DebugLogger {

    /**
     * Controls only logcat; file writes depend on the flag handed to FileUtils.
     */
    private static boolean isDebug = false;

    private static final String LOG = "log";

    public static void init(Context context, boolean isDebug, boolean isWriteFile){
        DebugLogger.isDebug = isDebug;
        FileUtils.init(context, isWriteFile);
    }

    public static void v(String tag, String message)
    {
        if (isDebug)
        {
            Log.v(tag, message);
        }
        FileUtils.LogWirte(LOG, "d  +" + tag + " :"  + message);
    }

    public static void wtf(String tag, String message)
    {
        if (isDebug)
        {
            Log.wtf(tag, message);
        }
        FileUtils.LogWirte(LOG,"d  +" + tag + " :"  + message);
    }

    public static void d(String tag, String message)
    {
        if (isDebug)
        {
            Log.d(tag, message);
        }
        FileUtils.LogWirte(LOG, "d  +" + tag + " :"  + message);
    }

    public static void i(String tag, String message)
    {
        if (isDebug)
        {
            Log.d(tag, message);
        }
        FileUtils.LogWirte(LOG, "i  +" + tag + " :"  + message);
    }

    /**
     * In logcat, i, e and w all log at debug priority; only their file-line prefix differs.
     */
    public static void e(String tag, String message)
    {
        if (isDebug)
        {
            Log.d(tag, message);
        }
        FileUtils.LogWirte(LOG, "e  +" + tag + " :"  + message);
    }

    public static void w(String tag, String message)
    {
        if (isDebug)
        {
            Log.d(tag, message);
        }
        FileUtils.LogWirte(LOG, "w  +" + tag + " :"  + message);
    }
}
