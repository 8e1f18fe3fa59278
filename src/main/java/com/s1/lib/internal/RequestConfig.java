/*
 * Switches the service base URLs held in SkynetConfig to addresses taken from an encrypted address
 * file. switchCDNByNetwork fetches the file from a check URL, falling back to a common check URL,
 * caches it with an expiry in the default SharedPreferences, and applies it. switchCDNByCache
 * reapplies a cached file that has not yet expired. Both return true only when the four URLs
 * actually change. isCacheSwith records that the current addresses came from the cache, which
 * stops the network path from running again.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.ContextUtil;
import com.s1.lib.utils.CryptUtils;

public class RequestConfig {
    private static final String TAG = "RequestConfig";

    /**
     * Set true only by switchCDNByCache. switchCDNByNetwork runs only while it is false and leaves
     * it false, so after a cache switch, network switching is skipped until other code resets it.
     */
    public static boolean isCacheSwith = false; // 是否使用缓存ip

    /**
     * 根据请求返回值和有网络连接的情况下判断是否要去获取新的请求ip地址， 这种情况不能转变isCacheSwith的值，防止嵌套导致的死循环
     * @param result  不能为空
     * @return 返回true，当isCacheSwith为false时从网络获取ip
     */
    public static boolean switchCDNByNetwork(Context context, ServerError result) {
        if (ContextUtil.isServerReachable(context)) {
            // Timeout and IO errors are matched by reference to the shared ResponseWrapper
            // instances; any other failure qualifies only with code 404. result must be non-null
            // unless it is one of those instances.
            if (result == ResponseWrapper.TIMEOUT_ERROR || result == ResponseWrapper.IO_ERROR || result.err_code == 404) {
                if (isCacheSwith == false) {
                    String resultStr = "";

                    // 先切换到线站的地址获取check文件
                    RequestExecutor.RequestBuilder request = new RequestExecutor.RequestBuilder();
                    request.setMethod("GET");
                    request.setUrl(SkynetConfig.getCheckGameUrl(context)); // 重点
                    request.setFlags(0);
                    request.setParams(null);
                    // Uses an 8-second timeout for this check-file fetch.
                    request.setTimeout(8000); // 修改超时时间,获取check文件

                    BaseResponse res = request.build().makeRequest();

                    // 成功则继续执行,失败则从这个版本头上配置的IP获取
                    Object object = new ResponseWrapper(res).asObject(null);
                    // Any ServerError from the first URL triggers the fallback, and a second
                    // failure ends the attempt with false. A successful result is cast to String.
                    if (object instanceof ServerError) {
                        request = new RequestExecutor.RequestBuilder();
                        request.setMethod("GET");
                        request.setUrl(SkynetConfig.getCommonCheckUrl(context));

                        request.setTimeout(8000); // 修改超时时间,配置文件

                        res = request.build().makeRequest();

                        object = new ResponseWrapper(res).asObject(null);
                        if (object instanceof ServerError) {
                            return false;
                        } else {
                            resultStr = (String) object;
                        }
                    } else {
                        resultStr = (String) object;
                    }

                    resultStr = resultStr.trim();

                    // 没有返回内容
                    if (TextUtils.isEmpty(resultStr) || resultStr.length() <= 10) {
                        return false;
                    }

                    // 解密并解析JSON
                    UrlAddress urlAddress = UrlAddress.parseJson(decryttAddress(resultStr));

                    // 解析失败
                    if (urlAddress == null) {
                        return false;
                    }

                    // 缓存
                    long exp_time = System.currentTimeMillis() + (urlAddress.exp * 1000);
                    // The raw, still encrypted text is stored, and switchCDNByCache decrypts it
                    // again later. Both values are saved even when the addresses below turn out
                    // unchanged.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("address_exp", exp_time)
                            .commit();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("address_string", resultStr).commit();

                    // 地址一致，不需要重新调用接口
                    if (SkynetConfig.SKYNET_FEED_URL.equals(urlAddress.feed)
                            && SkynetConfig.SKYNET_SECURE_URL.equals(urlAddress.secure)
                            && SkynetConfig.SKYNET_PAYMENT_URL.equals(urlAddress.payment)
                            && SkynetConfig.SKYNET_SNS_URL.equals(urlAddress.sns_feed)) {
                        if (SkynetConfig.DEBUG_VERSION) {
                            Log.d(TAG, "already the latest");
                        }
                        return false;
                    }

                    // 重新赋值
                    SkynetConfig.SKYNET_FEED_URL = urlAddress.feed;
                    SkynetConfig.SKYNET_SECURE_URL = urlAddress.secure;
                    SkynetConfig.SKYNET_PAYMENT_URL = urlAddress.payment;
                    SkynetConfig.SKYNET_SNS_URL = urlAddress.sns_feed;

                    isCacheSwith = false; // 先不管是什么，就等于不是缓存的，总之是从网络获取的
                    if (SkynetConfig.DEBUG_VERSION) {
                        System.out.println("switch cdn by network");
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取缓存里的信息并切换ip这种情况要变动isCacheSwith值
     * 
     * @return 使用缓存的ip切换成功时返回true
     */
    public static boolean switchCDNByCache(Context context) {
        // A missing key defaults to 0, which is always in the past, so without a cached file the
        // method returns false.
        long exp_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("address_exp", 0);
        if (System.currentTimeMillis() < exp_time) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.d(TAG, "not expire");
            }

            String address_string = PreferenceManager.getDefaultSharedPreferences(context).getString("address_string",
                    "");

            // 解密
            address_string = decryttAddress(address_string);

            // 解析JSON
            UrlAddress urlAddress = UrlAddress.parseJson(address_string);

            // 解析失败
            if (urlAddress == null) {
                return false;
            }

            // 地址一致，不需要重新调用接口
            if (SkynetConfig.SKYNET_FEED_URL.equals(urlAddress.feed)
                    && SkynetConfig.SKYNET_SECURE_URL.equals(urlAddress.secure)
                    && SkynetConfig.SKYNET_PAYMENT_URL.equals(urlAddress.payment)
                    && SkynetConfig.SKYNET_SNS_URL.equals(urlAddress.sns_feed)) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(TAG, "already the latest");
                }
                return false;
            }

            // 重新赋值
            SkynetConfig.SKYNET_FEED_URL = urlAddress.feed;
            SkynetConfig.SKYNET_SECURE_URL = urlAddress.secure;
            SkynetConfig.SKYNET_PAYMENT_URL = urlAddress.payment;
            SkynetConfig.SKYNET_SNS_URL = urlAddress.sns_feed;

            // Marks the addresses as coming from the cache, which blocks switchCDNByNetwork from
            // then on.
            isCacheSwith = true; // 从缓存返回
            if (SkynetConfig.DEBUG_VERSION) {
                System.out.println("switch cdn by cache");
            }
            return true;
        }

        return false;
    }

    /**
     * 解密ip地址信息
     * 
     * @param encryttIpInfo 2位版本号+8位key+xxxx(加密内容)
     */
    private static String decryttAddress(String encryttIpInfo) {
        // The layout is a 2-character version, an 8-character key, then the ciphertext. Version
        // "01" decrypts with CryptUtils using that key, and "02" uses AESUtils.
        String version = encryttIpInfo.substring(0, 2);
        String kk = encryttIpInfo.substring(2, 10);
        encryttIpInfo = encryttIpInfo.substring(10);

        try {
            if (version.equals("01")) {
                CryptUtils crypt = new CryptUtils(kk);
                encryttIpInfo = crypt.decrypt(encryttIpInfo);
            } else if (version.equals("02")) {
                encryttIpInfo = AESUtils.decrypt(kk, encryttIpInfo);
            } else {
                // Unknown versions and decryption exceptions both give null, which callers hand to
                // UrlAddress.parseJson; a null parse result is treated as failure.
                encryttIpInfo = null;
            }
        } catch (Exception e) {
            if (SkynetConfig.DEBUG_VERSION) {
                e.printStackTrace();
            }
            encryttIpInfo = null;
        }
        return encryttIpInfo;
    }

}
