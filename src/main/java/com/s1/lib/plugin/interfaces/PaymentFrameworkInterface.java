/*
 * Contract for a payment framework: config lookup by pay id, purchase, purchase status, total
 * paid, gifts tied to a product, and redeem codes, with asynchronous outcomes sent through
 * PluginResultHandler.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

public interface PaymentFrameworkInterface extends PluginInterface {

    Map<String, Object> getPayConfig(int payId);

    void purchaseProduct(Activity activity, String skuId, String skuName,
                         String skuPrice, PluginResultHandler handler);

    boolean isProductPurchased(String skuId);

    void onUserLoggedIn();

    float getTotalPaidAmount();

    String getGivensForProduct(String skuId);

    void getGivensListForProduct(PluginResultHandler handler);

    void showRedeemView(Activity activity, PluginResultHandler handler);

    void getRedeemResult(Activity activity, PluginResultHandler handler,
                         String extInfo);

    /**
     * Parameter names differ from the override in PaymentFrameAbstract (skuName, skuPrice,
     * redeemCode), so only position decides which value is which.
     */
    void purchaseProduct(Activity activity, String skuId, String skuDescription, String payload,
                         String subscribe, PluginResultHandler handler);
}
