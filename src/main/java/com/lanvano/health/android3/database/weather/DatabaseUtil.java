/*
 * Copies the bundled weather_city.db asset into the app's database directory once, so the database
 * helper finds a ready file. The existence check runs on the caller's thread, but the copy runs on
 * a new thread. The file may therefore still be missing or partial when packDataBase returns.
 */
package com.lanvano.health.android3.database.weather;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtil {

    public static void packDataBase(final Context context) {
        // DB_PATH ends with a slash so it can be joined to DB_NAME by plain concatenation.
        final String DB_PATH = context.getDatabasePath("weather_city.db").getParent() + "/";
        final String DB_NAME = "weather_city.db";
        File file = new File(DB_PATH + DB_NAME);
        // Skips the copy when the file already exists, so a database copied earlier is never
        // overwritten.
        if (!file.exists()) {
            new Thread() {
                public void run() {
                    File f = new File(DB_PATH);
                    if (!f.exists()) {
                        // mkdir creates only the last directory level, so the parent must already
                        // exist.
                        f.mkdir();
                    }
                    try {
                        InputStream is = context.getAssets().open(DB_NAME);
                        OutputStream os = new FileOutputStream(DB_PATH + DB_NAME);

                        // Copies in 1024-byte chunks until read reports the end of the stream.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.flush();
                        os.close();
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Deletes the possibly partial file, so the next call sees it missing and
                        // copies again.
                        new File(DB_PATH + DB_NAME).delete();
                    }
                }
            }.start();
        }
    }
}
