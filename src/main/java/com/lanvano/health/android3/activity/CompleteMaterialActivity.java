/*
 * Walks a new user through a three-step profile form inside one activity, showing one step layout
 * at a time (step 1 needs a nickname, step 2 a birthday). curStep is the shared cursor: the Next
 * button checks the current step and moves it forward, while the title-bar back action and the
 * hardware back key move it back. Picking an avatar starts a photo picker, and the returned image
 * is compressed and uploaded, with the server's URL kept in headUrl. On step 3, Next sends every
 * field in one update request, copies the values into the UserBean singleton on success and closes
 * the activity.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.PhotoPicker;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.luban.Luban;
import com.lanvano.health.android3.utils.luban.OnCompressListener;
import com.lanvano.health.android3.view.BaseScaleView;
import com.lanvano.health.android3.view.ChoiceDateDailog;
import com.lanvano.health.android3.view.HorizontalScaleScrollView;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：完成新用户资料
 */
public class CompleteMaterialActivity extends BaseActivity implements View.OnClickListener {
    private View step1_layout, step2_layout, step3_layout;
    private HorizontalScaleScrollView selected_height_view, selected_weight_view;
    private EditText nick_name_et;
    private TextView birthday_tv, height_tv, weight_tv;
    private RadioGroup sex_radio_group;
    private ImageView ivHead;
    private Button next_btn;
    /**
     * Current step, from 1 to 3; it is changed by a pre-increment or pre-decrement just before
     * shangeStepView, which stores it again and redraws the screen.
     */
    private int curStep = 1;
    /**
     * Path of the last compressed avatar file; it is deleted before a new pick replaces it, so the
     * previous compressed copy does not linger.
     */
    private String mLocImagePath;
    /**
     * Server URL of the uploaded avatar; it stays null until an upload returns retCode "0", and
     * then it is sent as photoId and stored in UserBean.
     */
    private String headUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_material);
        step1_layout = findViewById(R.id.step1_layout);
        step2_layout = findViewById(R.id.step2_layout);
        step3_layout = findViewById(R.id.step3_layout);
        next_btn = (Button) findViewById(R.id.next_btn);
        // Shows step 1 and sets the title before the other views are looked up; this works because
        // shangeStepView only touches the three step layouts and next_btn, which are already bound
        // at this point.
        shangeStepView(curStep);

        nick_name_et = (EditText) findViewById(R.id.nick_name_et);
        birthday_tv = (TextView) findViewById(R.id.birthday_tv);
        sex_radio_group = (RadioGroup) findViewById(R.id.sex_radio_group);
        height_tv = (TextView) findViewById(R.id.height_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);

        selected_height_view = (HorizontalScaleScrollView) findViewById(R.id.selected_height_view);
        selected_weight_view = (HorizontalScaleScrollView) findViewById(R.id.selected_weight_view);
        // Each scale scroll writes its integer value into the matching text view, and
        // updateUserInfo reads those text views, not the scale views.
        selected_height_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                height_tv.setText(String.format("%d", scale));
            }
        });
        selected_weight_view.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScaleScroll(int scale) {
                weight_tv.setText(String.format("%d", scale));
            }
        });
        next_btn.setOnClickListener(this);
        // Male is preselected, so the sex flag sent is 1 unless the user checks the other button.
        sex_radio_group.check(R.id.sex_male_btn);
        birthday_tv.setOnClickListener(this);

        ivHead = (ImageView) findViewById(R.id.user_head_iv);
        ivHead.setOnClickListener(this);
    }

    /**
     * Sets the title (the step number is formatted into complete_material, e.g. step 2 gives "2")
     * together with a back action, stores the step and shows its layout. next_btn reads finish
     * only on step 3. A value outside 1 to 3 is stored but leaves the visibility unchanged.
     */
    private void shangeStepView(int curStep) {
        initTitleBar(getString(R.string.complete_material, String.format("%d", curStep)), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back action reads the field when it is clicked, not the parameter it was
                // built with, and it never goes below step 1.
                if (CompleteMaterialActivity.this.curStep > 1) {
                    shangeStepView(--CompleteMaterialActivity.this.curStep);
                }
            }
        });
        this.curStep = curStep;
        switch (curStep) {
            case 1:
                step1_layout.setVisibility(View.VISIBLE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 2:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.VISIBLE);
                step3_layout.setVisibility(View.GONE);
                next_btn.setText(R.string.next);
                break;
            case 3:
                step1_layout.setVisibility(View.GONE);
                step2_layout.setVisibility(View.GONE);
                step3_layout.setVisibility(View.VISIBLE);
                next_btn.setText(R.string.finish);
                break;
        }
    }

    /**
     * 检查用户操作
     *
     * @return true continue
     */
    private boolean checkCurStepCompleted() {
        // Returns true only for steps 1 and 2 when their field is filled. Step 3 returns false, so
        // the caller never moves past 3, because submitting ends the flow instead.
        boolean flag = true;
        switch (curStep) {
            case 1:
                if (TextUtils.isEmpty(nick_name_et.getText().toString())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.entry_nickname);
                    flag = false;
                }
                break;
            case 2:
                if (TextUtils.isEmpty(birthday_tv.getText().toString())) {
                    ToastUtils.showShort(getApplicationContext(), R.string.hint_birthday);
                    flag = false;
                }
                break;
            // Height and weight are not checked; they are sent as the text views show the scales'
            // values.
            case 3:
                // The request runs asynchronously; the activity finishes from its callback on
                // success.
                updateUserInfo();
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * 显示日期Dailog类
     */
    private void showChoiceDateDailog() {
        ChoiceDateDailog curDailog = new ChoiceDateDailog(this, R.string.birthday) {
            @Override
            protected void onChoiceDuration(String year, String month, String day) {
                // Joins the dialog's strings with dashes, e.g. "1990", "05", "03" becomes
                // "1990-05-03"; both the step-2 check and the update request use this text.
                birthday_tv.setText(String.format("%s-%s-%s", year, month, day));
            }
        };
        curDailog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curStep > 1) {
                shangeStepView(--curStep);
            }
            // The back key is always consumed: past step 1 it steps back, and on step 1 it does
            // nothing, so the key never closes this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_head_iv:
                //头像选择
                PhotoPicker.create().showCamera(true).single().start(this, 1);
                break;
            case R.id.next_btn:
                //下一步
                if (checkCurStepCompleted())
                    shangeStepView(++curStep);
                break;
            case R.id.birthday_tv:
                //生日选择器
                showChoiceDateDailog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled; the picker returns paths under "select_result", and
        // only the first path is used.
        if (requestCode == 1 && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images == null || images.isEmpty()) {
                return;
            }
            PathUtil.deleteFile(mLocImagePath);
            String originLoc = images.get(0);
            // The progress dialog opened here is closed either by the compressor's onError or by
            // one of the upload callbacks.
            DialogUtil.showProgress(this, R.string.loading);
            // The original image is shown at once, while the upload uses the compressed copy.
            Glide.with(mContext).load(originLoc).into(ivHead);
            Luban.get(this)
                    .load(originLoc)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            DebugLogger.d(TAG, "Luban_onStart");
                        }

                        @Override
                        public void onSuccess(File file) {
                            String path = file.getAbsolutePath();
                            DebugLogger.d(TAG, "Luban_onSuccess");
                            // The compressed file's path replaces mLocImagePath, so the next pick
                            // deletes it; then the upload starts.
                            mLocImagePath = path;
                            uploadFile(mLocImagePath);
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLogger.d(TAG, "Luban_onError");
                            DialogUtil.closeProgress();
                        }
                    }).launch();
        }
    }

    /**
     * 上传头像
     */
    private void uploadFile(String locImagePath) {
        NetWorkManager.getInstance().upload("p_appPic", locImagePath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                DialogUtil.closeProgress();
                // Only a String response is parsed; any other type leaves headUrl as it was.
                if (response instanceof String) {
                    String resultStr = (String) response;
                    try {
                        JSONObject object = new JSONObject(resultStr);
                        String retCode = object.optString("retCode");
                        if ("0".equals(retCode)) {
                            String photoUrl = object.optString("url");
                            // headUrl is set only here, so a failed upload keeps the previous
                            // value, which is null if no upload has succeeded.
                            headUrl = photoUrl;
                        } else {
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            DialogUtil.closeProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.closeProgress();
                    }
                }
            }

            @Override
            public void onFail(ServerError e) {
                DialogUtil.closeProgress();
            }
        });
    }

    /**
     * Reads every field from the views at call time and sends them all in one update request; the
     * final copies let the callback store exactly the values that were sent.
     */
    private void updateUserInfo() {
        final String curNickName = nick_name_et.getText().toString();
        final String curBirthday = birthday_tv.getText().toString();
        final int position = sex_radio_group.getCheckedRadioButtonId();
        // The male button gives 1, and any other checked id gives 0, including -1 when nothing is
        // checked.
        final int curSexFlag = (position == R.id.sex_male_btn ? 1 : 0);
        final String curHeight = height_tv.getText().toString();
        final String curWeight = weight_tv.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", UserBean.getInstance().userid);
        params.put("nickName", curNickName);
        // photoId is left out when no avatar has been uploaded.
        if (!TextUtils.isEmpty(headUrl))
            params.put("photoId", headUrl);
        params.put("sex", String.format("%d", curSexFlag));
        params.put("birthday", curBirthday);
        params.put("weight", curWeight);
        params.put("height", curHeight);
        NetWorkManager.getInstance().update(params, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                DialogUtil.closeProgress();
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject((String) response);
                        String retCode = object.optString("retCode");
                        String msg = object.optString("message");
                        // Only retCode "0" updates UserBean and closes the screen; any other code
                        // shows the server's message and keeps the user on step 3.
                        if ("0".equals(retCode)) {
                            UserBean.getInstance().birthday = curBirthday;
                            UserBean.getInstance().weight = curWeight;
                            UserBean.getInstance().height = curHeight;
                            UserBean.getInstance().sex = String.valueOf(curSexFlag);
                            UserBean.getInstance().userName = curNickName;
                            UserBean.getInstance().photoUrl = headUrl;
                            finish();
                        } else {
                            ToastUtils.showLong(mContext, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed request says so, and the user stays on step 3.
            @Override
            public void onFail(ServerError e) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });
    }

}
