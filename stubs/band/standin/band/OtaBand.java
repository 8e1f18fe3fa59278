/*
 * Stand-in bracelet, its update part (not a real band): the band's side of the UI update (bins sent
 * in chunks over the band's own frames) and of the request to restart into its DFU bootloader, where
 * a firmware update would go on. An empty 0xC0 asks for DFU: it answers C1 [1] (the band then
 * reboots to its DFU address, MAC+1). A 0xC0 with a bin's 27-byte header opens that bin: C1 [1,
 * frameSize, 0]. Each 0xC2 chunk is checked against the file the band expects (order, bounds, bytes):
 * C3 [0, next offset] asks for more, C5 [0] ends a whole bin, C5 [1] a wrong chunk. With accept off
 * every 0xC0 is refused with C1 [0]. The band proper hands it the phone's whole frames and notifies
 * what it returns.
 */
package standin.band;

import java.util.Arrays;

public class OtaBand {
    public byte[] expected;        // the file the phone should send
    public boolean accept = true;
    public int frameSize = 64;
    public boolean dfuRequested;
    /** Bytes of the file (headers and data) received and found right so far. */
    public int received;
    private int binStart, binSize, next;

    /** One frame from the phone; returns the answer as [cmd, payload…], or null when it has none. */
    public byte[] onFrame(int cmd, byte[] p) {
        if (cmd == 0xC0) {
            if (!accept) return new byte[]{(byte) 0xC1, 0};
            if (p.length == 0) {
                dfuRequested = true;
                return new byte[]{(byte) 0xC1, 1};
            }
            int at = received == expected.length ? 0 : received;
            if (at + 27 > expected.length || !Arrays.equals(p, Arrays.copyOfRange(expected, at, at + 27))) {
                return new byte[]{(byte) 0xC1, 0};
            }
            received = at + 27;
            binStart = received;
            binSize = le(p, 13);
            next = 0;
            return answer(0xC1, 1, frameSize, 0);
        }
        if (cmd != 0xC2) return null;
        int len = le(p, 0), at = le(p, 4) + 27;
        byte[] data = Arrays.copyOfRange(p, 8, p.length);
        if (at != binStart + next || len != data.length || next + len > binSize
                || !Arrays.equals(data, Arrays.copyOfRange(expected, at, at + len))) {
            return new byte[]{(byte) 0xC5, 1};
        }
        next += len;
        received = at + len;
        return next == binSize ? new byte[]{(byte) 0xC5, 0} : answer(0xC3, 0, next);
    }

    private static byte[] answer(int cmd, int first, int... words) {
        byte[] a = new byte[2 + 4 * words.length];
        a[0] = (byte) cmd;
        a[1] = (byte) first;
        for (int i = 0; i < words.length; i++) {
            for (int k = 0; k < 4; k++) a[2 + 4 * i + k] = (byte) (words[i] >> (8 * k));
        }
        return a;
    }

    private static int le(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }
}
