/*
 * Unit tests of BandD3Pack's outgoing frames. Helpers check the header, checksum and flag bits and
 * join the 20-byte chunks back together. Each test then compares the CMD, LEN and payload bytes
 * for the bind, time, step target, alarm, notification and notice-setting frames. BleLinkTest
 * reuses b to build its payloads.
 */
package com.android.lanvofen.blecorelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bracelet.d3.BandD3Pack;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Phone-to-band frames: AE, SUM, FLAG, CMD, LEN LE16, payload; longer frames go out in 20-byte pieces. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandD3PackTest {
    private final BandD3Pack pack = new BandD3Pack();

    /**
     * Each int is cut to its low byte, so 0xAE becomes -82 as a Java byte.
     */
    static byte[] b(int... v) {
        byte[] out = new byte[v.length];
        for (int i = 0; i < v.length; i++) out[i] = (byte) v[i];
        return out;
    }

    /** Checks head, checksum and flag bits (the sequence bits masked), returns CMD, LEN and payload. */
    static byte[] body(byte[] frame, int flags) {
        int sum = 0;
        // The checksum is the sum of every byte from FLAG on, wrapped to one byte. Adding the
        // bytes as signed values still gives the same low byte.
        for (int i = 2; i < frame.length; i++) sum += frame[i];
        assertEquals((byte) 0xAE, frame[0]);
        assertEquals((byte) sum, frame[1]);
        // The mask 0x87 keeps bits 7, 2, 1 and 0 of FLAG, so the alarm test's 0x04 checks that bit
        // 2 alone is set.
        assertEquals(flags, frame[2] & 0x87);
        return Arrays.copyOfRange(frame, 3, frame.length);
    }

    static byte[] join(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] c : chunks) {
            // Every chunk must fit one 20-byte write.
            assertTrue(c.length <= 20);
            out.write(c, 0, c.length);
        }
        return out.toByteArray();
    }

    @Test
    public void bindTimeAndTargetFrames() {
        // 12345 is 0x3039, so it appears as 0x39 0x30, and the MAC text becomes its six raw bytes.
        // LEN 13 counts only the payload.
        assertArrayEquals(b(0x60, 13, 0, 0x02, 0x39, 0x30, 0, 0, 0, 0, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF),
                body(pack.getBindDeviceBytes(true, "12345", "AA:BB:CC:DD:EE:FF", LanguageMode.EN), 0));

        byte[] time = body(pack.getWriteSysTimeBytes(), 0);
        assertArrayEquals(b(0x02, 7, 0), Arrays.copyOf(time, 3));
        Calendar sent = Calendar.getInstance();
        // The year is LE16 in bytes 3 and 4 and the month is 1-based, hence the -1 for Calendar;
        // the check allows five seconds of drift.
        sent.set((time[3] & 0xFF) | time[4] << 8, time[5] - 1, time[6], time[7], time[8], time[9]);
        assertTrue(Math.abs(sent.getTimeInMillis() - System.currentTimeMillis()) < 5000);

        // The step target goes out as a u32 LE, as the 0x01 reply parser reads it.
        assertArrayEquals(b(0x01, 4, 0, 0x40, 0x1F, 0, 0), body(pack.getWriteSportTargetBytes(8000), 0));
    }

    @Test
    public void alarmTextMessageAndNoticeWaysFrames() throws Exception {
        Alarm plain = alarm(7, 30, null);
        Alarm drink = alarm(9, 0, "喝水");
        byte[] text = "喝水".getBytes("GBK");
        byte[] alarms = body(join(pack.getWriteAlarmInfoSetVibrationBytes(Arrays.asList(plain, drink))), 0x04);
        // Count 2, then seven bytes per alarm ending in the content length, 0 for none and 4 for
        // the GBK text that follows it. 1 + 7 + 11 gives LEN 19, and the 25-byte frame needs two
        // chunks.
        assertArrayEquals(b(0x0F, 19, 0, 2, 0, 1, 7, 30, 0x7F, 3, 0, 0, 1, 9, 0, 0x7F, 3, 4,
                text[0], text[1], text[2], text[3]), alarms);

        // Type 3, then 2, 0 and the bytes of "Hi", which makes LEN 5; the 11-byte frame fits in
        // one chunk.
        assertArrayEquals(b(0x41, 5, 0, 3, 2, 0, 'H', 'i'), body(join(pack.getNotifycationBytes(3, "Hi")), 0));

        // setNoticeWays(call ON, message OFF): its own command 6, call in bit0 as the 0x06 reader takes it.
        assertArrayEquals(b(0x06, 1, 0, 0x01), body(pack.getVibratBytes(1, 0), 0));
    }

    /**
     * Repeat 0x7F sets the seven low bits and vibration is 3; these supply the 0x7F and 3 bytes in
     * the expected alarm payload.
     */
    private static Alarm alarm(int hour, int minute, String content) {
        Alarm a = new Alarm();
        a.setType(ClockMode.GENERAL);
        a.setOpened(SwithMode.ON);
        a.setHour(hour);
        a.setMunite(minute);
        a.setRepeat(0x7F);
        a.setVibrationTime(3);
        a.setContent(content);
        return a;
    }
}
