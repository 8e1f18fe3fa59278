/*
 * Finds the folder for camera pictures and deletes files by path.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    /**
     * 拍照目录，以分隔符结尾
     */
    public static String getCameraPath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so a Pictures
        // folder under internal files is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The delete result is ignored, so a missing file is skipped without notice.
            new File(path).delete();
        }
    }
}
