/*
 * Call get, load and setCompressListener before launch, which reads mPath and mListener from the
 * worker thread and the main thread. onStart is posted to the main looper before the worker
 * starts, so it always runs ahead of the posted result. compress decodes twice: first the bounds
 * only, to pick a power-of-two sample size, then the pixels.
 */
package com.lanvano.health.android3.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses one picked image for upload: on a worker thread it is decoded at most MAX_SIDE pixels
 * on its longer side and written as a JPEG into the app's cache directory. The listener hears
 * onStart, then onSuccess with the new file or onError, all on the main thread.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    /**
     * The JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int QUALITY = 60;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private OnCompressListener mListener;

    private Luban(Context context) {
        // Only the application context is kept, so a running compression holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static Luban get(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        mPath = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = compress();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most MAX_SIDE. A
        // 4000x3000 image goes 1, 2, 4 and decodes at 1000x750. If the bounds could not be read,
        // outWidth and outHeight are -1, the loop does not run, and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mPath, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + mPath);
        }
        // The file is named by the current time in milliseconds and placed in getCacheDir, which
        // the system may clear when storage runs low.
        File file = new File(mContext.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs even when compress throws, so the stream is closed and the bitmap is recycled
            // on every path.
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
