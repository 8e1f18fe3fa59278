/*
 * Abstract do-nothing base for a payment channel: init, pay and showExit return without calling
 * the handler, getActivateFlag reports false for any key, and getCmccChannel returns null, which
 * callers must treat as no channel.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public abstract class CmccPaymentAbstract extends AbstractPaymentPlugin implements CmccPaymentInterface {

	@Override
	protected void onInitialize(Context context) {}

	@Override
	public void init(Activity context, String appkey) {}

	@Override
	public void pay(HashMap<String, Object> paymentInfo, PluginResultHandler handler) {}

	@Override
	public boolean getActivateFlag(String key){
		return false;
	}

	@Override
	public void showExit(Activity activity, PluginResultHandler handler) {}

	@Override
	public String getCmccChannel() {
		return null;
	}

}
