/*
 * Lets the user turn a do-not-disturb period on or off and set its start and end times on the
 * connected bracelet. A single NotRemind value is loaded from the bracelet settings store under
 * "key_notremind". If none is stored, a new one is created with end hour 23. Each change is first
 * sent to the device through the command sender and then saved back under the same key. A mask
 * view is visible whenever the feature is off, and its click branch does nothing, so taps on it
 * are swallowed.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.view.ChoiceTimeDailog;

public class NotremindActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvStartTime;
    private TextView tvEndTime;
    private CheckBox switchNotRemind;
    private View mask_v;

    /**
     * A single instance is edited in place by the toggle and by both time dialogs, so every send
     * and save carries all of the current fields.
     */
    private NotRemind notRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notremind);
        initTitleBar(R.string.settings_notremind);
        switchNotRemind = findViewById(R.id.notremind_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);

        // A stored value restores the switch state, and the mask visibility below follows the same
        // opened flag.
        notRemind = (NotRemind) Settings.bracelet().getObject("key_notremind");
        if (notRemind != null) {
            switchNotRemind.setChecked(notRemind.getOpened() == SwithMode.ON);
        } else {
            // When nothing is stored, only the end hour is set to 23, and the other fields keep
            // NotRemind's own defaults.
            notRemind = new NotRemind();
            notRemind.setEndHour((byte) 23);
        }
        mask_v.setVisibility(notRemind.getOpened() == SwithMode.ON ? View.GONE : View.VISIBLE);

        // %02d pads each field to two digits, so hour 7 and minute 5 show as "07:05".
        tvStartTime.setText(String.format("%02d:%02d", notRemind.getStartHour(), notRemind.getStartMin()));
        tvEndTime.setText(String.format("%02d:%02d", notRemind.getEndHour(), notRemind.getEndMin()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.notremind_rl) {
            // Without a command sender the tap does nothing: the switch, the mask and the stored
            // value all stay unchanged.
            if (BraceletManager.getManager().getCmdSender() == null) {
                return;
            }
            // The new state is the inverse of the checkbox. The mask, the checkbox and the model
            // are all set from it so they stay in step.
            boolean b = !switchNotRemind.isChecked();
            mask_v.setVisibility(b ? View.GONE : View.VISIBLE);
            switchNotRemind.setChecked(b);
            notRemind.setOpened(b ? SwithMode.ON : SwithMode.OFF);
            // The device gets the new value first, and then it is saved locally under the same key
            // that onCreate reads.
            BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
            Settings.bracelet().putObject("key_notremind", notRemind);
        } else if (id == R.id.start_time_rl) {
            ChoiceTimeDailog dailog = new ChoiceTimeDailog(this, R.string.start_time) {
                @Override
                protected void onChoiceDuration(int hour, int min) {
                    // This is checked again when the user confirms, because the dialog may stay
                    // open for a while. With no sender, the chosen time is discarded and the model
                    // is left unchanged.
                    if (BraceletManager.getManager().getCmdSender() == null) {
                        return;
                    }
                    // The byte casts keep any value up to 127, which covers every hour and minute.
                    notRemind.setStartHour((byte) hour);
                    notRemind.setStartMin((byte) min);
                    BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                    tvStartTime.setText(String.format("%02d:%02d", hour, min));
                    Settings.bracelet().putObject("key_notremind", notRemind);
                }
            };
            // The dialog opens preset to the current start time from the model.
            dailog.initValue(notRemind.getStartHour(), notRemind.getStartMin());
            dailog.showDialog();
        } else if (id == R.id.end_time_rl) {
            ChoiceTimeDailog dailog = new ChoiceTimeDailog(this, R.string.end_time) {
                @Override
                protected void onChoiceDuration(int hour, int min) {
                    if (BraceletManager.getManager().getCmdSender() == null) {
                        return;
                    }
                    // This mirrors the start-time path, but for the end fields; it sends to the
                    // device, updates the label, then saves.
                    notRemind.setEndHour((byte) hour);
                    notRemind.setEndMin((byte) min);
                    BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                    tvEndTime.setText(String.format("%02d:%02d", hour, min));
                    Settings.bracelet().putObject("key_notremind", notRemind);
                }
            };
            dailog.initValue(notRemind.getEndHour(), notRemind.getEndMin());
            dailog.showDialog();
        } else if (id == R.id.mask_v) {
        }
    }
}
