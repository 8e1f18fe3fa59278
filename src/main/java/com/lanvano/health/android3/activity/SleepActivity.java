/*
 * Shows the sleep screen: a summary of the current date's sleep record plus a scrollable history
 * built from every stored SleepRowItem. onCreate binds the views and builds mList through initData
 * before attaching the adapter, then fills the summary through initTodaySleepData. mList
 * interleaves week header items, which carry summed duration, with one content item per distinct
 * date. The adapter picks a layout by isHead, and getWeekString labels the headers. Tapping a
 * content row opens SleepDetailActivity for its date, and the chart icon opens
 * SleepRankingActivity.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.SleepProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivMenu;
    private ListView mListview;
    private TextView tvSleepTime;
    private View llTotalTime;
    private TextView tvTotalHour, tvTotalMinute,
            tvDeepHour, tvDeepMinute,
            tvLightHour, tvLightMinute,
            tvWakeHour, tvWakeMinute;
    private SleepProgressBar sleepProgress;
    private TextView tvDate;
    private TextView tvStartTime, tvEndTime;
    private TextView tvEmpty;
    /**
     * Read by SportsAdapter and filled once by initData before the adapter is attached; nothing
     * here notifies the adapter of later changes.
     */
    private List<SleepListItem> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        initTitleBar(R.string.sleep);
        ivMenu = findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);

        mListview = findViewById(R.id.mListview);
        tvSleepTime = findViewById(R.id.sleep_time_tv);
        sleepProgress = findViewById(R.id.sleep_progress);
        llTotalTime = findViewById(R.id.total_time_ll);
        tvTotalHour = findViewById(R.id.total_hour_tv);
        tvTotalMinute = findViewById(R.id.total_minute_tv);
        tvDeepHour = findViewById(R.id.deep_hour_tv);
        tvDeepMinute = findViewById(R.id.deep_minute_tv);
        tvLightHour = findViewById(R.id.light_hour_tv);
        tvLightMinute = findViewById(R.id.light_minute_tv);
        tvWakeHour = findViewById(R.id.wake_hour_tv);
        tvWakeMinute = findViewById(R.id.wake_minute_tv);
        tvDate = findViewById(R.id.date_tv);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvEmpty = findViewById(R.id.empty_tv);
        sleepProgress.setListener(new SleepProgressBar.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int startTime, int endTime) {
                // Times arrive as minutes of the day; for example 1410 and 425 render as
                // 23:30~07:05.
                tvSleepTime.setText(String.format("%02d:%02d~%02d:%02d", startTime / 60, startTime % 60, endTime / 60, endTime % 60));
            }

            @Override
            public void onItemDisSelected() {
                tvSleepTime.setText("");
            }
        });
        initData();
        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SleepListItem item = (SleepListItem) parent.getItemAtPosition(position);
                // Header rows only summarize a week, so only per-date rows navigate, and the date
                // string is the key SleepDetailActivity queries by.
                if (!item.isHead) {
                    startActivity(new Intent(SleepActivity.this, SleepDetailActivity.class)
                            .putExtra("date", item.date));
                }
            }
        });
        initTodaySleepData();
        // The chart icon keeps its layout-default visibility unless at least one sleep record
        // exists.
        SleepRowItem item = DataSupport.findLast(SleepRowItem.class);
        if (item != null) {
            ivMenu.setVisibility(View.VISIBLE);
        }
    }

    // 睡眠
    private void initTodaySleepData() {
        // The query matches this string exactly against the stored date column, so rows are found
        // only if stored in the format DateUtils returns.
        String currentDate = DateUtils.getSystemDataATime();
        List<SleepRowItem> list = DataSupport.where("date=?", currentDate).find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            llTotalTime.setVisibility(View.VISIBLE);
            // Only the first matching row is shown, even if several rows share the date.
            SleepRowItem temp = list.get(0);
            sleepProgress.setProgress(temp);
            if (currentDate.equals(DateUtils.getSystemDataATime())) {
                tvDate.setText(R.string.last_night_sleep);
            } else {
                tvDate.setText(currentDate);
            }
            int deepSleep = temp.getDeepSleep();
            int lightSleep = temp.getLightSleep();
            int wakeSleep = temp.getWakeSleep();
            // The total excludes wake time: deep 130 plus light 250 gives 380 minutes, shown as 06
            // and 20.
            int totalSleep = (deepSleep + lightSleep);
            tvTotalHour.setText(String.format("%02d", totalSleep / 60));
            tvTotalMinute.setText(String.format("%02d", totalSleep % 60));
            tvDeepHour.setText(String.format("%02d", deepSleep / 60));
            tvDeepMinute.setText(String.format("%02d", deepSleep % 60));
            tvLightHour.setText(String.format("%02d", lightSleep / 60));
            tvLightMinute.setText(String.format("%02d", lightSleep % 60));
            tvWakeHour.setText(String.format("%02d", wakeSleep / 60));
            tvWakeMinute.setText(String.format("%02d", wakeSleep % 60));
            // The start and end times and both warnings depend on the detail string being present;
            // without it the time labels are cleared and no warning is shown.
            if (!TextUtils.isEmpty(temp.getDetail())) {
                tvStartTime.setText(String.format("%02d:%02d", temp.getStartTime() / 60, temp.getStartTime() % 60));
                tvEndTime.setText(String.format("%02d:%02d", temp.getEndTime() / 60, temp.getEndTime() % 60));
                int start = list.get(0).getStartTime();
                // Start is in minutes of the day: above 1320 (22:00) or below 540 (09:00) counts
                // as a late bedtime, so a 23:30 start (1410) shows the late-sleep row.
                if (start > 1320 || start < 540) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.late_sleep_ll).setVisibility(View.VISIBLE);
                }
                // Under 420 minutes (seven hours) of deep plus light sleep shows the lack-of-sleep
                // row; the 380-minute example above triggers it, and both warnings can appear
                // together.
                if (totalSleep < 7 * 60) {
                    findViewById(R.id.sleep_quality_v).setVisibility(View.VISIBLE);
                    findViewById(R.id.lack_sleep_ll).setVisibility(View.VISIBLE);
                }
            } else {
                tvStartTime.setText("");
                tvEndTime.setText("");
            }
        } else {
            // With no record for today, the empty hint is shown and the totals block is hidden.
            tvEmpty.setVisibility(View.VISIBLE);
            llTotalTime.setVisibility(View.GONE);
        }
    }

    /**
     * Walks all records newest date first. It appends a header whenever the week or year changes,
     * then a content item whenever the date differs from the previous row, so each header precedes
     * the dates of its week.
     */
    private void initData() {
        List<SleepRowItem> list = DataSupport.order("date desc").find(SleepRowItem.class);
        if (list != null && list.size() > 0) {
            SleepListItem item = null;
            SleepListItem dateItem = null;
            for (SleepRowItem temp : list) {
                // Rows are compared only with the current header, so a week that reappears later
                // in the ordering gets a second header.
                if (item == null || item.week != temp.getWeekOfYear() || item.year != temp.getYear()) {
                    item = new SleepListItem();
                    item.date = temp.getDate();
                    item.week = temp.getWeekOfYear();
                    // The first row of a group is its newest date and is stored in both the start
                    // and end fields. Later rows overwrite only the end fields, so year/month/day
                    // hold the newest date and eyear/emonth/eday the oldest.
                    item.year = item.eyear = temp.getYear();
                    item.month = item.emonth = temp.getMonth();
                    item.day = item.eday = temp.getDay();
                    // millis starts at zero on a new header, so this is just the first row's
                    // duration; every later row of the week adds to it.
                    item.millis = item.millis + temp.getSleepDuration();
                    item.isHead = true;
                    mList.add(item);
                } else {
                    item.millis = item.millis + temp.getSleepDuration();
                    item.endDate = temp.getDate();
                    item.eyear = temp.getYear();
                    item.emonth = temp.getMonth();
                    item.eday = temp.getDay();
                }
                // Content items are created on a change of date, so a second row with the same
                // date adds to the header total but not to this item's millis.
                if (dateItem == null || !temp.getDate().equals(dateItem.date)) {
                    dateItem = new SleepListItem();
                    dateItem.date = temp.getDate();
                    dateItem.millis = temp.getSleepDuration();
                    dateItem.week = temp.getWeekOfYear();
                    dateItem.year = temp.getYear();
                    dateItem.month = temp.getMonth();
                    mList.add(dateItem);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                startActivity(new Intent(this, SleepRankingActivity.class));
                break;
        }
    }

    /**
     * Renders mList; header and content items use different layouts, and both show millis as hours
     * and minutes through the hhmm string.
     */
    class SportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SleepListItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SleepListItem item = getItem(position);
            View v;
            // Example: a header with millis 2890 shows 48 and 10.
            if (item.isHead) {
                v = getLayoutInflater().inflate(R.layout.item_sleep_head, null);
                ((TextView) v.findViewById(R.id.week_tv)).setText(getWeekString(item));
                ((TextView) v.findViewById(R.id.step_tv)).setText(getResources().getString(R.string.hhmm,
                        String.format("%02d", item.millis / 60),
                        String.format("%02d", item.millis % 60)));
            } else {
                v = getLayoutInflater().inflate(R.layout.item_sleep_content, null);
                ((TextView) v.findViewById(R.id.date_tv)).setText(item.date);
                ((TextView) v.findViewById(R.id.step_tv)).setText(getResources().getString(R.string.hhmm,
                        String.format("%02d", item.millis / 60),
                        String.format("%02d", item.millis % 60)));
            }
            return v;
        }
    }

    /**
     * Labels a header as this week, last week or a month-day range, comparing both the year and
     * the week number against the device calendar.
     */
    private String getWeekString(SleepListItem item) {
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.YEAR) == item.year && c.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.current_week);
        } else {
            // Calendar.add rolls the year back as needed, so in the first week of a year the
            // previous week is matched with last year's number.
            c.add(Calendar.WEEK_OF_YEAR, -1);
            if (c.get(Calendar.YEAR) == item.year && c.get(Calendar.WEEK_OF_YEAR) == item.week) {
                return getResources().getString(R.string.last_week);
            } else {
                // The range is month/day then emonth/eday, which initData fills with the newest
                // and oldest dates of the group.
                return getResources().getString(R.string.mmdd_to_mmdd,
                        String.format("%02d", item.month),
                        String.format("%02d", item.day),
                        String.format("%02d", item.emonth),
                        String.format("%02d", item.eday));
            }
        }
    }

    /**
     * One list row: a week header when isHead is true, otherwise a single date; content rows set
     * only date, millis, week, year and month.
     */
    public static class SleepListItem {
        public String date;
        /**
         * Date of the oldest row merged into a header; it stays null for a one-day week and for
         * content rows.
         */
        public String endDate;
        /**
         * Summed sleep duration, displayed as minutes by the /60 and %60 formatting.
         */
        public int millis;
        public int week;
        public int year;
        public int month;
        public int emonth;
        public int day;
        public int eday;
        public int eyear;
        public boolean isHead;
    }
}
