/*
 * Shows which account the user is bound with: the mobile number when the shared UserBean has one,
 * otherwise the email, each formatted through ContextUtil. Tapping the bind row opens
 * VerifyPhoneNumberActivity.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.utils.ContextUtil;

public class AccountBindActivity extends BaseActivity {

    TextView tvPhoneNumner;
    TextView tvAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_bind);
        initTitleBar(R.string.account_binding);

        tvPhoneNumner = findViewById(R.id.tv_phone_number);
        tvAccount = findViewById(R.id.tv_phone_acount);
        // An empty or null mobile number selects the email branch. If the email is empty too, the
        // number view keeps whatever text the layout gives it.
        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            tvAccount.setText(R.string.email_account);
            if (!TextUtils.isEmpty(UserBean.getInstance().email)) {
                tvPhoneNumner.setText(ContextUtil.getEmail(UserBean.getInstance().email));
            }
        } else {
            tvAccount.setText(R.string.iphone_acount);
            tvPhoneNumner.setText(ContextUtil.getPhoneNumber(UserBean.getInstance().mobileNo));
        }

        // This row always leads to phone verification, whichever account type is displayed.
        findViewById(R.id.account_bind_layoutrl_0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,VerifyPhoneNumberActivity.class));
            }
        });
    }

}
