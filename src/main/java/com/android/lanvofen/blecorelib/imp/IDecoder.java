/*
 * Contract for decoding a command type and raw bytes against a CmdHandler.
 */
package com.android.lanvofen.blecorelib.imp;

public interface IDecoder {
    void decode(int cmdType, byte[] data, CmdHandler cmdHandler);
}
