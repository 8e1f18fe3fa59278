/*
 * Keeps the frame in progress in mFrame between decode calls, so a frame split across reads is
 * joined; reset clears it.
 */
package com.lanvofen.commcenter.decoder;

import com.lanvofen.commcenter.network.OnLineManager;
import com.lanvofen.commcenter.protocol.Protocol;

import java.io.ByteArrayOutputStream;

/**
 * 从数据流中切出 0x7E…0x7E 帧（含标识位），跨多次读取拼接，逐帧交给 OnLineManager
 */
public class Decoder_808 implements Decoder {

    private final OnLineManager mOnLineManager;
    private final ByteArrayOutputStream mFrame = new ByteArrayOutputStream();

    public Decoder_808(OnLineManager onLineManager) {
        mOnLineManager = onLineManager;
    }

    @Override
    public void reset() {
        mFrame.reset();
    }

    @Override
    public void decode(byte[] buf, int len) {
        for (int i = 0; i < len; i++) {
            byte b = buf[i];
            if (b == Protocol.FLAG) {
                // A flag closes the frame only when data follows the opening flag. For 7E 7E 01 02
                // 7E, the frame restarts at the second 7E and 7E 01 02 7E is delivered.
                if (mFrame.size() > 1) {
                    mFrame.write(b);
                    mOnLineManager.onTransactData(mFrame.toByteArray());
                    mFrame.reset();
                    continue;
                }
                // 帧头（两帧之间的 0x7E 0x7E 也从第二个开始新帧）
                mFrame.reset();
            } else if (mFrame.size() == 0) {
                // 帧外数据
                continue;
            }
            // Bytes before any opening flag are skipped above, so mFrame always starts with a
            // flag.
            mFrame.write(b);
        }
    }
}
