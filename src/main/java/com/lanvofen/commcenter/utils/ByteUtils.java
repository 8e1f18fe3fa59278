/*
 * Static byte helpers: formatting bytes as text, pulling bit fields, converting 2-byte
 * little-endian shorts and 4-byte big-endian ints, slicing arrays, escaping the 0x7e byte and
 * computing an XOR check byte. Each method works on its arguments alone. escape and descape are
 * inverses, as are shortToByte and bytesToShort.
 */
package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;

public class ByteUtils {

    /**
     * 将字节数据转换为对应进制的字符串
     *
     * @param abyte 字节数据
     * @param radix 进制值
     */
    public static String join(byte[] abyte, int radix) {
        return join(abyte, ",", radix);
    }

    /**
     * 将字节数据转换为对应进制的字符串
     *
     * @param abyte 字节数据
     * @param split 连接字符串
     * @param radix 进制值
     */
    public static String join(byte[] abyte, String split, int radix) {
        if (abyte == null) {
            return "";
        }
        StringBuilder stringbuilder = new StringBuilder();
        String s;
        for (int i = 0; i < abyte.length; i++) {
            int ch = abyte[i];

            // Negative bytes are masked to 0..255, so 0xFF prints as "ff" in radix 16 rather than
            // "-1".
            if (ch < 0){
                ch = 0xFF & ch;
            }
            s = Integer.toString(ch, radix);
            // Only one-character results get a leading zero, e.g. 5 becomes "05" while 200 in
            // radix 10 stays "200".
            s = (s.length() == 1 ? "0" + s : s);

            stringbuilder.append(split);
            stringbuilder.append(s);

        }

        // Every value was preceded by split, so removing the first character strips the leading
        // separator when split is one character; {0x0A, 0xFF} in radix 16 gives "0a,ff".
        if ((abyte.length > 0) && !"".equals(split)) {
            stringbuilder.deleteCharAt(0);
        }

        return stringbuilder.toString();
    }

    /**
     * 获取字节的数值（数值范围：0~255）
     *
     * @param abyte     源数据
     * @param beginBit  从第几位开始获取
     * @param finishBit 哪一位结束（包含该数）
     */
    public static int getBit(int abyte, int beginBit, int finishBit) {
        // Copies bits beginBit..finishBit into ai[0..], then sums ai[i]*2^i, so the field comes
        // back shifted down to bit 0; e.g. 0xB4 with bits 2 to 4 (1, 0, 1) gives 5.
        int[] ai = new int[8];
        for (int j = beginBit; j < finishBit + 1; j++) {
            ai[j - beginBit] = getBit(abyte, j);
        }

        int result = 0;
        for (int i = 0; i < 8; i++) {
            double a = (result + Math.pow(2, i) * ((double) ai[i]));
            result = (int) a;
        }
        return result;
    }

    /**
     * The same field as text, highest bit first; 0xB4 with bits 2 to 4 gives "101".
     */
    public static String getBitArr(int abyte, int beginBit, int finishBit) {
        String result = "";
        for (int i = finishBit; i >= beginBit; i--) {
            result += ((abyte >> i) & 1);
        }
        return result;
    }

    /**
     * 获取Bit数值（0/1）
     *
     * @param abyte 源数据
     * @param bit   哪一位
     */
    public static int getBit(int abyte, int bit) {
        int iResult = ((abyte & (0x01 << bit)) >>> bit);
        return iResult;
    }

    /**
     * 字节数组转short，低位在前
     *
     * @param bytes
     */
    public static short bytesToShort(byte[] bytes) {
        // Inputs of any other length return -1 instead of a value.
        if (bytes.length != 2) {
            return -1;
        }
        // Little-endian: {0x34, 0x12} gives 0x1234.
        return (short) (((bytes[0] & 0xFF) << 0) + ((bytes[1] & 0xFF) << 8));
    }

    /**
     * 字节数组转int，高位在前
     *
     * @param bytes
     */
    public static int bytesToInt(byte[] bytes) {
        if (bytes.length != 4) {
            return -1;
        }
        // Big-endian: {0x00, 0x00, 0x01, 0x02} gives 258.
        return ((bytes[0] & 0XFF) << 24) + ((bytes[1] & 0XFF) << 16) + ((bytes[2] & 0XFF) << 8)
                + ((bytes[3] & 0XFF) << 0);
    }

    /**
     * 字节数组截取
     *
     * @param data  源数据
     * @param begin 开始位置
     * @param len   总长度
     */
    public static byte[] subBytes(byte[] data, int begin, int len) {
        // Copies len bytes starting at data[begin]; the caller must keep begin + len within data.
        byte[] result = new byte[len];
        for (int i = begin; i < begin + len; i++) {
            result[i - begin] = data[i];
        }
        return result;
    }

    /**
     * short转为字节数组，低位在前
     *
     * @param data
     */
    public static byte[] shortToByte(short data) {
        int totalShift = 2 - 1;
        byte[] result = new byte[2];
        int temp = data;
        // Emits the low byte first, so 0x1234 gives {0x34, 0x12}, the order bytesToShort reads.
        for (int i = 0; i <= totalShift; i++) {
            result[i] = new Integer(temp & 0xFF).byteValue();
            temp = temp >> 8;
        }
        return result;
    }

    /**
     * 转义
     *
     * @param src
     */
    public static byte[] escape(byte[] src) {
        ByteArrayOutputStream writeByte = new ByteArrayOutputStream();
        try {
            for (byte a : src) {
                // 0x7e becomes 0x7d 0x02 and 0x7d becomes 0x7d 0x01, so 0x7e never appears in the
                // output; e.g. {0x30, 0x7e} gives {0x30, 0x7d, 0x02}.
                if (a == 0x7e) {
                    writeByte.write(new byte[]{0x7d, 0x02});
                } else if (a == 0x7d) {
                    writeByte.write(new byte[]{0x7d, 0x01});
                } else {
                    writeByte.write(a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writeByte.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return writeByte.toByteArray();
    }

    /**
     * 去转义
     *
     * @param src
     */
    public static byte[] descape(byte[] src) {
        ByteArrayOutputStream writeByte = new ByteArrayOutputStream();
        try {
            int len = src.length;
            for (int i = 0; i < len; i++) {
                byte a = src[i];
                // Consumes the pair and skips its second byte; a 0x7d followed by any other byte
                // is copied unchanged.
                if ((a == 0x7d && src[i + 1] == 0x02)) {
                    writeByte.write(0x7e);
                    i++;
                } else if (a == 0x7d && src[i + 1] == 0x01) {
                    writeByte.write(0x7d);
                    i++;
                } else {
                    writeByte.write(a);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                writeByte.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return writeByte.toByteArray();
    }

    /**
     * XOR of every byte, e.g. {0x01, 0x02, 0x04} gives 0x07.
     */
    public static byte genCode(byte[] data) {
        int length = data.length;
        byte result = data[0];
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                result ^= data[i];
            }
        }
        return result;
    }

}
