/*
 * Contract of the social plugin: friend, follower and bilateral queries and message posts on the
 * platform chosen by snsPlatformId, with results delivered through a PluginResultHandler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.PluginInterface;

public interface SnsInterface extends PluginInterface {
	void getSinaFriends(Activity activity, int snsPlatformId, PluginResultHandler handler);

	void postSnsMsg(Activity activity, int snsPlatformId, String subject, byte[] photo, PluginResultHandler handler);

	void getSinaFollowers(Activity activity, int snsPlatformId, PluginResultHandler handler);

	void getSinaBilateral(Activity activity, int snsPlatformId, PluginResultHandler handler);

	/**
	 * Adds parallel names and phones arrays next to the photo; the shorter overload omits them.
	 */
	void postSnsMsg(Activity activity, int snsPlatformId, String subject, byte[] photo, String[] names, String[] phones, PluginResultHandler handler);

	/**
	 * Takes only the platform id and no handler.
	 */
	void clearSnsToken(int snsPlatformId);
}
