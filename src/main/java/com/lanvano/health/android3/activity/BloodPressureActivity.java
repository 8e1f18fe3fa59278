/*
 * Shows one day's stored blood pressure readings as high and low extremes, a list and an hourly
 * chart, and lets the user start a measurement on a connected bracelet. quertHeartRate is the
 * single entry point: it refills mList, recomputes max and min, then calls initHeartrateChart or
 * showEmptyView, and both refresh the shared adapter and chart. The calendar dialog and the update
 * broadcast both go through quertHeartRate, but the broadcast always reloads today. onDestroy
 * unregisters the receiver and switches measurement off on the bracelet.
 */
package com.lanvano.health.android3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.adapter.CommonAdapter;
import com.lanvano.health.android3.adapter.ViewHolder;
import com.lanvano.health.android3.database.BloodPRowItem;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.utils.ToastUtils;
import com.lanvano.health.android3.view.CalendarView;
import com.lanvano.health.android3.view.CustomDialog;
import com.lanvano.health.android3.view.HeartrateChart;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 血压测量页面
 */
public class BloodPressureActivity extends BaseActivity implements View.OnClickListener {
    // UI组件
    private TextView tvMax;
    private TextView tvMin;
    private TextView faster_heartrate;
    private TextView lower_heartrate;
    private TextView tvEmpty;
    private TextView tvDate;
    private ListView listview;
    private Button btnCheckHeart;
    private HeartrateChart mHeartChart;
    // 血压最大和最小数值.
    private int max, min;

