/*
 * Common base for the app's screens. onCreate closes a second launcher copy opened over an
 * existing task. It then registers a receiver that finishes the screen on the app-wide finish
 * broadcast and sets a light, translucent status bar. The title bar helpers fill in the shared
 * header views and size a spacer under the status bar. logout clears the session and then closes
 * every screen through ActivityCollector and that broadcast.
 */
package com.lanvano.health.android3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.lanvano.health.android3.activity.LoginActivity;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.utils.ActivityCollector;
import com.lanvano.health.android3.utils.DensityUtil;
import com.lanvano.health.android3.utils.DialogUtil;
import com.lanvofen.commcenter.utils.SPUtils;

public class BaseActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // When the app is reopened from the launcher while a task already exists, this copy closes
        // so the existing screens come back. It returns before register, so the receiver stays
        // null.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction.equals(Intent
                    .ACTION_MAIN)) {
                finish();
                return;
            }
        }

        mContext = this;
        register();

        // The translucent, light status bar is applied only on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setLightStatusBar(getWindow(), true);//黑色的状态栏字体
        }

    }


    protected void initTitleBar(int titleId) {
        initTitleBar(getString(titleId));
    }

    protected void initTitleBar(String titleStr) {
        initTitleBar(titleStr, null);
    }

    protected void initTitleBar(int titleId, View.OnClickListener onClickLister) {
        initTitleBar(getString(titleId), onClickLister);
    }

    /**
     * The layout must contain title_tv, back_btn and status_bar_height_v. Without a listener, back
     * simply finishes the screen.
     */
    protected void initTitleBar(String titleStr, View.OnClickListener onClickLister) {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(titleStr);
        setStatusBarHeight();
        if (onClickLister != null) {
            findViewById(R.id.back_btn).setOnClickListener(onClickLister);
        } else {
            findViewById(R.id.back_btn).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void setStatusBarHeight() {
        View view = findViewById(R.id.status_bar_height_v);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The right button is shown, in white, only when it has a listener. A rightBgRes other than -1
     * replaces its text with that drawable.
     */
    protected void initTitleBarLeftAndRight(String titleStr, String rightStr, View
            .OnClickListener leftOnclickListener, View.OnClickListener rightOnclickListener, int
                                                    rightBgRes) {
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView rightBtn = (TextView) findViewById(R.id.menu_btn);
        titleTv.setText(titleStr);
        rightBtn.setText(rightStr);
        if (leftOnclickListener != null) {
            findViewById(R.id.back_btn).setOnClickListener(leftOnclickListener);
        } else {
            findViewById(R.id.back_btn).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (rightOnclickListener != null) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setTextColor(0xFFFFFFFF);
            rightBtn.setOnClickListener(rightOnclickListener);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        if (rightBgRes != -1) {
            rightBtn.setText(null);
            rightBtn.setBackground(ContextCompat.getDrawable(this, rightBgRes));
        }


    }

    protected void onResume() {
        super.onResume();

    }

    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early for a duplicate launch, so
        // unregistering is skipped then.
        if (mFinishAllReceive != null) {
            unregisterReceiver(mFinishAllReceive);
        }
        DialogUtil.closeProgress();
    }

    protected void logout() {
        // Auto login is turned off before the login screen opens, so the next start does not sign
        // in again. Collected screens are finished directly, and the broadcast reaches every other
        // BaseActivity receiver.
        SPUtils.setBooleanValue(mContext, "auto_login", false);
        UserBean.getInstance().destory();
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        startActivity(new Intent(mContext, LoginActivity.class));
        ActivityCollector.finishAll();
        sendBroadcast(new Intent("ferace_action_finish_all_activity"));
        finish();
    }

    /**
     * Each BaseActivity registers its own receiver, which onDestroy removes.
     */
    private void register() {
        mFinishAllReceive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ferace_action_finish_all_activity".equals(intent.getAction())) {

                    finish();
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ferace_action_finish_all_activity");

        registerReceiver(mFinishAllReceive, filter);
    }

    /**
     * Reads the system "status_bar_height" dimension. If the resource is missing it falls back to
     * 24dp converted to pixels.
     */
    private int getStatusBarHeight(Context context) {

        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        } else {
            result = DensityUtil.dip2px(this, 24.0F);
        }

        return result;

    }

    BroadcastReceiver mFinishAllReceive;
}
