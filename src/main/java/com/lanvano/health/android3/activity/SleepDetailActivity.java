/*
 * Shows the sleep record for the date passed in the "date" intent extra, as sent from
 * SleepActivity's list. onCreate binds the views and wires the progress bar's selection listener
 * to the time label. initTodaySleepData then loads the first record for that date and fills the
 * bar, the totals, the start and end times, and the late-sleep and lack-of-sleep rows.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.SleepProgressBar;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepDetailActivity extends BaseActivity {
    private String date;
    private TextView tvSleepTime;
    private TextView tvTotalHour, tvTotalMin,
            tvDeepHour, tvDeepMin,
            tvLightHour, tvLightMin,
            tvWakeHour, tvWakeMin;
    private SleepProgressBar sleepProgress;
    private TextView tvDate;
    private TextView tvStartTime, tvEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_detail);
        initTitleBar(R.string.sleep);
        // Read before any query; initTodaySleepData matches this string exactly against the stored
        // date column.
        date = getIntent().getStringExtra("date");
        tvSleepTime = findViewById(R.id.sleep_time_tv);
        sleepProgress = findViewById(R.id.sleep_progress);
        tvTotalHour = findViewById(R.id.total_hour_tv);
        tvTotalMin = findViewById(R.id.total_minute_tv);
        tvDeepHour = findViewById(R.id.deep_hour_tv);
        tvDeepMin = findViewById(R.id.deep_minute_tv);
        tvLightHour = findViewById(R.id.light_hour_tv);
        tvLightMin = findViewById(R.id.light_minute_tv);
        tvWakeHour = findViewById(R.id.wake_hour_tv);
        tvWakeMin = findViewById(R.id.wake_minute_tv);
        tvDate = findViewById(R.id.date_tv);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);

        // A selected bar segment shows its range as HH:MM~HH:MM from minutes of the day, and
        // deselection clears it.
        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int startTime, int endTime) {
                tvSleepTime.setText(String.format("%02d:%02d~%02d:%02d",
                        startTime / 60, startTime % 60,
                        endTime / 60, endTime % 60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });
        initTodaySleepData();
    }

    // 睡眠
    private void initTodaySleepData() {
        List<SleepRowItem> list = DataSupport.where("date=?", date).find(SleepRowItem.class);
        // When no row matches, nothing is set and the views keep their layout defaults; this
        // screen has no empty-state view.
        if (list != null && list.size() > 0) {
            SleepRowItem bean = list.get(0);
            sleepProgress.setProgress(bean);
            // Today's date is labelled as last night's sleep; any other date is shown as it is
            // stored.
            if (date.equals(DateUtils.getSystemDataATime())) {
                tvDate.setText(R.string.last_night_sleep);
            } else {
                tvDate.setText(date);
            }
            int deepSleep = bean.getDeepSleep();
            int lightSleep = bean.getLightSleep();
            int wakeSleep = bean.getWakeSleep();
            // Wake time is reported but kept out of the total.
            int totalSleep = (deepSleep + lightSleep);
            // Unlike SleepActivity, these values are not zero-padded: a total of 380 minutes shows
            // 6 and 20.
            tvTotalHour.setText(String.valueOf(totalSleep / 60));
            tvTotalMin.setText(String.valueOf(totalSleep % 60));
            tvDeepHour.setText(String.valueOf(deepSleep / 60));
            tvDeepMin.setText(String.valueOf(deepSleep % 60));
            tvLightHour.setText(String.valueOf(lightSleep / 60));
            tvLightMin.setText(String.valueOf(lightSleep % 60));
            tvWakeHour.setText(String.valueOf(wakeSleep / 60));
            tvWakeMin.setText(String.valueOf(wakeSleep % 60));
            if (!TextUtils.isEmpty(bean.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", bean.getStartTime() / 60, bean.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", bean.getEndTime() / 60, bean.getEndTime() % 60));
                int start = bean.getStartTime();
                // Same thresholds as the main screen: a start after 22:00 (1320) or before 09:00
                // (540) marks a late bedtime, and under 420 minutes of deep plus light sleep marks
                // lack of sleep.
                if (start > 1320 || start < 540) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                if (totalSleep < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        }
    }
}
