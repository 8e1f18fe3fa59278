/*
 * Caches JSON responses in BasicConfig with an expiry, encrypted through CryptUtils. saveContent
 * packs the content, its lifetime and the save time into one string joined by KEY. getContent
 * decrypts that string, checks its age against the lifetime, and returns the content only while it
 * is fresh and parses as a JSON object; otherwise it returns an empty string.
 */
package com.s1.lib.internal;

import android.text.TextUtils;

import com.s1.lib.utils.BasicConfig;
import com.s1.lib.utils.CryptUtils;
import com.s1.lib.utils.LogUtil;

import org.json.JSONObject;

/**
 * 请求缓存
 *
 */
public class RequestCache {

    private static final String TAG = "RequestCache";
    private static RequestCache instance;
    private static byte[] sync = new byte[0];
    /**
     * Serves both as the cipher key and as the field separator inside stored values.
     */
    private final String KEY = "_T_em_pCa_che_";

    private CryptUtils mCrypt;

    public static RequestCache getInstance() {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    instance = new RequestCache();
                }
            }
        }
        return instance;
    }

    private RequestCache() {
        mCrypt = new CryptUtils(KEY);
    }

    public void saveContent(String key, String content, long time_seconds) {
        // The lifetime is converted to milliseconds: 60 seconds saved at time T stores the
        // content, 60000 and T.
        String s = content + KEY + (time_seconds * 1000) + KEY + System.currentTimeMillis();
        BasicConfig.putString(key, mCrypt.encrypt(s));
    }

    public String getContent(String key) {
        String content = "";

        try {
            String result = BasicConfig.getString(key);
            if (!TextUtils.isEmpty(result)) {
                result = mCrypt.decrypt(result);
                LogUtil.i(TAG, "key:" + key + "\n" + "content:" + result);

                // 缓存格式：内容 + KEY + 有效时长 + KEY + 保存时间
                String[] keys = result.split(KEY);
                if (keys.length == 3) {
                    long cache_time = Long.parseLong(keys[1]);
                    long last_time = Long.parseLong(keys[2]);
                    long now_time = System.currentTimeMillis();
                    long time_interval = now_time - last_time;

                    LogUtil.d(TAG, "last_cache_time: " + last_time + " now_time: " + now_time + " time_interval: "
                            + time_interval + " cache_time: " + cache_time);

                    // 如果有效时间在缓存时间内
                    if (Math.abs(time_interval) < cache_time) {
                        content = keys[0];
                    }
                }
                // 验证是否为JSONObject，不是则抛出异常，返回空内容
                new JSONObject(content);
            }
        } catch (Exception e) {
            content = "";
            e.printStackTrace();
        }
        return content;
    }

}
