/*
 * Default base for payment plugins that gives every method of the payment contract a harmless
 * answer, so a subclass overrides only what its channel supports. All the status queries report
 * false except isInitialized, which reports true. The activity lifecycle hooks do nothing, so a
 * subclass that needs those events must override them.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s1.lib.plugin.Plugin;

public abstract class AbstractPaymentPlugin extends Plugin implements PaymentInterface {
    public static final String ALREADY_PAID = "already_paid";
    public static final String NOT_SUPPORTED = "not_supported";

    @Override
    public boolean isUpPriority() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public boolean isInitialized() {
        return true;
    }

    @Override
    public boolean isTransactionSuccess(int resultCode, int requestId, Intent data) {
        return false;
    }

    @Override
    public boolean hasAlreadyPaid() {
        return false;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    public void onResume(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {

    }

    /**
     * Returns null when a subclass has no channel id, so callers must handle null.
     */
    public String getPayChannelId() {
        return null;
    }
}
