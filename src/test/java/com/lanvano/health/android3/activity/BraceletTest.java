/*
 * Runs the app's bracelet flows under Robolectric against a Band and the Host server. logIn
 * registers a new user on the server, logs in through the login screen and builds MainActivity.
 * Each test then uses bind to go from the home card through the scan list to a connected, bound
 * band, and checks what the band heard, what the database holds, what the home card shows and what
 * the server recorded. Static singletons of Device, DataUploader and EventBus are nulled before
 * each test, so no manager, uploader or subscriber is carried over between tests. run advances the
 * shared main-looper clock and lets Host work through what is pending.
 */
package com.lanvano.health.android3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.media.ToneGenerator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.BloodORowItem;
import com.lanvano.health.android3.database.BloodPRowItem;
import com.lanvano.health.android3.database.HeartrateRowItem;
import com.lanvano.health.android3.database.ProtocolModelItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.SleepRowItem;
import com.lanvano.health.android3.database.SportsResultItem;
import com.lanvano.health.android3.database.SportsRowItem;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.service.DataUploader;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import standin.band.Band;
import standin.cloud.CheckinApi;
import standin.host.Host;

/** The bracelet jobs from the screens, with the stand-in band and the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {
    /**
     * The address the Band advertises. The scan row, the bonded flag in Settings and the server
     * serial lookup are all checked against it.
     */
    private static final String MAC = "C0:FF:EE:00:00:01";
    private Host host;
    private Band band;
    /**
     * Built at the end of logIn. bind pauses it before following to the scan screen, and resumes
     * it only when that screen finished.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void logIn() throws Exception {
        // Nulling these static fields means each test starts without an earlier test's manager or
        // uploader instance.
        ReflectionHelpers.setStaticField(Device.class, "managerInstance", null);
        ReflectionHelpers.setStaticField(DataUploader.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // screens of earlier tests stay subscribed
        host = new Host();
        // Grants the Bluetooth and location permissions before any screen starts, so the scan and
        // connect steps meet no runtime prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00"); // what API 23+ gives apps
        // "SX1" and MAC are what the first scan row must show. The 8000 step target is what the
        // home card later shows as "Target 8000".
        band = new Band("SX1", MAC, "2.3", "1.1.2.3", 0x20, 0x2006, "1.0.0").target(8000);

        String phone = "13900000001";
        // Registration takes two posts: request a code for the phone, then regUser with the code
        // Host hands out. The userId in the reply's data object is used only for the birthday
        // update.
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        String userId = new JSONObject(host.post("regUser", "phone=" + phone + "&password=pw&verifyCode=" + host.code(phone)))
                .getJSONObject("data").getString("userId");
        host.post("update", "userId=" + userId + "&birthday=1990-01-01");
        // Marks the privacy policy as accepted in the bracelet Settings before the login screen is
        // launched.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.account_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("pw");
        login.findViewById(R.id.login_btn).performClick();
        // Login has finished for this test once UserBean's deviceSortList has been filled.
        host.runUntil(() -> !UserBean.getInstance().deviceSortList.isEmpty());
        while (shadowOf(host.app).getNextStartedActivity() != null) ; // the home screen is opened below
        home = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        host.stop();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Home → device card → the scan lists the band → tap it → connect and bind; returns the bind screen. */
    private Activity bind() {
        // The battery card opens the device screen. Home is paused as a real transition would
        // pause it, then follow returns the activity that was started.
        home.get().findViewById(R.id.battery_hv).performClick();
        home.pause();
        Activity screen = host.follow(home.get());
        RecyclerView list = screen.findViewById(R.id.devicelist);
        // Scan results arrive asynchronously, so this waits until the adapter lists at least one
        // device.
        host.runUntil(() -> list.getAdapter().getItemCount() > 0);
        // A measure and layout pass at 1080x1920 creates the RecyclerView's child views, so
        // getChildAt(0) returns the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(Arrays.asList("SX1", MAC), Host.texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        run(1); // the bind write waits 1 s
        // After a successful bind the screen finishes and home comes back. After a refused bind
        // the screen stays open and home stays paused.
        if (screen.isFinishing()) home.resume();
        return screen;
    }

    /** Runs the app for that many seconds of its clock (services, main looper, replies). */
    private void run(int seconds) {
        // The always-true runUntil calls before and after the clock advance let Host handle work
        // started before and during those seconds.
        host.runUntil(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        host.runUntil(() -> true);
    }

    private static int count(Class<?> row) {
        return DataSupport.findAll(row).size();
    }

    private List<String> homeTexts() {
        return Host.texts(home.get().getWindow().getDecorView());
    }

    @Test
    public void bindFromTheScanList() {
        Activity screen = bind();
        // The server bind completes after the local one. The band has a serial for MAC in UserBean
        // only once the server has answered.
        host.runUntil(() -> !UserBean.getInstance().getBandDeviceSN(MAC).isEmpty()); // bound on the server too
        assertTrue(screen.isFinishing());
        // The first frame the band received during the bind is checked as "60".
        assertEquals("60", band.heard.get(0));
        assertTrue(Settings.bracelet().getBoolean(MAC, false));
        // The card shows the Band's 80% battery and the connected string. The texts are passed as
        // the message so a failure prints them.
        assertTrue(homeTexts().toString(), homeTexts().containsAll(Arrays.asList("80%", home.get().getString(R.string.connected))));
    }

    @Test
    public void aBindTheBandRefusesResetsTheScreen() {
        // A nonzero bindState makes the Band refuse the bind. The screen must then return to
        // device selection instead of finishing.
        band.bindState = 1;
        Activity screen = bind();
        assertFalse(screen.isFinishing());
        assertFalse(BraceletManager.getManager().isBonded());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.devicelist).getVisibility());
        assertEquals(screen.getString(R.string.select_ble_device), ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void syncStoresShowsAndUploadsTheBandsRecords() {
        // Each record type is stored once for today. The card divides distance 3100 and calories
        // 180000 by 1000 and shows them as "3.10km" and "180kcal".
        LocalDate today = LocalDate.now();
        band.steps(today, 0, 1, 40, 4200, 3100, 180000).sleep(today, 60, 1).sleep(today, 120, 0).sleep(today, 420, 2)
                .heartRate(today, 0, 72).bloodPressure(today, 0, 78, 121).bloodOxygen(today, 0, 97)
                .workout(today.atStartOfDay(), today.atTime(0, 30), 2, 4000, 5000, 320000, 165, 140);
        bind();
        for (Class<?> row : new Class<?>[]{SportsRowItem.class, StepRowItem.class, SleepRowItem.class, HeartrateRowItem.class,
                BloodPRowItem.class, BloodORowItem.class, SportsResultItem.class}) {
            assertEquals(row.getSimpleName(), 1, count(row));
        }
        // Six ProtocolModelItem rows are queued from this sync. The end of the test expects
        // exactly six check-in records once the queue drains.
        assertEquals(6, count(ProtocolModelItem.class));
        assertTrue(homeTexts().toString(), homeTexts().containsAll(Arrays.asList("4200", "Target 8000", "3.10km", "180kcal", "06 h 00 m", "72 bpm", "121-78 mmHg")));

        host.runUntil(() -> !UserBean.getInstance().getBandDeviceSN(MAC).isEmpty()); // bound on the server too: uploads name the band by its sn
        home.pause().resume(); // back on the home screen: it uploads what it queued
        // Queued rows are deleted as they upload, so an empty table means every upload finished.
        host.runUntil(() -> count(ProtocolModelItem.class) == 0);
        assertEquals(6, CheckinApi.of(host.server).records.size());
    }

    @Test
    public void syncStoresADayOfHeartRatesTakenEveryTenMinutes() {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // One reading every ten minutes, from minute 0 to minute 1430, gives 24*60/10 = 144
        // readings.
        for (int minute = 0; minute < 24 * 60; minute += 10) {
            band.heartRate(yesterday, minute, 70);
        }
        bind();
        assertEquals(144, count(HeartrateRowItem.class));   // the day's record count, 144, is one unsigned byte
    }

    @Test
    public void aBindTheServerRefusesIsDropped() throws Exception {
        // A second user binds the same MAC on the server first, so the server refuses this user's
        // bind.
        String other = "13900000002";
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + other);
        String userId = new JSONObject(host.post("regUser", "phone=" + other + "&password=pw&verifyCode=" + host.code(other)))
                .getJSONObject("data").getString("userId");
        host.post("bindDevice", "userId=" + userId + "&mac=" + MAC + "&bluetoothName=SX1&deviceTypeCode=D3");
        bind();
        // After the refusal the app disconnects and stores an empty last-connected address.
        host.runUntil(() -> !BraceletManager.getManager().isConnected()
                && "".equals(Settings.bracelet().getString("key_latst_connected_mac", null)));
    }

    @Test
    public void syncOfAnEmptyDayStoresNothing() {
        bind();
        // The band still receives frame "20" even though it holds no records for the day.
        assertTrue(band.heard.contains("20"));
        for (Class<?> row : new Class<?>[]{SportsRowItem.class, SleepRowItem.class, HeartrateRowItem.class, ProtocolModelItem.class}) {
            assertEquals(row.getSimpleName(), 0, count(row));
        }
        // For an empty day the card shows "0" steps, "0 bpm" and "--".
        assertTrue(homeTexts().containsAll(Arrays.asList("0", "0 bpm", "--")));
    }

    @Test
    public void findPhoneFromTheBandPlaysTheAlert() {
        bind();
        band.findPhone();
        // The first tone played since the band's find-phone push must be the alert-call tone.
        assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ShadowToneGenerator.getPlayedTones().get(0).type());
    }

    @Test
    public void aBatteryPushUpdatesTheCard() {
        bind();
        band.battery(35, true);
        // Runs the main looper so the battery update posted from the link reaches the card before
        // its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homeTexts().contains("35%"));
    }

    @Test
    public void aLostLinkComesBack() {
        bind();
        band.leave();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the link drops, the card shows the connecting1 string until the band returns.
        assertTrue(homeTexts().contains(home.get().getString(R.string.connecting1)));
        band.comeBack();
        run(1);
        assertTrue(BraceletManager.getManager().isBonded());
        assertTrue(homeTexts().contains(home.get().getString(R.string.connected)));

        // A write breaks on the air: the phone drops the link and, 32 s on, scans for the band through ScanBleService.
        band.writeStatus = 133;
        // Status 133 makes this battery write fail. The status is reset straight after, so later
        // writes in the test go through.
        BraceletManager.getManager().getCmdSender().readBattery();
        band.writeStatus = 0;
        assertFalse(BraceletManager.getManager().isConnected());
        // Waits 32 s so the rescan has started before the band advertises again. One more second
        // then lets it connect and bond.
        run(32);
        band.advertise();
        run(1);
        assertTrue(BraceletManager.getManager().isBonded());
    }

}
