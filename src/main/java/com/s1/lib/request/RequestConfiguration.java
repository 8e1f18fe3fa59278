package com.s1.lib.request;

public class RequestConfiguration {
	// 用于网络请求的Debug
	static boolean DEBUG_VERSION = false;

	/**
	 * Sets whether requests run in debug mode.
	 */
	public static void initConfiguration(boolean debug) {
		DEBUG_VERSION = debug;
	}
}
