/*
 * Shows step history: a summary of the latest stored day, a list of past days grouped under week
 * headers, and a bar chart of that latest day's steps per time slot. SportsRowItem records feed
 * the summary and the chart, while StepRowItem records feed the list. initData builds mList once
 * in onCreate, before the adapter is attached. The list mixes header entries, each holding a week
 * total, with one entry per day. Tapping a day row opens StepDetailActivity with that row's date,
 * and the menu icon opens StepRankingActivity. initChart and setChartData configure and fill a
 * separate MPAndroidChart bar chart held in mChart.
 */
package com.lanvano.health.android3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.BarChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 记步
 */
public class StepActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListview;
    private ImageView ivMenu;
    private TextView tvStep, tvDistanceCalorie, tvDate;
    private View tvEmpty, llStepData;
    private com.github.mikephil.charting.charts.BarChart mChart;
    private BarChart mBarChart;
    /**
     * Flat list read by SportsAdapter: each week header is followed by its day rows, with headers
     * marked by isHead.
     */
    private List<SportsItem> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step);
        initTitleBar(R.string.step);
        ivMenu = (ImageView) findViewById(R.id.menu_iv);
        ivMenu.setImageResource(R.mipmap.icon_chart);
        ivMenu.setOnClickListener(this);

        mListview = (ListView) findViewById(R.id.mListview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        tvStep = (TextView) findViewById(R.id.step_tv);
        tvDistanceCalorie = (TextView) findViewById(R.id.distance_calorie_tv);
        mBarChart = (BarChart) findViewById(R.id.chart);
        llStepData = findViewById(R.id.step_data_ll);
        tvEmpty = findViewById(R.id.empty_tv);

        // initData must run before setAdapter because it fills mList, and the adapter is never
        // notified of later changes.
        initData();

        mListview.setAdapter(new SportsAdapter());
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SportsItem item = (SportsItem) parent.getItemAtPosition(position);
                // Header rows have no single date, so only day rows open the detail screen.
                if (!item.isHead)
                    startActivity(new Intent(StepActivity.this, StepDetailActivity.class)
                            .putExtra("date", item.date));

            }
        });

        initBarChart();
    }


    /**
     * Draws one bar per stored row of the most recent SportsRowItem date. The menu icon is only
     * made visible when such a row exists.
     */
    private void initBarChart() {
        SportsRowItem item = DataSupport.findLast(SportsRowItem.class);
        if (item == null) return;
        ivMenu.setVisibility(View.VISIBLE);
        List<SportsRowItem> stepData = DataSupport.where("date=?", item.getDate()).find(SportsRowItem.class);
        List<BarChart.DataItem> dataItems = new ArrayList<>();
        int maxStep = 0;
        int lastValue = 0;
        for (int i = 0; i < stepData.size(); i++) {
            SportsRowItem rowItem = stepData.get(i);
            BarChart.DataItem dataItem = new BarChart.DataItem();
            // timestamps is treated as minutes of the day, as setChartData also does, so dividing
            // by 60 gives the hour, e.g. 615 gives hour 10.
            dataItem.hour = rowItem.getTimestamps() / 60;
            // stored steps are cumulative, each bar shows the increment
            dataItem.value = rowItem.getStep() - lastValue;
            dataItem.color = getResources().getColor(R.color.color_buttons);
            if (maxStep < dataItem.value) maxStep = dataItem.value;
            dataItems.add(dataItem);
            lastValue = rowItem.getStep();
        }
        // The tallest increment sets the Y scale, so the largest bar always reaches the top.
        mBarChart.setMaxYValue(maxStep);
        mBarChart.setData(dataItems);
    }


    /**
     * If no SportsRowItem exists at all, the data block is hidden, the empty view is shown, and
     * the list is left empty.
     */
    private void initData() {
        SportsRowItem last = DataSupport.findLast(SportsRowItem.class);
        if (last == null) {
            llStepData.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            return;
        }
        tvStep.setText(String.valueOf(last.getStep()));
        tvDate.setText(getDateString(last.getDate()));
        String disStr = ContextUtil.getDistanceString(getApplicationContext(),last.getDistance());
        // Both branches show 0 for values below 1000, since stored calories are in thousandths and
        // are truncated, e.g. 2750 shows as 2.
        String calorie = last.getCalorie() < 1000 ? getString(R.string.calorie_kcal, "0") : getString(R.string.calorie_kcal, "" + last.getCalorie() / 1000);
        tvDistanceCalorie.setText(getString(R.string.distance_calorie, disStr, calorie));

        // Sorted newest first by the date string. The grouping below depends on this order,
        // because only consecutive rows of the same week are merged.
        List<StepRowItem> result = DataSupport.order("date desc").find(StepRowItem.class);
        StepRowItem lastItem = null;
        SportsItem sportsItem = null;
        for (StepRowItem item : result) {
            // lastItem is the row that opened the current group, so each row is compared to the
            // group's first, newest day rather than to the row just before it.
            if (lastItem != null && lastItem.getYear() == item.getYear() && lastItem.getWeekOfYear() == item.getWeekOfYear()) {
                // Adds to the week total and moves the end date back to this older day. Days of
                // 500 and 300 in one week give a header of 800, and the header's dates run from
                // the newest day to the oldest.
                sportsItem.step += item.getStep();

                sportsItem.eyear = item.getYear();
                sportsItem.emonth = item.getMonth();
                sportsItem.eday = item.getDay();
            } else {
                // The first row of a week starts a new header whose start and end dates are both
                // this day, so a week with one row shows the same day twice in its range.
                sportsItem = new SportsItem();
                sportsItem.date = item.getDate();
                sportsItem.week = item.getWeekOfYear();
                sportsItem.step = item.getStep();

                sportsItem.year = sportsItem.eyear = item.getYear();
                sportsItem.month = sportsItem.emonth = item.getMonth();
                sportsItem.day = sportsItem.eday = item.getDay();

                sportsItem.isHead = true;
                mList.add(sportsItem);
                lastItem = item;
            }

            // Every row also gets its own day entry, added after its header, so the list reads
            // header, newest day, and then older days.
            SportsItem sportsItem1 = new SportsItem();
            sportsItem1.date = item.getDate();
            sportsItem1.step = item.getStep();
            sportsItem1.week = item.getWeekOfYear();

            sportsItem1.year = item.getYear();
            sportsItem1.month = item.getMonth();
            sportsItem1.day = item.getDay();
            mList.add(sportsItem1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_iv) {
            startActivity(new Intent(this, StepRankingActivity.class));
        }
    }

    class SportsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SportsItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no stable id, so 0 is returned for all of them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SportsItem item = getItem(position);
            // A fresh view is inflated on every call instead of reusing convertView, so a recycled
            // header view is never bound as a day row or the other way round.
            if (item.isHead) {
                convertView = getLayoutInflater().inflate(R.layout.item_step_head, null);
                ((TextView) convertView.findViewById(R.id.week_tv)).setText(getWeekString(item));
                ((TextView) convertView.findViewById(R.id.step_tv)).setText(String.valueOf(item.step));
            } else {
                convertView = getLayoutInflater().inflate(R.layout.item_step_content, null);
                ((TextView) convertView.findViewById(R.id.date_tv)).setText(getDateString(item.date));
                ((TextView) convertView.findViewById(R.id.step_tv)).setText(String.valueOf(item.step));
            }
            return convertView;
        }
    }

    /**
     * Configures mChart for non-scalable, draggable bars, with the left and right Y axes, grid
     * lines and legend hidden, and with the X labels at the bottom and none skipped.
     */
    private void initChart() {

        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(false);
        mChart.setScaleMinima(1f, 1f);

        mChart.setDrawValueAboveBar(true);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setDrawBarShadow(false);

        mChart.setPinchZoom(true);
        mChart.getPaint(Chart.PAINT_INFO).setColor(getResources().getColor(R.color.color_subtitle));
        mChart.getPaint(Chart.PAINT_INFO).setTextSize(Utils.convertDpToPixel(16));
        mChart.setNoDataText(getString(R.string.dont_have_data));

        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getLegend().setEnabled(false);
        mChart.getAxisLeft().setAxisMinValue(0f);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisLeft().setDrawLabels(false);
        mChart.getXAxis().setTextColor(getResources().getColor(R.color.color_subtitle));
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setLabelsToSkip(0);
    }

    /**
     * Fills mChart with the same per-slot step increments as initBarChart, using HH:mm labels made
     * from the minute timestamps.
     */
    private void setChartData() {
        SportsRowItem item = DataSupport.findLast(SportsRowItem.class);
        if (item == null) return;

        List<SportsRowItem> stepData = DataSupport.where("date=?", item.getDate()).find(SportsRowItem.class);

        ArrayList<BarEntry> yValues = new ArrayList<>();
        ArrayList<String> xValues = new ArrayList<>();
        int lastValue = 0;
        for (int i = 0; i < stepData.size(); i++) {
            SportsRowItem rowItem = stepData.get(i);
            xValues.add(String.format("%02d:%02d", rowItem.getTimestamps() / 60, rowItem.getTimestamps() % 60));
            yValues.add(new BarEntry(new float[]{rowItem.getStep() - lastValue}, i));
            lastValue = rowItem.getStep();
        }

        // Pads the chart with blank zero bars up to seven entries so that a day with few records
        // still shows its bars at a normal width, e.g. 3 records get 4 empty slots.
        int pointCount = xValues.size();
        if (pointCount < 7) {
            for (int i = 0; i < 7 - pointCount; i++) {
                xValues.add("");
                yValues.add(new BarEntry(new float[]{0}, pointCount + i));
            }
        }

        // 创建一个数据集,并给它一个类型
        if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
            // When data already exists, the dataset labelled "y_value" is looked up and its values
            // and X labels are replaced instead of building a new BarData.
            BarDataSet dataSetBar = (BarDataSet) ((BarData) mChart.getData()).getDataSetByLabel("y_value", true);
            dataSetBar.setYVals(yValues);
            ((BarData) mChart.getData()).setXVals(xValues);
        } else {
            BarDataSet dataSetBar = new BarDataSet(yValues, "y_value");
            dataSetBar.setColors(new int[]{getResources().getColor(R.color.color_buttons)});
            // 添加数据集
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSetBar);

            // 创建一个数据集的数据对象
            BarData data = new BarData(xValues, dataSets);
            data.setValueFormatter(new ValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Zero and padding bars get no value label; other values are shown as whole
                    // numbers.
                    if (value > 0) return String.valueOf((int) value);
                    else return "";
                }
            });
            data.setValueTextSize(12f);
            data.setHighlightEnabled(false);
            data.setValueTextColor(getResources().getColor(R.color.color_subtitle));
            // 设置数据
            mChart.setData(data);
        }
        ((BarData) mChart.getData()).notifyDataChanged();
        // Both the data and the chart must be told about the change before invalidate, otherwise
        // the chart keeps the old ranges.
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }


    /**
     * Shows "today" or "yesterday" for those days; otherwise splits a yyyy-MM-dd string into its
     * three parts for the localized format, and returns an empty string if there are fewer than
     * three parts.
     */
    private String getDateString(String date) {
        if (date.equals(DateUtils.getSystemDataATime())) return getResources().getString(R.string.today);
        if (date.equals(DateUtils.getYestedayTime())) return getResources().getString(R.string.yesterday);

        String[] d = date.split("-");
        if (d != null && d.length >= 3) {
            return getResources().getString(R.string.yyyymmdd, d[0], d[1], d[2]);
        }
        return "";
    }

    /**
     * Labels a week header as the current week or the last week by comparing year and week number
     * with the clock; for any other week it shows the header's month/day range.
     */
    private String getWeekString(SportsItem item) {
        Calendar cld = Calendar.getInstance();
        if (cld.get(Calendar.YEAR) == item.year && cld.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.current_week);
        }
        // Moving the calendar back one week also handles the change of year, so the first week of
        // a year is matched against the last week of the year before.
        cld.add(Calendar.WEEK_OF_YEAR, -1);
        if (cld.get(Calendar.YEAR) == item.year && cld.get(Calendar.WEEK_OF_YEAR) == item.week) {
            return getResources().getString(R.string.last_week);
        }
        return getResources().getString(R.string.mmdd_to_mmdd, String.format("%02d", item.month), String.format("%02d", item.day), String.format("%02d", item.emonth), String.format("%02d", item.eday));
    }

    /**
     * One list entry: a week header when isHead is set, otherwise a single day. step holds either
     * the week total or the day's own count.
     */
    public static class SportsItem {
        public String date;
        public boolean isHead;
        public int week, step, year, month, day;
        /**
         * End date of a header's range, updated as older days of the same week are merged in; day
         * rows leave these fields unset.
         */
        public int emonth, eday, eyear;
    }
}
