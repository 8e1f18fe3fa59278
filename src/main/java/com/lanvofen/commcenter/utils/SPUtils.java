/*
 * Typed getters and setters over the one private preferences file named by NAME; every call looks
 * the file up again through the context.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通信库的配置存储
 */
public class SPUtils {

    private static final String NAME = "commcenter";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        // A key stored with a different type makes the getter throw ClassCastException.
        return sp(context).getBoolean(key, defValue);
    }

    public static void setStringValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
