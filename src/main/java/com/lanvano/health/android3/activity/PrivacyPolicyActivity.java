/*
 * Has a single action, accepting. Leaving by Back ends the screen with the default RESULT_CANCELED
 * and leaves the flag unset.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;

/**
 * 隐私政策: shown by MainActivity until accepted; accepting is stored as "key_privacy_policy".
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the result is set, so a caller that reacts to
                // RESULT_OK already sees it stored.
                Settings.bracelet().putBoolean("key_privacy_policy", true);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
