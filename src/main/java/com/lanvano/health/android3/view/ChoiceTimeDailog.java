/*
 * Abstract time dialog: initValue stores hour and minute, onCreate binds a TimePicker, sets the
 * title and replays the stored values, and OK closes the dialog and then passes the picker's hour
 * and minute to onChoiceDuration.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android3.R;

public abstract class ChoiceTimeDailog extends BaseDialog {
    public ChoiceTimeDailog(Context context) {
        super(context, R.style.dialog_style_holo);
    }

    public ChoiceTimeDailog(Context context, int title) {
        super(context, R.style.dialog_style_holo);
        this.title = title;
    }

    private TimePicker timePicker;

    private int title;
    public TextView dialog_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choice_time);

        // The TimePicker is looked up under the id date_picker in dialog_choice_time.
        timePicker = (TimePicker) findViewById(R.id.date_picker);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        if (title != 0) {
            dialog_title.setText(title);
        }
        // Replays values given before the dialog was created; with none given, both are 0.
        initValue(hour, minute);

        findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onCancel();
            }
        });
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onChoiceDuration(timePicker.getHour(),
                        timePicker.getMinute());
            }
        });
    }

    private int hour;
    private int minute;

    /**
     * Works before or after showing: the values are kept in fields and pushed to the picker only
     * once it exists; returns this for chaining.
     */
    public ChoiceTimeDailog initValue(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        if (timePicker != null) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        return this;
    }

    /**
     * 取消
     */
    protected void onCancel() {
    }

    /**
     * 选择后的操作
     */
    protected abstract void onChoiceDuration(int hour, int minute);
}
