/*
 * Persists small values in one private SharedPreferences file and caches the current user's
 * details there. cacheUserBean turns a UserDetailBean, passed in or taken from the UserBean
 * singleton, into JSON with Gson and stores it under USER_INFO. assignUserBean reads that JSON
 * back and feeds it to the singleton's init, so it restores what an earlier cache call saved. The
 * typed read and save helpers and clearValue all work on the same file.
 */
package com.lanvano.health.android3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.entity.UserDetailBean;
import com.google.gson.Gson;

public class UserTempData {

    /**
     * Every helper opens this same file, so all keys, USER_INFO included, live together and
     * clearValue erases all of them.
     */
    private static final String FILE_NAME = "user_temp_data";

    public static final String USER_INFO = "user_info";

    /**
     * Null arguments are ignored; otherwise the bean's JSON replaces any earlier value under
     * USER_INFO.
     */
    public static void cacheUserBean(Context context, UserDetailBean user) {
        if (user == null || context == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(user);
        saveSpDataString(context, USER_INFO, json);
    }

    /**
     * The bean is read from the singleton at call time, so call this after the singleton holds the
     * details to keep.
     */
    public static void cacheUserBean(Context context) {
        if (context == null) return;
        Gson gson = new Gson();
        String json = gson.toJson(UserBean.getInstance().getUserDetailBean());
        saveSpDataString(context, USER_INFO, json);
    }

    /**
     * The context is not null-checked here, so a null one throws when the preferences are opened.
     */
    public static void assignUserBean(Context context) {
        UserBean userBean = UserBean.getInstance();
        String json = readSpDataString(context, USER_INFO, "");
        // A missing or empty value falls back to "" and leaves the singleton unchanged; malformed
        // JSON makes Gson throw JsonSyntaxException.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            UserDetailBean dailyData = gson.fromJson(json, UserDetailBean.class);
            userBean.init(dailyData);
        }
    }


    /**
     * 读取一个整型值
     */
    public static int readSpDataInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void saveSpDataInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously and blocks the calling thread; the boolean it
        // returns is ignored.
        editor.commit();
    }

    /**
     * 读取一个Boolean值
     */
    public static boolean readSpDataBoolean(Context context, String key,
                                            boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void saveSpDataBoolean(Context context, String key,
                                         boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 读取一个String值
     */
    public static String readSpDataString(Context context, String key,
                                          String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveSpDataString(Context context, String key,
                                        String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void clearValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // After this, assignUserBean finds no USER_INFO and leaves the singleton as it is.
        sp.edit().clear().commit();
    }
}
