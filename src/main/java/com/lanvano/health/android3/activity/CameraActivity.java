/*
 * Full-screen photo capture that can be triggered by on-screen buttons, the hardware camera key,
 * or a shutter signal from the bracelet. onCreate puts the bracelet into photo mode and subscribes
 * to its shutter callback; onDestroy reverses both, and onPause calls finish so that happens
 * whenever the screen leaves the foreground. The surface callback opens the camera and starts
 * preview when the surface is created, and releases the camera when the surface is destroyed. A
 * capture decodes the JPEG into bmp and enters review mode with canTake set to false. Submit
 * writes the rotated bitmap to mPath and adds it to the gallery, and both submit and cancel resume
 * preview.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.TakePhotoMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.utils.PictureUtil;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 手机拍照界面
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraActivity";
    public static final String ACTION_START_CAMERA = "com.lanvofen.ACTION_START_CAMERA";
    public static final String ACTION_STOP_CAMERA = "com.lanvofen.ACTION_STOP_CAMERA";
    /**
     * Intent extra holding an initial image path; the shortcut opens that path until a capture
     * replaces mPath.
     */
    public static final String EXTRA_OUTPUT_FILENAME = "com.lanvofen.extraoutputfilename";
    private SurfaceHolder mHolder;
    private Camera mCamera;

    private Camera.Parameters mParameters = null;
    /**
     * Last captured frame in decoded form. It is recycled before the next decode and is written to
     * storage only on submit.
     */
    Bitmap bmp;
    Bundle mBundle = null;
    /**
     * As change() uses it, 1 means the back camera and 0 the front one. It starts at 1 because
     * Camera.open() opens the first back-facing camera.
     */
    private int mCameraPosition = 1;
    private ImageView ivChange;
    private View btnCancel, btnSubmit;
    private ImageView ivTakePhoto;
    private ImageView ivShortcut;
    private String mPath;
    /**
     * Time of the last accepted bracelet shutter signal, used to ignore signals that arrive within
     * 3000 ms of it.
     */
    private long lastTimeMillits;
    /**
     * False while a captured photo is being reviewed; this blocks both the hardware key and the
     * bracelet shutter.
     */
    private boolean canTake = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        mPath = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        findViewById(R.id.back_iv).setOnClickListener(this);
        ivTakePhoto = findViewById(R.id.takePhoto_iv);
        ivTakePhoto.setOnClickListener(this);
        ivChange = findViewById(R.id.change_iv);
        ivChange.setOnClickListener(this);

        ivShortcut = findViewById(R.id.shortcut_iv);
        ivShortcut.setOnClickListener(this);
        btnCancel = findViewById(R.id.cancel_iv);
        btnSubmit = findViewById(R.id.submit_iv);

        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // 相机预览
        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        surfaceView.setOnClickListener(this);
        SurfaceHolder holder = surfaceView.getHolder();// 获得surfaceHolder引用
        holder.setFormat(PixelFormat.TRANSPARENT);// 设置背景透明
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(new SurfaceCallback());// 为SurfaceHolder添加回调

        sendCameraIn();
    }

    /**
     * Set to true after startPreview; tap-to-focus requires it.
     */
    private boolean isPreviewActive;

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_iv) {
            finish();
        } else if (i == R.id.takePhoto_iv) {
            takePick();
        } else if (i == R.id.change_iv) {
            change();
        } else if (i == R.id.surfaceView) {
            // 自动聚焦
            if (mCamera != null && isPreviewActive) {
                // Tap-to-focus runs only while preview is active, and any exception from autoFocus
                // is caught and printed.
                try {
                    mCamera.autoFocus(autoFocusCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (i == R.id.shortcut_iv) {
            if (!TextUtils.isEmpty(mPath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri data = FileProvider.getUriForFile(this, "com.lanvano.health.android3.fileProvider", new File(mPath));
                    intent.setDataAndType(data, "image/*");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(mPath)), "image/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            }
        } else if (i == R.id.cancel_iv) {
            reStartPreview();
        } else if (i == R.id.submit_iv) {
            if (bmp != null) {
                // The frame is rotated 90 degrees and the front-camera flag is passed along before
                // writing; the gallery call then registers the file.
                PictureUtil.saveBitmap(PictureUtil.getRotateBitmap(bmp, 90.0f, mCameraPosition == 0), mPath);
                PictureUtil.galleryAddPic(mContext, mPath);
            }
            // Preview resumes whether or not there was a bitmap to save.
            reStartPreview();
        }
    }

    private void reStartPreview() {
        // Restores capture mode; this is the reverse of showShotcut.
        canTake = true;
        ivTakePhoto.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        if (mCamera != null) {
            mCamera.startPreview();
            isPreviewActive = true;
        }
    }

    private boolean isTakePick;

    /**
     * 拍照
     */
    private void takePick() {
        // Blocks a second takePicture call while one is pending. showShotcut clears the flag once
        // the frame has been decoded.
        if (isTakePick)
            return;
        isTakePick = true;
        if (mCamera == null)
            return;
        // Only the JPEG callback is supplied; the raw-data callback is null.
        mCamera.takePicture(mShutterCallback, null, pictureCallback);
    }

    private void initCameraParameters(int orientation) {
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        try {
            Parameters parameters = mCamera.getParameters();
            List<Camera.Size> support_list = parameters.getSupportedPreviewSizes();
            int localWidth = 0;
            int localHight = 0;
            // Picks the supported preview size with the largest width and height, skipping square
            // sizes. A size must beat the current best on both sides, so for example 1280x720,
            // 1440x1440, 1920x1080 yields 1920x1080.
            if (support_list.size() > 0) {
                for (Camera.Size size : support_list) {
                    if (size.width != size.height && size.width > localWidth && size.height > localHight) {
                        localWidth = size.width;
                        localHight = size.height;
                    }
                }
            }
            mCamera.setDisplayOrientation(orientation);
            mParameters = mCamera.getParameters();
            mParameters.setPictureFormat(PixelFormat.JPEG);
            // Camera.Size equality compares width and height, so for a portrait 1080x1920 screen
            // the preview is set only if 1920x1080 is offered.
            if (support_list.contains(mCamera.new Size(screenHeight, screenWidth))) {
                mParameters.setPreviewSize(screenHeight, screenWidth);
            }
            // The picture size comes from the preview-size scan above.
            mParameters.setPictureSize(localWidth, localHight);
            mParameters.set("jpeg-quality", 100);
            List<String> support_focus_list = mParameters
                    .getSupportedFocusModes();
            // Continuous video focus is switched on only when the device lists it.
            if (support_focus_list
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                mParameters
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(mParameters);
            mCamera.cancelAutoFocus();
        } catch (Exception e) {
            // If any step above throws, the picture size is retried with the screen size, and a
            // second failure is only printed.
            try {
                mParameters.setPictureSize(screenWidth, screenHeight);
                mCamera.setParameters(mParameters);
                mCamera.cancelAutoFocus();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // 定义一个实现了SurfaceHold.Callback接口的内部类，并实现了接口里的方法
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceCreated");
            // The holder is kept so that change() can attach a newly opened camera to the same
            // surface.
            mHolder = holder;
            try {
                // The preview display must be set before startPreview. Any failure is only logged,
                // and isPreviewActive then stays false.
                mCamera = Camera.open();
                mCamera.setPreviewDisplay(holder);
                // 初始化相机参数
                initCameraParameters(getPreviewDegree());
                mCamera.startPreview();
                isPreviewActive = true;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.e(TAG, "surfaceCreated >>  Exception: " + e.getMessage());
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            DebugLogger.d(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLogger.d(TAG, "surfaceDestroyed");
            // Releasing the camera here leaves mCamera null, which the click, key and capture
            // paths check for.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Only the first press of the hardware camera key counts (repeat count 0), and only
            // with an open camera outside review mode; the event is still passed to super.
            if (mCamera != null && canTake && event.getRepeatCount() == 0) {
                takePick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                // The JPEG bytes are kept in mBundle and then decoded by saveToSDCard.
                mBundle = new Bundle();
                mBundle.putByteArray("bytes", data);
                saveToSDCard(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            DebugLogger.i(TAG, "myShutterCallback:onShutter...");
        }
    };

    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                // After a successful focus, any one-shot preview callback is cleared.
                mCamera.setOneShotPreviewCallback(null);
            }
        }
    };

    /**
     * Writes nothing to storage. It decodes the JPEG into bmp, sets mPath to a new file under the
     * camera path named after the current millisecond time, and switches to review mode.
     */
    public void saveToSDCard(byte[] data) throws IOException {
        DebugLogger.d(TAG, "saveToSDCard");
        if (bmp != null) {
            bmp.recycle();
        }
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        DebugLogger.e(TAG, "width:" + bmp.getWidth() + "---height:" + bmp.getHeight());

        String filePath = PathUtil.getCameraPath(this);
        String fileName = System.currentTimeMillis() + ".jpg";
        mPath = filePath + fileName;
        showShotcut(mPath);
    }

    private void change() {
        if (mCamera == null)
            return;
        CameraInfo info = new CameraInfo();
        int numbers = Camera.getNumberOfCameras();
        String model = Build.MODEL;
        // Looks through the camera ids for the first one facing the opposite way. The old camera
        // is stopped and released before the new one is opened; if no such camera exists, nothing
        // changes.
        for (int i = 0; i < numbers; i++) {
            Camera.getCameraInfo(i, info);// 得到每一个摄像头的信息
            if (mCameraPosition == 1) {
                //现在是后置，变更为前置
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    mCamera.stopPreview();
                    isPreviewActive = false;
                    mCamera.release();
                    mCamera = null;
                    mCamera = Camera.open(i);
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // This one device model gets 270 degrees for the front camera; every other
                    // model gets 90.
                    if (model.equals("Quiswise Q908")) {
                        initCameraParameters(270);
                    } else {
                        initCameraParameters(90);
                    }
                    mCamera.startPreview();// 开始预览
                    isPreviewActive = true;
                    mCameraPosition = 0;
                    break;
                }
            } else {
                //现在是前置，变更为后置
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    mCamera.stopPreview();
                    isPreviewActive = true;
                    mCamera.release();
                    mCamera = null;
                    mCamera = Camera.open(i);
                    try {
                        mCamera.setPreviewDisplay(mHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    initCameraParameters(90);
                    mCamera.startPreview();// 开始预览
                    isPreviewActive = true;
                    mCameraPosition = 1;
                    break;
                }
            }
        }
    }

    /**
     * Maps display rotation to camera display orientation: ROTATION_0 gives 90, ROTATION_90 gives
     * 0, ROTATION_180 gives 270, ROTATION_270 gives 180, and any other value gives 0.
     */
    public int getPreviewDegree() {
        int degree = 0;
        // 获得手机的方向
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        DebugLogger.d(TAG, "rotation : " + rotation);
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
            default:
                break;
        }
        return degree;
    }

    private void showShotcut(String path) {
        // Enters review mode: hides the shutter, shows submit and cancel, and clears isTakePick so
        // capture works again once review ends.
        canTake = false;
        ivTakePhoto.setVisibility(View.GONE);
        btnSubmit.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        isTakePick = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means onDestroy always follows, which sends the bracelet out of photo
        // mode and removes the callback.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendCameraOut();
    }

    private void sendCameraIn() {
        BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.IN);
        addCallbacks();
    }

    private void sendCameraOut() {
        BraceletManager.getManager().getCmdSender().takePhoto(TakePhotoMode.OUT);
        removeCalbacks();
    }

    private void addCallbacks() {
        // Registered under the same name as the public method onTakePhotoReceived; removeCalbacks
        // must use the same key.
        BraceletManager.getManager().addCallback("onTakePhotoReceived", this);
    }

    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onTakePhotoReceived", this);
    }

    /**
     * Bracelet shutter handler. It is ignored in review mode and within 3000 ms of the last
     * accepted signal; for example, signals at 1000, 3500 and 4100 ms are accepted, ignored and
     * accepted.
     */
    public void onTakePhotoReceived() {
        if (!canTake) {
            return;
        }
        if (System.currentTimeMillis() - lastTimeMillits < 3000) {
            DebugLogger.d(TAG, "receive take photo <3000");
            return;
        }
        lastTimeMillits = System.currentTimeMillis();
        // takePick is run on the UI thread through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                takePick();
            }
        });
    }

}
