/*
 * Converts between packed BCD or hex bytes and strings, with each byte holding two 4-bit digits,
 * high nibble first. Both decoders drop one leading "0" from their output, and the encoder pads
 * odd-length input with a leading "0". So "123" encodes to {0x01, 0x23} and decodes back to "123".
 */
package com.lanvofen.commcenter.utils;

/**
 * BCD码处理
 *
 */
public class BCDUtil {

    /**
     * BCD转换为String
     *
     * @param bytes BCD实体
     * @return 字符串
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each nibble is appended as its decimal number, e.g. 0x23 gives "2" then "3".
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
    }

    /**
     * BCD转换为HexString
     *
     * @param bytes BCD实体
     * @return 字符串
     */
    public static String bcd2HexStr(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Nibbles go through Integer.toHexString, so 0xAB gives "ab".
            temp.append(Integer.toHexString((bytes[i] & 0xf0) >>> 4));
            temp.append(Integer.toHexString(bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp.toString().substring(1) : temp.toString();
    }

    /**
     * Hex字符串转BCD码
     *
     * @param source Hex字符串
     * @return BCD码实体
     */
    public static byte[] str2Bcd(String source) {
        return str2Bcd(source, 0);
    }

    public static byte[] str2Bcd(String source, int len) {
        int length = source.length();
        if (length % 2 != 0) {
            source = "0" + source;
            length = source.length();
        }

        // Only indices 0 and 1 of temp are used, as scratch for the current digit pair.
        byte[] temp = new byte[length];
        if (length >= 2) {
            length = length / 2;
        }
        // The result length is the larger of the digit-pair count and len, with any extra bytes
        // left zero at the end; e.g. "123" with len 4 gives {0x01, 0x23, 0x00, 0x00}.
        byte[] bcd = new byte[length >= len ? length : len];

        byte[] srcs = source.getBytes();

        for (int i = 0; i < (source.length() / 2); i++) {
            // 获取字节的高4位
            if (srcs[i * 2] >= '0' && srcs[i * 2] <= '9') {
                // 数字转为16进制
                temp[0] = (byte) (srcs[i * 2] - '0');
            } else if (srcs[i * 2] >= 'a' && srcs[i * 2] <= 'z') {
                // 小写字母转为16进制
                temp[0] = (byte) (srcs[i * 2] - 'a');
                // Letters map to 10 upward, so 'a' or 'A' gives 10 and 'f' gives 15; any character
                // that is not a digit or lowercase letter takes the uppercase path.
                temp[0] = (byte) (temp[0] + 10);
            } else {
                // 如果是大写字母的话
                temp[0] = (byte) (srcs[i * 2] - 'A');
                temp[0] = (byte) (temp[0] + 10);
            }

            // 获取字节的低4位
            if (srcs[i * 2 + 1] >= '0' && srcs[i * 2 + 1] <= '9') {
                temp[1] = (byte) (srcs[i * 2 + 1] - '0');
            } else if (srcs[i * 2 + 1] >= 'a' && srcs[i * 2 + 1] <= 'z') {
                temp[1] = (byte) (srcs[i * 2 + 1] - 'a');
                temp[1] = (byte) (temp[1] + 10);
            } else {
                temp[1] = (byte) (srcs[i * 2 + 1] - 'A');
                temp[1] = (byte) (temp[1] + 10);
            }

            // Shifts the high digit up four bits and adds the low one, e.g. '2','3' become 0x23.
            temp[0] = (byte) (temp[0] << 4);
            temp[1] = (byte) (temp[0] + temp[1]);

            bcd[i] = temp[1];

        }
        return bcd;
    }

}
