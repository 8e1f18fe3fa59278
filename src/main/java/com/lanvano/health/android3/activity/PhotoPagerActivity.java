/*
 * Shows a full-screen pager over a list of images, in one of two modes set by EXTRA_FLAG. Browse
 * mode takes plain path strings and wraps each in a PhotoPickerImage. It only pages through them,
 * and can save the shown image when EXTRA_IMAGE_SAVE is set. Choose mode takes PhotoPickerImage
 * objects and keeps a list of selected paths, capped at EXTRA_DEFAULT_COUNT. It returns that list
 * as "select_result" when the commit button is pressed. Page changes, checkbox toggles and
 * selection changes all go through updateDoneStatus, which keeps the checkbox and button text in
 * step with resultList.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.PhotoPagerAdapter;
import com.lanvano.health.android3.entity.PhotoPickerImage;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.HackyViewPager;
import com.lanvofen.commcenter.utils.downloadutil.DownladManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PhotoPagerAdapter.onPagerItemClickListener, CompoundButton.OnCheckedChangeListener {
  private static final String TAG = "PhotoPagerActivity";

  public static final String EXTRA_CURRENT_ITEM = "current_item";
  public static final String EXTRA_FLAG = "_flag";
  public static final String EXTRA_IMAGE_LIST = "image_list";
  public static final String EXTRA_IMAGE_SAVE = "extra_image_save";
  public static final String EXTRA_SELECT_LIST = "select_list";
  public static final String EXTRA_DEFAULT_COUNT = "default_count";

  public static final int FLAG_BROWSE = 0;
  public static final int FLAG_CHOOSE = 1;

  private PhotoPagerAdapter mAdapter;
  private HackyViewPager mViewPager;
  private List<PhotoPickerImage> mImages;
  private Button btnCommit;
  private CheckBox cboxSelect;
  private TextView tvSerialNumber;
  private View titleLayout;
  private View selectLayout;

  /**
   * The selection cap, which is 9 when the extra is absent.
   */
  private int mDefaultCount = 9;
  private int mFlag = FLAG_BROWSE;
  /**
   * Selected image paths in the order they were picked. The list is seeded from EXTRA_SELECT_LIST
   * and returned as the result.
   */
  private ArrayList<String> resultList = new ArrayList<String>();
  private boolean isSvaePhoto = false;
  /**
   * Index of the page being shown, used by the save action and updated in onPageSelected.
   */
  private int CurrentImagePostion = 0;
  /**
   * Created last in onCreate, and the download callbacks check it for null before posting.
   */
  private MyHandler mHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acitivyt_photo_pager);
    setStatusBarHeight();
    mFlag = getIntent().getIntExtra(EXTRA_FLAG, FLAG_BROWSE);
    isSvaePhoto = getIntent().getBooleanExtra(EXTRA_IMAGE_SAVE, false);
    if (mFlag == FLAG_CHOOSE) {
      // In choose mode the extra must be a serializable list of PhotoPickerImage. In browse mode
      // it is a string list, and each string is passed as both of the first two constructor
      // arguments, with 0L as the third.
      mImages = (List<PhotoPickerImage>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
    } else {
      List<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGE_LIST);
      if (images != null) {
        List<PhotoPickerImage> tempImageList = new ArrayList<>();
        for (String image : images) {
          tempImageList.add(new PhotoPickerImage(image, image, 0L));
        }
        mImages = tempImageList;
      }
    }

    int currentItem = getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
    CurrentImagePostion = currentItem;
    mDefaultCount = getIntent().getIntExtra(EXTRA_DEFAULT_COUNT, 9);
    ArrayList<String> selectPaths = getIntent().getStringArrayListExtra(EXTRA_SELECT_LIST);
    if (selectPaths != null && selectPaths.size() > 0) {
      resultList.addAll(selectPaths);
    }

    titleLayout = findViewById(R.id.title_layout);
    selectLayout = findViewById(R.id.selected_layout);

    titleLayout.setOnClickListener(this);
    selectLayout.setOnClickListener(this);

    View back = findViewById(R.id.back_iv);
    back.setOnClickListener(this);

    tvSerialNumber = findViewById(R.id.serial_number_tv);
    if (null != mImages) {
      // The counter is 1-based, so item 0 of 5 images shows "1/5".
      tvSerialNumber.setText((currentItem + 1) + "/" + mImages.size());
    }
    btnCommit = findViewById(R.id.commit_btn);
    btnCommit.setOnClickListener(this);
    cboxSelect = findViewById(R.id.selected_cbox);
    // The listener is set before updateDoneStatus first calls setChecked, so that call also
    // reaches onCheckedChanged. It changes nothing there, because a checked box means the path is
    // already in resultList and an unchecked one means it is absent.
    cboxSelect.setOnCheckedChangeListener(this);

    if (mFlag == FLAG_BROWSE) {
      btnCommit.setVisibility(View.GONE);
      selectLayout.setVisibility(View.GONE);
    } else if (mFlag == FLAG_CHOOSE) {
      btnCommit.setVisibility(View.VISIBLE);
      selectLayout.setVisibility(View.VISIBLE);
    }

    mViewPager = findViewById(R.id.viewpager);
    mAdapter = new PhotoPagerAdapter(Glide.with(this), mImages);
    mAdapter.setListener(this);
    mViewPager.setAdapter(mAdapter);
    // The page is set before the page listener is added, so the starting page is handled by the
    // explicit updateDoneStatus call below rather than by onPageSelected.
    mViewPager.setCurrentItem(currentItem);
    mViewPager.addOnPageChangeListener(this);

    updateDoneStatus(currentItem);
    mHandler = new MyHandler();
  }

  /**
   * Indexes mImages directly, so the list must be non-null and currentItem must be in range. With
   * a selection, the checkbox shows whether this page is selected, and the button shows the done
   * label with the count and the cap, such as 3 of 9. With no selection it shows the plain done
   * label. In browse mode with saving allowed, the button becomes a save button, and onClick
   * recognises it by that label.
   */
  private void updateDoneStatus(int currentItem) {
    String currentImagePath = mImages.get(currentItem).path;
    if (resultList != null && resultList.size() > 0) {
      cboxSelect.setChecked(resultList.contains(currentImagePath));
      int selectedImageCount = resultList.size();
      btnCommit.setText(getString(R.string.mis_action_button_string, getString(R.string.mis_action_done),
          selectedImageCount, mDefaultCount));
    } else {
      btnCommit.setText(R.string.mis_action_done);
      cboxSelect.setChecked(false);
    }
    // 只有在预览模式 + 允许下载本图片的情况下，显示下载按钮
    if (isSvaePhoto && mFlag == FLAG_BROWSE) {
      btnCommit.setVisibility(View.VISIBLE);
      btnCommit.setText(R.string.save);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    if (null != mImages) {
      tvSerialNumber.setText((position + 1) + "/" + mImages.size());
      CurrentImagePostion = position;
    }
    updateDoneStatus(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onClick(View view) {
    int vid = view.getId();
    if (vid == R.id.back_iv) {
      this.finish();
    } else if (vid == R.id.commit_btn) {
      // The button has two roles, told apart by its current label. The save label downloads the
      // shown image and keeps the screen open, and any other label returns the selection.
      String textString = ((Button) view).getText().toString();
      if (!TextUtils.isEmpty(textString) && textString.equals(getString(R.string.save))) {
        downloadImagePhoto(mImages.get(CurrentImagePostion).path);
        return;
      }
      Intent intent = new Intent();
      // The selection is returned even when it is empty.
      intent.putStringArrayListExtra("select_result", resultList);
      setResult(RESULT_OK, intent);
      this.finish();
    }
  }

  @Override
  public void onItemClick(ViewGroup view, View photoView, int positon) {
    // Tapping a photo toggles the top and bottom bars. The selection bar comes back only in choose
    // mode, so browse mode never shows it.
    if (titleLayout.getVisibility() == View.VISIBLE) {
      titleLayout.setVisibility(View.GONE);
      selectLayout.setVisibility(View.GONE);
    } else {
      titleLayout.setVisibility(View.VISIBLE);
      if (mFlag == FLAG_CHOOSE) {
        selectLayout.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    int currentItem = mViewPager.getCurrentItem();
    String currentImagePath = mImages.get(currentItem).path;
    if (b) {
      if (!resultList.contains(currentImagePath)) {
        // Enforces the cap. With the default of 9 and 9 already selected, a tenth check is undone
        // at once. That setChecked(false) calls this method again, where the path is absent, so
        // nothing changes.
        if (resultList.size() < mDefaultCount) {
          resultList.add(currentImagePath);
          updateDoneStatus(currentItem);
        } else {
          // 已达到最大数量，取消勾选
          cboxSelect.setChecked(false);
        }
      }
    } else {
      if (resultList.contains(currentImagePath)) {
        resultList.remove(currentImagePath);
        updateDoneStatus(currentItem);
      }
    }
  }

  /**
   * Created in onCreate on the main thread, so download results, toasts and broadcasts are handled
   * there.
   */
  class MyHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // arg1 0 means success, with the saved file path in obj. Any other value means failure.
      if (msg.arg1 == 0) {
        ToastUtils.showShort(mContext, R.string.download_success);
        String imageFilePath = (String) msg.obj;
        try {
          // Copies the file into the system image store, and the scan broadcast for the same path
          // asks the media scanner to index it.
          MediaStore.Images.Media.insertImage(getContentResolver(), imageFilePath, null, null);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        }
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFilePath));
        sendBroadcast(scannerIntent);

      } else {
        ToastUtils.showShort(mContext, R.string.download_fail);
      }
    }
  }

  /**
   * 下载图片
   */
  private void downloadImagePhoto(String imageUrl) {
    // The download finishes asynchronously. Both outcomes are posted to mHandler so the UI work
    // runs on the main thread, and progress updates are ignored.
    DownladManager.getInstance(mContext).downloadFile(imageUrl, new DownladManager.FileCacheManagerDownLoadListener() {

      @Override
      public void onDownLoadFailure() {
        if (mHandler != null) {
          Message message = new Message();
          message.arg1 = 1;
          mHandler.sendMessage(message);
        }
      }

      @Override
      public void onDownLoadSucceed(String path) {
        if (mHandler != null) {
          Message message = new Message();
          message.arg1 = 0;
          message.obj = path;
          mHandler.sendMessage(message);
        }
      }

      @Override
      public void onDonwLoading(int progress) {

      }
    });
  }

}
