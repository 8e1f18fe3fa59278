/*
 * Static helpers that convert strings to and from bytes in the platform default charset, fit
 * output to fixed lengths, and split a byte into bits.
 */
package com.android.lanvofen.blecorelib.utils;

import java.nio.charset.Charset;

public final class Strings {
    private Strings() {
    }

    /**
     * @param source     字符串
     * @param byteLength 设置打包后的byte长度
     * @return 若 byteLength 小于等于0，忽略长度
     * 若 source 的byte长度大于byteLength，则abandon之后的数据
     * 若 source 的byte长度小于byteLength ，剩余补零
     */
    public static byte[] stringToBytes(String source, int byteLength) {
        if (byteLength <= 0) {
            return source.getBytes(Charset.defaultCharset());
        }
        // New arrays are zero-filled, so "abc" with byteLength 5 gives 61 62 63 00 00. The cut
        // counts bytes, so a multi-byte character can be split.
        byte[] result = new byte[byteLength];
        //确定编码格式
        byte[] sourceBytes = source.getBytes(Charset.defaultCharset());
        if (sourceBytes.length <= byteLength) {
            System.arraycopy(sourceBytes, 0, result, 0, sourceBytes.length);
        } else {
            System.arraycopy(sourceBytes, 0, result, 0, byteLength);
        }
        return result;
    }

    /**
     * 只做原始转换，不做任何格式处理
     */
    public static byte[] stringToBytes(String source) {
        return stringToBytes(source, 0);
    }


    public static String bytesToString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        //trim 去除结尾处多余空格
        return new String(src, Charset.defaultCharset()).trim();
    }

    /**
     * 字符串是否为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 将一个Byte数据转换为8位的二进制数据。用一个byte数组来表示。
     * 返回的数组bytes[0]表示的是最低位（**注意，是最低位**）。
     */
    public static byte[] byteToBits(byte m) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The sign-extending shift does not matter because only bit i is kept: 0x05 gives
            // 1,0,1,0,0,0,0,0.
            bits[i] = (byte) ((m >> i) & 1);
        }
        return bits;
    }

    // 自定义的方法，用来格式化数据，固定数据的长度
    public static String formatString(String s, int length) {
        StringBuffer sBuffer = new StringBuffer(s);
        if (s.length() <= length) {
            // Inserts length - s.length() zeros in front, so "42" with length 5 gives "00042".
            for (int i = length - 1; i >= s.length(); i--) {
                sBuffer.insert(0, '0');
            }
        } else if (s.length() > length) {
            // Keeps only the last length characters: "123456" with length 4 gives "3456", and a
            // length of 0 or less gives an empty string.
            sBuffer.delete(0, s.length());
            for (int i = s.length() - length; i < s.length(); i++) {
                sBuffer.append(s.charAt(i));
            }
        }
        return sBuffer.toString();
    }
}
