/*
 * Shows the app name and the installed version name under a titled bar.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.utils.ContextUtil;

/** The app's name and version. */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitleBar(R.string.about_txt);
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.about_version, ContextUtil.getAppVersionName(this)));
    }
}
