/*
 * Sends a file made of bins laid end to end, each preceded by a 27-byte header, through CmdSender.
 * sendStartUpdateUI sends the current header with code 0xC0 and reads the bin size from it.
 * writeNextData then sends chunks of at most maxSize bytes with code 0xC2, and setOffset moves the
 * position as the caller reports progress. setHeadLen steps past a finished bin, and hasNextFile
 * tells whether another header remains. The most recently built instance is kept in a static
 * field.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

import com.android.lanvofen.blecorelib.utils.DebugLogger;

import java.util.List;

public class UIupdate {

    private final String TAG = UIupdate.class.getName();
    private CmdSender sender;
    private int totalLen;
    private byte[] fileData;
    private int maxSize;
    private int offset;
    /**
     * File index where the current bin's data begins, just past its header; it starts at 27.
     */
    private int headOffset;
    private final int head = 27;
    private int curBinSize;
    private int packSize;
    private static UIupdate uiUpdate;

    public UIupdate(CmdSender sender, byte[] fileData) {
        this.headOffset = head;
        this.sender = sender;
        this.fileData = fileData;
        this.totalLen = fileData.length;
        uiUpdate = this;
    }

    public static UIupdate getUiUpdate() {
        return uiUpdate;
    }

    /**
     * Copies the 27 header bytes ending at headOffset and resets offset to the start of that bin's
     * data.
     */
    public void sendStartUpdateUI() {
        byte[] data = new byte[head];
        System.arraycopy(fileData, headOffset - head, data, 0, head);
        offset = headOffset;
        DebugLogger.d(TAG,"offset="+offset+" headOffset="+headOffset);
        // little-endian bin size at bytes 13..16 of the header
        int byte0 = data[13 + 0] & 0xff;
        int byte1 = data[13 + 1] & 0xff;
        int byte2 = data[13 + 2] & 0xff;
        int byte3 = data[13 + 3] & 0xff;
        curBinSize = byte0 | (byte1 << 8) | (byte2 << 16) | (byte3 << 24);
        DebugLogger.d(TAG,"curBinSize="+curBinSize);
        List<byte[]> packets = sender.getWriteListBytes((byte) 0xC0, data);
        for (byte[] bytes : packets) {
            sender.sendUIBytes(bytes);
        }
    }

    public void writeNextData() {
        // Example with maxSize 200, curBinSize 500 and headOffset 27: offset 27 sends 200 bytes;
        // offset 427 sends 527 - 427 = 100; offset 527 sends nothing. With maxSize still 0, every
        // chunk size is 0 and nothing is sent.
        if (offset + maxSize < curBinSize + headOffset) {
            packSize = maxSize;
        } else if (offset < curBinSize + headOffset) {
            // The final chunk takes what remains of this bin.
            packSize = curBinSize + headOffset - offset;
            DebugLogger.d(TAG,"writeNextData offset="+offset+" curBinSize="+curBinSize+" headOffset="+headOffset+" totalLen="+totalLen);
        } else {
            packSize = 0;
        }
        if (packSize > 0) {
            // An 8-byte prefix holds the chunk length, then offset minus 27, both little-endian;
            // in the first bin this is the position inside the bin.
            byte[] data = new byte[packSize + 8];
            data[0] = (byte) (packSize & 0xff);
            data[1] = (byte) ((packSize >> 8) & 0xff);
            data[2] = (byte) ((packSize >> 16) & 0xff);
            data[3] = (byte) ((packSize >> 24) & 0xff);

            data[4] = (byte) ((offset - head) & 0xff);
            data[5] = (byte) (((offset - head) >> 8) & 0xff);
            data[6] = (byte) (((offset - head) >> 16) & 0xff);
            data[7] = (byte) (((offset - head) >> 24) & 0xff);
            System.arraycopy(fileData, offset, data, 8, packSize);

            List<byte[]> packets = sender.getWriteListBytes((byte) 0xC2, data);
            for (byte[] bytes : packets) {
                sender.sendUIBytes(bytes);
            }
        }
    }

    public void setPackMaxSize(int maxSize) {
        this.maxSize = maxSize;
        DebugLogger.d(TAG,"setPackMaxSize maxSize="+maxSize);
    }

    /**
     * Takes a position relative to the current bin's data and returns percent of the whole file.
     * Example: headOffset 27, value 100, totalLen 1000 gives offset 127 and 12.7.
     */
    public float setOffset(int offset) {
        this.offset = headOffset + offset;
        DebugLogger.d(TAG,"setOffset offset="+this.offset+" value="+offset);
        return ((float) this.offset) / totalLen * 100;
    }

    /**
     * Steps past this bin's data and the next header. Example: 27 + 500 + 27 = 554, so the next
     * header is read from 527.
     */
    public void setHeadLen() {
        this.headOffset += curBinSize + head;
        DebugLogger.d(TAG,"setHeadLen headOffset="+this.headOffset);
    }

    public boolean hasNextFile() {
        return headOffset < totalLen;
    }

}
