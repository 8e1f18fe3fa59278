package com.lanvano.health.android3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.view.TimePicker;
import com.weigan.loopview.LoopView;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.band.Band;
import standin.host.Host;

/** The device-settings jobs from DeviceSettingsActivity, with the stand-in band; each change is read back from the band. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private Host host;
    private Band band;
    private Activity settings;

    @Before
    public void openSettingsOfABoundBand() throws IOException {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new Band("B5", "C0:FF:EE:00:00:01", "2.3", "1.1.2.3", 0x20, 0x22E6, "1.0.0").target(8000);
        BraceletManager.getManager().connect(band.device);
        idle();
        // what MainActivity.sendBindCmd sends
        BraceletManager.getManager().getCmdSender().initCommands();
        BraceletManager.getManager().getCmdSender().bindDevice(true, "1", "AA:BB:CC:DD:EE:FF", LanguageMode.EN, "1.0");
        idle();
        settings = open(DeviceSettingsActivity.class);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void longSitReminder() {
        Activity longsit = tap(settings, R.id.longsit_rl);
        tap(longsit, R.id.longsit_rl);
        tap(longsit, R.id.duration_time_rl);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 14); // 30 minutes
        Longsit read = readBack("key_longsit");
        assertEquals(SwithMode.ON, read.getMode());
        assertEquals(30, read.getDuration());
    }

    @Test
    public void doNotDisturb() {
        Activity notremind = tap(settings, R.id.notremind_rl);
        tap(notremind, R.id.notremind_rl);
        tap(notremind, R.id.end_time_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.date_picker)).setHour(7);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        NotRemind read = readBack("key_notremind");
        assertEquals(SwithMode.ON, read.getOpened());
        assertEquals(7, read.getEndHour());
    }

    @Test
    public void allDayHeartRate() {
        Activity heart = tap(settings, R.id.heart_rl);
        tap(heart, R.id.heart_rl);
        tap(heart, R.id.heart_time_rl);
        pick(ShadowAlertDialog.getLatestAlertDialog(), 2); // 60 minutes
        readBack("key_alldayheartrate_switch", "key_alldayheartrate_duration");
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_alldayheartrate_switch", -1));
        assertEquals(60, Settings.bracelet().getInt("key_alldayheartrate_duration", -1));
    }

    @Test
    public void changesWhileTheBandIsAwayAreRefusedButUnbindIsNot() {
        band.leave();
        assertSame(settings, tap(settings, R.id.longsit_rl));
        tap(settings, R.id.unbind_rl);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens a screen as the home screen does. */
    private Activity open(Class<? extends Activity> screen) {
        host.app.startActivity(new Intent(host.app, screen).putExtra("sync_time", "08:00").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.follow(null);
    }

    /** Taps a view of the screen; returns the screen on top afterwards. */
    private Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
        return host.follow(screen);
    }

    private void pick(AlertDialog dialog, int item) {
        ((LoopView) dialog.findViewById(R.id.loopView)).setCurrentPosition(item);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        idle();
    }

    /** Forgets the stored value and opens the settings screen again, which reads every setting from the band. */
    private <T> T readBack(String key) {
        readBack(new String[]{key});
        return Settings.bracelet().getObject(key);
    }

    private void readBack(String... keys) {
        for (String key : keys) {
            Settings.bracelet().remove(key);
        }
        open(DeviceSettingsActivity.class);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
