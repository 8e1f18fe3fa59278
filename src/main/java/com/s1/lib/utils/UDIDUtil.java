/*
 * Returns the stored id, creating and saving a random UUID on the first call. The id lasts across
 * restarts but not after app data is cleared, and it needs BasicConfig.init first.
 */
package com.s1.lib.utils;

import android.content.Context;

import java.util.UUID;

/**
 * An id made once per installation and kept in BasicConfig.
 */
public class UDIDUtil {
	private static final String KEY_UDID = "installation_udid";

	public static String getUdid(Context context) {
		String udid = BasicConfig.getString(KEY_UDID);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			BasicConfig.putString(KEY_UDID, udid);
		}
		return udid;
	}
}
