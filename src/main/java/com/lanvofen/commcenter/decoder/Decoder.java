/*
 * Contract for splitting raw socket reads into frames: decode gets a buffer and its valid length,
 * and reset drops any partial frame.
 */
package com.lanvofen.commcenter.decoder;

/**
 * 网络数据流解码
 */
public interface Decoder {

    void reset();

    void decode(byte[] buf, int len);
}
