/*
 * Returns the context's package name, the same value installPackage builds its provider authority
 * from.
 */
package com.lanvofen.commcenter.utils;

import android.content.Context;

public class Utils {

    public static String getAppPackName(Context context) {
        return context.getPackageName();
    }
}
