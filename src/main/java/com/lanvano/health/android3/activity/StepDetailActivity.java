/*
 * Shows one day's step record. The caller passes the day as the "date" intent extra, initData
 * fills the header text views from that day's rows, and initBarChart turns the same rows into
 * bars. Both queries match SportsRowItem rows on that date, so date must be set before either
 * runs.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.BarChart;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StepDetailActivity extends BaseActivity {

    private String date;

    private TextView tvDate;
    private TextView tvStep;
    private TextView tvDistanceCalorie;

    private BarChart mChart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_detail);

        initTitleBar(R.string.step);

        Intent intent = getIntent();
        // Both queries below compare this value exactly against the date column.
        date = intent.getStringExtra("date");

        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStep = (TextView) findViewById(R.id.step_tv);
        tvDistanceCalorie = (TextView) findViewById(R.id.distance_calorie_tv);

        mChart = (BarChart) findViewById(R.id.chart);

        initData();
        initBarChart();
    }

    private void initData() {
        // The rows are sorted newest first, so element 0 is the row with the largest timestamps.
        // Its step, distance and calorie values fill the header.
        List<SportsRowItem> list = DataSupport.where("date=?", date).order("timestamps desc").find(SportsRowItem.class);
        SportsRowItem item = list.get(0);
        tvStep.setText(String.valueOf(item.getStep()));
        tvDate.setText(getDateString(item.getDate()));

        String distance = ContextUtil.getDistanceString(getApplicationContext(), item.getDistance());
        String calorie;
        // Below 1000 the raw value is shown with the cal string. Otherwise it is divided by 1000
        // with integer division for the kcal string, so 2500 shows as 2.
        if (item.getCalorie() < 1000) {
            calorie = getString(R.string.calorie_cal, String.valueOf(item.getCalorie()));
        } else {
            calorie = getString(R.string.calorie_kcal, (item.getCalorie() / 1000) + "");
        }
        tvDistanceCalorie.setText(getString(R.string.distance_calorie, distance, calorie));
    }

    /**
     * Returns the localized today or yesterday word when the string equals DateUtils' current or
     * previous day string, and returns the stored string unchanged otherwise.
     */
    private String getDateString(String date) {
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        }
        if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        return date;
    }

    private void initBarChart() {
        List<SportsRowItem> list = DataSupport.where("date=?", date).find(SportsRowItem.class);
        List<BarChart.DataItem> dataItems = new ArrayList<>();

        int lastStep = 0;
        int max = 0;
        for (int i = 0; i < list.size(); i++) {
            SportsRowItem item = list.get(i);
            BarChart.DataItem dataItem = new BarChart.DataItem();
            // Integer division, so a timestamps value of 90 lands in bar 1.
            dataItem.hour = item.getTimestamps() / 60;
            // Step values are treated as running totals, and each bar is the rise since the
            // previous row. Rows of 120 and 300 steps give bars of 120 and 180.
            dataItem.value = item.getStep() - lastStep;
            dataItem.color = getResources().getColor(R.color.color_buttons);
            if (max < dataItem.value) {
                max = dataItem.value;
            }
            dataItems.add(dataItem);

            lastStep = item.getStep();
        }

        // The tallest bar sets the chart's y range.
        mChart.setMaxYValue(max);
        mChart.setData(dataItems);
    }
}
