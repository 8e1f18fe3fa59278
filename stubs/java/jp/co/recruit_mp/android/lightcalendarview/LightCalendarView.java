/*
 * Stand-in for LightCalendarView (jp.co.recruit_mp), not the library: only the members this app
 * calls. One month at a time, item 0 being the month of monthFrom and the last the month of monthTo;
 * setCurrentItem pages. Each shown month is reported (after the calling code has run, as the
 * library's pager reports it on layout) with its MonthView, and a tapped day is reported as its date.
 */
package jp.co.recruit_mp.android.lightcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

/**
 * Months change only through setCurrentItem or setMonthCurrent; unlike the library's pager, there
 * is no swiping between them.
 */
public class LightCalendarView extends FrameLayout {

    public interface OnStateUpdatedListener {
        void onMonthSelected(Date month, MonthView monthView);

        void onDateSelected(Date date);
    }

    private final MonthView mMonthView;
    private Date mFrom = new Date(), mTo = new Date();
    private int mCurrent;
    private OnStateUpdatedListener mListener;

    public LightCalendarView(Context context) {
        this(context, null);
    }

    public LightCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonthView = new MonthView(context, this);
        addView(mMonthView);
        setCurrentItem(0);
    }

    public void setMonthFrom(Date from) {
        mFrom = from;
    }

    public void setMonthTo(Date to) {
        mTo = to;
    }

    public void setMonthCurrent(Date month) {
        setCurrentItem(monthsAfterFrom(month));
    }

    public void setOnStateUpdatedListener(OnStateUpdatedListener listener) {
        mListener = listener;
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    public void setCurrentItem(int item) {
        mCurrent = Math.max(0, Math.min(item, monthsAfterFrom(mTo)));
        Calendar month = Calendar.getInstance();
        month.setTime(mFrom);
        month.add(Calendar.MONTH, mCurrent);
        final Date date = month.getTime();
        mMonthView.setMonth(date);
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onMonthSelected(date, mMonthView);
            }
        });
    }

    void onDayTapped(Date date) {
        if (mListener != null) mListener.onDateSelected(date);
    }

    private int monthsAfterFrom(Date date) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(date);
        b.setTime(mFrom);
        return (a.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + a.get(Calendar.MONTH) - b.get(Calendar.MONTH);
    }
}
