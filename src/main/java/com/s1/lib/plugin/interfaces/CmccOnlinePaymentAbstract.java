/*
 * Concrete do-nothing payment plugin: init, pay and showExit return without acting or calling the
 * handler, flags read false and the channel is null. Unlike CmccPaymentAbstract it is not
 * abstract, so it can be instantiated as is.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public class CmccOnlinePaymentAbstract extends AbstractPaymentPlugin implements CmccOnlinePaymentInterface {

	@Override
	protected void onInitialize(Context context) {}

	@Override
	public void init(Activity context, String appkey) {}

	@Override
	public void pay(HashMap<String, Object> paymentInfo, PluginResultHandler handler) {}

	@Override
	public boolean getActivateFlag(String key) {
		return false;
	}

	@Override
	public void showExit(Activity activity, PluginResultHandler handler) {}

	@Override
	public boolean isCmOnlineLoginSuccess() {
		return false;
	}

	@Override
	public String getCmccChannel() {
		return null;
	}

}
