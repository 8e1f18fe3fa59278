package com.android.lanvofen.blecorelib;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.lanvofen.blecorelib.bracelet.d3.BandD3Decoder;
import com.android.lanvofen.blecorelib.bracelet.d3.BandD3Pack;
import com.android.lanvofen.blecorelib.bracelet.d3.BandD3Parser;
import com.android.lanvofen.blecorelib.bracelet.d3.CmdSender;
import com.android.lanvofen.blecorelib.cmd.CmdCallback;
import com.android.lanvofen.blecorelib.imp.CmdHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.band.OtaBand;

/** A UI file of two bins through UIupdate and the parser's 0xC1/C3/C5 handlers, against the band's update part. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIupdateTest {

    @Test
    public void bothBinsGoOutWholeAndFinishComesOnce() {
        byte[] file = concat(bin(100, 1), bin(70, 2));
        OtaBand band = new OtaBand();
        band.expected = file;
        band.frameSize = 32;
        List<String> events = new ArrayList<>();
        CmdHandler handler = new CmdHandler() {};
        handler.setCallbacks((CmdCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CmdCallback.class},
                (proxy, m, a) -> {
                    if (m.getName().equals("onOtaUpdateReceived")) events.add(a[0] + " " + Math.round((Float) a[1]));
                    return null;
                }));
        BandD3Decoder phone = new BandD3Decoder(new BandD3Parser());
        ByteArrayOutputStream air = new ByteArrayOutputStream();
        CmdSender sender = new CmdSender(null) {
            @Override
            public void sendUIBytes(byte[] bytes) {
                air.write(bytes, 0, bytes.length);
            }
        };
        sender.setOtaFile(file);
        while (air.size() > 0) {
            byte[] frame = air.toByteArray();
            int len = 6 + ((frame[4] & 0xFF) | (frame[5] & 0xFF) << 8);
            air.reset();
            air.write(frame, len, frame.length - len);
            byte[] answer = band.onFrame(frame[3] & 0xFF, Arrays.copyOfRange(frame, 6, len));
            byte[] out = new BandD3Pack().getWriteBytes(answer[0], Arrays.copyOfRange(answer, 1, answer.length), false);
            for (int i = 0; i < out.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(out, i, Math.min(out.length, i + 20));
                phone.decode(piece.length, piece, handler);
            }
        }
        assertEquals(file.length, band.received);
        assertEquals(Arrays.asList("PROGRESS 26", "PROGRESS 41", "PROGRESS 55", "PROGRESS 83", "PROGRESS 97", "FINISH 100"), events);
    }

    /** A bin: its 27-byte header with the size LE32 at [13], then size bytes of data. */
    private static byte[] bin(int size, int fill) {
        byte[] b = new byte[27 + size];
        Arrays.fill(b, (byte) fill);
        for (int k = 0; k < 4; k++) b[13 + k] = (byte) (size >> (8 * k));
        for (int i = 27; i < b.length; i++) b[i] = (byte) (i * fill);
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
