/*
 * Settings screen showing the app version, with links to update checking, about, account binding
 * and password change, plus a logout action. On creation, init fills the title and the version
 * text from AppUpdater's cached state, and each row's click handler opens its screen or starts an
 * update check. Permission and activity results with request code 666 are forwarded to AppUpdater.
 * Logout asks for confirmation, then clears login state, shuts down open screens and the bracelet
 * connection, and opens the login screen.
 */
package com.lanvano.health.android3.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android3.App;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.update.AppUpdater;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvofen.commcenter.utils.SPUtils;

public class SettingsActivity extends BaseActivity {
    View ivRed;
    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tvVersion = (TextView) findViewById(R.id.version_tv);
        ivRed = findViewById(R.id.red_iv);

        init();

        findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        findViewById(R.id.check_update_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument true is passed through to AppUpdater's check; its effect is
                // defined there.
                AppUpdater.getAppUpdater().checkUpGrade(SettingsActivity.this, true);
            }
        });
        findViewById(R.id.about_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAbouteClick();
            }
        });
        findViewById(R.id.account_binding_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AccountBindActivity.class));
            }
        });
        findViewById(R.id.update_pwd_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No mode extra is added, so the password screen opens in its default
                // change-password mode.
                startActivity(new Intent(mContext, SetOrUpdatePasswordActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 666 is forwarded to AppUpdater, for both permission results and
        // activity results; other codes are left to the base class.
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 666) {
            AppUpdater.getAppUpdater().onActivityResult(requestCode, resultCode, data);
        }
    }

    void init() {
        initTitleBar(R.string.setting);
        // With no update pending, only the installed version name is shown. Otherwise the
        // R.string.version template is filled with the installed version and AppUpdater's
        // newVersion.
        tvVersion.setText(!AppUpdater.getAppUpdater().isNeedUpdate ?
                ContextUtil.getAppVersionName(this) :
                getString(R.string.version, ContextUtil.getAppVersionName(this), AppUpdater.getAppUpdater().newVersion)
        );
        // The red marker is only ever switched on here. It starts in its layout state and is never
        // hidden again by this class.
        if (AppUpdater.getAppUpdater().isNeedUpdate) {
            ivRed.setVisibility(View.VISIBLE);
        }
    }

    void onAbouteClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    void onExit() {

        DialogUtil.showMsgDialog(this, R.string.sure_logout, new DialogUtil.DialogClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Turning off the auto_login flag stops the app from signing in again by itself,
                // and the user singleton is cleared before the login screen opens.
                SPUtils.setBooleanValue(mContext, "auto_login", false);
                UserBean.getInstance().destory();
                // mHoinIOT may be null, so its logout is called only when it exists.
                if (App.mHoinIOT != null) {
                    App.mHoinIOT.logout();
                }
                // The login screen is started first; then ActivityCollector and the finish-all
                // broadcast close the screens that are still open.
                startActivity(new Intent(mContext, LoginActivity.class));
                ActivityCollector.finishAll();
                sendBroadcast(new Intent("ferace_action_finish_all_activity"));
                dialog.dismiss();
                // The bracelet is disconnected only if it reports a connection, and this screen
                // finishes last.
                if (BraceletManager.getManager().isConnected()) {
                    BraceletManager.getManager().disconnect();
                }
                finish();
            }

            @Override
            public void onPositiveClickEd(Dialog dialog, String msg) {
                // The second positive callback only closes the dialog and takes no logout steps.
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
