/*
 * Turns a captured photo into a stored gallery picture in three separate steps: rotate and
 * optionally mirror the bitmap, write it as a JPEG file, then ask the media scanner to index that
 * file. The caller runs them in that order, since the scanner can only see the file after
 * saveBitmap has written it.
 */
package com.lanvano.health.android3.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers for the camera screen.
 */
public class PictureUtil {

    /**
     * Rotates the bitmap by degrees, mirrored left to right when mirror is true (front camera).
     */
    public static Bitmap getRotateBitmap(Bitmap bitmap, float degrees, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (mirror) {
            // Applied after the rotation, so the flip runs along the output's horizontal axis.
            matrix.postScale(-1, 1);
        }
        // The last argument turns on filtering, which smooths the pixels for angles that are not
        // multiples of 90 degrees.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG to path, creating its folder.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // The result is ignored; if the folder cannot be made, opening the stream fails and is
        // caught below.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps the most detail at the largest file size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Errors are only printed, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    // Closed in finally so that the file handle is released even when writing
                    // fails.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has the media scanner add the file, so it shows in the gallery.
     */
    public static void galleryAddPic(Context context, String path) {
        // With no MIME types and no callback, the scan runs in the background and the caller is
        // not told when it ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
