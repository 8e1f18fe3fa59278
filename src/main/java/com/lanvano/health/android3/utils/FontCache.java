/*
 * Loads typefaces by file name from the app's fonts asset folder and keeps each one in a static
 * map, so repeated requests for a name return the same Typeface. A failed load returns null and is
 * not cached, so it is retried on the next call.
 */
package com.lanvano.health.android3.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * 字体缓存
 */
public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String fontname, Context context) {
        Typeface typeface = fontCache.get(fontname);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontname);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontname, typeface);
        }
        return typeface;
    }
}
