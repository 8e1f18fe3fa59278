/*
 * Charts step history as a horizontal list of bars with a detail panel above it, switchable
 * between days, weeks and months by the radio group. Each mode's loader clears mStepList and
 * rebuilds it oldest first from the steprowitem table. It also records the largest step total in
 * maxTarget, marks the newest bucket as checked and calls setDetail for it, then refreshes the
 * adapter and scrolls to the end. The adapter scales each bar by steps / maxTarget, and tapping a
 * bar moves the checked flag to it and shows its figures in the StepItemView tiles and the title.
 */
package com.lanvano.health.android3.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.entity.StepChartBean;
import com.lanvano.health.android3.utils.ContextUtil;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.StepItemView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class StepRankingActivity extends BaseActivity {

    RadioGroup mRadioGroup;

    private RecyclerView mChart;
    private StepItemView item_view1;
    private StepItemView item_view2;
    private StepItemView item_view3;
    private StepItemView item_view4;
    private StepDetailAdapter mAdapter;

    /**
     * Mode codes passed to setChartData. curType keeps the active one so setDetail and bar taps
     * know which tile layout to use.
     */
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;
    private int curType;
    /**
     * Used by firstDayIn to parse day strings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_ranking);

        initTitleBar(R.string.step);

        // Month names indexed by the zero-based Calendar.MONTH, used for month bars older than
        // last month.
        monthArray = getResources().getStringArray(R.array.month_array);
        // Selected bars use the button color and unselected bars the chart color. The selected
        // date label shares the bar color.
        mCheckedColor = getResources().getColor(R.color.color_buttons);
        dateCheckedColor = mCheckedColor;
        mUnCheckedColor = getResources().getColor(R.color.color_chart_selected);
        item_view1 = (StepItemView) findViewById(R.id.item_view1);
        item_view2 = (StepItemView) findViewById(R.id.item_view2);
        item_view3 = (StepItemView) findViewById(R.id.item_view3);
        item_view4 = (StepItemView) findViewById(R.id.item_view4);

        initListView();
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (checkId == R.id.date_rbn) {
                    setChartData(BY_DAY);
                } else if (checkId == R.id.week_rbn) {
                    setChartData(BY_WEEK);
                } else if (checkId == R.id.month_rbn) {
                    setChartData(BY_MONTH);
                }
            }
        });
        // Checking the day button fires the listener registered above, so the first data load
        // happens here. The listener must be set before this call.
        mRadioGroup.check(R.id.date_rbn);
    }

    /**
     * Bars scroll sideways. The adapter reads mStepList directly, so each loader only has to
     * change that list and notify.
     */
    private void initListView() {
        mChart = ((RecyclerView) findViewById(R.id.chart));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(layoutManager);
        mAdapter = new StepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    private void setChartData(int type) {
        // Set before loading because each loader calls setDetail, which picks its tile layout from
        // curType.
        curType = type;
        if (type == BY_DAY) {
            getListByDay();
        } else if (type == BY_WEEK) {
            getListByWeek();
        } else if (type == BY_MONTH) {
            getListByMonth();
        }
    }

    private void getListByDay() {
        // Tiles stay hidden until setDetail shows them for the checked bar. If no bucket gets
        // checked, they remain hidden.
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();

        // One bar per stored row across the whole table, ordered by the text date column.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem ORDER BY date asc");

        String todayDate = DateUtils.getSystemDataATime();
        String yestodayDate = DateUtils.getYestedayTime();
        maxTarget = 0;
        while (cursor.moveToNext()) {
            StepChartBean bean = new StepChartBean();
            bean.steps = cursor.getInt(cursor.getColumnIndex("step"));
            bean.distances = cursor.getInt(cursor.getColumnIndex("distance"));
            bean.calories = cursor.getInt(cursor.getColumnIndex("calorie"));

            String date = cursor.getString(cursor.getColumnIndex("date"));

            // Only today's row is selected and shown in detail. Other rows get the yesterday word
            // or a month/day label built from the second and third parts of the dash-separated
            // date.
            if (todayDate.equals(date)) {
                bean.label = getString(R.string.today);
                bean.isChecked = true;
                setDetail(bean);
            } else if (yestodayDate.equals(date)) {
                bean.label = getString(R.string.yesterday);
            } else {
                String[] arr = date.split("-");
                bean.label = String.format("%s/%s", arr[1], arr[2]);
            }
            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }
            mStepList.add(bean);
        }
        cursor.close();
        mAdapter.notifyDataSetChanged();
        // Scrolls so the newest bucket, at the end of the list, is in view.
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    private void getListByWeek() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        maxTarget = 0;

        // 当天
        Calendar currentCalendar = Calendar.getInstance();
        // 本周第一天
        Calendar weekCalendar = DateUtils.getCurWeekFirstDay();
        // Twenty week buckets, built newest first. Bucket 0 runs from the first day of the current
        // week to today, and each later bucket covers the seven days before the previous bucket's
        // start.
        for (int i = 0; i < 20; i++) {
            StepChartBean bean = new StepChartBean();

            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.isChecked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {
                bean.label = String.format("%02d/%02d-%02d/%02d",
                        weekCalendar.get(Calendar.MONTH) + 1, weekCalendar.get(Calendar.DAY_OF_MONTH),
                        currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));
            }

            // Bounds are zero-padded year-month-day strings, so the text comparison in queryData
            // orders them the same way as the dates.
            String firstDay = String.format("%d-%02d-%02d", weekCalendar.get(Calendar.YEAR),
                    weekCalendar.get(Calendar.MONTH) + 1, weekCalendar.get(Calendar.DAY_OF_MONTH));
            String lastDay = String.format("%d-%02d-%02d", currentCalendar.get(Calendar.YEAR),
                    currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.DAY_OF_MONTH));
            queryData(bean, firstDay, lastDay);

            // Inserting at the front leaves the oldest week first and the current week last.
            mStepList.add(0, bean);
            if (i == 0) {
                setDetail(bean);
            }
            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }

            // 上周
            weekCalendar.add(Calendar.DAY_OF_MONTH, -1);
            currentCalendar.setTime(weekCalendar.getTime());
            weekCalendar.add(Calendar.DAY_OF_MONTH, -6);
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);
    }

    /**
     * Adds step, distance and calorie into bean for every row whose date lies in the inclusive
     * range. Steps are averaged over the days that have a row, not over the span length, so three
     * rows totaling 10000 give an average of 3333. With no rows the bean keeps its zeros.
     */
    private void queryData(StepChartBean bean, String firstDay, String lastDay) {
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM steprowitem WHERE date>=? AND date<=? ORDER BY date asc", firstDay, lastDay);
        int count = 0;
        while (cursor.moveToNext()) {
            int step = cursor.getInt(cursor.getColumnIndex("step"));
            bean.steps += step;
            bean.distances += cursor.getInt(cursor.getColumnIndex("distance"));
            bean.calories += cursor.getInt(cursor.getColumnIndex("calorie"));
            count++;
        }

        if (count > 0) {
            bean.avgStep = bean.steps / count;
        }
        cursor.close();
    }

    private void queryDataByMonth(StepChartBean bean, String month) {
        // strftime reduces each stored date to year-month so it can be matched against the month
        // key. The average divides by the number of matching rows.
        List<StepRowItem> stepRowItemList = DataSupport.where("strftime('%Y-%m', date) = ?", month).find(StepRowItem.class);

        if (stepRowItemList != null && stepRowItemList.size() > 0) {
            for (StepRowItem item : stepRowItemList) {
                bean.steps += item.getStep();
                bean.distances += item.getDistance();
                bean.calories += item.getCalorie();
            }

            bean.avgStep = bean.steps / stepRowItemList.size();
        }
    }

    private void getListByMonth() {
        item_view1.setVisibility(View.INVISIBLE);
        item_view2.setVisibility(View.INVISIBLE);
        item_view3.setVisibility(View.INVISIBLE);
        item_view4.setVisibility(View.INVISIBLE);

        mStepList.clear();
        maxTarget = 0;

        Calendar calendar = Calendar.getInstance();

        // Twelve month buckets from the current month back. The bean is queried and labelled
        // before the calendar moves, so the query and the label refer to the same month.
        for (int i = 0; i < 12; i++) {
            StepChartBean bean = new StepChartBean();
            String month = String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            queryDataByMonth(bean, month);

            if (i == 0) {
                bean.isChecked = true;
                bean.label = getString(R.string.current_month);
                setDetail(bean);
            } else if (i == 1) {
                bean.label = getString(R.string.last_month);
            } else {
                // Calendar.MONTH is zero based, which matches the array index.
                bean.label = monthArray[calendar.get(Calendar.MONTH)];
            }
            mStepList.add(0, bean);
            calendar.add(Calendar.MONTH, -1);

            if (maxTarget < bean.steps) {
                maxTarget = bean.steps;
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mStepList.size() - 1);
    }
    /**
     * Parses the day with dateFormat and reports whether it falls between the two calendars'
     * instants, inclusive. A string that fails to parse yields false.
     */
    private boolean firstDayIn(String firstDay, Calendar startCal, Calendar endCal) {
        try {
            long time = dateFormat.parse(firstDay).getTime();
            if (time >= startCal.getTimeInMillis() && time <= endCal.getTimeInMillis()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Day mode shows steps, distance and calories in three tiles and hides the fourth. Week and
     * month modes put the per-day average first and add a fourth tile. Distance goes through
     * ContextUtil.getDistanceValueUnit as a value string and a unit string. Calories are divided
     * by 1000 with integer division and shown as kcal.
     */
    private void setDetail(StepChartBean bean) {
        initTitleBar(bean.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);

        if (curType == BY_DAY) {
            item_view4.setVisibility(View.INVISIBLE);
            item_view1.setValueText(String.valueOf(bean.steps));
            item_view1.setTypeText(getString(R.string.step));
            item_view1.setUnitText("");

            String[] distanceStr = ContextUtil.getDistanceValueUnit(getApplicationContext(), bean.distances);
            item_view2.setValueText(distanceStr[0]);
            item_view2.setUnitText(distanceStr[1]);
            item_view2.setTypeText(getString(R.string.mileage));

            item_view3.setValueText(String.format("%d", bean.calories / 1000));
            item_view3.setTypeText(getString(R.string.calorie));
            item_view3.setUnitText(getString(R.string.kcal));
        } else {
            item_view4.setVisibility(View.VISIBLE);
            item_view1.setValueText(String.valueOf(bean.avgStep));
            item_view1.setTypeText(getString(R.string.day_step));
            item_view1.setUnitText("");

            item_view2.setValueText(String.valueOf(bean.steps));
            item_view2.setTypeText(getString(R.string.total_step));
            item_view2.setUnitText("");

            String[] distanceStr = ContextUtil.getDistanceValueUnit(getApplicationContext(), bean.distances);
            item_view3.setValueText(distanceStr[0]);
            item_view3.setUnitText(distanceStr[1]);
            item_view3.setTypeText(getString(R.string.tatal_distance));

            item_view4.setValueText(String.format("%d", bean.calories / 1000));
            item_view4.setTypeText(getString(R.string.tatal_calorie));
            item_view4.setUnitText(getString(R.string.kcal));
        }
    }

    /**
     * Label colors for selected and unselected bars. The selected one is set to the bar color in
     * onCreate.
     */
    int dateCheckedColor;
    int dateunCheckedColor = Color.parseColor("#776e66");

    class StepDetailAdapter extends RecyclerView.Adapter<StepDetailAdapter.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_step_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            StepChartBean item = mStepList.get(position);

            holder.tvDate.setText(item.label);
            // Bar size follows the bucket's share of the tallest bucket as a layout weight. With a
            // maximum of 8000, a 4000-step bar gets weight 0.5.
            float weight = (float) item.steps / maxTarget;
            holder.ivStep.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight));

            if (item.isChecked) {
                holder.ivStep.setColorFilter(mCheckedColor);
                holder.tvDate.setTextColor(dateCheckedColor);
            } else {
                holder.ivStep.setColorFilter(mUnCheckedColor);
                holder.tvDate.setTextColor(dateunCheckedColor);
            }

            // A tap clears every checked flag, selects this bucket, fills the detail tiles and
            // redraws all bars so the old highlight goes away.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Iterator<StepChartBean> iterator = mStepList.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().isChecked = false;
                    }
                    item.isChecked = true;
                    setDetail(item);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mStepList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tvDate;
            ImageView ivStep;

            View layout;

            public MyViewHolder(View view) {
                super(view);
                tvDate = (TextView) view.findViewById(R.id.date_tv);
                ivStep = (ImageView) view.findViewById(R.id.step_iv);
                layout = view.findViewById(R.id.item_layout);
            }
        }
    }

    private int mUnCheckedColor;
    private int mCheckedColor;

    /**
     * Bar buckets in display order, oldest first, shared by the loaders, the adapter and tap
     * handling.
     */
    private ArrayList<StepChartBean> mStepList = new ArrayList<>();

    /**
     * Divisor for bar weights. Each loader resets it to 0 and raises it to the largest step total
     * it adds.
     */
    private int maxTarget = 1;

    String[] monthArray;


}
