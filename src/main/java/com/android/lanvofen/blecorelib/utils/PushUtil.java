/*
 * Splits a text message into 20-byte packets and can render them as hex text. packData turns UTF-8
 * text into packets of a 3-byte header plus up to 17 payload bytes, and debugData formats the list
 * it returns for DebugLogger.e. One eagerly built instance is shared through getInstance.
 */
package com.android.lanvofen.blecorelib.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PushUtil {

    public static final byte ID_QQ = 1;
    public static final byte ID_WX = 2;
    public static final byte ID_MSG = 3;
    public static final byte ID_FACEBOOK = 4;
    public static final byte ID_SKYPE = 5;
    public static final byte ID_TWITTER = 6;
    public static final byte ID_WHATSAPP = 7;
    public static final byte ID_LINE = 8;
    public static final byte ID_ELSE = 9;

    public String msg = null;

    public static boolean isRunning = false;

    private PushUtil() {
    }


    private static PushUtil util = new PushUtil();

    public static PushUtil getInstance() {
        return util;
    }

    public ArrayList<byte[]> packData(byte mode, String msg) throws UnsupportedEncodingException {

        //对byte做截取
        byte[] bytes = msg.getBytes("utf-8");
        int length = bytes.length;
        int max = 17;
        // This is the ceiling of length / 17: 40 bytes gives 40 / 17 + 1 = 3 packets, and empty
        // text gives 0 packets and an empty list.
        int batches;
        if (length % max == 0) {
            batches = length / max;
        } else {
            batches = length / max + 1;
        }
        ArrayList<byte[]> result = new ArrayList<>(batches);
        for (int i = 0, index = 0; i < batches; i++, index += max) {
            byte[] bty = createByte();
            bty[0] = mode;
            // Only the low 8 bits of the packet count are kept in this header byte.
            bty[1] = (byte) batches;
            bty[2] = (byte) (i + 1);
            // length holds the bytes still unsent, so the last slice copies just the remainder:
            // for 40 bytes the copies are 17, 17, then 6, which leaves 11 trailing spaces.
            System.arraycopy(bytes, index, bty, 3, length > max ? max : length);
            length -= max;
            result.add(bty);
        }
        return result;
    }

    private byte[] createByte() {
        byte[] result = new byte[20];
        for (int i = 0; i < 20; i++) {
            result[i] = (byte) ' ';
        }
        return result;
    }


    public void debugData(ArrayList<byte[]> result) {
        StringBuilder sb = new StringBuilder();
        for (byte[] data : result) {
            for (byte value : data) {
                // Masking avoids sign extension, so -1 prints as FF.
                sb.append(String.format("%02X,", value & 0xFF));
            }
            sb.append("\n");
        }
        DebugLogger.e("debug_push_data", sb.toString());
    }

}
