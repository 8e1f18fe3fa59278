/*
 * Inert base for the payment framework plugin: purchase, redeem and gift-list calls return without
 * invoking their handlers, products read as unpurchased with no gifts, and the total paid is zero.
 * Subclasses override only the operations their store supports.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class PaymentFrameAbstract extends Plugin implements PaymentFrameworkInterface {

    @Override
    public String getGivensForProduct(String skuId) {
        return null;
    }

    @Override
    public void getGivensListForProduct(PluginResultHandler handler) {

    }

    @Override
    public boolean isProductPurchased(String skuId) {
        return false;
    }


    @Override
    public void purchaseProduct(Activity activity, String skuId, String skuName,
                                String skuPrice, PluginResultHandler handler) {


    }

    @Override
    public void onUserLoggedIn() {

    }

    /**
     * Returns a new empty map rather than null, so callers can look up keys without a null check,
     * and each call gets its own map.
     */
    @Override
    public Map<String, Object> getPayConfig(int payId) {
        return new HashMap<String, Object>();
    }

    @Override
    public float getTotalPaidAmount() {
        return 0;
    }

    @Override
    public void showRedeemView(Activity activity, PluginResultHandler handler) {

    }

    @Override
    public void getRedeemResult(Activity activity, PluginResultHandler handler, String extInfo) {

    }

    /**
     * This redeem-code overload is independent of the five-argument purchase, so overriding one
     * leaves the other a no-op.
     */
    @Override
    public void purchaseProduct(Activity activity, String skuId, String skuName, String skuPrice,
                                String redeemCode, PluginResultHandler handler) {

    }

}
