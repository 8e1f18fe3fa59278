/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, sex, height, weight
 * and step length, all read from the UserBean singleton. Most rows open a dialog. On confirm, the
 * dialog writes the new text into its TextView, passes a Person built from all the TextViews to
 * BraceletManager's command sender through sendSyncBroad, and hands the single value to
 * saveUserInfo. saveUserInfo sends that field to the server, or skips the server when there is no
 * user id. savePersionInfoSucc then writes the field into UserBean, persists and caches the bean,
 * and broadcasts name or avatar changes. The avatar takes a longer path: picked image,
 * compression, file upload, then saveUserInfo with the returned URL.
 */
package com.lanvano.health.android3.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Person;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SexMode;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.PhotoPicker;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.UserTempData;
import com.lanvano.health.android3.utils.luban.Luban;
import com.lanvano.health.android3.utils.luban.OnCompressListener;
import com.lanvano.health.android3.view.ChoiceDateDailog;
import com.lanvano.health.android3.view.CircleImageView;
import com.lanvano.health.android3.view.MultiLayoutRadioGroup;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.PathUtil;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：  用户资料模块
 */

public class AccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent action broadcast by savePersionInfoSucc once a nickname change has been committed.
     */
    public static final String ACTION_USER_NICKNAME = "action_nickname_change";
    /**
     * Intent action broadcast by savePersionInfoSucc once a new avatar URL has been committed.
     */
    public static final String ACTION_USER_AVATAR = "action_avatar_change";
    /**
     * SPUtils key under which the committed avatar URL is stored.
     */
    public static final String CONFIG_AVATAR = "avatar";
    /**
     * These request codes also select the field: onActivityResult compares against them, and
     * saveUserInfo and savePersionInfoSucc switch on them to pick the server key and the UserBean
     * field.
     */
    private static final int REQUEST_IMAGE = 0x01;    //头像
    private static final int REQUEST_NAME = 0x02;   //姓名
    private static final int REQUEST_BIRTHDAY = 0x03;    //生日
    private static final int REQUEST_SEX = 0x04; //性别
    private static final int REQUEST_HEIGHT = 0x05; //身高
    private static final int REQUEST_WEIGHT = 0x06;//体重
    private static final int REQUEST_WALKUNIT = 0x07;//步长
    private CircleImageView userHead;
    private TextView nickName;
    private TextView tvBirthday;//出生年月
    private TextView tvSex;//性别
    private TextView tvHeight;
    private TextView tvWeight;
    private TextView tvStepLen;//步长
    /**
     * True when the bracelet setting "key_gy_zhi_switch" is 0, with 0 also used as the fallback.
     * In that mode height and weight are shown and picked as stored. Otherwise the unit labels
     * read ft and lb, and values pass through ContextUtil conversions.
     */
    private boolean isGZ;
    /**
     * Path of the last compressed avatar file; it is null until the first compression, and it is
     * handed to PathUtil.deleteFile before the next image is processed.
     */
    private String mLocImagePath;
    private TextView tvHeightUnit;
    private TextView tvWeightUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Must be set before setupView and every dialog, since all of them branch on isGZ.
        isGZ = Settings.bracelet().getInt("key_gy_zhi_switch", 0) == 0;
        initTitleBar(R.string.personal_details);
        initView();
        setupView();
    }

    private void initView() {
        userHead = (CircleImageView) findViewById(R.id.device_head_iv);
        nickName = (TextView) findViewById(R.id.tv_nick_name1);
        tvBirthday = (TextView) findViewById(R.id.tv_age);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvHeight = (TextView) findViewById(R.id.tv_height);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        tvStepLen = (TextView) findViewById(R.id.tv_steplen);
        tvHeightUnit = (TextView) findViewById(R.id.height_unit_tv);
        tvWeightUnit = (TextView) findViewById(R.id.weight_unit_tv);
        // The avatar image and each row container are the click targets, and all of them route to
        // onClick.
        findViewById(R.id.device_head_iv).setOnClickListener(this);
        findViewById(R.id.nick_name_rl).setOnClickListener(this);
        findViewById(R.id.age_rl).setOnClickListener(this);  //出生年月
        findViewById(R.id.sex_rl).setOnClickListener(this); //性别
        findViewById(R.id.height_rl).setOnClickListener(this); //身高
        findViewById(R.id.weight_rl).setOnClickListener(this);  //体重
        findViewById(R.id.steplen_rl).setOnClickListener(this);  //步长
    }

    /**
     * Fills every label from UserBean. The server-failure callback in saveUserInfo also calls it
     * to undo values that a dialog already wrote into the TextViews.
     */
    private void setupView() {
        nickName.setText(UserBean.getInstance().userName);

        // Holds the stored birthday; an empty value leaves the TextView's current text in place.
        String walkUnit = UserBean.getInstance().birthday;
        if (!TextUtils.isEmpty(walkUnit)) {
            tvBirthday.setText(walkUnit);
        }

        // Glide shows default_avatar when loading photoUrl fails.
        Glide.with(mContext)
                .load(UserBean.getInstance().photoUrl)
                .error(R.mipmap.default_avatar)
                .into(userHead);
        // Sex is stored as "1" for male; any other value, including null, shows the female string.
        tvSex.setText("1".equals(UserBean.getInstance().sex) ? R.string.male : R.string.female);

        if (isGZ) {
            tvHeight.setText(UserBean.getInstance().height);
            tvWeight.setText(UserBean.getInstance().weight);

        } else {
            // In imperial mode the stored strings are first parsed with ContextUtil.toInt, then
            // converted for display, and the unit labels are switched.
            tvHeight.setText(ContextUtil.cmToFT(ContextUtil.toInt(UserBean.getInstance().height)));
            tvHeightUnit.setText("ft");

            tvWeight.setText(ContextUtil.kgToLB(ContextUtil.toInt(UserBean.getInstance().weight)));
            tvWeightUnit.setText("lb");
        }
        tvStepLen.setText(UserBean.getInstance().stepLen);
    }

    /**
     * Scratch value shared by all dialog listeners; each OK handler overwrites it before using it.
     */
    private String value;

    @Override
    public void onClick(View v) {
        // Every edit, including avatar picking and edits for a user without an id, is blocked with
        // a toast while no network is available.
        if (!ContextUtil.isNetworkAvailable(getApplication())) {
            ToastUtils.toastMessage(getApplication(), R.string.network_not_available, R.mipmap.ic_conn_fail);
            return;
        }
        int id = v.getId();
        if (id == R.id.device_head_iv) {
            //UserHead
            PhotoPicker.create()
                    .showCamera(true)
                    .single()
                    .start(this, REQUEST_IMAGE);
        } else if (id == R.id.nick_name_rl) {
            showNicknameDialog(nickName.getText().toString());
        } else if (id == R.id.height_rl) {
            showHeightDialog();
        } else if (id == R.id.weight_rl) {
            showWeightDialog();
        } else if (id == R.id.sex_rl) {
            showSexPicker();
        } else if (id == R.id.age_rl) {
            showChoiceDateDailog();
        } else if (id == R.id.steplen_rl) {
            showStepLenDialog();
        }

    }

    /**
     * Edits the nickname in a field prefilled with the current label. An empty entry shows a toast
     * and keeps the dialog open.
     */
    private void showNicknameDialog(String nickname) {
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_nickname, null);
        Button btnOk = (Button) diaView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) diaView.findViewById(R.id.dialog_cancel_btn);
        TextView tvMsg = (TextView) diaView.findViewById(R.id.dialog_title);
        tvMsg.setText(R.string.update_nick);
        final EditText etNick = (EditText) diaView.findViewById(R.id.dialog_msg_ed);
        etNick.setText(nickname);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(diaView).create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value = etNick.getText().toString();
                if (TextUtils.isEmpty(value)) {
                    ToastUtils.showLong(mContext, R.string.nick_isempty);
                    return;
                }
                // The nickname is not part of the Person, so this sync resends the other fields
                // unchanged. The nickname label is updated only after the save is committed, in
                // savePersionInfoSucc.
                sendSyncBroad();
                saveUserInfo(REQUEST_NAME, value);
                builder.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers step lengths 30 to 200 as strings, so position equals value minus 30. A current "75"
     * selects position 45, and confirming position 45 yields "75".
     */
    private void showStepLenDialog() {
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button btnOk = (Button) diaView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) diaView.findViewById(R.id.dialog_cancel_btn);
        TextView tvMsg = (TextView) diaView.findViewById(R.id.dialog_title);
        tvMsg.setText(getString(R.string.walk_unit));
        final LoopView loopView = (LoopView) diaView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(diaView).create();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 30; i <= 200; i++) {
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        // An empty or non-numeric label makes parseInt throw; the exception is caught and the
        // picker keeps its initial position.
        try {
            loopView.setCurrentPosition(Integer.parseInt(tvStepLen.getText().toString()) - 30);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedItem = loopView.getSelectedItem();
                value = String.valueOf(selectedItem + 30);
                // The label is set before sendSyncBroad because that method builds the Person from
                // the TextViews.
                tvStepLen.setText(value);
                sendSyncBroad();
                saveUserInfo(REQUEST_WALKUNIT, value);
                builder.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Lists 171 entries for 30 to 200, either as plain numbers or passed through
     * ContextUtil.kgToLB when isGZ is false. List position i therefore stands for 30 + i before
     * any conversion.
     */
    private void showWeightDialog() {
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button btnOk = (Button) diaView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) diaView.findViewById(R.id.dialog_cancel_btn);
        TextView tvMsg = (TextView) diaView.findViewById(R.id.dialog_title);
        tvMsg.setText(String.format("%s(%s)", getString(R.string.weight), isGZ ? "kg" : "lb"));
        final LoopView loopView = (LoopView) diaView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(diaView).create();
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 30; i <= 200; i++) {
            if (isGZ) {
                list.add(String.valueOf(i));
            } else {
                list.add(ContextUtil.kgToLB(i));
            }

        }
        loopView.setNotLoop();
        // Writes index + 30 into value, but the OK handler replaces value with the list entry's
        // text before it is used.
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                value = String.valueOf(index + 30);
            }
        });
        loopView.setItems(list);
        try {
            // Preselects by exact text match against the displayed label. indexOf gives -1 when no
            // entry matches, and anything the call throws is caught.
            loopView.setCurrentPosition(list.indexOf(tvWeight.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedItem = loopView.getSelectedItem();
                // The entry's text is shown as is. For the server it is parsed with
                // ContextUtil.toFloat and passed through ContextUtil.lbToKG when isGZ is false.
                value = list.get(selectedItem);
                tvWeight.setText(value);
                sendSyncBroad();
                saveUserInfo(REQUEST_WEIGHT, isGZ ? value : ContextUtil.lbToKG(ContextUtil.toFloat(value)));
                builder.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Lists 141 entries for 100 to 240, plain or through ContextUtil.cmToFT, so position i stands
     * for 100 + i before any conversion.
     */
    private void showHeightDialog() {
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button btnOk = (Button) diaView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) diaView.findViewById(R.id.dialog_cancel_btn);
        TextView tvMsg = (TextView) diaView.findViewById(R.id.dialog_title);
        tvMsg.setText(String.format("%s(%s)", getString(R.string.height), isGZ ? "cm" : "ft"));
        final LoopView loopView = (LoopView) diaView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(diaView).create();
        final ArrayList<String> list = new ArrayList<>();
        for (int i = 100; i <= 240; i++) {
            if (isGZ) {
                list.add(String.valueOf(i));
            } else {
                list.add(ContextUtil.cmToFT(i));
            }
        }
        loopView.setNotLoop();
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                value = String.valueOf(index + 100);
            }
        });
        loopView.setItems(list);
        try {
            loopView.setCurrentPosition(list.indexOf(tvHeight.getText().toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedItem = loopView.getSelectedItem();
                value = list.get(selectedItem);
                tvHeight.setText(value);
                sendSyncBroad();
                // Imperial text is parsed with ContextUtil.toFloat and passed through
                // ContextUtil.ftToCM before saving; in the other mode the list entry is sent
                // unchanged.
                saveUserInfo(REQUEST_HEIGHT, isGZ ? value : ContextUtil.ftToCM(ContextUtil.toFloat(value)));
                builder.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Preselects male only when the label equals the male string; any other label checks the
     * second button. Confirm saves "1" for male and "0" otherwise.
     */
    private void showSexPicker() {
        View diaView = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null);
        final MultiLayoutRadioGroup radioGroup = (MultiLayoutRadioGroup) diaView.findViewById(R.id.raido_group);
        if (getString(R.string.male).equals(tvSex.getText().toString())) {
            radioGroup.check(R.id.male_rb);

        } else {
            radioGroup.check(R.id.fowle_rb);
        }
        Button btnOk = (Button) diaView.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = (Button) diaView.findViewById(R.id.dialog_cancel_btn);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(diaView).create();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.male_rb) {
                    // The label is updated before sendSyncBroad, which reads tvSex to choose
                    // SexMode.
                    tvSex.setText(R.string.male);
                    saveUserInfo(REQUEST_SEX, "1");
                    sendSyncBroad();
                } else {
                    tvSex.setText(R.string.female);
                    saveUserInfo(REQUEST_SEX, "0");
                    sendSyncBroad();
                }
                builder.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    private void showChoiceDateDailog() {
        ChoiceDateDailog dailog = new ChoiceDateDailog(this, R.string.birthday) {
            @Override
            protected void onChoiceDuration(String startYear, String startMonth, String data) {
                //2017-03-10
                String msg = String.format("%s-%s-%s", startYear, startMonth, data);
                // The joined year-month-day text goes into the label before sendSyncBroad, which
                // derives the age from it with DateUtils.parseYMDToDate.
                tvBirthday.setText(msg);
                saveUserInfo(REQUEST_BIRTHDAY, msg);
                sendSyncBroad();
            }

            @Override
            protected void initValue() {
                super.initValue();
                // Preselects from the label by splitting on hyphens into year, month and day
                // integers. Text with fewer than three parts returns after super.initValue, and an
                // empty label uses the fixed fallback below.
                String msg = tvBirthday.getText().toString();
                if (!TextUtils.isEmpty(msg)) {
                    String[] split = msg.split("-");
                    if (split == null || split.length < 3) return;
                    datePicker.setSelectedItem(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
                } else {
                    datePicker.setSelectedItem(1990, 1, 1);
                }

            }
        };

        dailog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_IMAGE) {
            if (data == null) return;
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            // Only the first picked path is used; a missing or empty list returns before the
            // progress dialog opens.
            if (result == null || result.isEmpty()) return;
            // Removes the previous compressed avatar before the new one is compressed.
            PathUtil.deleteFile(mLocImagePath);
            String path = result.get(0);
            // This progress dialog is closed by the compression error callback, by uploadFile's
            // failure paths, or by the update callback in saveUserInfo.
            DialogUtil.showProgress(this, R.string.loading);
            // Shows the uncompressed pick right away, before compression and upload finish.
            Glide.with(mContext).load(path).into(userHead);
            Luban.get(this)
                    .load(path)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onSuccess(File file) {

                            // The compressed file's path replaces mLocImagePath and is then
                            // uploaded; this local path shadows the picked one.
                            String path = file.getAbsolutePath();
                            DebugLogger.d(TAG, "Luban_onSuccess");
                            mLocImagePath = path;
                            uploadFile(mLocImagePath);
                        }

                        @Override
                        public void onStart() {
                            DebugLogger.d(TAG, "Luban_onStart");
                        }

                        @Override
                        public void onError(Throwable e) {
                            DebugLogger.d(TAG, "Luban_onError");
                            DialogUtil.closeProgress();
                        }
                    }).launch();


        } else if (requestCode == REQUEST_NAME) {
            // Saves the returned name without touching the label, which savePersionInfoSucc
            // updates once the save is committed.
            String name = data.getStringExtra("_result");
            saveUserInfo(REQUEST_NAME, name);
        } else if (requestCode == REQUEST_BIRTHDAY) {
            if (data == null) return;
            // In this branch only the label changes; nothing is saved or synced.
            String msg = data.getStringExtra("_result");
            tvBirthday.setText(msg);
            int toInt = ContextUtil.toInt(msg.substring(0, msg.length()));
            Calendar cal = Calendar.getInstance();
            int nowYear = cal.get(Calendar.YEAR);

        } else if (requestCode == REQUEST_SEX) {
            if (data == null) return;
            // 0x0A is the fallback when the extra is absent; any value other than the male button
            // id is treated as female.
            int isMan = data.getIntExtra("_result", 0x0A);
            if (isMan == R.id.male_rb) {
                tvSex.setText(R.string.male);
                sendSyncBroad();
                saveUserInfo(REQUEST_SEX, "1");
            } else {
                tvSex.setText(R.string.female);
                sendSyncBroad();
                saveUserInfo(REQUEST_SEX, "0");
            }
        } else if (requestCode == REQUEST_HEIGHT) {
            String msg = data.getStringExtra("_result");
            tvHeight.setText(msg);
            sendSyncBroad();
            saveUserInfo(REQUEST_HEIGHT, msg);
        } else if (requestCode == REQUEST_WEIGHT) {
            String msg = data.getStringExtra("_result");
            tvWeight.setText(msg);
            sendSyncBroad();
            saveUserInfo(REQUEST_WEIGHT, msg);
        }
    }

    /**
     * Builds the Person from the current TextViews, not from UserBean, so callers must update
     * labels first. It runs only while BraceletManager has a command sender. Any exception, for
     * example from a non-numeric step length, is printed and the whole sync is dropped.
     */
    private void sendSyncBroad() {
        //步长（cm）、年龄（Byte, 值为实际年龄的整数值）、体重（kg)、身高（cm)
        try {
            if (BraceletManager.getManager().getCmdSender() != null) {
                Person info = new Person();
                info.setSex(tvSex.getText().equals(getString(R.string.male)) ? SexMode.MALE : SexMode.FEMALE);
                // Age is 0 without a birthday; otherwise DateUtils computes it from the
                // year-month-day label.
                info.setAge(TextUtils.isEmpty(tvBirthday.getText()) ? 0 : DateUtils.getAge(DateUtils.parseYMDToDate(tvBirthday.getText().toString())));
                info.setWalkUnit(TextUtils.isEmpty(tvStepLen.getText()) ? 0 : Integer.parseInt(tvStepLen.getText().toString()));
                String text = tvHeight.getText().toString();
                int height = 0;
                if (!TextUtils.isEmpty(text)) {
                    // In imperial mode the labels are converted back through ftToCM or lbToKG,
                    // then made int by ContextUtil.toInt; empty labels send 0.
                    height = ContextUtil.toInt(isGZ ? text : ContextUtil.ftToCM(ContextUtil.toFloat(text)));
                }
                String weight1 = tvWeight.getText().toString();
                int weight = 0;
                if (!TextUtils.isEmpty(weight1)) {
                    weight = ContextUtil.toInt(isGZ ? weight1 : ContextUtil.lbToKG(ContextUtil.toFloat(weight1)));
                }
                info.setHeight(height);
                info.setWeight(weight);

                BraceletManager.getManager().getCmdSender().setPersonInfo(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uploads the compressed image as "p_appPic" with the user id. A String reply with retCode "0"
     * passes its url to saveUserInfo, which leaves the progress dialog open until the profile
     * update answers. Other codes and request failures toast and close the dialog, and a JSON
     * error only closes it.
     */
    private void uploadFile(String locImagePath) {
        NetWorkManager.getInstance().upload("p_appPic", locImagePath, UserBean.getInstance().userid, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof String) {
                    JSONObject obj1 = null;
                    try {
                        obj1 = new JSONObject((String) obj);
                        String retValue = obj1.optString("retCode");
                        if ("0".equals(retValue)) {
                            String url = obj1.optString("url");
                            saveUserInfo(REQUEST_IMAGE, url);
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
            public void onFail(ServerError error) {
                ToastUtils.showLong(mContext, R.string.send_fail);
                DialogUtil.closeProgress();
            }
        });

    }

    /**
     * Maps the request code to one server key; an unknown code adds no field. The value is
     * committed locally only after the server accepts it, or at once when there is no account.
     */
    public void saveUserInfo(final int selectedItem, final String value) {
        HashMap<String, String> uData = new HashMap<>();
        switch (selectedItem) {
            case REQUEST_IMAGE:
                uData.put("photoId", value);
                break;
            case REQUEST_NAME:
                uData.put("nickName", value);
                break;
            case REQUEST_BIRTHDAY:
                uData.put("birthday", value);
                break;
            case REQUEST_SEX:
                uData.put("sex", value);
                break;
            case REQUEST_HEIGHT:
                uData.put("height", value);
                break;
            case REQUEST_WEIGHT:
                uData.put("weight", value);
                break;
            case REQUEST_WALKUNIT:
                uData.put("steplen", value);
                break;
        }
        // A missing user id or "0" counts as no account, so the change is committed through
        // savePersionInfoSucc without any request.
        if (TextUtils.isEmpty(UserBean.getInstance().userid) || "0".equals(UserBean.getInstance().userid)) {
            savePersionInfoSucc(selectedItem, value);
            return;
        }
        // userId and appPackName go into every update alongside the single changed field.
        uData.put("userId", String.valueOf(UserBean.getInstance().userid));
        uData.put("appPackName", getPackageName());
        NetWorkManager.getInstance().update(uData, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The reply is parsed as a JSON string. retCode "0" commits the change, any other
                // code toasts the server's message, and a parse error is only printed.
                DialogUtil.closeProgress();
                if (obj != null) {
                    try {
                        JSONObject d = new JSONObject((String) obj);
                        String retCode = d.optString("retCode");
                        String message = d.optString("message");
                        if ("0".equals(retCode)) {
                            savePersionInfoSucc(selectedItem, value);
                        } else {
                            ToastUtils.showLong(mContext, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError error) {
                DialogUtil.closeProgress();
                ToastUtils.showLong(mContext, R.string.send_fail);
                // Restores every label from UserBean, undoing the value the dialog already
                // displayed, since UserBean is written only on commit.
                setupView();
            }
        });

    }

    /**
     * Commits one confirmed field into UserBean. For the nickname it also updates the label; for
     * the avatar it also stores the URL in SPUtils. Each of those two is followed by its
     * broadcast.
     */
    private void savePersionInfoSucc(int selectedItem, String value) {
        switch (selectedItem) {
            case REQUEST_NAME:
                UserBean.getInstance().userName = value;
                nickName.setText(value);
                sendBroadcast(new Intent(ACTION_USER_NICKNAME));
                break;
            case REQUEST_BIRTHDAY:
                UserBean.getInstance().birthday = value;
                break;
            case REQUEST_SEX:
                UserBean.getInstance().sex = value;
                break;
            case REQUEST_HEIGHT:
                String ll = value;
                UserBean.getInstance().height = ll;
                break;
            case REQUEST_WEIGHT:
                String ll1 = value;
                UserBean.getInstance().weight = ll1;
                break;
            case REQUEST_IMAGE:
                UserBean.getInstance().photoUrl = value;
                SPUtils.setStringValue(getApplicationContext(), CONFIG_AVATAR, value);
                sendBroadcast(new Intent(ACTION_USER_AVATAR));
                break;
            case REQUEST_WALKUNIT:
                UserBean.getInstance().stepLen = value;
                break;
        }
        // Runs for every code: the whole bean is stored in Settings under
        // "key_last_login_lin_info", a success toast appears and UserTempData caches it.
        Settings.bracelet().putObject("key_last_login_lin_info", UserBean.getInstance());
        ToastUtils.showSuccShort(mContext, R.string.save_user_info_success);
        UserTempData.cacheUserBean(mContext);
    }

}
