/*
 * A static help screen: the title and the tip text both come from string resources.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;

/**
 * Tmall Genie: shows how to use the band with it.
 */
public class TmallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tmall);
        initTitleBar(R.string.tmall);
        ((TextView) findViewById(R.id.content_tv)).setText(R.string.tmall_tip);
    }
}
