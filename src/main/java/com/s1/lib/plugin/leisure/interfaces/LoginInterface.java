/*
 * Contract for social login: fetch or clear a token, log in, or build a login View, each keyed by
 * a string id. Unlike most contracts here, it does not extend PluginInterface.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.view.View;

import com.s1.lib.plugin.PluginResultHandler;

public interface LoginInterface {
	void getSnsToken(Activity activity, String typeName, PluginResultHandler handler);
	void clearSnsToken();
	
	 void login(Activity activity, String propertyId, PluginResultHandler handler);

	 View onCreateView(Activity activity, String propertyId, PluginResultHandler handler);
}
