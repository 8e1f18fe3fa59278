/*
 * Static settings read by the s1 code: the debug switch LogUtil checks, the service base URLs, and
 * helpers that build check URLs from the feed URL.
 */
package com.s1.lib.config;

import android.content.Context;

/**
 * Settings of the s1 stack. The URLs point at this machine; RequestConfig may replace them at run
 * time, and the app's REST calls take their base from SKYNET_FEED_URL.
 */
public class SkynetConfig {
	public static boolean DEBUG_VERSION = false;

	public static String SKYNET_FEED_URL = "http://127.0.0.1:8800/";
	/**
	 * These four copy the feed URL once, when the class loads, so assigning SKYNET_FEED_URL later
	 * leaves them unchanged.
	 */
	public static String SKYNET_SECURE_URL = SKYNET_FEED_URL;
	public static String SKYNET_PAYMENT_URL = SKYNET_FEED_URL;
	public static String SKYNET_SNS_URL = SKYNET_FEED_URL;
	public static String SKYNET_ONLINE_FEED_URL = SKYNET_FEED_URL;

	public static String getCheckGameUrl(Context context) {
		// Plain concatenation, so the base URL must end with a slash.
		return SKYNET_FEED_URL + "check/" + context.getPackageName();
	}

	public static String getCommonCheckUrl(Context context) {
		// The context argument is not read.
		return SKYNET_FEED_URL + "check/common";
	}

	public static boolean isOnlineGame() {
		return false;
	}

	public static int getOnlineGameType() {
		return 0;
	}
}
