/*
 * The account to verify comes from UserBean, preferring the mobile number and falling back to the
 * email. Both buttons send requests through Reply subclasses that share the JSON parsing, and both
 * requests use type "2". A correct code opens the binding screen and closes this one.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.network.NetWorkManager;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.utils.ValidationUtils;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of changing the bound phone: a code is sent to the phone (or else the email) bound
 * now, and once the server accepts it BindPhoneNumberActivity binds the new one.
 */
public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    private String mAccount;
    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        initTitleBar(R.string.verify_phone_number);
        // An empty mobile number switches to the email account.
        boolean byPhone = !TextUtils.isEmpty(UserBean.getInstance().mobileNo);
        mAccount = byPhone ? UserBean.getInstance().mobileNo : UserBean.getInstance().email;
        // When the user has neither a phone nor an email, the label keeps its layout text.
        if (!TextUtils.isEmpty(mAccount)) {
            ((TextView) findViewById(R.id.tv_phone)).setText(byPhone ? ContextUtil.getPhoneNumber(mAccount) : ContextUtil.getEmail(mAccount));
        }
        etCode = findViewById(R.id.verifycode_edt);
        findViewById(R.id.tv_vercode).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no account, no request is sent from either button.
        if (TextUtils.isEmpty(mAccount)) {
            ToastUtils.showShort(mContext, R.string.empty_correct_phone_number);
            return;
        }
        if (v.getId() == R.id.tv_vercode) {
            // "2" must match the type used by compareVerifyCode below, or the code is checked
            // against a different request.
            NetWorkManager.getInstance().getVerifyingCode(ValidationUtils.isEmail(mAccount), mAccount, "2", new Reply() {
                @Override
                void onAccepted() {
                    ToastUtils.showSuccShort(mContext, R.string.vercode_get_succes);
                }
            });
            return;
        }
        String code = etCode.getText().toString();
        // An empty code is refused before any network call.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort(mContext, R.string.empty_vercode);
            return;
        }
        NetWorkManager.getInstance().compareVerifyCode(mAccount, code, "2", new Reply() {
            @Override
            void onAccepted() {
                startActivity(new Intent(mContext, BindPhoneNumberActivity.class));
                // Finishing here means Back from the binding screen does not return to this step.
                finish();
            }

            @Override
            void onRefused(String message) {
                // Replaces the server's message with a fixed wrong-code text.
                ToastUtils.showLong(mContext, R.string.verifycode_error);
            }
        });
    }

    /** A {retCode, message} reply: "0" is accepted, anything else shows the server's message. */
    private abstract class Reply implements RequestCallback {
        abstract void onAccepted();

        void onRefused(String message) {
            // By default, the server's own message is shown.
            ToastUtils.showLong(mContext, message);
        }

        @Override
        public void onSuccess(Object response) {
            try {
                JSONObject json = new JSONObject((String) response);
                // A missing retCode reads as an empty string and is treated as refused.
                if ("0".equals(json.optString("retCode"))) {
                    onAccepted();
                } else {
                    onRefused(json.optString("message"));
                }
            } catch (JSONException e) {
                // A reply that is not JSON is only logged, with no toast.
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(ServerError error) {
            // A failed request always shows the send-failure text, for both the send and the check
            // calls.
            ToastUtils.showLong(mContext, R.string.send_fail);
        }
    }
}
