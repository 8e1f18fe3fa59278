/*
 * Lets the user switch the band's drink-water reminder. The screen shows the saved state and, on a
 * tap, sends the new state to the band, then saves it. Nothing changes while no command sender
 * exists.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;

/**
 * The band's drink-water reminder on or off: sent with setDrinkWaterAlarm and saved under
 * "key_dink_water_alarm" as a SwithMode ordinal.
 */
public class DinkWaterActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox switchDrinkWater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dink_water);
        initTitleBar(R.string.drink_water_alarm);
        switchDrinkWater = findViewById(R.id.drink_water_switch);
        // A missing key reads as OFF, so the box starts unchecked.
        switchDrinkWater.setChecked(Settings.bracelet().getInt("key_dink_water_alarm", SwithMode.OFF.ordinal())
                == SwithMode.ON.ordinal());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.drink_water_rl) {
            // No command sender means no band to tell; returning here leaves both the box and the
            // saved value unchanged.
            if (BraceletManager.getManager().getCmdSender() == null) {
                return;
            }
            // The box is flipped by hand because the tap lands on the row, not the checkbox.
            boolean isChecked = !switchDrinkWater.isChecked();
            switchDrinkWater.setChecked(isChecked);
            SwithMode mode = isChecked ? SwithMode.ON : SwithMode.OFF;
            BraceletManager.getManager().getCmdSender().setDrinkWaterAlarm(mode);
            // Saved only after sending, so the stored value follows what the band was last given.
            Settings.bracelet().putInt("key_dink_water_alarm", mode.ordinal());
        }
    }
}
