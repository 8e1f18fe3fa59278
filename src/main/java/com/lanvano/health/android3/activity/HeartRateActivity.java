/*
 * Shows the heart-rate records stored for one day as a list and as a line chart, together with
 * that day's highest and lowest readings. quertHeartRate loads the day's rows from the LitePal
 * table into mList and the max/min fields, then either fills the chart or shows the empty state.
 * Today is loaded on start. The calendar dialog and the update broadcast both call quertHeartRate
 * again, so they share the same path. When a bracelet is connected, the check button turns on the
 * device's heart-rate check, and onDestroy turns it off.
 */
package com.lanvano.health.android3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.CalendarView;
import com.lanvano.health.android3.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 心率
 */
public class HeartRateActivity extends BaseActivity implements View.OnClickListener {
    private LineChart mHeartChart;
    private TextView tvDate, tvEmpty, faster_heartrate, lower_heartrate;
    /**
     * Highest and lowest readings of the loaded day, reset on every query.
     */
    private int max, min;
    private ListView listview;
    private CommonAdapter<HeartrateRowItem> adapter;
    /**
     * Rows for the loaded day, newest first; the list adapter and the chart both read this list.
     */
    private List<HeartrateRowItem> mList = new ArrayList<>();
    private HeartRateReceiver mReceiver;
    private Button btnCheckHeart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heartrate);
        initTitleBar(R.string.heartrate);
        initViews();

        // Loads today's readings on start; the receiver registered next reloads today whenever the
        // update broadcast arrives.
        String today = DateUtils.getSystemDataATime();
        quertHeartRate(today);

        mReceiver = new HeartRateReceiver();
        registerReceiver(mReceiver, new IntentFilter("com.android.lanvofen.ACTION_UPDATE_HEARTRATE"));
        // The check button is shown only if the bracelet is connected while the screen is created.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }


    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;

        // Newest rows come first; initHeartrateChart walks the list backwards to plot from oldest
        // to newest.
        List<HeartrateRowItem> list = DataSupport.where("date=?", date).order("timestamps desc").find(HeartrateRowItem.class);
        if (null != list && list.size() > 0) {
            for (HeartrateRowItem heartrateRowItem : list) {
                if (max < heartrateRowItem.getHeartrate()) {
                    max = heartrateRowItem.getHeartrate();
                }
                // min takes the first row's value, then only smaller positive values. Example:
                // rates 72, 0, 65 give min 72, then skip 0, then 65. If the first value is 0, min
                // stays 0 only until the next row, because min == 0 lets that row's value replace
                // it.
                if (min == 0 || (min > heartrateRowItem.getHeartrate() && heartrateRowItem.getHeartrate() > 0)) {
                    min = heartrateRowItem.getHeartrate();
                }
                mList.add(heartrateRowItem);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    /**
     * Shows "today" or "yesterday" labels for those two dates and the raw date string for any
     * other day.
     */
    private String getDateString(String date) {
        String dateString = date;
        if (date.equals(DateUtils.getSystemDataATime())) {
            dateString = getString(R.string.today);
        } else if (date.equals(DateUtils.getYestedayTime())) {
            dateString = getString(R.string.yesterday);
        }
        return dateString;
    }

    /**
     * Clears the chart and the max/min labels, and refreshes the adapter, which now reads the
     * cleared mList.
     */
    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        adapter.notifyDataSetChanged();
        mHeartChart.clear();
    }


    public void initViews() {
        tvEmpty = (TextView) findViewById(R.id.empty_tv);
        ImageView ivCalendar = (ImageView) findViewById(R.id.menu_iv);
        ivCalendar.setVisibility(View.VISIBLE);
        ivCalendar.setImageResource(R.mipmap.ic_calendar);
        ivCalendar.setOnClickListener(this);
        btnCheckHeart = (Button) findViewById(R.id.check_btn);

        mHeartChart = (LineChart) findViewById(R.id.line_chart);
        int gray = Color.rgb(13, 32, 47);
        mHeartChart.setDrawGridBackground(false);
        mHeartChart.setDescription(null);
        // enable touch gestures
        mHeartChart.setTouchEnabled(true);

        // enable dragging, disable scaling
        mHeartChart.setDragEnabled(true);
        mHeartChart.setScaleEnabled(false);
        mHeartChart.setScaleMinima(1, 1);
        mHeartChart.setPinchZoom(true);
        mHeartChart.setNoDataText(getString(R.string.dont_have_data));

        mHeartChart.getAxisRight().setEnabled(false);
        mHeartChart.getXAxis().setDrawGridLines(true);
        mHeartChart.getXAxis().setAxisLineWidth(1f);
        mHeartChart.getXAxis().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getXAxis().setDrawLimitLinesBehindData(true);
        mHeartChart.getLegend().setEnabled(false);
        mHeartChart.getAxisLeft().setTextColor(gray);
        mHeartChart.getXAxis().setTextColor(gray);
        mHeartChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // The left axis is fixed at 0 with exactly six labels; its top is set per day in
        // initHeartrateChart.
        mHeartChart.getAxisLeft().setAxisMinValue(0f);
        mHeartChart.getAxisLeft().setLabelCount(6, true);
        mHeartChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);
        mHeartChart.getAxisLeft().setAxisLineWidth(1f);


        listview = (ListView) findViewById(R.id.listview);
        tvDate = (TextView) findViewById(R.id.date_tv);
        faster_heartrate = (TextView) findViewById(R.id.faster_heartrate);
        lower_heartrate = (TextView) findViewById(R.id.lower_heartrate);

        adapter = new CommonAdapter<HeartrateRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder helper, HeartrateRowItem item) {
                // timestamps is split into hours and minutes of the day. Example: 615 gives 615/60
                // = 10 and 615%60 = 15, shown as "10:15".
                helper.setTextView(R.id.time_tv, String.format("%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
                helper.setTextView(R.id.heartrate_tv, String.format("%d", item.getHeartrate()));

            }
        };
        listview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_iv:
                showChoiceDateDailog();
                break;
            case R.id.check_btn:
                // Sends the check command only while connected and while a command sender exists.
                if (BraceletManager.getManager().isConnected() && null != BraceletManager.getManager().getCmdSender()) {
                    BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.ON);
                    ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
                }
                break;
        }
    }

    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(this);
        otaDialog.setContentView(view);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // Zero-pads month and day to two digits and the year to four, giving the same form
                // as the date column queried in quertHeartRate.
                String date = String.format("%04d-%02d-%02d", year, month, day);
                quertHeartRate(date);
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }


    /**
     * 绘制心率图表
     */
    private void initHeartrateChart() {
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();

        // Builds one x label and one entry per row. Index i runs from the end of mList, so the
        // oldest reading gets x index 0.
        List<Entry> entries = new ArrayList<>();
        List<String> xs = new ArrayList<>();

        int index = 0;
        // This local max hides the field and is recomputed from the rows; only the axis uses it.
        int max = 0;
        HeartrateRowItem item;
        for (int i = mList.size() - 1; i >= 0; i--) {
            item = mList.get(i);
            if (max == 0 || max < item.getHeartrate()) {
                max = item.getHeartrate();
            }

            xs.add(String.format("%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));

            entries.add(new Entry(item.getHeartrate(), index));
            index++;
        }

        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setDrawValues(false);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataSet.setColor(Color.RED);
        dataSet.setCircleColor(Color.RED);
        dataSet.setLineWidth(1f);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawCircles(true);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(9f);
        dataSet.setDrawFilled(true);
        dataSet.setHighLightColor(Color.TRANSPARENT);

        // The remainder modulo 5 is added to the top. Example: max 83 has remainder 3, so the axis
        // ends at 86; max 85 has remainder 0 and stays 85.
        int aix = max % 5;
        if (aix != 0)
            max += aix;
        mHeartChart.getAxisLeft().setAxisMaxValue(max);

        if (ContextUtil.getSDKVersion() >= 18) {
            // fill drawable only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.fade_theme);
            dataSet.setFillDrawable(drawable);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet); // add the datasets

        // create a data object with the datasets
        mHeartChart.clear();
        mHeartChart.setData(new LineData(xs, dataSets));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, and then turns off the heart-rate check
        // if the bracelet is still reachable.
        unregisterReceiver(mReceiver);
        if (BraceletManager.getManager().isConnected() && null != BraceletManager.getManager().getCmdSender()) {
            BraceletManager.getManager().getCmdSender().sendCheckHeartRate(SwithMode.OFF);
        }
    }

    /**
     * On each update broadcast it reloads today's readings, so the screen switches back to today
     * even when another date was chosen.
     */
    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.lanvofen.ACTION_UPDATE_HEARTRATE".equals(action)) {
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }
}
