/*
 * Edits one Longsit record for the bracelet: its on/off mode, start and end time, and interval in
 * minutes. onCreate loads the record from Settings.bracelet() under "key_longsit" or builds a
 * 09:00 to 18:00, 60-minute default, then fills the three labels and sets the mask. Each edit in
 * onClick or the duration dialog changes that same instance in place, sends it whole with the
 * command sender's setLongsit and stores it back under the same key.
 */
package com.lanvano.health.android3.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.view.ChoiceTimeDailog;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;

public class LongsitActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Single record shared by every handler; because each edit mutates it and the whole object is
     * re-sent, fields an edit does not touch keep their earlier values.
     */
    private Longsit longsit;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvDuration;
    private CheckBox switchLongsit;
    /**
     * Overlay shown while the mode is not ON; this activity is its click listener and its onClick
     * case does nothing, so taps on it are consumed with no effect.
     */
    private View mask_v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_longsit);

        initTitleBar(R.string.longsit_alarm);

        switchLongsit = findViewById(R.id.longsit_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        tvDuration = findViewById(R.id.duration_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);

        // Copy saved by an earlier edit; null on first use, when the defaults below are built
        // instead. The default path never calls setMode, so the mode is whatever a new Longsit
        // starts with.
        longsit = (Longsit) Settings.bracelet().getObject("key_longsit");
        if (longsit != null) {
            switchLongsit.setChecked(longsit.getMode()== SwithMode.ON);
        } else {
            longsit = new Longsit();
            longsit.setStartHour((byte) 9);
            longsit.setStartMin((byte) 0);
            longsit.setEndHour((byte) 18);
            longsit.setEndMin((byte) 0);
            longsit.setDuration(60);
        }

        // Repeat on every day of the week
        longsit.setRepeat((byte) 127);
        // Mask visibility follows the mode: hidden for ON, shown for any other value.
        if(longsit.getMode() == SwithMode.ON){
            mask_v.setVisibility(View.GONE);
        }else{
            mask_v.setVisibility(View.VISIBLE);
        }

        // %02d pads each part to two digits, so hour 9 and minute 0 show as 09:00.
        tvStartTime.setText(String.format("%02d:%02d", longsit.getStartHour(), longsit.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", longsit.getEndHour(), longsit.getEndMin()));
        tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toggle works only while a command sender exists; without one the tap changes
            // neither checkbox, record nor cache. The new state is the inverse of the checkbox,
            // and mode, mask, device and cache then follow it in that order.
            case R.id.longsit_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    boolean isChecked = !switchLongsit.isChecked();
                    switchLongsit.setChecked(isChecked);
                    longsit.setMode(isChecked ? SwithMode.ON : SwithMode.OFF);
                    if(isChecked){
                        mask_v.setVisibility(View.GONE);
                    }else{
                        mask_v.setVisibility(View.VISIBLE);
                    }
                    BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                    Settings.bracelet().putObject("key_longsit", longsit);
                }
                break;
            case R.id.start_time_rl:
                // Anonymous picker whose onChoiceDuration receives the chosen hour and minute;
                // with no command sender the choice is dropped and both the label and the record
                // keep the old time.
                ChoiceTimeDailog dialog = new ChoiceTimeDailog(LongsitActivity.this, R.string.start_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            longsit.setStartHour((byte) hour);
                            longsit.setStartMin((byte) min);
                            tvStartTime.setText(String.format("%02d:%02d", hour, min));
                            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                            Settings.bracelet().putObject("key_longsit", longsit);
                        }
                    }
                };
                dialog.initValue(longsit.getStartHour(), longsit.getStartMin());
                dialog.showDialog();
                break;
            // Same flow as the start time, writing the end hour and minute instead.
            case R.id.end_time_rl:
                ChoiceTimeDailog endDialog = new ChoiceTimeDailog(LongsitActivity.this, R.string.end_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int min) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            longsit.setEndHour((byte) hour);
                            longsit.setEndMin((byte) min);
                            tvEndTime.setText(String.format("%02d:%02d", hour, min));
                            BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                            Settings.bracelet().putObject("key_longsit", longsit);
                        }
                    }
                };
                endDialog.initValue(longsit.getEndHour(), longsit.getEndMin());
                endDialog.showDialog();
                break;
            case R.id.mask_v:
                break;
            case R.id.duration_time_rl:
                showDurationDialog();
                break;
        }
    }

    /**
     * Builds a picker of even minute counts and writes the choice back. The list has 60 items, "2"
     * to "120", so index n shows (n + 1) * 2 minutes.
     */
    private void showDurationDialog(){
        View durationView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button ok_bt = durationView.findViewById(R.id.dialog_ok_btn);
        Button cancel_bt = durationView.findViewById(R.id.dialog_cancel_btn);
        TextView title_tv = durationView.findViewById(R.id.dialog_title);
        title_tv.setText(getString(R.string.longsit_duration));
        final LoopView loopView = durationView.findViewById(R.id.loopView);
        final AlertDialog builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setView(durationView).create();
        ArrayList<String> list = new ArrayList<>();
        for(int i = 2 ; i <=120; i+=2){
            list.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(list);
        try {
            // Inverse of that mapping, floored at 0: index = duration / 2 - 1. For 60 this gives
            // 29, which shows "60"; an odd 61 also gives 29, and 0 or 1 give 0, which shows "2". A
            // duration above 120 gives an index past 59, and any exception thrown here is caught
            // and printed.
            int position = (longsit.getDuration()/2) > 0 ? (longsit.getDuration()/2) - 1 : 0;
            loopView.setCurrentPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index n stands for (n + 1) * 2 minutes
                longsit.setDuration((loopView.getSelectedItem() + 1) * 2);
                tvDuration.setText(String.format("%d%s", longsit.getDuration(), getString(R.string.minute)));
                // Unlike the toggle and time handlers, this path updates the record, label and
                // cache even when no command sender exists; only the device send is skipped.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                }
                Settings.bracelet().putObject("key_longsit", longsit);
                builder.dismiss();
            }
        });

        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }
}
