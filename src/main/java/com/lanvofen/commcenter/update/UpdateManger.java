/*
 * Drives an app upgrade prompt. show() opens a system-alert dialog; its confirm button starts a
 * DownladManager download with this object as listener and opens a progress dialog. The download
 * callbacks then update or close those dialogs through a main-looper Handler. mStatus blocks
 * overlapping prompts: it is SHOWING while the prompt is up, DOWNLOADING after confirmation, and
 * NORMAL after dismissal, success or failure. On success the package is installed, and on failure
 * a countdown reopens the prompt with the stored force flag and URL. show() must run before any
 * callback, because it creates the Handler they use.
 */
package com.lanvofen.commcenter.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvofen.commcenter.utils.ContextUtil;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.File;

public class UpdateManger implements DownladManager.FileCacheManagerDownLoadListener {

    /**
     * UpdateStatus : 弹框状态
     */
    private enum UpdateStatus {
        // 弹框中
        SHOWING,
        // 下载中
        DOWNLOADING,
        // 正常状态
        NORMAL
    }

    /**
     * Message codes handled by the Handler created in show(): one sets the progress text, the
     * other closes both dialogs.
     */
    private static final int MSG_TYPE_UPDATEPROGRESS = 1;
    private static final int MSG_TYPE_CLOSE = 2;

    private static final long DEFUALT_APPCLOSE_DELAYMILLIS = 1 * 1000;

    private Context mContext;
    private UpdateStatus mStatus = UpdateStatus.NORMAL;
    private boolean mForceUpdate = false;
    private String mUrl;
    private AlertDialog mCheckUpdateDialog;
    private AlertDialog mDownloadDialog;
    private Handler mHandler;

    TextView mProgressTV = null;

    private static UpdateManger instance;

    private UpdateManger(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Only the context passed on the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static synchronized UpdateManger getInstance(Context mContext) {
        if (instance == null) {
            instance = new UpdateManger(mContext);
        }
        return instance;
    }

    /**
     * 显示升级提示框
     *
     * @param forceUpdate 是否强制升级
     * @param url         下载链接
     * @return 0 已显示，-1 未显示
     */
    public int show(final boolean forceUpdate, final String url) {

        // A prompt or download already in progress makes further calls return -1 without showing
        // anything.
        if (mStatus != UpdateStatus.NORMAL) {
            return -1;
        }

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(mContext, "下载链接不能为空", Toast.LENGTH_SHORT).show();
            return -1;
        }

        mForceUpdate = forceUpdate;
        mUrl = url;

        mStatus = UpdateStatus.SHOWING;

        showUpdateDialog(forceUpdate, url);

        // Each show() replaces the Handler; it runs on the main looper so the download callbacks
        // can update views through it.
        mHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TYPE_UPDATEPROGRESS:

                        if (mProgressTV != null) {
                            mProgressTV.setText((String) msg.obj);
                        }
                        break;
                    case MSG_TYPE_CLOSE:
                        closeDownloadDialog();
                        closeUpdateDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        return 0;
    }

    private void showUpdateDialog(final boolean forceUpdate, final String url) {

        // Built on the application context, so the window type is set to a system alert below
        // before showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("");
        builder.setMessage(!forceUpdate ? "发现新版本，是否升级?" : "发现新版本，请升级!");
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStatus = UpdateStatus.DOWNLOADING;
                // 开始下载
                DownladManager.getInstance(mContext).downloadFile(url, UpdateManger.this);
                showDownloadDialog();
            }
        });

        // The second button, which only returns the status to NORMAL, exists just for optional
        // upgrades, so a forced prompt can only proceed to download.
        if (!forceUpdate) {
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mStatus = UpdateStatus.NORMAL;
                }
            });
        }

        // Back key and outside touches cannot dismiss the prompt, so it ends only through its
        // buttons.
        builder.setCancelable(false);
        mCheckUpdateDialog = builder.create();
        mCheckUpdateDialog.setCanceledOnTouchOutside(false);
        mCheckUpdateDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mCheckUpdateDialog.show();
    }

    private void closeUpdateDialog() {
        if (mCheckUpdateDialog != null) {
            mCheckUpdateDialog.cancel();
        }
    }

    public void showDownloadDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext.getApplicationContext());
        builder.setTitle("");
        mProgressTV = new TextView(mContext);
        mProgressTV.setText("");
        mProgressTV.setGravity(Gravity.CENTER);

        builder.setCancelable(false);
        mDownloadDialog = builder.create();
        mDownloadDialog.setView(mProgressTV);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        mDownloadDialog.show();
    }

    private void closeDownloadDialog() {
        if (mDownloadDialog != null) {
            mDownloadDialog.cancel();
        }
    }

    /**
     * Single-layer drawable whose green fill is wrapped in a horizontal ClipDrawable, so the
     * visible width follows the drawable's level.
     */
    public static LayerDrawable getProgressBarLayerDrawable() {

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(0);
        gd.setColor(Color.rgb(83, 189, 76));

        ClipDrawable cd = new ClipDrawable(gd, 2, ClipDrawable.HORIZONTAL);

        Drawable[] ds = {cd};

        LayerDrawable ld = new LayerDrawable(ds);
        return ld;
    }

    @Override
    public void onDownLoadSucceed(String path) {
        // 更新进度条
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_UPDATEPROGRESS;
        msg.obj = "";
        mHandler.sendMessage(msg);

        // Status returns to NORMAL before the close message and the install, so a later show() is
        // accepted.
        mStatus = UpdateStatus.NORMAL;
        // 安装
        File f = new File(path);
        mHandler.sendEmptyMessage(MSG_TYPE_CLOSE);
        ContextUtil.installPackage(mContext, f);
    }

    @Override
    public void onDonwLoading(int value) {
        // 更新进度条
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TYPE_UPDATEPROGRESS;
        // Formats the value as a percentage, e.g. 42 becomes "42%", for the Handler to put into
        // mProgressTV.
        msg.obj = new StringBuffer("").append(value).append("%").toString();
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDownLoadFailure() {

        // Status goes to NORMAL first so the show() call at the end of the countdown passes its
        // guard.
        mStatus = UpdateStatus.NORMAL;
        mHandler.post(mRunnable);
    }

    private int count = 5;

    // 下载失败后倒计时，结束时关闭弹框并重新提示升级
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Traced from 5: the first run is posted at once, and each run decrements and
            // reschedules one second later. The run that finds 0, about five seconds after the
            // failure, closes both dialogs and calls show() again.
            if (count > 0) {
                count--;
                mHandler.postDelayed(this, DEFUALT_APPCLOSE_DELAYMILLIS);
            } else {
                closeUpdateDialog();
                closeDownloadDialog();
                show(mForceUpdate, mUrl);
            }
        }
    };
}
