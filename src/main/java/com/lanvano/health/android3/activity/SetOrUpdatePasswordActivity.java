/*
 * Drives one password form in four modes picked by an int Intent extra: registering, changing the
 * password, resetting a forgotten one, and setting one after account binding. onCreate reads the
 * mode, account and verification-code extras, then initUI relabels the fields and shows the
 * old-password row only in change mode. The confirm button sends each mode to one of three submit
 * methods. Each one checks the fields locally, builds a parameter map and sends it through
 * NetWorkManager, and a JSON reply whose retCode is "0" closes the screen. In set-password mode,
 * leaving by either back route shows a toast and logs out.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ToastUtils;
import com.google.gson.Gson;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Describe:注册、修改密码页面
 */
public class SetOrUpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

    /**注册账号标识*/
    public static final int FLAG_REGISTER_PWD = 1;
    /**修改密码标识*/
    public static final int FLAG_UPDATE_PWD = 2;
    /**找回密码标识*/
    public static final int FLAG_FORGET_PWD = 3;
    /**设置密码*/
    public static final int FLAG_SETPASS_PWD = 4;
    /**Intent传递标识名*/
    public static final String FLAG_NAME = "registPwdOrUpdatePwd";
    /**参数：当前标识*/
    private int mCurFlag;
    /**
     * Verification code taken from the launching Intent; only the registration request sends it.
     */
    private String verCode;
    /**
     * Account taken from the Intent: sent as "phone" on registration and binding, as "userId" on
     * reset, and returned to the caller in successful results.
     */
    private String mAccount;

    /**
     * Row holding the old-password field; initUI makes it visible only for FLAG_UPDATE_PWD and
     * hides it in every other mode.
     */
    private LinearLayout oldPwdLayout;
    /**第一项：
     * 空密码、新密码*/
    private TextView tvFirstPwd;
    /**第二项：
     * 确认密码、确认新密码*/
    private TextView tvSecondPwd;
    /**
     * 原密码
     */
    private EditText etOldPwd;
    /**
     * 第一项密码输入框
     */
    private EditText etFirstPwd;
    /**
     * 第二项密码输入框
     */
    private EditText etSecondPwd;
    /**
     * 底部按钮
     */
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ste_or_update_pwd);
        // With no mode extra the screen falls back to change-password mode, which is how
        // SettingsActivity opens it (it passes no extras).
        mCurFlag = getIntent().getIntExtra(FLAG_NAME, FLAG_UPDATE_PWD);
        mAccount = getIntent().getStringExtra("account");
        verCode = getIntent().getStringExtra("code");
        initUI();
    }

    private void initUI() {
        oldPwdLayout = (LinearLayout) findViewById(R.id.old_pwd_layout);
        tvFirstPwd = (TextView) findViewById(R.id.first_pwd_tv);
        tvSecondPwd = (TextView) findViewById(R.id.second_pwd_tv);
        etOldPwd = (EditText) findViewById(R.id.old_pwd_et);
        etFirstPwd = (EditText) findViewById(R.id.first_pwd_et);
        etSecondPwd = (EditText) findViewById(R.id.second_pwd_et);
        btnConfirm = (Button) findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);
        // Each mode sets its own title and field labels; registration and reset share the plain
        // labels, while set-password and change use the "new password" ones.
        if(mCurFlag == FLAG_REGISTER_PWD){
            initTitleBar(R.string.register);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        }else if(mCurFlag == FLAG_FORGET_PWD){
            initTitleBar(R.string.reset_pwd);
            tvFirstPwd.setText(R.string.empty_pwd);
            tvSecondPwd.setText(R.string.confirm_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        }else if(mCurFlag == FLAG_SETPASS_PWD){
            // In set-password mode the title bar's back action is replaced, so leaving this way
            // shows the toast and logs out, the same as onBackPressed does.
            initTitleBar(R.string.settings_pwd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(mContext,R.string.bindings_not_fulfil,3);
                    logout();
                }
            });
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.GONE);
        }else{
            initTitleBar(R.string.update_pwd);
            tvFirstPwd.setText(R.string.empty_new_pwd);
            tvSecondPwd.setText(R.string.confirm_new_pwd);
            oldPwdLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // FLAG_FORGET_PWD has no branch of its own and falls through to updatePassword together
        // with FLAG_UPDATE_PWD.
        if(v.getId() == R.id.confirm_btn){
            if(mCurFlag == FLAG_REGISTER_PWD){
                setPassword();
            }else if(mCurFlag == FLAG_SETPASS_PWD){
                bindAfterSetPassword();
            }else{
                updatePassword();
            }
        }
    }

    /**
     * 设置注册成功后的账户密码
     */
    private void bindAfterSetPassword() {
        final String password = etFirstPwd.getText().toString();
        final String confirmPwd = etSecondPwd.getText().toString();
        if(TextUtils.isEmpty(password)){
            ToastUtils.showShort(mContext,R.string.please_empty_pwd);
            return;
        }
        // Six characters is the minimum: "12345" is rejected here and "123456" passes. The same
        // rule is checked again for the confirmation field.
        if(password.length()<6){
            ToastUtils.showShort(mContext,R.string.pwd_length_err);
            return;
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.please_confirm_pwd);
            return;
        }
        if(confirmPwd.length() < 6){
            ToastUtils.showShort(mContext,R.string.pwd_length_err);
            return;
        }
        // Equality is checked only after both fields have passed the empty and length checks, so a
        // mismatch toast always refers to two well-formed entries.
        if(!password.equals(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.pwd_different_please_confirm);
            return;
        }
        // Binding sends the logged-in user's id from the UserBean singleton together with the
        // account as phone and the chosen password.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserBean.getInstance().userid);
        map.put("phone",mAccount);
        map.put("password",password);
        NetWorkManager.getInstance().updatePassword(map,new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                // Only a String body is parsed as JSON; any other response type is ignored, and a
                // parse error is only printed.
                if(response instanceof String){
                    try {
                        Gson gson = new Gson();
                        JSONObject obj = new JSONObject((String) response);
                        String retCode = obj.optString("retCode");
                        // optString returns an empty string when retCode is missing, so only an
                        // explicit "0" counts as success.
                        if("0".equals(retCode)){
                            ToastUtils.show(mContext,R.string.bindings_fulfil,0);

                            finish();
                        }else{
                            // On any other code the server's "message" text is shown and the
                            // screen stays open.
                            String msg = obj.optString("message");
                            ToastUtils.show(mContext,msg,0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
            }
        });
    }


    /**
     * 设置密码逻辑
     */
    private void setPassword() {
        final String password = etFirstPwd.getText().toString();
        final String confirmPwd = etSecondPwd.getText().toString();
        if(TextUtils.isEmpty(password)){
            ToastUtils.showShort(mContext,R.string.please_empty_pwd);
            return;
        }
        if(password.length()<6){
            ToastUtils.showShort(mContext,R.string.pwd_length_err);
            return;
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.please_confirm_pwd);
            return;
        }
        if(confirmPwd.length() < 6){
            ToastUtils.showShort(mContext,R.string.pwd_length_err);
            return;
        }
        if(!password.equals(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.pwd_different_please_confirm);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Registration sends the account and the verification code passed in by the caller, a
        // fixed company value, the password and this app's package name.
        map.put("phone",mAccount);
        map.put("verifyCode",verCode);
        map.put("company", "feracehealth");
        map.put("password",password);
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().regUser(map,new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                if(response instanceof String){
                    try {
                        JSONObject obj = new JSONObject((String) response);
                        String retCode = obj.optString("retCode");
                        if("0".equals(retCode)){
                            // The new account and password go back to the caller as RESULT_OK
                            // extras. A non-"0" code leaves the screen open without a toast.
                            Intent i =new Intent();
                            i.putExtra("account",mAccount);
                            i.putExtra("password",password);
                            setResult(RESULT_OK,i);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
            }
        });
    }

    /**
     * 修改密码
     */
    private void updatePassword() {
        final String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etFirstPwd.getText().toString();
        final String confirmPwd = etSecondPwd.getText().toString();
        // The old-password checks run only in change mode. In reset mode the row is hidden, so its
        // field is not validated.
        if(mCurFlag == FLAG_UPDATE_PWD){
            if(TextUtils.isEmpty(oldPwd)){
                ToastUtils.showLong(mContext,R.string.please_empty_old_pwd);
                return;
            }
            if(oldPwd.length()<6){
                ToastUtils.showLong(mContext,R.string.pwd_length_err);
                return;
            }
        }

        if(TextUtils.isEmpty(newPwd)){
            ToastUtils.showShort(mContext,R.string.please_empty_pwd);
            return;
        }
        if(newPwd.length()<6){
            ToastUtils.showLong(mContext,R.string.pwd_length_err);
            return;
        }
        // The new password must differ from the old one. In reset mode the hidden old field is
        // expected to be empty, and since newPwd already passed the non-empty check, this test
        // cannot match there.
        if(oldPwd.equals(newPwd)){
            ToastUtils.showLong(mContext,R.string.new_psw_cant_equals_old_psw);
            return;
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.please_confirm_pwd);
            return;
        }
        if(confirmPwd.length() < 6){
            ToastUtils.showLong(mContext,R.string.pwd_length_err);
            return;
        }
        if(!newPwd.equals(confirmPwd)){
            ToastUtils.showShort(mContext,R.string.pwd_different_please_confirm);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The caller's identity depends on mode: change mode sends the logged-in user id plus the
        // old password, while reset mode sends the account as userId.
        if(mCurFlag == FLAG_UPDATE_PWD){
            map.put("userId", UserBean.getInstance().userid);
            map.put("oldPassword",oldPwd);
        }else if(mCurFlag == FLAG_FORGET_PWD){
            map.put("userId",mAccount);
        }

        map.put("newPassword",newPwd);
        map.put("appPackName", getPackageName());
        NetWorkManager.getInstance().updPassword(map,new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                if(response instanceof String){
                    try {
                        JSONObject obj = new JSONObject((String) response);
                        String retCode = obj.optString("retCode");
                        if("0".equals(retCode)){
                            // The caller receives the account and the new password, as
                            // registration does, so it can use the new credentials.
                            Intent i =new Intent();
                            i.putExtra("account",mAccount);
                            i.putExtra("password",newPwd);
                            setResult(RESULT_OK,i);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(ServerError serverError) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and closes the screen; the logout below then still runs
        // for set-password mode.
        super.onBackPressed();
        if(mCurFlag == FLAG_SETPASS_PWD){
            ToastUtils.show(mContext,R.string.bindings_not_fulfil,3);
            logout();
        }
    }
}
