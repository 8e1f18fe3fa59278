/*
 * Has no layout of its own: each launch picks one screen and finishes.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanvano.health.android3.BaseActivity;
import com.lanvofen.commcenter.utils.SPUtils;

/**
 * 启动页: the launcher. A logged-in user ("auto_login") goes to the home screen, anyone else to
 * the login screen.
 */
public class RepeaterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) { // BaseActivity brought the running task to the front instead
            return;
        }
        // The default of false sends a first run, with nothing stored, to login.
        boolean logged = SPUtils.getBooleanValue(this, "auto_login", false);
        startActivity(new Intent(this, logged ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
