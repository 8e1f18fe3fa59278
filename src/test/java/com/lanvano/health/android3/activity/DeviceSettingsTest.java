/*
 * Robolectric tests that drive the device-settings screens of the app against a simulated band and
 * check each change by reading it back. Each test starts in the @Before method, which links to a
 * freshly built band, sends the bind commands and opens the settings screen. The helpers tap
 * views, pick wheel items and follow whatever screen comes on top. readBack then forgets the
 * stored values and reopens settings so they are filled in again from the band's replies. The link
 * held in the static manager field is cleared before and after each test.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lanvofen.blecorelib.bean.DisplayItem;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.bean.NotRemind;
import com.android.lanvofen.blecorelib.bean.TimeStyleItem;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.DisplayMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.ClockRowItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.database.StepRowItem;
import com.lanvano.health.android3.entity.CountryBean;
import com.lanvano.health.android3.entity.DeviceBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.view.TimePicker;
import com.weigan.loopview.LoopView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import standin.band.Band;
import standin.host.Host;

/** The device-settings jobs from DeviceSettingsActivity, with the stand-in band; each change is read back from the band. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * Created anew for every test; the band is the device the app links to, and settings is the
     * screen opened once the bind has been sent.
     */
    private Host host;
    private Band band;
    private Activity settings;

    @Before
    public void openSettingsOfABoundBand() throws IOException {
        // Clearing the static field makes BraceletManager.getManager() build a new link for this
        // test's app, rather than reuse one tied to an application from a previous test.
        ReflectionHelpers.setStaticField(Device.class, "managerInstance", null); // an earlier test's link
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The order matters: connect and idle so the link is up, then send the init and bind
        // commands, idle again for the replies, and only then open settings, which expects a bound
        // band.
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
        // Cleared again after stopping the host, so a later test cannot reach a link whose app has
        // stopped.
        ReflectionHelpers.setStaticField(Device.class, "managerInstance", null); // the link dies with this app
    }

    @Test
    public void longSitReminder() {
        // The first tap opens the reminder screen; the second taps the same id there, which turns
        // the reminder on, as the ON check below shows.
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
        // The end-time picker is a plain Dialog rather than an AlertDialog, so it is fetched with
        // ShadowDialog instead of ShadowAlertDialog.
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
        // Both keys are removed before settings reopens, so the values checked below can only have
        // come back from the band.
        readBack("key_alldayheartrate_switch", "key_alldayheartrate_duration");
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_alldayheartrate_switch", -1));
        assertEquals(60, Settings.bracelet().getInt("key_alldayheartrate_duration", -1));
    }

    @Test
    public void alarmsAddEditToggleDelete() {
        // A tap on the menu button of the alarm list opens the edit screen for a new alarm; hour
        // 6, minute 45 and the first weekday give the row "06:45 1 ON".
        Activity edit = tap(tap(settings, R.id.clock_tv), R.id.menu_btn);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setHour(6);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setMinute(45);
        ((CheckBox) edit.findViewById(R.id.week1)).setChecked(true);
        tap(edit, R.id.dialog_ok_btn);
        assertEquals("[06:45 1 ON]", alarms());

        // Tapping row 0 opens that alarm for editing; changing only the hour should keep its
        // minute and repeat, giving "07:45 1 ON".
        edit = tapRow(tap(settings, R.id.clock_tv), 0);
        ((TimePicker) edit.findViewById(R.id.timePicker)).setHour(7);
        tap(edit, R.id.dialog_ok_btn);
        assertEquals("[07:45 1 ON]", alarms());

        Activity clocks = tap(settings, R.id.clock_tv);
        // The switch is clicked on a view built fresh by the adapter, so the click goes through
        // the listener the adapter sets and not through the list on screen.
        row(clocks, 0).findViewById(R.id.clock_switch).performClick();
        assertEquals(1, ((ListView) clocks.findViewById(R.id.mListview)).getCount());   // still one row
        assertEquals("[07:45 1 OFF]", alarms());

        tap(tapRow(tap(settings, R.id.clock_tv), 0), R.id.delete_btn);
        assertEquals("[]", alarms());
    }

    @Test
    public void messagePushSwitchesWithNotificationAccess() {
        Activity push = tap(settings, R.id.msg_push_tv); // a new band has every message type on
        tap(push, R.id.call_rl);
        tap(push, R.id.wechat_rl);
        List<String> off = new ArrayList<>();
        // Only the switches left OFF are collected, in stored order, so the check holds exactly
        // the two types tapped and nothing else.
        for (MsgSwith swith : this.<List<MsgSwith>>readBack("key_msg_switch")) {
            if (swith.getMode() == SwithMode.OFF) off.add(swith.getType().name());
        }
        assertEquals(Arrays.asList("CALL", "WETCHAT"), off);

        push.findViewById(R.id.notification_tv).performClick();
        ShadowActivity.IntentForResult access = shadowOf(push).getNextStartedActivityForResult();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.intent.getAction());
        assertEquals(111, access.requestCode);
    }

    @Test
    public void drinkWater() {
        tap(tap(settings, R.id.drink_water_rl), R.id.drink_water_rl);
        // Passing an array picks the varargs overload, which reopens settings without fetching the
        // stored object.
        readBack(new String[]{"key_dink_water_alarm"});
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_dink_water_alarm", -1));
    }

    @Test
    public void timeStyle() {
        Activity style = tap(settings, R.id.time_rl);
        ListView list = style.findViewById(R.id.listview);
        // Position 2 is the third style, so the screen's result lists "Style 3" and only index 2
        // of the stored list is ON.
        list.performItemClick(null, 2, 2);
        style.finish();
        // The style screen is finished first so that its result can be delivered back to the
        // settings screen.
        host.returnResult(style, settings);
        assertEquals(Arrays.asList("Style 3"), shadowOf(style).getResultIntent().getStringArrayListExtra("_result"));
        List<TimeStyleItem> read = readBack("key_time_style");
        assertEquals(SwithMode.ON, read.get(2).getMode());
        assertEquals(SwithMode.OFF, read.get(1).getMode());
    }

    @Test
    public void displayItems() {
        Activity display = tap(settings, R.id.display_rl); // the pages of a new band
        ListView list = display.findViewById(R.id.listview);
        list.performItemClick(null, 3, 3); // hide the heart rate page
        // Row views come from the adapter; the expected order puts calories before distance and
        // leaves out the heart-rate page.
        row(display, 2).findViewById(R.id.imageview).performClick(); // calories one place up
        List<DisplayMode> shown = new ArrayList<>();
        for (DisplayItem item : this.<List<DisplayItem>>readBack("key_display")) {
            if (item.isDisplay()) shown.add(item.getDisplayMode());
        }
        assertEquals(Arrays.asList(DisplayMode.STEP, DisplayMode.CALORIE, DisplayMode.DISTANCE, DisplayMode.BLOODPRESSURE,
                DisplayMode.BLOODOXYGEN, DisplayMode.SLEEP, DisplayMode.MESSAGE, DisplayMode.SETTING), shown);
    }

    @Test
    public void unitsHourModeAndRaiseToWake() {
        tap(settings, R.id.gyzhi_rl);
        tap(settings, R.id.handup_rl);
        tap(settings, R.id.hour_mode_rl);
        // The 12-hour flag is not removed, so it is checked as the tap stored it, with the band's
        // own record shown by what it heard.
        readBack("key_gy_zhi_switch", "key_handup");
        assertEquals(SportsUnitMode.IMPERIAL.ordinal(), Settings.bracelet().getInt("key_gy_zhi_switch", -1));
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_handup", -1));
        assertTrue(Settings.bracelet().getBoolean("key_is12hour", false));
        assertTrue(band.heard.contains("15")); // the 12-hour format reached the band
    }

    @Test
    public void stepTarget() {
        tap(settings, R.id.target_rl);
        // Wheel item 9 gives a target of 10000 steps.
        pick(ShadowAlertDialog.getLatestAlertDialog(), 9);
        readBack(new String[]{"key_target"});
        assertEquals(10000, Settings.bracelet().getInt("key_target", -1));
    }

    @Test
    public void weatherCityAndWeatherSent() {
        // The picker lists countries first and then cities, both matched by their Chinese names;
        // choosing a city finishes the picker.
        Activity cities = tapItem(tap(settings, R.id.weather_rl), "中国");
        assertTrue(tapItem(cities, "深圳").isFinishing());
        host.returnResult(cities, settings);
        // The screen sends the weather only after the city comes back, so the test runs until the
        // band has heard that frame before checking the label.
        host.runUntil(() -> band.heard.contains("2B")); // the weather frame
        assertEquals("Shenzhen", ((TextView) settings.findViewById(R.id.weather_city_tv)).getText().toString());
    }

    @Test
    public void wechatSportsQrCode() throws Exception {
        // The QR screen needs a server account with this band bound, which the helper creates.
        bindOnServer();
        settings.findViewById(R.id.wechat_sports_tv).performClick();
        // The screen starts only after the server answers, so the test runs until an activity has
        // been started instead of idling a fixed time.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Activity wechat = host.follow(settings);
        Bitmap qr = ((BitmapDrawable) ((ImageView) wechat.findViewById(R.id.code_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are read row by row with a stride equal to the width, as RGBLuminanceSource
        // expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText(); // the image is the code alone, as drawn
        // The decoded text must match the code stored under that key.
        assertEquals(Settings.bracelet().getString("key_wechat_sports", null), code);
        assertTrue(code.startsWith("WX"));
    }

    @Test
    public void remoteShutterTakesAndSavesAPhoto() {
        Activity camera = tap(settings, R.id.camera_tv);
        SurfaceView preview = camera.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric's fake holder does not announce a surface by itself, so each callback
        // registered by the camera screen is told by hand that one exists.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        band.shutter();
        idle();
        tap(camera, R.id.submit_iv);
        // The first path handed to the media scanner is the saved photo; a length above zero shows
        // the image was written.
        String photo = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(new File(photo).length() > 0);
        assertTrue(band.heard.contains("81")); // the camera told the band it is open
    }

    @Test
    public void factoryResetClearsHistory() {
        // A step row saved before the reset gives the reset something to clear; an empty table
        // afterwards shows history was wiped.
        StepRowItem day = new StepRowItem();
        day.setDate("2026-01-05");
        day.save();
        tap(settings, R.id.factory_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        assertTrue(band.heard.contains("09")); // reset
        assertEquals(0, DataSupport.findAll(StepRowItem.class).size());
    }

    @Test
    public void unbindOnTheBandAndTheServer() throws Exception {
        bindOnServer();
        tap(settings, R.id.unbind_rl);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        idle();
        assertTrue(settings.isFinishing());
        assertTrue(band.heard.contains("62"));
        assertEquals("", Settings.bracelet().getString("key_latst_connected_mac", ""));
        // The server side finishes later than the band side, so the test runs until the server's
        // device check for this address replies with a retCode of 0.
        host.runUntil(() -> host.post("checkDeviceByMac", "mac=" + band.device.getAddress()).contains("\"retCode\":0"));
    }

    @Test
    public void changesWhileTheBandIsAwayAreRefusedButUnbindIsNot() {
        band.leave();
        // With the band gone the tap must open nothing and leave settings on top, whereas unbind
        // still shows its confirm dialog.
        assertSame(settings, tap(settings, R.id.longsit_rl));
        tap(settings, R.id.unbind_rl);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The alarms the band holds, as the settings screen reads them into the database. */
    private String alarms() {
        // An empty array removes nothing; it only reopens settings, which fills the alarm table
        // from the band.
        readBack(new String[0]);
        List<String> out = new ArrayList<>();
        for (ClockRowItem item : DataSupport.findAll(ClockRowItem.class)) {
            // Each row is shown as hour and minute padded to two digits, the repeat value and the
            // switch state, so hour 6, minute 45, repeat 1 and state 0 give "06:45 1 ON" when ON
            // is the first SwithMode. A state outside the enum's range throws.
            out.add(String.format("%02d:%02d %d %s", item.getHour(), item.getMinute(), item.getRepeat(), SwithMode.values()[item.getOpened()]));
        }
        return out.toString();
    }

    private static View row(Activity screen, int position) {
        // The alarm screen keeps its rows under a different list id than the other screens.
        ListView list = screen.findViewById(screen instanceof ClockActivity ? R.id.mListview : R.id.listview);
        // A null convert view makes the adapter build a new row, which carries the same listeners
        // as the visible one.
        return list.getAdapter().getView(position, null, list);
    }

    private Activity tapRow(Activity screen, int position) {
        row(screen, position).performClick();
        return host.follow(screen);
    }

    /** Taps the country or city of that Chinese name in the city picker. */
    private Activity tapItem(Activity screen, String namech) {
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Every item is cast to CountryBean, so this works only on the country and city picker
            // lists.
            if (namech.equals(((CountryBean) list.getItemAtPosition(i)).namech)) {
                list.performItemClick(null, i, i);
                return host.follow(screen);
            }
        }
        // No matching name fails the test and reports the name that was not found.
        throw new AssertionError(namech);
    }

    /** A user on the server with this band bound, and the app state a bind leaves. */
    private void bindOnServer() throws Exception {
        // A nanoTime remainder such as 12345678 gives 13912345678, so each run registers with a
        // different phone number; smaller remainders are not padded and give shorter numbers.
        String phone = "139" + System.nanoTime() % 100000000;
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        // The host supplies the verification code that the previous request made for this phone.
        String reply = host.post("regUser", "phone=" + phone + "&verifyCode=" + host.code(phone) + "&password=secret1");
        UserBean.getInstance().userid = new JSONObject(reply).getJSONObject("data").getString("userId");
        String mac = band.device.getAddress();
        reply = host.post("bindDevice", "userId=" + UserBean.getInstance().userid + "&mac=" + mac + "&bluetoothName=B5&deviceTypeCode=D3");
        // The devices in the bind reply are added to the user's list, as they are after a bind in
        // the app, along with the code and last address stored below.
        UserBean.getInstance().deviceList.addAll(new Gson().<List<DeviceBean>>fromJson(new JSONObject(reply).getString("data"),
                new TypeToken<List<DeviceBean>>() {}.getType()));
        Settings.bracelet().putString("key_bracelet_code", "D3");
        Settings.bracelet().putString("key_latst_connected_mac", mac);
    }

    /** Opens a screen as the home screen does. */
    private Activity open(Class<? extends Activity> screen) {
        // The sync time extra is set here the same way for every screen opened through this
        // helper.
        host.app.startActivity(new Intent(host.app, screen).putExtra("sync_time", "08:00").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.follow(null);
    }

    /** Taps a view of the screen; returns the screen on top afterwards. */
    private Activity tap(Activity screen, int id) {
        // The view is clicked, then the looper idles so that posted work and any screen it starts
        // get to run before following.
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
        // The returned type is whatever the call site expects; a key holding another type fails
        // only when the result is used.
        return Settings.bracelet().getObject(key);
    }

    private void readBack(String... keys) {
        for (String key : keys) {
            // Removing the keys first means any value found afterwards was written by the reopened
            // screen from the band's replies.
            Settings.bracelet().remove(key);
        }
        open(DeviceSettingsActivity.class);
        idle();
    }

    private static void idle() {
        // The main looper runs for one second, which executes tasks posted with delays up to that
        // time and not beyond it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
