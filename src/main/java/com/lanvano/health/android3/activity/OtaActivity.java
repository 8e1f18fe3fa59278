/*
 * Runs a firmware or UI-resource update on the connected bracelet and shows its progress. onCreate
 * reads the package path and flags from the Intent. bindService then registers the
 * "onOtaUpdateReceived" callback and starts the transfer. A zip package is handed to nordicDfu by
 * path. Any other file is read into memory, optionally passed through decrypt, and given to
 * setOtaFile. Progress callbacks drive the circle and the percent text, and a finish or failure
 * closes the screen three seconds later. NotificationService.isReceiveNotice stays false while
 * this screen exists, and onDestroy turns it back on.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.notice.NotificationService;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.view.CircleProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * OTA升级页
 */
public class OtaActivity extends BaseActivity {

  /**
   * Chooses the source in readBinary: 1 and 2 select fixed sources, and any other value reads
   * firmwareFile.
   */
  private int mBinFileIndex = 0;

  private String versionCode;
  private String filePath;          // OTA固件路径
  private File firmwareFile;
  /**
   * True when the package is a UI resource rather than firmware. It decides which SoftwareManager
   * record supplies the decode flag.
   */
  private boolean isUI;
  private TextView tvPercent, tvStatus;
  private CircleProgressBar progress;
  private ImageView ivIcon;

  /**
   * Public and static, so it can be read without an instance. It is set in bindService for zip
   * packages and cleared in onCreate and when the update ends.
   */
  public static boolean isDfuMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ota);
    setStatusBarHeight();
    isDfuMode = false;
    versionCode = getIntent().getStringExtra("versionCode");
    filePath = getIntent().getStringExtra("filePath");
    isUI = getIntent().getBooleanExtra("isUI", false);
    // firmwareFile is created only when a non-empty path was passed.
    if (!TextUtils.isEmpty(filePath)) {
      firmwareFile = new File(filePath);
    }
    // Registers for progress and starts the transfer right away, in the same onCreate call.
    bindService();
    progress = findViewById(R.id.progress);
    tvPercent = findViewById(R.id.percent_tv);
    ivIcon = findViewById(R.id.icon_iv);
    tvStatus = findViewById(R.id.status_tv);
    NotificationService.isReceiveNotice = false;
  }


  /**
   * Reads the whole package into memory in 1 KB chunks until read returns a negative count. On an
   * IOException it returns null, and bindService then sends nothing.
   */
  private byte[] readBinary() {
    byte[] mBinaryData = null;
    try {
      InputStream in;
      int i = mBinFileIndex;
      if (i == 1) {
        in = getResources().openRawResource(R.raw.h108c_136);
      } else if (i == 2) {
        String UPDATE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "ferace_ota.bin";
        firmwareFile = new File(UPDATE_FILE_PATH);
        in = new FileInputStream(firmwareFile);
      } else {
        in = new FileInputStream(firmwareFile);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      while (true) {
        int size = in.read(buf, 0, buf.length);
        if (size < 0) break;
        out.write(buf, 0, size);
      }
      in.close();
      mBinaryData = out.toByteArray();
      DebugLogger.i(TAG, "Binary data size : " + mBinaryData.length);

    } catch (IOException e) {
      e.printStackTrace();
    }

    return mBinaryData;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unbindService();
    NotificationService.isReceiveNotice = true;
  }

  private void bindService() {
    BraceletManager.getManager().addCallback("onOtaUpdateReceived", this);

    if (BraceletManager.getManager().getCmdSender() == null) {
      return;
    }

    // Zip packages take the DFU route and are sent by file path. Every other file is sent as raw
    // bytes.
    if (ContextUtil.isZipFile(filePath)) {
      isDfuMode = true;
      BraceletManager.getManager().getCmdSender().nordicDfu(filePath);
    } else {
      // The need-decode flag comes from the last UI software record when isUI is true, and from
      // the last firmware record otherwise.
      boolean needDecode = (isUI ? SoftwareManager.getManager().getLastUiSoftwareInfo() : SoftwareManager.getManager().getLastFirmware()).isNeedDecode();
      byte[] binary = readBinary();
      if (binary == null) {
        return;
      }
      BraceletManager.getManager().getCmdSender().setOtaFile(needDecode ? decrypt(binary) : binary);
    }
  }

  private void unbindService() {
    BraceletManager.getManager().removeCallback("onOtaUpdateReceived", this);
  }

  /**
   * This is the callback registered under this name. The view updates are wrapped in runOnUiThread
   * so it can be called from any thread. Any mode other than START, PROGRESS or FINISH is shown as
   * a failure.
   */
  public void onOtaUpdateReceived(final OtaMode mode, final float percent) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mode == OtaMode.START) {
          tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
          tvStatus.setText(R.string.sending_wait);
          progress.setMaxProgress(100);
        } else if (mode == OtaMode.PROGRESS) {
          tvPercent.setText(ContextUtil.getXiaoshu2String(percent) + "%");
          tvStatus.setText(R.string.waiting_update);
          // The bar takes the percent truncated to an int, so 42.7 sets the progress to 42.
          progress.setProgress((int) percent);
        } else if (mode == OtaMode.FINISH) {
          tvPercent.setVisibility(View.GONE);
          ivIcon.setImageResource(R.mipmap.ic_ota_succ);
          tvStatus.setText(R.string.update_succ);
          finishActivity();
        } else {
          tvPercent.setVisibility(View.GONE);
          ivIcon.setImageResource(R.mipmap.ic_ota_fail);
          tvStatus.setText(R.string.update_fail);
          finishActivity();
        }
      }
    });
  }

  /**
   * Clears isDfuMode at once, then closes the screen three seconds later so the success or failure
   * icon stays visible.
   */
  private void finishActivity() {
    isDfuMode = false;

    tvPercent.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    }, 3000);
  }

  /**
   * Changes the buffer in place and returns the same array. Each byte has 100 subtracted and is
   * then bit-inverted, which equals 99 minus the byte, mod 256. For example, 100 becomes -1, which
   * is 0xFF. Applying it twice therefore gives back the input.
   */
  public static byte[] decrypt(byte[] data) {
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) (~(data[i] - 100) & 0xff);
    }
    return data;
  }

}
