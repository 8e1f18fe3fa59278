/*
 * A thin Log wrapper. The flag is read on every call, so changing DEBUG_VERSION at run time takes
 * effect at once, while warnings and errors are always written.
 */
package com.s1.lib.utils;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;

/**
 * Debug and info lines are written only when SkynetConfig.DEBUG_VERSION is on.
 */
public class LogUtil {
	public static void d(String tag, String msg) {
		if (SkynetConfig.DEBUG_VERSION) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (SkynetConfig.DEBUG_VERSION) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
