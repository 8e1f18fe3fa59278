/*
 * Share contract holding String constants for keys of the message map, two int share-type codes,
 * and one share method that takes an Activity and that map. It does not extend PluginInterface.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import java.util.HashMap;

public interface QQInterface {
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUMMARY = "summary";
    public static final String KEY_TARGETURL = "targetUrl";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_APPNAME = "appName";
    public static final String KEY_MSG_TYPE = "msg_type";
    public static final String KEY_IMGURL = "imgUrl";

    public static final int SHARE_TYPE_DEFAULT = 1;
    public static final int SHARE_TYPE_IMAGE = 5;

    void sendQQShareMessage(Activity activity,
                            HashMap<String, Object> messages);
}
