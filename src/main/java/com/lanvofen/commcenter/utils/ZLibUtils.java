/*
 * Compresses a whole byte array in one pass with a default Deflater, producing zlib-format output
 * with its header and checksum.
 */
package com.lanvofen.commcenter.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib 压缩
 */
public class ZLibUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
        byte[] buf = new byte[1024];
        // Each deflate call fills at most 1024 bytes; the loop repeats until everything finish
        // asked for has been flushed.
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        // end releases the deflater's native memory.
        deflater.end();
        return out.toByteArray();
    }
}
