/*
 * Collects feedback text and up to three images and sends them to the server as one feedback
 * record. The tapped camera tile opens a picker, and its result rebuilds mList so that the chosen
 * images come first and the camera tile comes last. Pressing submit starts a chain on mHandler:
 * TYPE_UPLOAD uploads one pending image at a time, and each successful upload posts TYPE_UPLOAD
 * again. When no image is left, TYPE_UPLOAD_COMPLIRE joins the returned URLs and calls submit,
 * which posts the record and closes the screen.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.PlazaDynamicImageAdapter;
import com.lanvano.health.android3.entity.DynamicImageBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.PhotoPicker;
import com.lanvano.health.android3.utils.ToastUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈意见
 */
public class FeedBackActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Feedback text; the submit button is enabled only while it holds at least one character.
     */
    private EditText etContent;
    private Button button;
    private GridView mGridView;
    /**
     * Renders mList in the grid, including the "-2" camera tile.
     */
    private PlazaDynamicImageAdapter mAdapter;
    //选中的图片
    private ArrayList<String> mSelectPath;
    /**
     * Grid model shared by the adapter, the picker result and the upload chain; an entry whose
     * localPath is "-2" is the camera tile, any other entry is an image whose url is filled in
     * once it has been uploaded.
     */
    private List<DynamicImageBean> mList = new ArrayList<>();
    private static final int REQUEST_IMAGE = 10;
    private static final int TYPE_UPLOAD = 1, TYPE_UPLOAD_COMPLIRE = 2;
    public static final int MAX_SIZE = 3; //最多可传图片

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so each
     * upload step and the final submit run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_UPLOAD://上传图片
                    // Picks the first image with no url yet; the camera tile is skipped because it
                    // has no file to upload.
                    DynamicImageBean uploadBean = null;
                    for (DynamicImageBean bean : mList) {
                        if (TextUtils.isEmpty(bean.url) && !"-2".equals(bean.localPath)) {
                            uploadBean = bean;
                            break;
                        }
                    }
                    //没找到需要上传的图片，直接提交反馈数据
                    if (null == uploadBean) {
                        mHandler.sendEmptyMessage(TYPE_UPLOAD_COMPLIRE);
                        return;
                    }
                    uploadFile("p_appPic", uploadBean);
                    break;
                case TYPE_UPLOAD_COMPLIRE://图片全部上传完成
                    // Example: urls "u1" and "u2" build "u1,u2,", and dropping the last character
                    // gives "u1,u2"; with no uploaded image the string stays empty, and submit
                    // then leaves picUrl out.
                    StringBuilder sb = new StringBuilder();
                    for (DynamicImageBean bean : mList) {
                        if (!TextUtils.isEmpty(bean.url)) {
                            sb.append(bean.url);
                            sb.append(",");
                        }
                    }
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    submit(sb.toString());
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initTitleBar(R.string.feedback);
        initView();
        initData();
    }

    private void initView() {
        button = findViewById(R.id.sumbit_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBroad(etContent);
                // Starting with TYPE_UPLOAD rather than calling submit means every selected image
                // is uploaded before the feedback is sent.
                mHandler.sendEmptyMessage(TYPE_UPLOAD);
                DialogUtil.showProgress(FeedBackActivity.this, R.string.sending);
            }
        });
        etContent = findViewById(R.id.more_yjfk_content);
        mGridView = findViewById(R.id.feed_back_gridview);
        mGridView.setOnItemClickListener(this);
        mAdapter = new PlazaDynamicImageAdapter(FeedBackActivity.this, mList);
        mGridView.setAdapter(mAdapter);

        // Moves the cursor to the end of any text already present; an empty field starts with
        // submit disabled, because the watcher only fires on later edits.
        if (!TextUtils.isEmpty(etContent.getText().toString())) {
            etContent.setSelection(etContent.getText().toString().length());
        } else {
            button.setEnabled(false);
        }
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initData() {
        // Starts the grid with only the camera tile, so the first tap opens the picker.
        mList.clear();
        mList.add(getCamera());
        mAdapter.notifyDataSetChanged();
    }


    private DynamicImageBean getCamera() {
        DynamicImageBean bean = new DynamicImageBean();
        bean.localPath = "-2";
        return bean;
    }

    private void hideSoftKeyBroad(EditText editText) {
        ContextUtil.hideSoftKeyBroad(FeedBackActivity.this, etContent);
    }


    /**
     * Only the camera tile reacts. Before the picker opens, mSelectPath is refilled from the
     * images in the grid and passed as origin, so the picker shows the current selection.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ("-2".equals(mList.get(position).localPath)) {
            if (mSelectPath != null) {
                mSelectPath.clear();
                for (DynamicImageBean bean : mList) {
                    if (!"-2".equals(bean.localPath)) {
                        mSelectPath.add(bean.localPath);
                    }
                }
            }
            // Photos
            PhotoPicker.create().showCamera(true).count(MAX_SIZE).multi().origin(mSelectPath).start(FeedBackActivity.this, REQUEST_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra(
                    "select_result");
            // Rebuilds the grid from the picker result. A camera tile is added first only when
            // fewer than MAX_SIZE images were chosen. Each path is then inserted at index 0.
            // Example: picking a then b gives [camera], then [a, camera], then [b, a, camera];
            // picking three gives [c, b, a] with no camera tile.
            mList.clear();
            if (mSelectPath == null || mSelectPath.size() < MAX_SIZE) {//未选中最大数量，则需要加一个相机
                mList.add(getCamera());
            }
            if (mSelectPath != null) {
                for (String path : mSelectPath) {
                    DynamicImageBean bean = new DynamicImageBean();
                    bean.localPath = path;
                    // Each new bean has an empty url, so the upload chain will pick it up.
                    bean.type = "p_appPic";
                    mList.add(0, bean);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 上传图片
     *
     * @param type
     * @param uploadBean
     */
    private void uploadFile(String type, final DynamicImageBean uploadBean) {
        // Uploads one file for the current user; on success the returned url is stored on the
        // bean, which marks it as done for the next TYPE_UPLOAD search.
        NetWorkManager.getInstance().upload(type, uploadBean.localPath, UserBean.getInstance().userid,
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        DialogUtil.closeProgress();
                        if (result instanceof String) {
                            String info = (String) result;
                            try {
                                JSONObject json = new JSONObject(info);
                                String retCode = json.optString("retCode");
                                // Any retCode other than "0" leaves the bean without a url, so
                                // pressing submit again retries this same image.
                                if (!"0".equals(retCode)) {
                                    ToastUtils.showLong(mContext, R.string.send_fail);
                                    DialogUtil.closeProgress();
                                    return;
                                }
                                //上传成功
                                String url = json.optString("url");
                                uploadBean.url = url;
                                uploadBean.state = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtils.showLong(mContext, R.string.send_fail);
                                return;
                            }
                        } else {
                            ToastUtils.showLong(mContext, R.string.send_fail);
                            return;
                        }
                        // A reply that is not a String or not valid JSON stops the chain, as a
                        // non-zero code does; only a usable reply moves on to the next image.
                        mHandler.sendEmptyMessage(TYPE_UPLOAD);
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // A failed request stops the chain; the user can press submit again.
                        DialogUtil.closeProgress();
                        ToastUtils.showLong(mContext, R.string.send_fail);
                    }
                });
    }


    /**
     * 提交反馈
     *
     * @param picUrls //上传的图片地址逗号隔开
     */
    public void submit(String picUrls) {
        // Reads the text at submit time, after all uploads have finished.
        String content = etContent.getText().toString();

        if (TextUtils.isEmpty(content)) {//内容为空
            ToastUtils.showLong(mContext, R.string.empty_suggest_content);
            return;
        }

        // Builds the form fields for the feedback request; picUrl is added only when at least one
        // image was uploaded.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserBean.getInstance().userid);
        map.put("nickName", UserBean.getInstance().userName);
        map.put("deviceType", "2");
        map.put("mobile", UserBean.getInstance().mobileNo);
        map.put("remark", content);
        map.put("isCallback ", "2");
        if (!TextUtils.isEmpty(picUrls)) {
            map.put("picUrl", picUrls);
        }
        map.put("packname", getPackageName());

        NetWorkManager.getInstance().saveUserFeedBack(map, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // The reply is cast to String without a type check; on retCode "0" a fixed success
                // text is shown, otherwise the server's message is shown.
                String info = (String) result;
                if (null != info) {
                    try {
                        JSONObject json = new JSONObject(info);
                        String retCode = json.optString("retCode");
                        String message = json.optString("message");
                        if ("0".equals(retCode)) {
                            ToastUtils.showLong(mContext, R.string.send_success);
                        } else {
                            ToastUtils.showLong(mContext, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError code) {
                ToastUtils.showLong(mContext, R.string.send_fail);
            }
        });
        // Runs right after the request is queued, so the screen closes without waiting for the
        // reply; the callbacks still show their toasts through mContext.
        finish();
    }
}
