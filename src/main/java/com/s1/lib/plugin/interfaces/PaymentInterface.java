/*
 * Core payment channel contract: priority and enabled flags, a success check on an activity
 * result, payment with a handler, and a paid flag.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Intent;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

public interface PaymentInterface extends PluginInterface {

	boolean isUpPriority();

	boolean isEnabled();

	boolean isTransactionSuccess(int resultCode, int requestId, Intent data);

	void pay(HashMap<String, Object> paymentInfo,
			PluginResultHandler handler);

	boolean hasAlreadyPaid();
}