    private HeartRateReceiver mReceiver;
    /**
     * The adapter is built on this same list, so it is cleared and refilled in place rather than
     * replaced. Because of the query order, the newest reading comes first.
     */
    private List<BloodPRowItem> mList = new ArrayList<>();
    private CommonAdapter<BloodPRowItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure);
        initTitleBar(R.string.blood_pressure);
        initViews();
        // Today is loaded first, using the same key that getDateString compares against, so the
        // title reads as today.
        quertHeartRate(DateUtils.getSystemDataATime());
        // 注册血压更新广播
        mReceiver = new HeartRateReceiver();
        // The receiver checks this same action string again before reloading.
        IntentFilter filter = new IntentFilter("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE");
        registerReceiver(mReceiver, filter);
    }

    /**
     * 查询某一天血压信息
     *
     * @param date
     */
    public void quertHeartRate(String date) {
        tvDate.setText(getDateString(date));
        mList.clear();
        max = 0;
        min = 0;
        // Rows are matched on the exact date string and sorted newest first. The chart grouping
        // below relies on this order to keep readings from the same hour next to each other.
        List<BloodPRowItem> lists = DataSupport.where("date=?", date).order("timestamps desc").find(BloodPRowItem.class);
        if (lists != null && lists.size() > 0) {
            for (BloodPRowItem bean : lists) {
                if (max < bean.getHigh()) {
                    max = bean.getHigh();
                }
                // && binds tighter than ||, so the first reading always sets min, even when its
                // low is 0; after that only a positive, smaller low replaces it. For example, lows
                // 0, 80, 70 in that order give min 0, then 80 (because min was 0), then 70.
                if (min == 0 || min > bean.getLow() && bean.getLow() > 0) {
                    min = bean.getLow();
                }
                mList.add(bean);
            }
            initHeartrateChart();
        } else {
            showEmptyView();
        }
    }

    private String getDateString(String date) {
        // Dates equal to today's or yesterday's key get a word label; any other date is shown
        // unchanged.
        if (date.equals(DateUtils.getSystemDataATime())) {
            return getString(R.string.today);
        }
        if (date.equals(DateUtils.getYestedayTime())) {
            return getString(R.string.yesterday);
        }
        return date;
    }

    private void showEmptyView() {
        tvEmpty.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        tvEmpty.setText(R.string.no_blood_pressure);
        faster_heartrate.setText(R.string.empty_data);
        lower_heartrate.setText(R.string.empty_data);
        // The list was cleared before this call, so the adapter must be refreshed, and the chart
        // gets an empty list so the previous day's points are erased.
        adapter.notifyDataSetChanged();
        mHeartChart.setData(new ArrayList<HeartrateChart.DataItem>());
    }

    public void initViews() {
        ImageView menuIv = findViewById(R.id.menu_iv);
        menuIv.setVisibility(View.VISIBLE);
        menuIv.setImageResource(R.mipmap.ic_calendar);
        menuIv.setOnClickListener(this);
        tvMax = findViewById(R.id.max_tv);
        tvMin = findViewById(R.id.min_tv);
        tvMax.setText(R.string.hypertension);
        tvMin.setText(R.string.hypotension);
        tvEmpty = findViewById(R.id.empty_tv);
        btnCheckHeart = findViewById(R.id.check_btn);
        btnCheckHeart.setText(R.string.check_bloodpressure);
        mHeartChart = findViewById(R.id.line_chart);
        listview = findViewById(R.id.listview);
        tvDate = findViewById(R.id.date_tv);
        faster_heartrate = findViewById(R.id.faster_heartrate);
        lower_heartrate = findViewById(R.id.lower_heartrate);

        adapter = new CommonAdapter<BloodPRowItem>(this, mList, R.layout.item_heartrate) {
            @Override
            public void convert(ViewHolder helper, BloodPRowItem item) {
                // The timestamp is treated as minutes since midnight, so 545 is shown as "09:05".
                helper.setTextView(R.id.time_tv, String.format("%02d:%02d", item.getTimestamps() / 60, item.getTimestamps() % 60));
                // Shown as "high~low", for example "120~80".
                helper.setTextView(R.id.heartrate_tv, String.format("%d~%d", item.getHigh(), item.getLow()));
                helper.setTextView(R.id.unit_tv, R.string.bp_unit);
            }
        };
        listview.setAdapter(adapter);

        // Whether the measure button is visible is decided only here, when the views are built.
        if (BraceletManager.getManager().isConnected()) {
            btnCheckHeart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.menu_iv) {
            showChoiceDateDailog();
        } else if (i == R.id.check_btn) {
            // The command is sent only when the bracelet is connected and has a command sender;
            // otherwise the click does nothing.
            if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
                BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.ON);
                ToastUtils.showSuccShort(getApplicationContext(), R.string.checking);
            }
        }
    }

    private void showChoiceDateDailog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_calendar2, null);
        final CustomDialog otaDialog = new CustomDialog(BloodPressureActivity.this);
        otaDialog.setContentView(view);
        CalendarView calendarView = view.findViewById(R.id.calendar_view);
        calendarView.setListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                // The selected date is zero-padded into the yyyy-MM-dd shape that the date column
                // is queried with.
                quertHeartRate(String.format("%04d-%02d-%02d", year, month, day));
                otaDialog.dismiss();
            }
        });
        otaDialog.setCanceledOnTouchOutside(true);
        otaDialog.show();
    }

    private void initHeartrateChart() {
        // 更新控件显示.
        tvEmpty.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        faster_heartrate.setText(String.valueOf(max));
        lower_heartrate.setText(String.valueOf(min));
        adapter.notifyDataSetChanged();
        // 初始化图表数据区域
        List<HeartrateChart.DataItem> dataItems = new ArrayList<>();
        HeartrateChart.DataItem item = null;
        BloodPRowItem bean;
        // Builds one chart point per clock hour, and readings with a low of 0 are skipped.
        // Readings in the same hour merge into one item that keeps the highest high and the lowest
        // low. For example, 9:50 (125/85), 9:10 (118/78) and 8:30 (130/90) give hour 9 at 125/78,
        // then hour 8 at 130/90.
        for (int i = 0; i < mList.size(); i++) {
            bean = mList.get(i);
            if (bean.getLow() == 0)
                continue;
            // Because the list is newest first, a change of hour always starts a new item, and the
            // items end up ordered from the newest hour to the oldest.
            if (item == null || item.hour != bean.getTimestamps() / 60) {
                item = new HeartrateChart.DataItem();
                item.hour = bean.getTimestamps() / 60;
                item.maxValue = bean.getHigh();
                item.minValue = bean.getLow();
                dataItems.add(item);
            } else {
                if (item.minValue > bean.getLow()) {
                    item.minValue = bean.getLow();
                }
                if (item.maxValue < bean.getHigh()) {
                    item.maxValue = bean.getHigh();
                }
            }
        }
        mHeartChart.setData(dataItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消血压更新广播.
        unregisterReceiver(mReceiver);

        // Switches off the measurement that the check button starts, but only while the bracelet
        // is connected.
        if (BraceletManager.getManager().isConnected()
                && BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().sendCheckBloodPressure(SwithMode.OFF);
        }
    }

    class HeartRateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Always reloads today, even if the calendar is showing another day.
            if ("com.android.lanvofen.ACTION_UPDATE_BLOODPRESSURE".equals(action)) {
                quertHeartRate(DateUtils.getSystemDataATime());
            }
        }
    }
}
