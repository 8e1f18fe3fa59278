package com.lanvofen.commcenter.utils;

/**
 * 加解密工具类
 *
 */
public class EncryptUntils {

    /**
     * TEA密钥
     */
    public static String teaKey = "";

    /**
     * 加密
     *
     * @param enc
     * @param dec
     * @return 结果长度，无法加密时为 -1
     */
    public static int encrypt(byte[] enc, byte[] dec) {
        byte[] result = KeyManager.xEncryptWithKey(enc, teaKey.getBytes());
        if (result == null)
            return -1;
        System.arraycopy(result, 0, dec, 0, result.length);
        return result.length;
    }

    /**
     * 加密
     *
     * @param enc
     * @param teaKey
     */
    public static byte[] encrypt(byte[] enc, String teaKey) {
        return KeyManager.xEncryptWithKey(enc, teaKey.getBytes());
    }

    /**
     * 解密
     *
     * @param enc
     * @param dec
     * @return 结果长度，无法解密时为 -1
     */
    public static int decrypt(byte[] enc, byte[] dec) {

        byte[] result = KeyManager.xDecryptWithKey(enc, teaKey.getBytes());
        if (result == null)
            return -1;
        System.arraycopy(result, 0, dec, 0, result.length);
        return result.length;
    }

}
