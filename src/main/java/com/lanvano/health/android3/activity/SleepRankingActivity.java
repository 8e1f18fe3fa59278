/*
 * Shows stored sleep records as a horizontal bar chart, grouped per record, per week or per month,
 * with six detail values for the selected bar. Picking a radio button calls setChartData, which
 * rebuilds mList from LitePal queries, records the largest sleep total in maxSleepDuration and
 * marks the current period as checked while filling the detail views through setDetail. The
 * adapter reads mList and maxSleepDuration at bind time, so both must be complete before
 * notifyDataSetChanged. Tapping a bar moves the checked flag to it and refreshes the details. Week
 * and month bedtimes are averaged as offsets from midnight, so times on both sides of midnight do
 * not cancel out.
 */
package com.lanvano.health.android3.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.mode.SleepMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.entity.SleepChartBean;
import com.lanvano.health.android3.utils.DateUtils;
import com.lanvano.health.android3.view.StepItemView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SleepRankingActivity extends BaseActivity {
    StepItemView item_view1;
    StepItemView item_view2;
    StepItemView item_view3;
    StepItemView item_view4;
    StepItemView item_view5;
    StepItemView item_view6;
    private RecyclerView mChart;
    private SleepDetailAdapter mAdapter;
    private RadioGroup mRadioGroup;
    /**
     * Chart modes. curType keeps the last mode so that setDetail can choose between per-record
     * labels and average labels.
     */
    private final int BY_DAY = 1;
    private final int BY_WEEK = 2;
    private final int BY_MONTH = 3;
    /**
     * Set in setChartData before the list is rebuilt, so the setDetail calls made during the
     * rebuild already see the new mode.
     */
    private int curType;
    /**
     * Bars in display order, with the oldest at index 0 and the newest last, which is why each
     * load scrolls to the final position.
     */
    private List<SleepChartBean> mList = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Divisor for bar widths, taken as the largest daySleep among the beans built by the latest
     * load. The month load resets it to 0 and the week load resets it to 1. The day load resets it
     * to 0 only when records exist, and otherwise keeps the earlier value.
     */
    private float maxSleepDuration = 1;
    /**
     * Three checked colours and three unchecked colours, applied as image colour filters and a
     * text colour in onBindViewHolder.
     */
    private int mCheckedDepthColor = Color.parseColor("#90cfd0");
    private int mCheckedShallowColor = Color.parseColor("#a1e4d4");
    private int mCheckedDateColor = Color.parseColor("#6cd1b7");
    private int mUnCheckedDepthColor = Color.parseColor("#27a1a2");
    private int mUnCheckedShallowColor = Color.parseColor("#47caaa");
    private int mUnCheckedDateColor = Color.parseColor("#776e66");
    /**
     * Indexed by Calendar.MONTH, where January is 0, so it needs at least twelve entries.
     */
    String[] monthArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_ranking);
        initTitleBar(R.string.sleep);
        monthArray = getResources().getStringArray(R.array.month_array);
        // the adapter must exist before the radio group triggers the first load
        initRecyclerView();
        initView();
    }

    private void initView() {
        item_view1 = (StepItemView) findViewById(R.id.item_view1);
        item_view2 = (StepItemView) findViewById(R.id.item_view2);
        item_view3 = (StepItemView) findViewById(R.id.item_view3);
        item_view4 = (StepItemView) findViewById(R.id.item_view4);
        item_view5 = (StepItemView) findViewById(R.id.item_view5);
        item_view6 = (StepItemView) findViewById(R.id.item_view6);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button. An id other than these three leaves the
                // chart as it is.
                if (i == R.id.date_rbn) {
                    //按日显示
                    setChartData(BY_DAY);
                } else if (i == R.id.week_rbn) {
                    //按周显示
                    setChartData(BY_WEEK);
                } else if (i == R.id.month_rbn) {
                    //按月显示
                    setChartData(BY_MONTH);
                }
            }
        });
        // Checking the button fires the listener, which loads the day view. mAdapter must already
        // exist at this point, and the overview widgets above must be bound because setDetail uses
        // them.
        mRadioGroup.check(R.id.date_rbn);
    }

    private void initRecyclerView() {
        mChart = (RecyclerView) findViewById(R.id.chart);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mChart.setLayoutManager(linearLayoutManager);
        mAdapter = new SleepDetailAdapter();
        mChart.setAdapter(mAdapter);
    }

    private void setChartData(int type) {
        curType = type;
        if (type == BY_DAY) {
            getListByDay();
        } else if (type == BY_WEEK) {
            getListByWeek();
        } else if (type == BY_MONTH) {
            getListByMonth();
        }
    }

    /**
     * Builds twelve monthly beans, from the current month back eleven months. Each bean is
     * inserted at index 0, so the current month ends up last.
     */
    private void getListByMonth() {
        mList.clear();
        maxSleepDuration = 0;
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            SleepChartBean bean = new SleepChartBean();
            // The key is year-month with the month zero-padded, so month 3 becomes 03 to match
            // strftime's '%Y-%m' output.
            queryDataByMonth(bean, String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));

            if (i == 0) {//当月
                bean.checked = true;
                bean.label = getString(R.string.current_month);
                setDetail(bean);
            } else if (i == 1) {//上月
                bean.label = getString(R.string.last_month);
            } else {
                // calendar is moved back one month at the end of each pass, so on pass i it holds
                // the month i months ago.
                bean.label = monthArray[calendar.get(Calendar.MONTH)];
            }

            mList.add(0, bean);

            // Calendar.add rolls the year, so January minus one month gives December of the
            // previous year.
            calendar.add(Calendar.MONTH, -1);

            // The maximum is compared after the query, so it is taken over averaged values and not
            // over raw totals.
            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    /**
     * 获取各月份的数据
     * <p>
     * 传入的now，目前是形如"yyyy-MM"（例：2018-09）的日期
     *
     * @param now
     */
    private void queryDataByMonth(SleepChartBean bean, String now) {
        // strftime reformats each row's date column to year-month, which matches every record in
        // that month. When nothing matches, the bean stays all zero, and setDetail then hides the
        // bedtime and wake rows.
        List<SleepRowItem> allList = DataSupport
                .where("strftime('%Y-%m', date) = ?", now)
                .find(SleepRowItem.class);
        if (allList == null || allList.size() <= 0) {
            return;
        }
        // The bedtime is turned into a signed offset before summing. Other fields are summed as
        // stored.
        for (SleepRowItem item : allList) {
            bean.daySleep += item.getSleepDuration();
            bean.inSleepTime += toSleepInOffset(item.getStartTime());
            bean.outSleepTime += item.getEndTime();
            bean.deepSleep += item.getDeepSleep();
            bean.lightSleep += item.getLightSleep();
            bean.wakeSleep += item.getWakeSleep();
        }
        // days is the number of records found, not the number of calendar days. All averages use
        // integer division and truncate.
        int days = allList.size();
        bean.daySleep /= days;
        // Example: bedtimes 1380 (23:00) and 60 (01:00) become -60 and 60, which average to 0 and
        // map back to 0, midnight. Summing the raw values would instead give 720, noon.
        bean.inSleepTime = fromSleepInOffset(bean.inSleepTime / days);
        bean.outSleepTime /= days;
        bean.lightSleep /= days;
        bean.deepSleep /= days;
        bean.wakeSleep /= days;
    }

    /**
     * Builds twenty weekly beans. week starts at the Calendar from DateUtils.getCurWeekFirstDay
     * and calendar starts at now, so the first bar spans from the start of this week to today.
     */
    private void getListByWeek() {
        mList.clear();
        maxSleepDuration = 1;
        Calendar calendar = Calendar.getInstance();
        Calendar week = DateUtils.getCurWeekFirstDay();
        String startTime, endTime;
        for (int i = 0; i < 20; i++) {
            SleepChartBean bean = new SleepChartBean();
            if (i == 0) {
                bean.label = getString(R.string.current_week);
                bean.checked = true;
            } else if (i == 1) {
                bean.label = getString(R.string.last_week);
            } else {
                // Label pattern is MM/dd-MM/dd, running from the first day of the span to the
                // last.
                bean.label = String.format("%02d/%02d-%02d/%02d", week.get(Calendar.MONTH) + 1, week.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            }

            // Zero-padded year-month-day strings, compared as text in queryData.
            startTime = String.format("%d-%02d-%02d", week.get(Calendar.YEAR), week.get(Calendar.MONTH) + 1, week.get(Calendar.DAY_OF_MONTH));
            endTime = String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            queryData(bean, startTime, endTime);
            mList.add(0, bean);

            if (maxSleepDuration < bean.daySleep) {
                maxSleepDuration = bean.daySleep;
            }

            // Called after queryData, so the detail views show this week's averages rather than
            // zeros.
            if (i == 0)
                setDetail(bean);

            // Steps back one span. If this week started on day D, calendar becomes D-1 and week
            // becomes D-7, so the next pass covers D-7 to D-1 inclusive.
            week.add(Calendar.DATE, -1);
            // Copies the time rather than the object, so moving week further back does not move
            // calendar.
            calendar.setTime(week.getTime());
            week.add(Calendar.DATE, -6);
        }
        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    private void queryData(SleepChartBean bean, String startDate, String endDate) {
        // Both bounds are inclusive and are compared as text, which orders correctly for dates
        // stored as zero-padded year-month-day strings.
        Cursor cursor = DataSupport.findBySQL("SELECT * FROM sleeprowitem WHERE date>=? AND date<=? ORDER BY date asc", startDate, endDate);
        // The cursor is closed on this early return too. An empty week leaves the bean all zero.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }
        int count = 0;
        while (cursor.moveToNext()) {
            bean.daySleep += cursor.getInt(cursor.getColumnIndex("sleepduration"));
            // Same offset conversion as queryDataByMonth, so bedtimes just before and after
            // midnight average sensibly.
            bean.inSleepTime += toSleepInOffset(cursor.getInt(cursor.getColumnIndex("starttime")));
            bean.outSleepTime += cursor.getInt(cursor.getColumnIndex("endtime"));
            bean.deepSleep += cursor.getInt(cursor.getColumnIndex("deepsleep"));
            bean.lightSleep += cursor.getInt(cursor.getColumnIndex("lightsleep"));
            bean.wakeSleep += cursor.getInt(cursor.getColumnIndex("wakesleep"));
            count += 1;
        }
        if (count > 0) {
            bean.daySleep /= count;
            bean.inSleepTime = fromSleepInOffset(bean.inSleepTime / count);
            bean.outSleepTime /= count;
            bean.lightSleep /= count;
            bean.deepSleep /= count;
            bean.wakeSleep /= count;
        }
        cursor.close();
    }

    /**
     * Makes one bar per stored record in ascending date order, without any averaging, so each
     * bedtime is used raw. With no records the list stays empty and the detail views keep whatever
     * they last showed.
     */
    private void getListByDay() {
        mList.clear();
        List<SleepRowItem> allList = DataSupport.order("date asc").find(SleepRowItem.class);
        if (allList != null && allList.size() > 0) {
            String today = DateUtils.getSystemDataATime();
            String yesterday = DateUtils.getYestedayTime();
            maxSleepDuration = 0;
            for (SleepRowItem item : allList) {
                SleepChartBean bean = new SleepChartBean();
                bean.daySleep = item.getSleepDuration();
                bean.inSleepTime = item.getStartTime();
                bean.outSleepTime = item.getEndTime();
                bean.deepSleep = item.getDeepSleep();
                bean.lightSleep = item.getLightSleep();
                bean.wakeSleep = item.getWakeSleep();

                if (maxSleepDuration < bean.daySleep) {
                    maxSleepDuration = bean.daySleep;
                }

                // Only a record dated today is checked and shown in detail. If today has no
                // record, no bar starts out selected.
                if (today.equals(item.getDate())) {//今天
                    bean.label = getString(R.string.today);
                    bean.checked = true;
                    setDetail(bean);
                } else if (yesterday.equals(item.getDate())) {//昨天
                    bean.label = getString(R.string.yesterday);
                } else {
                    String date = item.getDate();
                    String[] date_split = date.split("-");
                    // Uses the second and third dash-separated parts, so a date ending in -03-05
                    // is labelled 03/05.
                    bean.label = String.format("%s/%s", date_split[1], date_split[2]);
                }
                mList.add(bean);
            }
        }

        mAdapter.notifyDataSetChanged();
        mChart.scrollToPosition(mList.size() - 1);
    }

    /**
     * 填充睡眠数据
     *
     * @param sleepStrInfo
     */
    private void fillSleepData(SleepChartBean bean, String sleepStrInfo) {
        // Parses a JSON list of Sleep segments and adds each segment's minutes, from getSleepMin,
        // to the wake, light or deep total of the bean. Segments in any other mode are ignored.
        Gson gson = new Gson();
        List<Sleep> sleepList = gson.fromJson(sleepStrInfo, new TypeToken<List<Sleep>>() {
        }.getType());
        for (Sleep sleep : sleepList) {
            int duration = getSleepMin(sleep.getStartTimestamps(), sleep.getEndTimestamps());
            if (sleep.getMode() == SleepMode.WAKE) {
                bean.wakeSleep += duration;
            } else if (sleep.getMode() == SleepMode.LIGHT) {
                bean.lightSleep += duration;
            } else if (sleep.getMode() == SleepMode.DEEP) {
                bean.deepSleep += duration;
            }
        }
    }

    /**
     * Draws one row per bean in mList. The bar width and the deep/light split are set through
     * layout weights.
     */
    class SleepDetailAdapter extends RecyclerView.Adapter<SleepDetailAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sleep_detail, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            final SleepChartBean bean = mList.get(i);
            myViewHolder.tvDate.setText(bean.label);

            // Example: a daySleep of 240 against a maximum of 480 gives weight 0.5, and the
            // longest bar gets 1. The zero check covers a month load in which every month is
            // empty.
            float width = 0;
            if (maxSleepDuration != 0) {
                width = bean.daySleep / maxSleepDuration;
            }
            myViewHolder.sleepLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, width));
            // Deep share of the bar. With 120 deep minutes out of 480, the deep image gets weight
            // 0.25 and the shallow image gets 0.75. Zero sleep leaves the deep share at 0, so
            // nothing is divided by zero.
            float sduration = 0;
            if (bean.daySleep > 0 ) {
                sduration = (float) bean.deepSleep / bean.daySleep;
            }
            myViewHolder.ivDepth.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, sduration));
            myViewHolder.ivShallow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1 - sduration));

            if (bean.checked) {
                myViewHolder.ivDepth.setColorFilter(mCheckedDepthColor);
                myViewHolder.ivShallow.setColorFilter(mCheckedShallowColor);
                myViewHolder.tvDate.setTextColor(mCheckedDateColor);
            } else {
                myViewHolder.ivDepth.setColorFilter(mUnCheckedDepthColor);
                myViewHolder.ivShallow.setColorFilter(mUnCheckedShallowColor);
                myViewHolder.tvDate.setTextColor(mUnCheckedDateColor);
            }

            // bean is captured per bind. Recycled holders get a new listener on each bind, so a
            // tap always refers to the bean shown. Every row is redrawn because the previously
            // checked row also changes colour.
            myViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Iterator<SleepChartBean> iterator = mList.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().checked = false;
                    }
                    bean.checked = true;
                    setDetail(bean);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Caches the row's child views so that binding avoids repeated lookups.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate;
            LinearLayout sleepLayout;
            ImageView ivDepth;
            ImageView ivShallow;
            View layout;

            public MyViewHolder(View view) {
                super(view);
                tvDate = (TextView) view.findViewById(R.id.date_tv);
                sleepLayout = (LinearLayout) view.findViewById(R.id.sleep_layout);
                ivDepth = (ImageView) view.findViewById(R.id.depth_iv);
                ivShallow = (ImageView) view.findViewById(R.id.shallow_iv);
                layout = view.findViewById(R.id.item_layout);
            }
        }
    }

    /**
     * Puts the bean's label in the title bar and writes six values in hour-minute form. Rows 5 and
     * 6 are made INVISIBLE rather than GONE, which keeps their space, when both the bedtime and
     * the wake time are 0.
     */
    private void setDetail(SleepChartBean bean) {
        initTitleBar(bean.label);
        item_view1.setVisibility(View.VISIBLE);
        item_view2.setVisibility(View.VISIBLE);
        item_view3.setVisibility(View.VISIBLE);
        item_view4.setVisibility(View.VISIBLE);

        if (bean.inSleepTime == 0 && bean.outSleepTime == 0) {
            item_view5.setVisibility(View.INVISIBLE);
            item_view6.setVisibility(View.INVISIBLE);
        } else {
            item_view5.setVisibility(View.VISIBLE);
            item_view6.setVisibility(View.VISIBLE);
        }

        // Example: 452 minutes gives 07, the hour unit, 32 and the minute unit. changeTimeSize
        // relies on this shape of two digits, one unit character, two digits and one unit
        // character.
        String daySleep = String.format("%02d%s%02d%s", bean.daySleep / 60, getString(R.string.hour), bean.daySleep % 60, getString(R.string.minite));
        item_view1.setValueText(changeTimeSize(daySleep));

        String deepSleep = String.format("%02d%s%02d%s", bean.deepSleep / 60, getString(R.string.hour), bean.deepSleep % 60, getString(R.string.minite));
        item_view2.setValueText(changeTimeSize(deepSleep));

        String lightSleep = String.format("%02d%s%02d%s", bean.lightSleep / 60, getString(R.string.hour), bean.lightSleep % 60, getString(R.string.minite));
        item_view3.setValueText(changeTimeSize(lightSleep));

        String wakeSleep = String.format("%02d%s%02d%s", bean.wakeSleep / 60, getString(R.string.hour), bean.wakeSleep % 60, getString(R.string.minite));
        item_view4.setValueText(changeTimeSize(wakeSleep));

        // inSleepTime is a clock minute from 0 to 1439, so dividing by 60 gives the hour of day.
        String inSleep = String.format("%02d%s%02d%s", bean.inSleepTime / 60, getString(R.string.hour), bean.inSleepTime % 60, getString(R.string.minite));
        item_view5.setValueText(changeTimeSize(inSleep));

        String outSleep = String.format("%02d%s%02d%s", bean.outSleepTime / 60, getString(R.string.hour), bean.outSleepTime % 60, getString(R.string.minite));
        item_view6.setValueText(changeTimeSize(outSleep));

        // The day mode shows one record's values. Week and month modes show averages, so only the
        // labels change here.
        if (curType == BY_DAY) {
            item_view1.setTypeText(getString(R.string.all_day_sleep));
            item_view2.setTypeText(getString(R.string.deep_sleep_duration));
            item_view3.setTypeText(getString(R.string.light_sleep_duration));
            item_view4.setTypeText(getString(R.string.wake_sleep_duration));
            item_view5.setTypeText(getString(R.string.sleep_in));
            item_view6.setTypeText(getString(R.string.wake_time));
        } else {
            item_view1.setTypeText(getString(R.string.avg_sleep));
            item_view2.setTypeText(getString(R.string.avg_dp_sleep));
            item_view3.setTypeText(getString(R.string.avg_lt_sleep));
            item_view4.setTypeText(getString(R.string.avg_wk_sleep));
            item_view5.setTypeText(getString(R.string.avg_in_sleep));
            item_view6.setTypeText(getString(R.string.avg_out_sleep));
        }
    }

    /**
     * 调整 小时、分钟 数据 ，只将字体大小调整一下
     *
     * @param timeStr
     * @return
     */
    private SpannableString changeTimeSize(String timeStr) {
        // Sizes are fixed character positions, in dp because the second argument is true. The text
        // must be at least six characters long or setSpan throws.
        SpannableString sp = new SpannableString(timeStr);
        sp.setSpan(new AbsoluteSizeSpan(25, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//小时
        sp.setSpan(new AbsoluteSizeSpan(16, true), 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//小时 单位
        sp.setSpan(new AbsoluteSizeSpan(25, true), 3, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//分钟
        sp.setSpan(new AbsoluteSizeSpan(16, true), 5, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//分钟 单位
        return sp;
    }

    /**
     * 获取睡眠分钟
     *
     * @param startTime
     * @param endTime
     * @return
     */
    private int getSleepMin(int startTime, int endTime) {
        // Minutes from start to end, wrapping past midnight. Example: start 1380 and end 420 give
        // 1440 - 1380 + 420 = 480. Equal times give 0.
        int min = 0;
        if (startTime > endTime) {
            min = 24 * 60 - startTime + 0 + endTime;
        } else {
            min = endTime - startTime;
        }
        return min;
    }

    /**
     * Maps a sleep-in clock minute to an offset from midnight, with afternoon and evening times
     * counted as negative, so times on both sides of midnight average correctly.
     */
    private int toSleepInOffset(int minutes) {
        // Example: 1350 (22:30) becomes -90, and 60 (01:00) stays 60. The cut is at noon, so 720
        // itself becomes -720.
        return minutes >= 12 * 60 ? minutes - 24 * 60 : minutes;
    }

    /**
     * Maps an averaged offset from midnight back to a clock minute in the range 0 to 1439.
     */
    private int fromSleepInOffset(int offset) {
        // Example: an average of -30 becomes 1410, which is 23:30. Averages of values from -720 to
        // 719 stay in that range, so the result always falls within a day.
        return offset < 0 ? offset + 24 * 60 : offset;
    }
}
