/*
 * Reassembles a device frame from its BLE notifications. The frame length comes from the frame's
 * own header, and bytes are buffered until the frame is full. Then the header bits are split into
 * a CmdBean and passed to the parser. The partial frame lives in fields between calls, so chunks
 * must arrive in order on one decoder.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.imp.CmdHandler;
import com.android.lanvofen.blecorelib.imp.IDecoder;

/**
 * Joins the 20-byte notifications of one device frame (AE, SUM, FLAG, CMD, LEN LE16, payload)
 * into a CmdBean and hands it to the parser. FLAG bit1 asks the phone for an ACK.
 */
public class BandD3Decoder implements IDecoder {
    private final BandD3Parser parser;
    /**
     * Null while waiting for a new frame; otherwise sized to the whole frame. The count of bytes
     * already copied is kept in filled.
     */
    private byte[] frame;
    private int filled;

    public BandD3Decoder(BandD3Parser parser) {
        this.parser = parser;
    }

    @Override
    public void decode(int len, byte[] value, CmdHandler cmdHandler) {
        if (frame == null) {
            // A chunk that does not start a frame is dropped.
            if (len < 6 || value[0] != (byte) 0xAE) {
                return;
            }
            // Total length is the 6 header bytes plus the LE16 payload length. For example, bytes
            // 4-5 of 0x0E 0x00 give a 20-byte frame that fits in one notification. A payload of
            // 100 gives 106 bytes, which arrive over six 20-byte chunks.
            frame = new byte[6 + ((value[4] & 0xFF) | (value[5] & 0xFF) << 8)];
            filled = 0;
        }
        // Bytes past the frame's end in the last chunk are discarded; in the 106-byte example,
        // only 6 of the sixth chunk's 20 bytes are kept.
        int n = Math.min(len, frame.length - filled);
        System.arraycopy(value, 0, frame, filled, n);
        filled += n;
        if (filled < frame.length) {
            return;
        }
        CmdBean bean = new CmdBean();
        bean.setHeadFlag(frame[0]);
        bean.setCrc(frame[1]);
        // Bits 3-6 of the FLAG byte give the sequence number 0-15.
        bean.setRequestAck((byte) ((frame[2] >> 1) & 1));
        bean.setSeq((frame[2] >> 3) & 0x0F);
        bean.setCmdId(frame[3]);
        bean.setLen((short) (frame.length - 6));
        byte[] data = new byte[frame.length - 6];
        System.arraycopy(frame, 6, data, 0, data.length);
        bean.setData(data);
        // Reset before parsing, so the next notification is treated as the start of a new frame.
        frame = null;
        // The parser receives the command handler before each frame so it can answer through it,
        // for example with an ACK.
        parser.setCallbacks(cmdHandler);
        parser.paserResponse(bean);
    }
}
