/*
 * Wraps a LightCalendarView in a layout with a title and month arrows, and marks days that have
 * heart-rate rows. Paging to a month calls onMonthSelected, which updates the title and, after a
 * 500 ms debounce on mHandler, runs quertHeartRate for that month; the result becomes dot accents
 * on the MonthView remembered from that callback. Tapping a day calls onDateSelected, which
 * rejects future dates and otherwise passes year, month and day to the listener and hides the
 * view. curDate and curMonthView stay null until the first month callback.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.recruit_mp.android.lightcalendarview.LightCalendarView;
import jp.co.recruit_mp.android.lightcalendarview.MonthView;
import jp.co.recruit_mp.android.lightcalendarview.accent.DotAccent;

import org.litepal.crud.DataSupport;

public class CalendarView extends LinearLayout implements LightCalendarView.OnStateUpdatedListener {

    MonthView curMonthView;
    Date curDate;
    Context mContext;

    /**
     * Created on the constructing thread's looper, so the debounced query runs on that thread.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The text from dateFormat is used directly as the SQL month argument.
            quertHeartRate(dateFormat.format(curDate));
        }
    };

    public CalendarView(Context context) {
        super(context);
        initView(context);
    }


    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private TextView calendar_time_tv;
    private SimpleDateFormat dateFormat;

    private void initView(Context context) {
        mContext = context;
        View view = inflate(context, R.layout.dialog_calendar, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        // Paging runs from January 1997 to the current month, since to keeps today.
        from.set(Calendar.YEAR, 1997);
        from.set(Calendar.MONTH, Calendar.JANUARY);

        final LightCalendarView mLightCalendarView = (LightCalendarView) findViewById(R.id.calendarView);
        mLightCalendarView.setMonthFrom(from.getTime());
        mLightCalendarView.setMonthTo(to.getTime());
        mLightCalendarView.setMonthCurrent(current.getTime());
        mLightCalendarView.setOnStateUpdatedListener(this);
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.calendar_date2));
        calendar_time_tv = (TextView) findViewById(R.id.calendar_time_tv);
        calendar_time_tv.setText(dateFormat.format(new Date()));
        findViewById(R.id.last_month_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() - 1);
            }
        });
        findViewById(R.id.next_month_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next arrow is refused with a toast when today and the shown month format to
                // the same text, which stops paging at the current month.
                if (dateFormat.format(new Date()).equals(dateFormat.format(curDate))) {
                    ToastUtils.showLong(mContext, R.string.no_suppert_search);
                    return;
                }
                mLightCalendarView.setCurrentItem(mLightCalendarView.getCurrentItem() + 1);
            }
        });

    }

    @Override
    public void onMonthSelected(Date month, MonthView monthView) {
        curMonthView = monthView;
        curDate = month;
        String time = dateFormat.format(month);
        calendar_time_tv.setText(time);
        // Removing the pending runnable first means rapid paging queries only the last month
        // reached within 500 ms.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 500);
    }

    @Override
    public void onDateSelected(Date date) {
        // Dates after the current instant are rejected and nothing else changes.
        if (date.getTime() > new Date().getTime()) {
            ToastUtils.showLong(mContext, R.string.no_suppert_search);
            return;
        }
        calendar_time_tv.setText(dateFormat.format(date));
        // Without a listener the title still updates but the view stays visible.
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.MONTH is zero-based, so +1 reports March as 3.
            listener.onDateSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH));
            setVisibility(GONE);
        }
    }


    public interface OnDateSelectedListener {
        void onDateSelected(int year, int monthOfYear,
                            int dayOfMonth);
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    private OnDateSelectedListener listener;

    /**
     * Parses the stored date strings; with three y letters SimpleDateFormat still reads the full
     * year.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");

    /**
     * 从数据库获取本月的所有心率数据
     *
     * @param time 当前月份
     */
    private void quertHeartRate(String time) {
        // Rows match only if the month text has SQLite's '%Y-%m' shape (four-digit year, a dash,
        // two-digit month) and date is stored in a form strftime can read.
        List<HeartrateRowItem> items = DataSupport.where("strftime('%Y-%m', date) = ?", time)
                .find(HeartrateRowItem.class);
        // With no rows, the month's accents are left as they were.
        if (items != null && items.size() > 0) {
            List<String> timeList = new ArrayList<>();
            Map accentMap = new HashMap<>();
            for (HeartrateRowItem item :
                    items) {
                Log.e("test", item.getDate());
                // timeList keeps one accent per distinct date string, however many rows share it.
                if (timeList.contains(item.getDate())) {
                    continue;
                }
                Log.e("test", "addTime:" + item.getDate());
                timeList.add(item.getDate());

                try {
                    // Each accent is keyed one day (24 * 3600 * 1000 = 86,400,000 ms, within int
                    // range) after the parsed date.
                    long t = sdf.parse(item.getDate()).getTime() + 24 * 3600 * 1000;
                    List<DotAccent> list = new ArrayList<>();
                    Date date = new Date(t);
                    list.add(new DotAccent(10, null, sdf.format(date)));
                    accentMap.put(date, list);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // Accents apply only once a month callback has supplied a MonthView.
            if (curMonthView != null) {
                curMonthView.setAccents(accentMap);
            }
        }
    }

}
