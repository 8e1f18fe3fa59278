/*
 * Lists the device's MediaStore images, newest first, in a grid that can start with a camera cell,
 * and returns the chosen file paths in a RESULT_OK intent. onCreate reads the options and loads
 * every image row into mImages once. The adapter and onItemClick both shift grid positions by one
 * when the camera cell is shown. In single mode a tap finishes the screen at once. In multi mode
 * the check boxes edit mSelected through toggle, and a tap opens a paged preview; its result, a
 * camera shot or the commit button all end the screen through finishWith.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.PhotoPickerImage;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.PhotoPicker;
import com.lanvano.health.android3.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks images from the device (MediaStore), newest first. Extras (see utils.PhotoPicker):
 * "show_camera" puts a take-a-photo cell first; "select_count_mode" 0 returns the tapped image at
 * once, 1 lets the check boxes choose up to "max_select_count" images, starting from
 * "default_list", and a tap previews in PhotoPagerActivity, which can choose and finish too.
 * Returns RESULT_OK with "select_result", the chosen file paths.
 */
public class PhotoPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request codes that onActivityResult uses to tell a camera shot from a preview result.
     */
    private static final int REQUEST_CAMERA = 100;
    private static final int REQUEST_PREVIEW = 101;
    /** The preview pages through this many images around the tapped one: an intent holds about 1 MB. */
    private static final int PREVIEW_IMAGES = 1000;

    /**
     * Every image row from the MediaStore query, in the query's order. Grid position p maps to
     * index p - 1 when the camera cell is shown, and to p otherwise.
     */
    private final ArrayList<PhotoPickerImage> mImages = new ArrayList<>();
    /**
     * Chosen paths, seeded from "default_list" and then changed by toggle, which adds a path only
     * while the size is below mMaxCount.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();
    private boolean mShowCamera;
    private int mMaxCount;
    private boolean mMulti;
    /**
     * The file the camera app is told to write into; openCamera sets it and it is read back when
     * REQUEST_CAMERA returns.
     */
    private File mCameraFile;
    private Button btnCommit;
    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        initTitleBar(R.string.mis_folder_all);
        // Defaults when an extra is missing: the camera cell is shown, at most 9 images can be
        // chosen, and multi mode is on. Any mode value other than 1 means single choice.
        mShowCamera = getIntent().getBooleanExtra("show_camera", true);
        mMaxCount = getIntent().getIntExtra("max_select_count", 9);
        mMulti = getIntent().getIntExtra("select_count_mode", 1) == 1;
        ArrayList<String> origin = getIntent().getStringArrayListExtra("default_list");
        if (origin != null) {
            mSelected.addAll(origin);
        }
        // The columns are read by position 0, 1 and 2, so this projection order must match the
        // PhotoPickerImage constructor arguments: path, name, date.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the grid with only the camera cell, if that is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mImages.add(new PhotoPickerImage(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        btnCommit = findViewById(R.id.commit);
        // The commit button is only useful in multi mode, because single mode finishes on a tap.
        btnCommit.setVisibility(mMulti ? View.VISIBLE : View.GONE);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mSelected);
            }
        });
        GridView grid = findViewById(R.id.grid);
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        // Sets the label to the seeded count before any toggle.
        updateCommit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the camera cell, position 0 gives index -1 and opens the camera, and position 5
        // gives image 4.
        int index = mShowCamera ? position - 1 : position;
        if (index < 0) {
            openCamera();
        } else if (!mMulti) {
            ArrayList<String> result = new ArrayList<>();
            result.add(mImages.get(index).path);
            finishWith(result);
        } else {
            // Centres a window of PREVIEW_IMAGES on the tapped image and clamps it to the list.
            // With 10000 images and index 9000, from = max(0, min(8500, 9000)) = 8500, so images
            // 8500 to 9499 are sent with current item 500. With index 3, min(-497, 9000) is
            // clamped to 0. With only 50 images, 50 - 1000 is negative, so from is 0 and all 50
            // are sent.
            int from = Math.max(0, Math.min(index - PREVIEW_IMAGES / 2, mImages.size() - PREVIEW_IMAGES));
            Intent intent = new Intent(this, PhotoPagerActivity.class);
            intent.putExtra(PhotoPagerActivity.EXTRA_FLAG, PhotoPagerActivity.FLAG_CHOOSE);
            // Copies the window into its own list. The end is clamped to the size, so a short list
            // is not overrun.
            intent.putExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, new ArrayList<>(mImages.subList(from, Math.min(mImages.size(), from + PREVIEW_IMAGES))));
            intent.putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, index - from);
            intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_SELECT_LIST, mSelected);
            intent.putExtra(PhotoPagerActivity.EXTRA_DEFAULT_COUNT, mMaxCount);
            startActivityForResult(intent, REQUEST_PREVIEW);
        }
    }

    private void openCamera() {
        // If the check fails, no camera opens; REQUEST_CAMERA is passed to the check.
        if (!ContextUtil.check_CAMERA(this, REQUEST_CAMERA)) {
            return;
        }
        // Each shot gets a new timestamped file in the app cache. It is shared with the camera app
        // as a FileProvider URI, and the write grant lets that app fill it.
        mCameraFile = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, "com.lanvano.health.android3.fileProvider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no app handles ACTION_IMAGE_CAPTURE, a toast is shown and nothing starts.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtils.showShort(mContext, R.string.mis_msg_no_camera);
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the screen open with its current choices.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Single mode returns only the photo. Multi mode returns the current choices plus the
            // photo, but the photo is dropped when the list is already full: with mMaxCount 9 and
            // 9 chosen, only those 9 go back.
            ArrayList<String> result = mMulti ? new ArrayList<>(mSelected) : new ArrayList<String>();
            if (result.size() < mMaxCount) {
                result.add(mCameraFile.getAbsolutePath());
            }
            finishWith(result);
        } else if (requestCode == REQUEST_PREVIEW) {
            // Passes the preview's chosen list straight back as this screen's result.
            finishWith(data.getStringArrayListExtra(PhotoPicker.EXTRA_RESULT));
        }
    }

    /**
     * A chosen path is removed. An unchosen one is added only below the limit; otherwise a toast
     * is shown. In every case the grid redraws so the check boxes match mSelected, and the label
     * is updated.
     */
    private void toggle(String path) {
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mMaxCount) {
            mSelected.add(path);
        } else {
            ToastUtils.showShort(mContext, R.string.mis_msg_amount_limit);
        }
        mAdapter.notifyDataSetChanged();
        updateCommit();
    }

    private void updateCommit() {
        // The label is built from the done text, the chosen count and the limit, e.g. done with 3
        // of 9.
        btnCommit.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done), mSelected.size(), mMaxCount));
    }

    /**
     * Every exit that carries a result goes through here, always with RESULT_OK.
     */
    private void finishWith(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(PhotoPicker.EXTRA_RESULT, paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Grid adapter that reads mImages, mSelected and mShowCamera from the activity; the count adds
     * one cell for the camera.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size() + (mShowCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep recycled camera cells and image cells apart, so getView can
            // reuse convertView without checking its layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mShowCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The camera cell has nothing to bind, so a recycled one is returned unchanged.
            if (getItemViewType(position) == 0) {
                return convertView != null ? convertView
                        : LayoutInflater.from(mContext).inflate(R.layout.item_photo_picker_camera, parent, false);
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_picker_image, parent, false);
            }
            final String path = mImages.get(mShowCamera ? position - 1 : position).path;
            Glide.with(mContext).load(path).centerCrop().into((ImageView) convertView.findViewById(R.id.image));
            CheckBox checkmark = convertView.findViewById(R.id.checkmark);
            checkmark.setVisibility(mMulti ? View.VISIBLE : View.GONE);
            // The check state is taken from mSelected on every bind, and the click listener is
            // replaced each time. A recycled cell therefore never toggles the path it showed
            // before.
            checkmark.setChecked(mSelected.contains(path));
            checkmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            return convertView;
        }
    }
}
