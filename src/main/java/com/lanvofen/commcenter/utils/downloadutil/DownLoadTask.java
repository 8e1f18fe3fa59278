/*
 * A Runnable that fetches one url with a caller-supplied Apache HttpClient and streams the body
 * into the cache file MediaUitl names for that url. It reports through FileLoadListener:
 * percentages while copying, then success or failure. Callbacks run on whatever thread runs the
 * task, such as the download executor.
 */
package com.lanvofen.commcenter.utils.downloadutil;

import android.content.Context;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载一个 url 到 MediaUitl.getNetworkDownloadPath，报告进度百分比
 */
public class DownLoadTask implements Runnable {

    public interface FileLoadListener {
        void onDownLoadSucceed();

        void onDownLoadFailure();

        void onDownLoading(int percent);
    }

    /**
     * Must be assigned before run. If it is null, execute throws inside the try and the task
     * reports failure.
     */
    public HttpClient httpClient;

    private final FileLoadListener mListener;
    private final String mUrl;
    private final Context mContext;

    public DownLoadTask(FileLoadListener listener, String url, Context context) {
        mListener = listener;
        mUrl = url;
        mContext = context;
    }

    @Override
    public void run() {
        File target = new File(MediaUitl.getNetworkDownloadPath(mContext, mUrl));
        try {
            HttpResponse response = httpClient.execute(new HttpGet(mUrl));
            HttpEntity entity = response.getEntity();
            // Any status other than 200, a redirect included, or a missing body counts as failure.
            if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
                throw new IOException("HTTP " + response.getStatusLine());
            }
            // This is -1 when the server sends no length; then total > 0 is false and no progress
            // is ever reported.
            long total = entity.getContentLength();
            long done = 0;
            int percent = -1;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = entity.getContent();
                out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // done * 100 is computed as a long, so large files do not overflow. A callback
                    // fires only when the whole percent changes: with a total of 1000 and reads of
                    // 300, 300, 300 and 100, it reports 30, 60, 90 and 100.
                    if (total > 0 && (int) (done * 100 / total) != percent) {
                        percent = (int) (done * 100 / total);
                        mListener.onDownLoading(percent);
                    }
                }
            } finally {
                // Both streams are closed even when the copy fails, and a failing close also ends
                // in the catch.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            }
            mListener.onDownLoadSucceed();
        } catch (Exception e) {
            // 不留下半截文件，否则 DownladManager 会当作已下载
            target.delete();
            mListener.onDownLoadFailure();
        }
    }
}
