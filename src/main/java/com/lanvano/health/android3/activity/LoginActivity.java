/*
 * Logs the user in through two steps. First the server checks the account and password. On a zero
 * retCode, the IoT session logs in with the returned mobile number and user id. A broadcast
 * receiver registered in onCreate waits for either the IoT login-success action or the user-info
 * change action, then opens MainActivity. The register and forgot-password links open the account
 * screen for a result; its account and password are copied back into the fields.
 */
package com.lanvano.health.android3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * 登录页: the server checks account and password, then the IoT session logs in with the user's
 * id; once it has (and the user info has come), the home screen opens.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the register/forgot screen, checked in onActivityResult.
     */
    private static final int REQUEST_ACCOUNT = 1;
    private EditText etAccount, etPassword;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either of the two actions may arrive, and both may arrive; once finishing, later
            // broadcasts do not open a second home screen.
            if (!isFinishing()) {
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etAccount = findViewById(R.id.account_et);
        etPassword = findViewById(R.id.password_et);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.regist_tv).setOnClickListener(this);
        findViewById(R.id.forget_tv).setOnClickListener(this);
        IntentFilter filter = new IntentFilter(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction("ferace_action_user_info_change");
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.regist_tv || id == R.id.forget_tv) {
            // Both links open the same screen, and the extra tells it whether to register or to
            // reset the password.
            startActivityForResult(new Intent(this, RegisterOrForgetActivity.class).putExtra("registOrForget",
                    id == R.id.regist_tv ? SetOrUpdatePasswordActivity.FLAG_REGISTER_PWD : SetOrUpdatePasswordActivity.FLAG_FORGET_PWD), REQUEST_ACCOUNT);
            return;
        }
        // The account is trimmed but the password is taken as typed, so spaces in a password are
        // kept.
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(mContext, R.string.please_empty_pwd);
            return;
        }
        DialogUtil.showProgress(this, R.string.loging);
        NetWorkManager.getInstance().login(account, password, new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject obj = new JSONObject((String) result);
                    if ("0".equals(obj.optString("retCode"))) {
                        JSONObject data = obj.getJSONObject("data");
                        // The progress dialog stays up here, because login is not finished until
                        // the receiver hears back.
                        App.mHoinIOT.loginByUid(data.optString("mobileNo"), data.optString("userId"));
                        return;
                    }
                    // Any other retCode shows the server's message and then closes the dialog. A
                    // reply that is not valid JSON also falls through to close it.
                    ToastUtils.showLong(mContext, obj.optString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogUtil.closeProgress();
            }

            @Override
            public void onFail(ServerError error) {
                // Every server error is reported as a network timeout.
                DialogUtil.closeProgress();
                ToastUtils.showShort(mContext, R.string.network_timeout);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with data fills in the fields; a cancelled register leaves them
        // as they were.
        if (requestCode == REQUEST_ACCOUNT && resultCode == RESULT_OK && data != null) {
            etAccount.setText(data.getStringExtra("account"));
            etPassword.setText(data.getStringExtra("password"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is registered for exactly the
        // activity's lifetime.
        unregisterReceiver(loginReceiver);
    }
}
