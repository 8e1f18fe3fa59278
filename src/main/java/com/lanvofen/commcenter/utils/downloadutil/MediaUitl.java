/*
 * Maps a url to its local download file: the text after the last slash, placed inside a download
 * folder of the app cache.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;

import java.io.File;

/**
 * 下载文件的本地路径
 */
public class MediaUitl {

    /**
     * url 的最后一段
     */
    public static String getFileName(String url) {
        // Without a slash the whole url is returned, a trailing slash gives an empty name, and any
        // query string stays in the name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getNetworkDownloadPath(Context context, String url) {
        // Uses the external cache when there is one, else the internal cache.
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "download");
        dir.mkdirs();
        return new File(dir, getFileName(url)).getPath();
    }
}
