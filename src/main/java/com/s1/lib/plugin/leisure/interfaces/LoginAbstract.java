/*
 * Partial base for social login plugins: the view factory returns null, the token fetch skips its
 * handler and token clearing does nothing, while login stays abstract. Callers must handle a null
 * view.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.view.View;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

public abstract class LoginAbstract extends Plugin implements LoginInterface {

	@Override
	public View onCreateView(Activity activity, String snsId, PluginResultHandler handler) {

		return null;
	}

	@Override
	public void getSnsToken(Activity activity, String snsId, PluginResultHandler handler) {

	}

	@Override
	public void clearSnsToken() {

	}

}
