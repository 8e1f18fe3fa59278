package com.android.lanvofen.blecorelib.utils;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

/**
 * <h1>数组工具类</h1>
 * 提供对数组的反转、比较、类型转化等方法
 */
public final class Arrays
{

    private Arrays()
    {
    }

    /**
     * 翻转byte数组 [1,2,3] -> [3,2,1]
     *
     * @param data byte数组
     * @return 翻转后长度相同的byte数组
     */
    public static byte[] reverse(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        int len = data.length;
        byte[] mData = new byte[len];
        int pot = len - 1;
        for (int i = 0; i < len; i++)
        {
            mData[pot--] = data[i];
        }
        return mData;
    }

    /**
     * 在原数组上翻转 start 到 end 之间的元素
     *
     * @param data  byte数组
     * @param start 开始索引
     * @param end   结束索引
     * @return 翻转后长度相同的byte数组
     */
    public static byte[] reverse(byte[] data, int start, int end)
    {
        // Swaps in place from both ends inward; end is inclusive, so reverse(d, 0, d.length - 1)
        // reverses the whole array.
        for (; start < end; start++, end--)
        {
            byte b = data[end];
            data[end] = data[start];
            data[start] = b;
        }
        return data;
    }

    /**
     * 比较两个数组是否相等.
     *
     * @param a 第一个用于比较的数组.可能为 {@code null}.
     * @param b 第二个用于比较的数组.可能为 {@code null}.
     * @return {@code true} : 两个数组相等. {@code false} : 两个数组不同
     */
    public static boolean equals(byte[] a, byte[] b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null || a.length != b.length)
        {
            return false;
        }
        for (int i = 0; i < a.length; i++)
        {
            if (a[i] != b[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 将byte数组转换成字符串，形式为 [x, y, z] 这种
     */
    public static String bytesToString(final byte[] b)
    {
        if (b == null)
        {
            return "null";
        }

        if (b.length == 0)
        {
            return "[]";
        }
        // Six characters per byte is enough capacity for entries such as ", -128".
        StringBuilder builder = new StringBuilder(b.length * 6);
        builder.append('[').append(b[0]);
        // Second, the remainder are separated by commas.
        for (int i = 1; i < b.length; ++i)
        {
            builder.append(", ").append(b[i]);
        }
        return builder.append(']').toString();
    }

    /**
     * 将byte数组转换为字符串
     *
     * @param chartsetName 字符集类型
     */
    public static String bytesToString(final byte[] b, String chartsetName)
            throws UnsupportedEncodingException
    {
        return new String(b, chartsetName);
    }

    /**
     * 将 [], 转化成没有前缀的十六进制字符'00FF12'
     *
     * @param b         byte数组
     * @param separator 分割符
     */
    public static String bytesToHexString(byte[] b, String separator)
    {
        // Returns an empty string for null or empty input. For {0x00, 0xFF} with separator ":" the
        // result is "00:FF"; with an empty separator it is "00FF".
        if (b == null || b.length == 0)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        formatter.format("%02X", b[0]);
        for (int i = 1; i < b.length; ++i)
        {
            // The separator goes only between bytes, never before the first or after the last.
            if (!Strings.isEmpty(separator))
            {
                sb.append(separator);
            }
            formatter.format("%02X", b[i]);
        }
        formatter.flush();
        formatter.close();
        return sb.toString();
    }

    /**
     * Hex转bytes
     *
     * @param hex 表现十六进制的字符串数组
     * @return 对应的byte数组, 字节长度是传入数组的一半
     */
    public static byte[] hexToBytes(String hex)
    {
        // An odd-length string drops its last character: "ABC" gives one byte, 0xAB. Non-hex
        // characters throw NumberFormatException, and a null string throws NullPointerException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
        {
            int pos = i * 2;
            // Parsing as int and casting keeps values above 0x7F, so "FF" becomes byte -1.
            result[i] = (byte) (Integer.parseInt(hex.substring(pos, pos + 2), 16));
        }
        return result;
    }
}
