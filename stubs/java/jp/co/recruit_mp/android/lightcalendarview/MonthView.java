/*
 * Stand-in for LightCalendarView (jp.co.recruit_mp), not the library: one month as a grid of 7 x 6
 * days, weeks starting on Sunday, with dot accents under days. As in the library, a cell's date keeps
 * the time of day of the month it was built from, and a date finds its cell by whole days after the
 * first cell.
 */
package jp.co.recruit_mp.android.lightcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.recruit_mp.android.lightcalendarview.accent.DotAccent;

public class MonthView extends View {
    private static final long DAY = 24 * 3600 * 1000L;

    private final LightCalendarView mCalendar;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, List<DotAccent>> mAccents = new HashMap<>();
    private Calendar mFirst;
    private int mMonth;

    MonthView(Context context, LightCalendarView calendar) {
        super(context);
        mCalendar = calendar;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    void setMonth(Date month) {
        mFirst = Calendar.getInstance();
        mFirst.setTime(month);
        mMonth = mFirst.get(Calendar.MONTH);
        mFirst.set(Calendar.DAY_OF_MONTH, 1);
        mFirst.add(Calendar.DAY_OF_YEAR, 1 - mFirst.get(Calendar.DAY_OF_WEEK));
        mAccents.clear();
        invalidate();
    }

    public void setAccents(Map<Date, List<DotAccent>> accents) {
        for (Map.Entry<Date, List<DotAccent>> e : accents.entrySet()) {
            mAccents.put((int) ((e.getKey().getTime() - mFirst.getTimeInMillis()) / DAY), e.getValue());
        }
        invalidate();
    }

    /** The day in cell i, or null for a cell outside the month. */
    private Calendar day(int i) {
        Calendar c = (Calendar) mFirst.clone();
        c.add(Calendar.DAY_OF_YEAR, i);
        return i >= 0 && i < 42 && c.get(Calendar.MONTH) == mMonth ? c : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 7f, h = getHeight() / 6f;
        for (int i = 0; i < 42; i++) {
            Calendar c = day(i);
            if (c == null) continue;
            float x = (i % 7 + 0.5f) * w, y = (i / 7 + 0.5f) * h;
            mPaint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x, y + mPaint.getTextSize() / 3, mPaint);
            List<DotAccent> dots = mAccents.get(i);
            if (dots == null) continue;
            for (DotAccent dot : dots) {
                // A dot without a colour is drawn red here, where the library uses the calendar's
                // accent colour.
                mPaint.setColor(dot.getColor() == null ? Color.RED : dot.getColor());
                canvas.drawCircle(x, y + mPaint.getTextSize(), dot.getRadius(), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            Calendar c = day((int) (event.getY() * 6 / getHeight()) * 7 + (int) (event.getX() * 7 / getWidth()));
            if (c != null) mCalendar.onDayTapped(c.getTime());
        }
        return true;
    }
}
