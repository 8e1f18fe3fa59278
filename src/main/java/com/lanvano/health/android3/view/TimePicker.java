/*
 * Builds the wheels from layout_timepicker and fills them once, at construction, from the system's
 * 12/24-hour setting. getHour and setHour map between wheel positions and hours 0 to 23.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvano.health.android3.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wheels for hour and minute, built like DatePicker. When the phone shows 12-hour time the hour
 * wheel runs 12, 01 ... 11 and the am/pm wheel picks the half of the day; otherwise it runs 00 ... 23
 * and the am/pm wheel is hidden. Hours go in and out as 0 to 23.
 */
public class TimePicker extends LinearLayout {
    private LoopView hour_view;
    private LoopView minute_view;
    private LoopView am_pm_view;
    private boolean is24Hour;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(inflate(context, R.layout.layout_timepicker, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        hour_view = (LoopView) findViewById(R.id.hour_view);
        minute_view = (LoopView) findViewById(R.id.minute_view);
        am_pm_view = (LoopView) findViewById(R.id.am_pm_view);
        // Read only here, so a later change of the system setting does not rebuild the wheels.
        is24Hour = DateFormat.is24HourFormat(context);

        ArrayList<String> hours = new ArrayList<>();
        for (int i = 0; i < (is24Hour ? 24 : 12); i++) {
            // In 12-hour mode, position 0 is labelled 12, so a position always equals the hour
            // modulo 12.
            hours.add(String.format("%02d", is24Hour || i > 0 ? i : 12));
        }
        ArrayList<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }
        hour_view.setItems(hours);
        minute_view.setItems(minutes);
        am_pm_view.setItems(Arrays.asList(getResources().getStringArray(R.array.am_pm_arr)));
        am_pm_view.setVisibility(is24Hour ? View.GONE : View.VISIBLE);
    }

    public int getHour() {
        // In 12-hour mode, position 03 with the second am/pm entry gives 3 + 12 = 15, and position
        // 12 with the first entry gives 0.
        return hour_view.getSelectedItem() + (is24Hour ? 0 : 12 * am_pm_view.getSelectedItem());
    }

    public int getMinute() {
        return minute_view.getSelectedItem();
    }

    public void setHour(int hour) {
        hour_view.setCurrentPosition(is24Hour ? hour : hour % 12);
        // hour / 12 picks the am/pm position: 15 gives hour position 3 and am/pm position 1. The
        // am/pm wheel is set in 24-hour mode too, while it is hidden.
        am_pm_view.setCurrentPosition(hour / 12);
    }

    public void setMinute(int minute) {
        minute_view.setCurrentPosition(minute);
    }
}
