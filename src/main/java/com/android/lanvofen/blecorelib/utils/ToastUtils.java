package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils extends Toast {
    /**
     * A constant switch for every method; setting it to false silences all toasts.
     */
    private final static boolean isShow = true;

    public ToastUtils(Context context) {
        super(context);
    }

    /**
     * Toast needs a thread with a Looper, usually the main thread.
     */
    public static void toast(Context context, String tip) {
        if (isShow) {
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Short toast.
     *
     * @param context the context
     * @param tip     the tip
     */
    public static void showShort(Context context, String tip) {
        if (isShow)
            Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Short toast from a string resource.
     *
     * @param context  the context
     * @param stringId the string resource id
     */
    public static void showShort(Context context, int stringId) {
        if (isShow) {
            Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Long toast.
     *
     * @param context the context
     * @param tip     the tip
     */
    public static void showLong(Context context, String tip) {
        if (isShow)
            Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
    }

}
