package com.lanvano.health.android3.activity;

import com.lanvano.health.android3.BaseActivity;

/**
 * 运动轨迹
 */
public class SportsTrackActivity extends BaseActivity {

}
