/*
 * Encrypts strings with DES under a text key and returns Base64 text, and reverses that. The
 * public String methods handle Base64 and empty input, then call private byte-array methods that
 * rebuild the SecretKey from the key's UTF-8 bytes on every call. Encryption swallows failures and
 * yields null, while decryption passes them to the caller.
 */
package com.lanvano.health.android3.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 用来对数据加密 解密的工具类
 */
public class DesUtil {
    /**
     * Public and non-final, so any caller can read or reassign this shared key.
     */
    public static String DES_KEY = "PLACEHOLDER_DES_KEY";
    private static String encoding = "UTF-8";

    /**
     * 加密字符串，返回Base64的字符串
     *
     * @param data -把这个字符串 加密
     * @param key  -密钥
     */

    public static String encrypt(String data, String key) {
        if (TextUtils.isEmpty(data)) return null;
        // The plain text's bytes use the platform default charset, and decrypt rebuilds the string
        // with the same default, so both sides must use the same charset.
        byte[] b = encrypt(data.getBytes(), key);
        // Base64.DEFAULT inserts line breaks, and decrypt decodes with the same flag.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 解密Base64的字符串
     *
     * @param data 解密 这个Base64的字符串
     * @param key  -密钥
     */
    public static String decrypt(String data, String key) throws Exception {
        if (TextUtils.isEmpty(data)) return null;
        byte[] b = decrypt(Base64.decode(data, Base64.DEFAULT), key);
        return new String(b);
    }

    /**
     * 加密byte[]
     */
    private static byte[] encrypt(byte[] datasource, String password) {
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec reads the first 8 key bytes and throws if fewer are present; here that
            // failure is caught and null is returned.
            DESKeySpec desKey = new DESKeySpec(password.getBytes(encoding));
            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, random);
            //正式执行加密操作
            return cipher.doFinal(datasource);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密byte[]
     */
    private static byte[] decrypt(byte[] src, String password) throws Exception {
        SecureRandom random = new SecureRandom();
        // 创建一个DESKeySpec对象
        DESKeySpec desKey = new DESKeySpec(password.getBytes(encoding));
        // 创建一个密匙工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        // 将DESKeySpec对象转换成SecretKey对象
        SecretKey securekey = keyFactory.generateSecret(desKey);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, random);
        // 真正开始解密操作
        return cipher.doFinal(src);
    }
}
