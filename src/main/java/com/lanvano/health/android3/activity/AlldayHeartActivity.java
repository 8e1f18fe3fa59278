/*
 * Lets the user turn all-day heart-rate monitoring on the bracelet on or off and pick its interval
 * of 10, 30 or 60 minutes. Both settings are read from Settings.bracelet() on create and written
 * back after each change. Every change sends the current switch state and interval together
 * through BraceletManager's command sender. A mask view is visible while the switch is off and
 * gone while it is on, so showOrHideMask must follow any change to the checkbox.
 */
package com.lanvano.health.android3.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class AlldayHeartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Interval in minutes used when no duration has been saved; it is one of the three dialog
     * choices.
     */
    public static final int DEFAULT_TIME = 30;
    private CheckBox swithAlldayHeart;
    private View vMask;
    private TextView tvTime;
    private int value;
    /**
     * Current interval in minutes, shared by the label, the dialog's preselection and the command
     * sent to the bracelet.
     */
    private int time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allday_heart);
        initTitleBar(R.string.settings_all_day_heart);
        vMask = findViewById(R.id.mask_v);
        tvTime = findViewById(R.id.time_tv);
        swithAlldayHeart = findViewById(R.id.heart_switch);

        // The switch is stored as a SwithMode ordinal that defaults to OFF, so it is checked only
        // when the saved value equals ON's ordinal.
        boolean checked = Settings.bracelet().getInt("key_alldayheartrate_switch", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal();
        swithAlldayHeart.setChecked(checked);

        time = Settings.bracelet().getInt("key_alldayheartrate_duration", DEFAULT_TIME);
        // Taps on the mask reach onClick but match no case there, so they do nothing.
        vMask.setOnClickListener(this);
        timeChange();
        showOrHideMask();
    }

    private void timeChange() {
        tvTime.setText(String.format("%d %s", time, getString(R.string.minute)));
    }

    private void showOrHideMask() {
        if (!swithAlldayHeart.isChecked()) {
            vMask.setVisibility(View.VISIBLE);
        } else {
            vMask.setVisibility(View.GONE);
        }
    }
    private void showDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okButton = (Button) view.findViewById(R.id.dialog_ok_btn);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel_btn);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.all_day_heart_time));
        final LoopView loopView = (LoopView) view.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(view).create();
        ArrayList<String> items = new ArrayList<String>();
        items.add("10 " + getString(R.string.minute));
        items.add("30 " + getString(R.string.minute));
        items.add("60 " + getString(R.string.minute));
        loopView.setNotLoop();
        loopView.setItems(items);
        try {
            // The text is rebuilt with %02d so it matches an item's text. A saved time other than
            // 10, 30 or 60 gives index -1, and any exception from setCurrentPosition is printed
            // rather than thrown.
            loopView.setCurrentPosition(items.indexOf(String.format("%02d %s", time, getString(R.string.minute))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index 0 -> 10 min, 1 -> 30 min, 2 -> 60 min
                time = loopView.getSelectedItem() == 0 ? 10 : loopView.getSelectedItem() * 30;
                timeChange();
                sendToBracelet();
                Settings.bracelet().putInt("key_alldayheartrate_duration", time);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void sendToBracelet() {
        SwithMode swithMode = swithAlldayHeart.isChecked() ? SwithMode.ON : SwithMode.OFF;
        BraceletManager.getManager().getCmdSender().setAllDayHeartrate(swithMode, time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.heart_rl:
                // Without a command sender the tap is ignored, so the checkbox, mask and stored
                // switch stay unchanged.
                if (BraceletManager.getManager().getCmdSender() == null) return;
                boolean checked = !swithAlldayHeart.isChecked();
                swithAlldayHeart.setChecked(checked);
                showOrHideMask();
                // The command carries the new switch state with the current interval. The state is
                // then saved as a SwithMode ordinal.
                sendToBracelet();
                Settings.bracelet().putInt("key_alldayheartrate_switch",
                        checked ? SwithMode.ON.ordinal() : SwithMode.OFF.ordinal());
                break;
            case R.id.heart_time_rl:
                showDialog();
                break;
        }
    }
}
