package com.lanvano.health.android3.activity;

import com.lanvano.health.android3.BaseActivity;

/**
 * 户外运动
 */
public class GPSSportActivity extends BaseActivity {
}
