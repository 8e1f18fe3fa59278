/*
 * Parses a server reply whose "result" object holds four service base addresses and an exp number,
 * keeping the result only when every field passes validation.
 */
package com.s1.lib.internal;

import android.text.TextUtils;

import com.s1.lib.config.SkynetConfig;

import org.json.JSONObject;

public class UrlAddress {
    public String feed;
    public String secure;
    public String payment;
    public String sns_feed;
    public int exp;

    public static UrlAddress parseJson(String jsonStr) {
        UrlAddress addrs = null;

        try {
            JSONObject result = (new JSONObject(jsonStr)).getJSONObject("result");

            UrlAddress tmpAddrs = new UrlAddress();
            tmpAddrs.feed = result.getString("feed");
            tmpAddrs.secure = result.getString("secure");
            tmpAddrs.payment = result.getString("payment");
            tmpAddrs.sns_feed = result.getString("sns_feed");
            tmpAddrs.exp = result.getInt("exp");

            if (!(TextUtils.isEmpty(tmpAddrs.feed) || TextUtils.isEmpty(tmpAddrs.secure) || TextUtils
                    .isEmpty(tmpAddrs.payment)) && !TextUtils.isEmpty(tmpAddrs.sns_feed)
                    && (tmpAddrs.exp > 0) && tmpAddrs.feed.startsWith("http")
                    && tmpAddrs.secure.startsWith("http") && tmpAddrs.payment.startsWith("http")
                    && tmpAddrs.sns_feed.startsWith("http")) addrs = tmpAddrs;
        } catch (Exception e) {
            if (SkynetConfig.DEBUG_VERSION) e.printStackTrace();
            addrs = null;
        }

        return addrs;
    }
}
