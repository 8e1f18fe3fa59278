/*
 * Splits a firmware image into fixed 20-byte OTA packets for sending one at a time. Call set
 * first, then loop: hasNextPacket, then getNextPacket. The current index is kept between calls,
 * and getCurIndex and getTotal give progress. clear drops the image so hasNextPacket returns
 * false.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

/**
 * Cuts a firmware image into Telink OTA packets: index LE16, 16 data bytes (0xFF padded), CRC16
 * (poly 0xA001, init 0xFFFF) over the first 18 bytes, low byte first.
 */
public class OtaPacketParser {
    private byte[] data;
    private int total;
    /**
     * Starts at -1 so the first getNextPacket produces packet 0.
     */
    private int index = -1;

    public void set(byte[] data) {
        this.data = data;
        // Rounds up to whole 16-byte packets. A 33-byte image gives 3 packets, and its last packet
        // carries 1 data byte and 15 bytes of padding.
        total = (data.length + 15) / 16;
        index = -1;
    }

    public void clear() {
        data = null;
        total = 0;
        index = -1;
    }

    public boolean hasNextPacket() {
        return index + 1 < total;
    }

    public int getNextPacketIndex() {
        return index + 1;
    }

    public int getCurIndex() {
        return index;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Precondition: set was called and hasNextPacket is true. Otherwise the copy length goes
     * negative and arraycopy throws.
     */
    public byte[] getNextPacket() {
        index++;
        byte[] packet = new byte[20];
        java.util.Arrays.fill(packet, 2, 18, (byte) 0xFF);
        packet[0] = (byte) index;
        packet[1] = (byte) (index >> 8);
        System.arraycopy(data, index * 16, packet, 2, Math.min(16, data.length - index * 16));
        int crc = 0xFFFF;
        // Bitwise, reflected CRC: each byte is xored into the low end and shifted right eight
        // times, xoring the polynomial whenever a 1 bit drops out.
        for (int i = 0; i < 18; i++) {
            crc ^= packet[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        packet[18] = (byte) crc;
        packet[19] = (byte) (crc >> 8);
        return packet;
    }
}
