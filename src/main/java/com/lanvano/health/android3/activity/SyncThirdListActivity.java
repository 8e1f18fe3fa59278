/*
 * Shows the list of outside apps to sync with, where tapping the strava_tv entry opens
 * SyncStravaActivity to manage that account link.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;

public class SyncThirdListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syc_third_list);

        initTitleBar(R.string.sync_to_third_app);

        findViewById(R.id.strava_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SyncThirdListActivity.this, SyncStravaActivity.class));
            }
        });
    }
}
