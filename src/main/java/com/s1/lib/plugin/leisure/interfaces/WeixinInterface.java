/*
 * Messaging contract: share target codes, string keys for a message map, and message-type codes.
 * These serve three send overloads (by type, by map, or with only a handler), plus a share count
 * and a red-package send. It does not extend PluginInterface.
 */
package com.s1.lib.plugin.leisure.interfaces;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public interface WeixinInterface {
	public static final int TYPE_SHARE_SESSION = 2;
	public static final int TYPE_SHARE_TIMELINE = 1;

	public static final String KEY_SHARE_TYPE = "share_type";
	/**
	 * Same string as QQInterface.KEY_MSG_TYPE, so maps built for either share method use one key
	 * for the message type.
	 */
	public static final String KEY_MSG_TYPE = "msg_type";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC = "desc";
	public static final String KEY_THUMB = "thumb";
	public static final String KEY_MSG_IMAGE_BYTE = "imageBYTE";
	public static final String KEY_MSG_TEXT = "text";
	public static final String KEY_MSG_WEB_URL = "web_url";
	
	public static final String KEY_INCLUDE_MSG = "is_include_msg";

	/**
	 * MSG_TYPE_ codes run 1 to 4 and TYPE_SHARE_ codes are 1 and 2, so the two sets overlap and a
	 * bare int cannot tell them apart.
	 */
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_IMAGE = 2;
	public static final int MSG_TYPE_WEB_URL = 3;
	public static final int MSG_TYPE_APP_DATA = 4;

	boolean isWeixinTimelineSupported();

	void sendWeixinMessage(int type, PluginResultHandler handler);

	void sendWeixinMessage(HashMap<String, Object> messages,
			PluginResultHandler pluginResultHandler);
	
	void sendWeixinMessage(PluginResultHandler handler);
	
	void getWeixinShareCount(PluginResultHandler handler);
	
	void sendWXRedPackageMessage(int amount, int times, PluginResultHandler handler);
}
