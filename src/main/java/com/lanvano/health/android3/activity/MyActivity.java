/*
 * Shows the user's nickname, account identifier and avatar from the UserBean singleton, and opens
 * other screens from its menu rows. initView finds the views once and wires the rows. updateInfo
 * refills the views both at creation and on every onResume, so changes made on other screens show
 * up when the user comes back.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.view.CircleImageView;

public class MyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 用户的头像
     */
    private CircleImageView userHead;

    /**
     * 用户的昵称
     */
    private TextView nickName;

    /**
     * 用户账号
     */
    private TextView phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initTitleBar(R.string.my);
        initView();
        setupView();
    }

    private void initView() {
        userHead = findViewById(R.id.device_head_iv);
        nickName = findViewById(R.id.tv_nick_name1);
        phone = findViewById(R.id.tv_phoneid);
        // All five rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.my_device_rl).setOnClickListener(this);
        findViewById(R.id.feedback_rl).setOnClickListener(this);
        findViewById(R.id.cjwt_rl).setOnClickListener(this);
        findViewById(R.id.settings_rl).setOnClickListener(this);
        findViewById(R.id.sync_third_rl).setOnClickListener(this);
        View helpView = findViewById(R.id.cjwt_rl);
        // The help row is still wired above, but it is hidden when ContextUtil.isShowHelp returns
        // false.
        if (!ContextUtil.isShowHelp(getApplicationContext())) {
            helpView.setVisibility(View.GONE);
        }
    }

    private void setupView() {
        updateInfo();
    }

    private void updateInfo() {
        // An empty userName falls back to a placeholder string instead of a blank label.
        if (TextUtils.isEmpty(UserBean.getInstance().userName)) {
            nickName.setText(R.string.nick_name1);
        } else {
            nickName.setText(UserBean.getInstance().userName);
        }

        String userId;

        // The account is picked by priority: mobile number, then email, then userid. For example,
        // with no mobile number but an email set, the email is shown even if userid is filled.
        if (TextUtils.isEmpty(UserBean.getInstance().mobileNo)) {
            if (TextUtils.isEmpty(UserBean.getInstance().email)) {
                userId = UserBean.getInstance().userid;
            } else {
                userId = UserBean.getInstance().email;
            }
        } else {
            userId = UserBean.getInstance().mobileNo;
        }
        // Whichever source was chosen, an empty value or "0" is shown as a visitor, not as an
        // account.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            phone.setText(R.string.visitor);
        } else {
            phone.setText(getString(R.string.account_value, userId));
        }

        // Glide loads the avatar asynchronously and shows default_avatar if loading fails.
        Glide.with(mContext).load(UserBean.getInstance().photoUrl)
                .error(R.mipmap.default_avatar).into(userHead);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_device_rl) {
            startActivity(new Intent(this, AccountActivity.class));
        } else if (id == R.id.feedback_rl) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (id == R.id.cjwt_rl) {
            startActivity(new Intent(mContext, CommonPrombleActivity.class));
        } else if (id == R.id.settings_rl) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.sync_third_rl) {
            startActivity(new Intent(this, SyncThirdListActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupView runs on every resume, so the first display after onCreate fills the views
        // twice.
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
