/*
 * Abstract date dialog: onCreate inflates the layout, binds the DatePicker and title, then calls
 * the initValue hook, and the two buttons close the dialog before calling onCancel or
 * onChoiceDuration. Subclasses implement onChoiceDuration to receive year, month and day as
 * strings read from the picker.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvano.health.android3.R;

public abstract class ChoiceDateDailog extends BaseDialog {
    public ChoiceDateDailog(Context context) {
        super(context, R.style.dialog_style_holo);
    }

    protected ChoiceDateDailog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * title is a string resource id; onCreate sets it on the title view unless it is 0.
     */
    public ChoiceDateDailog(Context context, int title) {
        super(context, R.style.dialog_style_holo);
        this.title = title;
    }

    /**
     * Null until onCreate runs, which happens the first time the dialog is shown.
     */
    public DatePicker datePicker;

    private int title;
    private TextView dialog_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choice_date);

        datePicker = (DatePicker) findViewById(R.id.date_picker);

        dialog_title = (TextView) findViewById(R.id.dialog_title);
        // A title of 0 keeps the layout's own title text.
        if (title != 0) {
            dialog_title.setText(title);
        }
        // Runs after datePicker is bound, so overrides can preset the picker.
        initValue();

        findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel comes before the callback, so the dialog is already closing when subclass
                // code runs.
                cancel();
                onCancel();
            }
        });
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onChoiceDuration(datePicker.getYearString(),
                        String.valueOf(datePicker.getMonthString()),
                        String.valueOf(datePicker.getDayString()));
            }
        });
    }

    /**
     * 取消
     */
    protected void onCancel() {
    }

    protected void initValue() {
    }

    /**
     * 选择后的操作
     */
    protected abstract void onChoiceDuration(String year, String month, String day);
}
