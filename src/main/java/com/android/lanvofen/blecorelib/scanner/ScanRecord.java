/*
 * Pulls the advertised service UUIDs out of raw scan-record bytes. The record is walked as
 * length-type-data structures until it runs out or reaches a zero length. Each 16-, 32- or 128-bit
 * UUID is turned into a full UUID.
 */
package com.android.lanvofen.blecorelib.scanner;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Advertising record of the pre-API-21 scan path; only the service UUIDs (AD types 0x02-0x07)
 * are parsed.
 */
public class ScanRecord {
    private final List<ParcelUuid> serviceUuids;

    private ScanRecord(List<ParcelUuid> serviceUuids) {
        this.serviceUuids = serviceUuids;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    /**
     * Returns a record whose list is null rather than empty when nothing was found, so callers
     * must check for null. A null input gives the same result.
     */
    public static ScanRecord parseFromBytes(byte[] scanRecord) {
        List<ParcelUuid> uuids = new ArrayList<>();
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length && scanRecord[pos] != 0) {
            int length = scanRecord[pos] & 0xFF;
            int type = scanRecord[pos + 1] & 0xFF;
            // 16-bit, 32-bit and 128-bit UUID lists, all little endian.
            int size = type == 2 || type == 3 ? 2 : type == 4 || type == 5 ? 4 : type == 6 || type == 7 ? 16 : 0;
            // Steps through the structure's data, whose end is pos + 1 + length, one UUID at a
            // time, never reading past the array.
            for (int i = pos + 2; size > 0 && i + size <= pos + 1 + length && i + size <= scanRecord.length; i += size) {
                if (size == 16) {
                    long lsb = 0, msb = 0;
                    // The 16 bytes are little endian. Reading indices 7 down to 0 builds the least
                    // significant half from the first 8 bytes, and the most significant half from
                    // the next 8.
                    for (int b = 7; b >= 0; b--) {
                        lsb = lsb << 8 | (scanRecord[i + b] & 0xFF);
                        msb = msb << 8 | (scanRecord[i + 8 + b] & 0xFF);
                    }
                    uuids.add(new ParcelUuid(new UUID(msb, lsb)));
                } else {
                    long value = 0;
                    for (int b = size - 1; b >= 0; b--) {
                        value = value << 8 | (scanRecord[i + b] & 0xFF);
                    }
                    // Short UUIDs go into the Bluetooth base UUID. For example, the bytes 03 03 0D
                    // 18 give the value 0x180D and the UUID 0000180D-0000-1000-8000-00805F9B34FB.
                    uuids.add(new ParcelUuid(new UUID(0x0000000000001000L | value << 32, 0x800000805F9B34FBL)));
                }
            }
            // Skips the length byte and the length bytes after it to reach the next structure.
            pos += length + 1;
        }
        return new ScanRecord(uuids.isEmpty() ? null : uuids);
    }
}
