/*
 * Collects photo-picker options through chained calls and launches PhotoPickerActivity for a
 * result, passing the options as intent extras. create() makes a new instance and stores it in a
 * static field. The option methods change their own instance but return that static one, so a
 * chain is consistent only when it starts from the latest create(). start checks storage
 * permission through ContextUtil before launching.
 */
package com.lanvano.health.android3.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanvano.health.android3.activity.PhotoPickerActivity;

import java.util.ArrayList;

public class PhotoPicker {

    public static final String EXTRA_RESULT = "select_result";

    private static PhotoPicker sSelector;
    private boolean mShowCamera = true;
    /**
     * Defaults are camera shown, up to 9 photos and multiple-select mode; single() sets mode 0 and
     * multi() sets mode 1.
     */
    private int mMaxCount = 9;
    // 选择模式：0 单选，1 多选
    private int mMode = 1;
    private ArrayList<String> mOriginData;

    private PhotoPicker() {
    }

    public static PhotoPicker create() {
        sSelector = new PhotoPicker();
        return sSelector;
    }

    public PhotoPicker showCamera(boolean showCamera) {
        this.mShowCamera = showCamera;
        return sSelector;
    }

    public PhotoPicker count(int count) {
        this.mMaxCount = count;
        return sSelector;
    }

    public PhotoPicker single() {
        this.mMode = 0;
        return sSelector;
    }

    public PhotoPicker multi() {
        this.mMode = 1;
        return sSelector;
    }

    public PhotoPicker origin(ArrayList<String> originData) {
        this.mOriginData = originData;
        return sSelector;
    }

    public void start(Activity activity, int requestCode) {
        if (ContextUtil.check_WRITE_EXTERNAL_STORAGE(activity, 54)) {
            activity.startActivityForResult(createIntent(activity), requestCode);
        }
    }

    public void start(Fragment activity, int requestCode) {
        Context context = activity.getContext();
        // The launch happens only when the check returns true, and the result is delivered to this
        // Fragment's onActivityResult with the given request code.
        if (ContextUtil.check_WRITE_EXTERNAL_STORAGE(activity.getActivity(), 54)) {
            activity.startActivityForResult(createIntent(context), requestCode);
        }
    }

    private boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("show_camera", mShowCamera);
        intent.putExtra("max_select_count", mMaxCount);
        if (mOriginData != null) {
            // The preselected list is sent only when origin was called with a non-null list.
            intent.putStringArrayListExtra("default_list", mOriginData);
        }
        intent.putExtra("select_count_mode", mMode);

        return intent;
    }
}
