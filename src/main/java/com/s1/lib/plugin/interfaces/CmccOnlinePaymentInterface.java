/*
 * Payment plugin contract: set-up with an app key, activation flags, an exit dialog, a channel
 * string, and whether the online login succeeded.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

public interface CmccOnlinePaymentInterface extends PaymentInterface {
	void init(Activity context, String appkey);

	boolean getActivateFlag(String key);

	void showExit(Activity activity, PluginResultHandler handler);

	boolean isCmOnlineLoginSuccess();

	String getCmccChannel();
}
