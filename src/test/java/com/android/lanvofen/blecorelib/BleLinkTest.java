/*
 * Runs the library end to end over Robolectric's Bluetooth shadows. connect() gives each test a
 * freshly reset BraceletManager connected to a fake band whose GATT service has one write
 * characteristic and two notify characteristics. A wrapper callback between the shadow and the
 * library logs each written command id and each enabled notification in the static log, and can
 * hold back write completions. Tests then drive the command queue with the main looper's clock, or
 * push band frames through band() and compare the log, which the Listener also appends to.
 */
package com.android.lanvofen.blecorelib;

import static com.android.lanvofen.blecorelib.BandD3PackTest.b;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.android.lanvofen.blecorelib.bean.Heartrate;
import com.android.lanvofen.blecorelib.bean.Sleep;
import com.android.lanvofen.blecorelib.bean.SleepBean;
import com.android.lanvofen.blecorelib.bean.Sports;
import com.android.lanvofen.blecorelib.bracelet.d3.BandD3Pack;
import com.android.lanvofen.blecorelib.bracelet.d3.CmdSender;
import com.android.lanvofen.blecorelib.cmd.CmdSend;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.BatteryMode;
import com.android.lanvofen.blecorelib.mode.LanguageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.SyncStatusMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The library over Robolectric's GATT shadows: connect, command queue, notifications to listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleLinkTest {
    /**
     * The standard Client Characteristic Configuration descriptor, whose writes the wrapper logs
     * as "cccd" entries when notifications are switched on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** What the phone did on the link (command ids written, CCCDs enabled) and what listeners heard. */
    private static final List<String> log = new ArrayList<>();
    /**
     * When false, writes are still logged but their completion never reaches the library, as if
     * the band stayed silent.
     */
    private boolean answerWrites = true;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * Builds frames in the band-to-phone direction, in the same format the library writes.
     */
    private final BandD3Pack band = new BandD3Pack();

    @Before
    public void connect() throws Exception {
        // log is static, so entries from the previous test must go.
        log.clear();
        // Clears the two static singletons, so init and connect below build a new manager instead
        // of reusing one tied to the last test's device.
        for (Field f : new Field[]{BraceletManager.class.getDeclaredField("manager"), Device.class.getDeclaredField("managerInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // The permission and an enabled adapter must be in place before the library will connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BraceletManager.init(app);
        device = ShadowBluetoothDevice.newInstance("C0:FF:EE:00:00:01");
        BraceletManager.getManager().connect(device);
        // connect created exactly one GATT on the shadow device, and its callback is the library's
        // own.
        gatt = shadowOf(device).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(CmdSender.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic carries outgoing frames; the two notify characteristics added
        // below carry the band's frames.
        service.addCharacteristic(new BluetoothGattCharacteristic(CmdSender.BASIC_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (UUID uuid : new UUID[]{CmdSender.BASIC_NOTIFY_UUID, CmdSender.BASIC_WRN_UUID}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // Each notify characteristic gets a CCCD, and the shadow is told to accept
            // notifications for it, so enabling them succeeds.
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        // discoverServices on this GATT will then report the service.
        shadowOf(gatt).addDiscoverableService(service);
        // The library's callback is kept and the shadow is given a forwarding wrapper, so the test
        // sees every event first.
        final BluetoothGattCallback lib = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                lib.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                lib.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                // Only a chunk that begins a frame starts with 0xAE; byte 3 is its CMD, logged as
                // two hex digits such as "60".
                if (ch.getValue()[0] == (byte) 0xAE) log.add(String.format("%02X", ch.getValue()[3]));
                // Holding back this call leaves the library's queue waiting for the write to
                // finish.
                if (answerWrites) lib.onCharacteristicWrite(g, ch, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Characters 4 to 7 of the characteristic's UUID string, upper-cased, such as
                // FBA1.
                log.add("cccd " + d.getCharacteristic().getUuid().toString().substring(4, 8).toUpperCase());
                lib.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                lib.onCharacteristicChanged(g, ch);
            }
        });
        // Reporting the connection lets the library carry on as it would on a real link.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(BraceletManager.getManager().isConnected());
    }

    @Test
    public void queueSendsInOrderWaitsForDelayAndMovesOnAfterTimeout() {
        CmdSend sender = BraceletManager.getManager().getCmdSender();
        // Notifications are enabled at once, one CCCD write per notify characteristic.
        sender.initCommands();
        sender.bindDevice(true, "12345", "AA:BB:CC:DD:EE:FF", LanguageMode.EN, "1.0");
        sender.readBattery();
        // Nothing has been written yet; the bind and battery commands wait in the queue.
        assertEquals(Arrays.asList("cccd FBA1", "cccd FBA3"), log);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the commands go out in call order: 0x60 for bind, then
        // 0x29 for battery.
        assertEquals(Arrays.asList("cccd FBA1", "cccd FBA3", "60", "29"), log);

        // The band never answers the find-device write: the queue waits, then times out and goes on.
        log.clear();
        answerWrites = false;
        // 0x80 is written but never completed, so setSystemTime stays queued behind it.
        sender.findDevice();
        sender.setSystemTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four seconds on, the queue is still waiting for 0x80.
        assertEquals(Arrays.asList("80"), log);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // By six seconds the wait has timed out and 0x02 goes out, so the timeout lies between
        // those two marks.
        assertEquals(Arrays.asList("80", "02"), log);
    }

    @Test
    public void notificationsInChunksReachTheListeners() {
        Listener listener = new Listener();
        // The same Listener is registered under each callback name, and each name matches one of
        // its methods.
        for (String name : new String[]{"onBatteryReceived", "onTargetReceived", "onSportsDataReceived", "onSleepDataReceived",
                "onHeartrateReceived", "onHeartrateAlarmReceived", "onSyncStatusReceived", "onSportsHeartReceiver", "onBonded"}) {
            BraceletManager.getManager().addCallback(name, listener);
        }
        BraceletManager.getManager().getCmdSender().initCommands();
        // Drops the CCCD entries, so only listener lines and written replies remain.
        log.clear();

        // The battery frame arrives on the second notify characteristic and asks for an ack: 0, 80
        // reads as NORMAL at level 80. Every frame sent with ack true makes the library write an
        // 0xFF reply, four in all, which are the FF entries.
        band(CmdSender.BASIC_WRN_UUID, 0x27, true, 0, 80);
        // 0x40 0x1F 0 0 is 8000 little-endian, reported as target 8000.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x01, false, 0x40, 0x1F, 0, 0);
        // A sports day of 2023-05-07: 10:00, mode 2 (1-based: RUNNING), 30 min, 1000 steps, 800 m, 50 kcal.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x22, true, 23, 5, 7, 1, 0x58, 0x02, 2, 30, 0, 0xE8, 0x03, 0, 0, 0x20, 0x03, 0, 0, 50, 0, 0, 0);
        // Sleep points 01:00 LIGHT, 02:00 DEEP, 05:00 WAKE.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x23, true, 23, 5, 7, 3, 60, 0, 1, 120, 0, 0, 0x2C, 0x01, 2);
        // Heart rates: count 2, then each entry's minute of the day as LE16 and its rate. 0x0258
        // is 600, which is 10:00, with 72; 0x0262 is 610 with 75.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x24, true, 23, 5, 7, 2, 0x58, 0x02, 72, 0x62, 0x02, 75);
        // Heart-rate alarm: 1 is ON, with a limit of 180.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x0A, false, 1, 180);
        // Sync status 0 is START and 1 is FINISH.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x21, false, 0);
        band(CmdSender.BASIC_NOTIFY_UUID, 0x21, false, 1);
        // Sport heart rate: start, one skipped byte, one 5-byte entry, then 2 stray bytes.
        band(CmdSender.BASIC_NOTIFY_UUID, 0x2F, false, 0, 0, 0, 0x60, 0, 0x58, 0x02, 0, 0, 90, 0, 0);
        // The band counts as bonded only after its 0x61 frame arrives.
        assertFalse(BraceletManager.getManager().isBonded());
        band(CmdSender.BASIC_NOTIFY_UUID, 0x61, false, 0, '2', '.', '3', '1', '.', '1', '.', '2', '.', '3', 0, 0, 0,
                0, 0, 0x22, 0x20, '1', '.', '0', '.', '0');

        // The 27-byte sports frame arrives in two chunks, so this also checks reassembly. The
        // sleep list holds only LIGHT and DEEP, so the closing WAKE point yields no entry. After
        // bonded, the library itself writes 0x02 and then 0x29.
        assertEquals(Arrays.asList("battery NORMAL 80", "FF", "target 8000", "sports RUNNING 1000", "FF",
                "FF", "sleep [LIGHT, DEEP]", "FF", "heart [72, 75]", "hrAlarm ON 180", "sync START", "sync FINISH",
                "sportHeart [90]", "bonded", "02", "29"), log);
        assertTrue(BraceletManager.getManager().isBonded());
    }

    @Test
    public void aDropBeforeTheBindIsReported() {
        // A disconnect right after connect, before any bind, must clear the connected state.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(BraceletManager.getManager().isConnected());
    }

    /** The band notifies one frame on the given characteristic, cut into 20-byte pieces. */
    private void band(UUID uuid, int cmd, boolean ack, int... payload) {
        // getWriteBytes returns the full frame with header and checksum; ack true makes the
        // library answer with an 0xFF write.
        byte[] frame = band.getWriteBytes((byte) cmd, b(payload), ack);
        BluetoothGattCharacteristic ch = gatt.getService(CmdSender.SERVICE_UUID).getCharacteristic(uuid);
        // Pieces of at most 20 bytes, as BLE notifications arrive, so a 27-byte frame comes as 20
        // then 7.
        for (int i = 0; i < frame.length; i += 20) {
            ch.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            // Each piece goes through the current callback, the wrapper, so the library parses it
            // as a live notification.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        }
    }

    /**
     * Public, with public methods whose names match the names given to addCallback; each appends
     * one line to the shared log.
     */
    public static class Listener {
        public void onBatteryReceived(BatteryMode mode, int level) {
            log.add("battery " + mode + " " + level);
        }

        public void onTargetReceived(int target) {
            log.add("target " + target);
        }

        public void onSportsDataReceived(List<Sports> list) {
            // Only the first entry is logged, and the test sends just one.
            log.add("sports " + list.get(0).getMode() + " " + list.get(0).getStep());
        }

        public void onSleepDataReceived(SleepBean bean) {
            List<Object> modes = new ArrayList<>();
            for (Sleep s : bean.getSleepList()) modes.add(s.getMode());
            log.add("sleep " + modes);
        }

        public void onHeartrateReceived(List<Heartrate> list) {
            log.add("heart " + rates(list));
        }

        public void onHeartrateAlarmReceived(SwithMode mode, int max) {
            log.add("hrAlarm " + mode + " " + max);
        }

        public void onSyncStatusReceived(SyncStatusMode mode) {
            log.add("sync " + mode);
        }

        public void onSportsHeartReceiver(long start, List<Heartrate> list) {
            log.add("sportHeart " + rates(list));
        }

        public void onBonded() {
            log.add("bonded");
        }

        /**
         * Keeps only the rate of each entry, for example [72, 75].
         */
        private static List<Integer> rates(List<Heartrate> list) {
            List<Integer> rates = new ArrayList<>();
            for (Heartrate h : list) rates.add(h.getHeartrate());
            return rates;
        }
    }
}
