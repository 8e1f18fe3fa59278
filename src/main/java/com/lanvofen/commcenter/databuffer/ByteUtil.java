/*
 * Gives bits fromBit..toBit inclusive, counting bit 0 as lowest; 0x1234 with 4 and 7 gives 3.
 */
package com.lanvofen.commcenter.databuffer;

public class ByteUtil {

    /**
     * 取 value 的第 fromBit 到 toBit 位（含）的数值
     */
    public static int readByte(short value, int fromBit, int toBit) {
        return ((value & 0xFFFF) >>> fromBit) & ((1 << (toBit - fromBit + 1)) - 1);
    }
}
