/*
 * One onClick serves both buttons. It checks the input, then builds a single RequestCallback whose
 * reaction depends on which button was tapped. Replies are JSON, and retCode "0" means success.
 * After a correct code, the password screen is started for result, and its RESULT_OK data is
 * passed back to this screen's caller.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.ValidationUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

/**
 * 注册 / 找回密码, first step: the account gets a verification code, and with the right code
 * SetOrUpdatePasswordActivity sets the password. Its result ("account", "password") is passed on.
 * Extra "registOrForget": SetOrUpdatePasswordActivity.FLAG_REGISTER_PWD or FLAG_FORGET_PWD.
 */
public class RegisterOrForgetActivity extends BaseActivity implements View.OnClickListener {
    private int mFlag;
    private EditText etAccount, etVerCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_forget);
        // With no extra, the screen defaults to registration.
        mFlag = getIntent().getIntExtra("registOrForget", SetOrUpdatePasswordActivity.FLAG_REGISTER_PWD);
        initTitleBar(mFlag == SetOrUpdatePasswordActivity.FLAG_FORGET_PWD ? R.string.reset_pwd : R.string.register);
        etAccount = findViewById(R.id.et_phonenumber);
        etVerCode = findViewById(R.id.et_vercode);
        findViewById(R.id.tv_vercode).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String account = etAccount.getText().toString().trim();
        final String code = etVerCode.getText().toString().trim();
        // Both buttons need an account.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
            return;
        }
        // True for the send-code link and false for the next button.
        final boolean getCode = v.getId() == R.id.tv_vercode;
        // Only the next step needs a code; asking for one does not.
        if (!getCode && TextUtils.isEmpty(code)) {
            ToastUtils.showShort(mContext, R.string.empty_vercode);
            return;
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject obj = new JSONObject((String) result);
                    // When retCode is not "0", a send-code request shows the server's message,
                    // while a code check always shows the fixed verifycode_error text.
                    if (!"0".equals(obj.optString("retCode"))) {
                        ToastUtils.showLong(mContext, getCode ? obj.optString("message") : getString(R.string.verifycode_error));
                    } else if (getCode) {
                        ToastUtils.showSuccShort(mContext, R.string.send_succeed);
                    } else {
                        // The request code is mFlag, but onActivityResult ignores it and passes on
                        // any RESULT_OK.
                        startActivityForResult(new Intent(mContext, SetOrUpdatePasswordActivity.class)
                                .putExtra(SetOrUpdatePasswordActivity.FLAG_NAME, mFlag)
                                .putExtra("account", account).putExtra("code", code), mFlag);
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only logged, so the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {
                ToastUtils.showShort(mContext, R.string.network_timeout);
            }
        };
        // The flag value itself is sent to the server as the request type for both calls.
        String type = String.valueOf(mFlag);
        if (getCode) {
            // The boolean tells the request whether the account is an email address.
            NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(account), account, type, callback);
        } else {
            NetWorkManager.getInstance().compareVerifyCode(account, code, type, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the password screen's data through and closes, so the original caller gets
            // the result directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
