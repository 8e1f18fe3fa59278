package com.android.lanvofen.blecorelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.os.Looper;

import com.android.lanvofen.blecorelib.bean.Alarm;
import com.android.lanvofen.blecorelib.bean.BloodOxygen;
import com.android.lanvofen.blecorelib.bean.BloodPressure;
import com.android.lanvofen.blecorelib.bean.EvenMessage;
import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Longsit;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bean.SportsReult;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.BLEService;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.ClockMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.ResultMode;
import com.android.lanvofen.blecorelib.mode.SportsUnitMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncDataMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.lanvano.health.android3.service.ScanBleService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.band.Band;

/** The band's jobs through the BLE library, with the stand-in bracelet on the other end of the link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BraceletJobsTest {
    private static final List<String> heard = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();
    private Band band;

    @Before
    public void powerOn() throws Exception {
        heard.clear();
        for (Field f : new Field[]{BraceletManager.class.getDeclaredField("manager"), Device.class.getDeclaredField("managerInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        BLEService.LINKLOSS = true;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new Band("B5", "C0:FF:EE:00:00:01", "2.3", "1.1.2.3", 0x20, 0x2002, "1.0.0").target(9000);
        BraceletManager.init(app);
        for (String name : new String[]{"onBatteryReceived", "onTargetReceived", "onSportsDataReceived", "onSleepDataReceived",
                "onHeartrateReceived", "onBloodPressureReceived", "onBloodOxygenReceived", "onSportsResultReceiver",
                "onSyncStatusReceived", "onLongsitReceived", "onClockReceived", "onSportsUnitReceived", "onTakePhotoReceived"}) {
            BraceletManager.getManager().addCallback(name, listener);
        }
        EventBus.getDefault().register(listener);
        BraceletManager.getManager().connect(band.device);
        idle(0);
    }

    @After
    public void powerOff() {
        EventBus.getDefault().unregister(listener);
    }

    private CmdSend bind() {
        CmdSend sender = BraceletManager.getManager().getCmdSender();
        sender.initCommands();
        sender.bindDevice(true, "12345", "AA:BB:CC:DD:EE:FF", LanguageMode.EN, "1.0");
        idle(1);
        return sender;
    }

    @Test
    public void bindReadsBatteryTargetAndTheSettingsTheBandKeeps() {
        CmdSend sender = bind();
        sender.readSportTarget();
        Longsit longsit = new Longsit();
        longsit.setMode(SwithMode.ON);
        longsit.setStartHour(9);
        longsit.setEndHour(18);
        longsit.setRepeat(0x1F);
        longsit.setDuration(60);
        sender.setLongsit(longsit);
        Alarm alarm = new Alarm();
        alarm.setType(ClockMode.values()[1]);
        alarm.setOpened(SwithMode.ON);
        alarm.setHour(7);
        alarm.setMunite(30);
        alarm.setRepeat(0x7F);
        sender.setClock(Collections.singletonList(alarm));
        sender.setSportsUnit(SportsUnitMode.IMPERIAL);
        sender.sendMessage(MessageMode.values()[0], "Call from Ann");
        sender.readLongsit();
        sender.readClock();
        sender.readSportsUnit();
        idle(0);

        assertTrue(BraceletManager.getManager().isBonded());
        assertEquals("1.1.2.3", SoftwareManager.getManager().getDeviceSoftwareInfo().getVersionCode());
        assertTrue(sender.getAvailableFunctions().availableSports());
        assertEquals(Arrays.asList("bind SUCCESS", "battery NORMAL 80", "target 9000", longsit.toString(), alarm.toString(),
                "unit IMPERIAL"), heard);
        assertEquals(Arrays.asList("Call from Ann"), band.shown);
    }

    @Test
    public void aBindTheBandRefusesIsReportedAndLeavesItUnbonded() {
        band.bindState = 1;
        bind();
        assertEquals("bind FAIL", heard.get(0));
        assertFalse(BraceletManager.getManager().isBonded());
    }

    @Test
    public void syncDeliversTheRecordsTheBandHolds() {
        LocalDate day = LocalDate.now().minusDays(1);
        band.steps(day, 600, 2, 30, 4200, 3100, 180).sleep(day, 60, 1).sleep(day, 120, 0).sleep(day, 420, 2)
                .heartRate(day, 600, 72).bloodPressure(day, 610, 78, 121).bloodOxygen(day, 620, 97)
                .workout(day.atTime(18, 0), day.atTime(18, 30), 2, 4000, 5000, 320, 165, 140);
        bind().syncData(SyncDataMode.ALL);
        idle(0);
        assertEquals(Arrays.asList("bind SUCCESS", "battery NORMAL 80", "sync START", "sports RUNNING 4200 3100 180",
                "sleep [LIGHT 60-120, DEEP 120-420]", "heart [72]", "bp [78/121]", "spo2 [97]",
                "workout RUNNING 1800 s 4000 5000 m 165/140", "sync FINISH"), heard);
    }

    @Test
    public void syncOfAnEmptyDayReportsOnlyItsStartAndFinish() {
        bind().syncData(SyncDataMode.ALL);
        idle(0);
        assertEquals(Arrays.asList("bind SUCCESS", "battery NORMAL 80", "sync START", "sync FINISH"), heard);
    }

    @Test
    public void theBandsPushesReachThePhone() {
        bind();
        band.battery(35, true);
        band.shutter();
        band.findPhone();
        assertEquals(Arrays.asList("bind SUCCESS", "battery NORMAL 80", "battery CHARGING 35", "shutter"), heard);
        assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void aLostLinkComesBackByAutoConnectAndByTheScanService() {
        bind();
        band.leave();
        assertFalse(BraceletManager.getManager().isConnected());
        band.comeBack();
        idle(0);
        assertTrue(BraceletManager.getManager().isConnected());
        CmdSend sender = bind();

        // A write breaks on the air: the phone drops the link and, 32 s on, scans for the band by its address.
        band.writeStatus = 133; // GATT_ERROR
        sender.readBattery();
        assertFalse(BraceletManager.getManager().isConnected());
        band.writeStatus = BluetoothGatt.GATT_SUCCESS;
        idle(32);
        band.advertise();
        Intent found = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ScanBleService.class, found).create().startCommand(0, 1);
        idle(0);
        assertTrue(BraceletManager.getManager().isConnected());
        assertEquals(Arrays.asList("bind SUCCESS", "battery NORMAL 80", "link lost", "bind SUCCESS", "battery NORMAL 80"), heard);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static class Listener {
        @Subscribe
        public void onBind(EvenMessage.BLEConnect.BindSucc bind) {
            heard.add("bind " + bind.result);
        }

        @Subscribe
        public void onLinkLoss(EvenMessage.BLEConnect.LinkLoss loss) {
            heard.add("link lost");
        }

        public void onBatteryReceived(BatteryMode mode, int level) {
            heard.add("battery " + mode + " " + level);
        }

        public void onTargetReceived(int target) {
            heard.add("target " + target);
        }

        public void onLongsitReceived(Longsit longsit) {
            heard.add(longsit.toString());
        }

        public void onClockReceived(List<Alarm> alarms) {
            heard.add(alarms.get(0).toString());
        }

        public void onSportsUnitReceived(SportsUnitMode unit) {
            heard.add("unit " + unit);
        }

        public void onTakePhotoReceived() {
            heard.add("shutter");
        }

        public void onSyncStatusReceived(SyncStatusMode mode) {
            heard.add("sync " + mode);
        }

        public void onSportsDataReceived(List<Sports> list) {
            Sports s = list.get(0);
            heard.add("sports " + s.getMode() + " " + s.getStep() + " " + s.getDistance() + " " + s.getCalorie());
        }

        public void onSleepDataReceived(SleepBean bean) {
            List<String> parts = new ArrayList<>();
            for (Sleep s : bean.getSleepList()) parts.add(s.getMode() + " " + s.getStartTimestamps() + "-" + s.getEndTimestamps());
            heard.add("sleep " + parts);
        }

        public void onHeartrateReceived(List<Heartrate> list) {
            List<Integer> v = new ArrayList<>();
            for (Heartrate h : list) v.add(h.getHeartrate());
            heard.add("heart " + v);
        }

        public void onBloodPressureReceived(List<BloodPressure> list) {
            List<String> v = new ArrayList<>();
            for (BloodPressure b : list) v.add(b.getLow() + "/" + b.getHigh());
            heard.add("bp " + v);
        }

        public void onBloodOxygenReceived(List<BloodOxygen> list) {
            List<Integer> v = new ArrayList<>();
            for (BloodOxygen b : list) v.add(b.getValue());
            heard.add("spo2 " + v);
        }

        public void onSportsResultReceiver(SportsReult r) {
            heard.add("workout " + r.getSportsState() + " " + r.getDuration() + " s " + r.getStep() + " " + r.getDistance() + " m "
                    + r.getMaxHeart() + "/" + r.getAvgHeart());
        }
    }
}
