/*
 * A static wrapper over one private preferences file; every accessor uses the instance that init
 * stored.
 */
package com.s1.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences. init runs once, from SkynetCache.
 */
public class BasicConfig {
	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		// Until init runs, sPrefs is null and every accessor throws NullPointerException.
		sPrefs = context.getSharedPreferences("skynet_basic_config", Context.MODE_PRIVATE);
	}

	/** null when the key is absent */
	public static String getString(String key) {
		return sPrefs.getString(key, null);
	}

	public static void putString(String key, String value) {
		// apply writes to disk in the background, while the in-memory value changes at once.
		sPrefs.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key) {
		// Absent keys read as false.
		return sPrefs.getBoolean(key, false);
	}

	public static void putBoolean(String key, boolean value) {
		sPrefs.edit().putBoolean(key, value).apply();
	}
}
