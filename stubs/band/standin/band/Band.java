package standin.band;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in bracelet (not the real band), played over Robolectric's Bluetooth shadows so that the app's
 * own BLE code runs unchanged. It advertises its name and service 0xFBA0, offers service C2E6FBA0…
 * (the phone writes FBA2; the band notifies on FBA1, and on FBA3 for what it starts itself). A frame
 * either way is AE, a checksum (the low byte of the sum of the bytes after it), a flag byte (bit 7 on
 * the phone's reads, bit 1 when the sender wants an ACK 0xFF back, bit 2 for a payload over 14 bytes),
 * the command, the payload length LE16 and the payload, cut into 20-byte writes or notifications.
 * The band answers the bind 0x60 with 0x61 (its state, then the versions and feature mask given to
 * it), the battery read 0x29 with 0x27 [charging, level], and a read of a setting with what the phone
 * last wrote, or its factory setting (every message type on, 0x40; its pages, 0x0C). The sync's open 0x20 [FF] sends the records its user gave it (0x21 [0], per day
 * 0x22..0x26 as year-2000, month, day, count and the records, 0x2E per workout, 0x21 [1]), which it
 * then drops; the close 0x20 [1] gets nothing. A measure start 0x2D [type, 1] (1 heart rate, 2 blood
 * pressure, 4 SpO2) takes the next value given of that kind and sends it, timed now, as a one-record
 * day in the sync's frame; a one-byte 0x2D asks for workouts and gets nothing.
 * It logs the messages the phone sends it (0x41), pushes battery, find phone, shutter and call frames
 * on its user's word, and goes out of range and back. Updates (0xC0, 0xC2) go to its OtaBand; after a DFU request it reboots into a bootloader at MAC+1.
 * Replies go out through the main looper, as a radio's would.
 */
public class Band {
    private static final UUID SERVICE = UUID.fromString("C2E6FBA0-E966-1000-8000-BEF9C223DF6A");
    private static final UUID NOTIFY = UUID.fromString("C2E6FBA1-E966-1000-8000-BEF9C223DF6A");
    private static final UUID WRITE = UUID.fromString("C2E6FBA2-E966-1000-8000-BEF9C223DF6A");
    private static final UUID WRN = UUID.fromString("C2E6FBA3-E966-1000-8000-BEF9C223DF6A");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Bytes per record of 0x22 (sports), 0x23 (sleep), 0x24 (heart rate), 0x25 (BP), 0x26 (SpO2). */
    private static final int[] SIZE = {17, 3, 3, 4, 3};

    public final BluetoothDevice device;
    /** The state the band answers a bind with: 0 SUCCESS, 1 FAIL, 2 WAIT. */
    public int bindState;
    /** The GATT status the band's side gives the phone's writes; 133 (GATT_ERROR) plays a link that breaks mid-write. */
    public int writeStatus = BluetoothGatt.GATT_SUCCESS;
    public int battery = 80;
    public boolean charging;
    /** Command ids the phone wrote, in order ("60", "29", …). */
    public final List<String> heard = new ArrayList<>();
    /** The texts the band showed from the phone's messages (0x41). */
    public final List<String> shown = new ArrayList<>();
    /** The update part: the file the band expects, whether it accepts an update (OtaBand). */
    public final OtaBand ota = new OtaBand();
    /** What the band became after the phone asked for DFU: its bootloader, advertising "DfuTarg" at MAC+1. */
    public Band bootloader;

    private final byte[] bindInfo;
    private final ScanResult advert;
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final TreeMap<LocalDate, Map<Integer, ByteArrayOutputStream>> days = new TreeMap<>();
    private final List<byte[]> workouts = new ArrayList<>();
    private final Set<UUID> subscribed = new HashSet<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean away, linked, connectPending, dfu;
    private ByteArrayOutputStream frame;
    private int frameLength;

    /**
     * A band that is switched on and advertising. protocol is 3 characters ("2.3"), firmware up to 10
     * ("1.1.2.3"), ui 5 ("1.0.0"); deviceSeq and the feature mask go into the bind reply as given.
     */
    public Band(String name, String mac, String protocol, String firmware, int deviceSeq, int features, String ui) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        ascii(info, protocol, 3);
        ascii(info, firmware, 10);
        put(info, 0, 1);
        put(info, deviceSeq, 1);
        put(info, features, 2);
        ascii(info, ui, 5);
        bindInfo = info.toByteArray();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        put(adv, 0x060102, 3);          // flags: LE general discoverable, no BR/EDR
        put(adv, 0xFBA00303, 4);        // complete list of 16-bit service UUIDs: 0xFBA0
        put(adv, nameBytes.length + 1, 1);
        put(adv, 0x09, 1);              // complete local name
        adv.write(nameBytes, 0, nameBytes.length);
        advert = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -55, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
        factory();
    }

    /** The step target the band holds until the phone sets another. */
    public Band target(int steps) {
        settings.put(0x01, le(steps, 4));
        return this;
    }

    /** A sports record: at minute of day, mode (1-based, 1 = walk), active minutes, steps, metres, kcal. */
    public Band steps(LocalDate day, int minute, int mode, int minutes, int steps, int metres, int kcal) {
        return record(day, 0x22, minute, 2, mode, 1, minutes, 2, steps, 4, metres, 4, kcal, 4);
    }

    /** A sleep point: from minute of day on, state 0 deep, 1 light, 2 awake. Points from 21:00 belong to the night before the day. */
    public Band sleep(LocalDate day, int minute, int state) {
        return record(day, 0x23, minute, 2, state, 1);
    }

    public Band heartRate(LocalDate day, int minute, int bpm) {
        return record(day, 0x24, minute, 2, bpm, 1);
    }

    public Band bloodPressure(LocalDate day, int minute, int low, int high) {
        return record(day, 0x25, minute, 2, low, 1, high, 1);
    }

    public Band bloodOxygen(LocalDate day, int minute, int percent) {
        return record(day, 0x26, minute, 2, percent, 1);
    }

    /** A workout (0x2E) of mode (1-based) from start to end in local time; speed, pace, cadence and stride follow from it. */
    public Band workout(LocalDateTime start, LocalDateTime end, int mode, int steps, int metres, int kcal, int maxBpm, int avgBpm) {
        long from = start.toEpochSecond(ZoneOffset.UTC), to = end.toEpochSecond(ZoneOffset.UTC);
        int seconds = (int) (to - from);
        ByteArrayOutputStream w = new ByteArrayOutputStream();
        put(w, (int) from, 4);
        put(w, 0, 1);
        put(w, mode, 1);
        put(w, (int) to, 4);
        for (int v : new int[]{seconds, steps, metres, kcal, seconds}) put(w, v, 4);
        put(w, metres * 360 / seconds, 2);                  // km/h x 100
        put(w, metres == 0 ? 0 : seconds * 1000 / metres, 2); // s per km
        put(w, steps * 60 / seconds, 2);                    // steps per minute
        put(w, steps == 0 ? 0 : metres * 100 / steps, 2);   // stride, cm
        put(w, maxBpm, 1);
        put(w, avgBpm, 1);
        workouts.add(w.toByteArray());
        return this;
    }

    /** The band's own pushes, on FBA3: battery, find phone, shutter, and answer (true) or hang up a call. */
    public void battery(int level, boolean charging) {
        battery = level;
        this.charging = charging;
        send(WRN, 0x27, true, charging ? 1 : 0, level);
    }

    public void findPhone() {
        send(WRN, 0x80, true, 1);
    }

    public void shutter() {
        send(WRN, 0x81, true, 1);
    }

    public void call(boolean answer) {
        send(WRN, 0x83, true, answer ? 1 : 0);
    }

    /** The band goes out of range: the link drops (supervision timeout) and it cannot be reached. */
    public void leave() {
        away = true;
        if (linked) shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    /** The band is back in range: it advertises, and a connection the phone kept asking for comes up. */
    public void comeBack() {
        away = false;
        advertise();
        if (connectPending) {
            connectPending = false;
            shadowOf(gatt).notifyConnection(device.getAddress());
        }
    }

    /** One advertisement, heard by every running scan whose filters let it through (callback or PendingIntent). */
    public void advertise() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            boolean match = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter f : match ? Collections.<ScanFilter>emptyList() : scan.scanFilters()) match |= f.matches(advert);
            if (!match) continue;
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
            } else {
                Intent result = new Intent().putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(advert)));
                try {
                    scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, result);
                } catch (PendingIntent.CanceledException e) {
                    // the scanner's owner cancelled it: nobody hears the advertisement
                }
            }
        }
    }

    /** The phone opened a GATT client on this band: offer the service and stand between the shadow and the phone's callback. */
    private void attach(BluetoothGatt g) {
        gatt = g;
        frame = null;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (UUID uuid : new UUID[]{NOTIFY, WRN}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(ch);
            shadowOf(g).allowCharacteristicNotification(ch);
        }
        if (!dfu) shadowOf(g).addDiscoverableService(service); // the bootloader offers none of the band's services
        phone = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                if (state == BluetoothProfile.STATE_CONNECTED && away) {
                    connectPending = true;
                    return;
                }
                linked = state == BluetoothProfile.STATE_CONNECTED;
                subscribed.clear();
                phone.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                final byte[] value = ch.getValue().clone();
                phone.onCharacteristicWrite(g, ch, writeStatus == BluetoothGatt.GATT_SUCCESS ? status : writeStatus);
                if (writeStatus == BluetoothGatt.GATT_SUCCESS) radio.post(() -> receive(value));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    subscribed.add(d.getCharacteristic().getUuid());
                }
                phone.onDescriptorWrite(g, d, status);
            }
        });
        radio.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
    }

    /** Joins the phone's 20-byte writes into a frame AE SUM FLAG CMD LEN_lo LEN_hi payload and answers it. */
    private void receive(byte[] v) {
        if (frame == null) {
            if (v.length < 6 || v[0] != (byte) 0xAE) return;
            frame = new ByteArrayOutputStream();
            frameLength = 6 + ((v[4] & 0xFF) | (v[5] & 0xFF) << 8);
        }
        frame.write(v, 0, Math.min(v.length, frameLength - frame.size()));
        if (frame.size() < frameLength) return;
        byte[] f = frame.toByteArray();
        frame = null;
        int sum = 0;
        for (int i = 2; i < f.length; i++) sum += f[i];
        if ((byte) sum != f[1]) {
            heard.add("bad sum");
            return;
        }
        answer(f[3] & 0xFF, (f[2] & 0x80) != 0, Arrays.copyOfRange(f, 6, f.length));
    }

    private void answer(int cmd, boolean read, byte[] p) {
        heard.add(String.format("%02X", cmd));
        switch (cmd) {
            case 0x60: // bind
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                put(reply, bindState, 1);
                if (bindState == 0) reply.write(bindInfo, 0, bindInfo.length);
                send(NOTIFY, 0x61, false, reply.toByteArray());
                break;
            case 0x29: // read battery
                send(NOTIFY, 0x27, false, charging ? 1 : 0, battery);
                break;
            case 0x20: // sync: FF opens it, 1 closes it
                if (p[0] == (byte) 0xFF) sync();
                break;
            case 0x2D: // measure start [type, 1]; [type, 0] stops it, and one byte asks for workouts
                int kind = p.length == 2 && p[1] == 1 ? Arrays.asList(1, 2, 4).indexOf((int) p[0]) : -1;
                if (kind >= 0) measure(0x24 + kind);
                break;
            case 0x41: // message: category, length LE16, UTF-8 text
                String text = new String(p, 3, (p[1] & 0xFF) | (p[2] & 0xFF) << 8, StandardCharsets.UTF_8);
                shown.add(text);
                System.out.println("band shows: " + text);
                break;
            case 0x62: // unbind
            case 0xA7:
                factory();
                send(NOTIFY, 0xFF, false, cmd, 0);
                break;
            case 0xFF: // the phone's ACK
                break;
            case 0xC0: // update: a DFU request, or a UI bin's header
            case 0xC2: // a UI bin's chunk
                byte[] a = ota.onFrame(cmd, p);
                if (a != null) send(NOTIFY, a[0] & 0xFF, false, Arrays.copyOfRange(a, 1, a.length));
                if (ota.dfuRequested && bootloader == null) { // reboot into the bootloader, which does not speak Nordic's DFU
                    leave();
                    String mac = String.format("%012X", Long.parseLong(device.getAddress().replace(":", ""), 16) + 1);
                    bootloader = new Band("DfuTarg", mac.replaceAll("(..)(?!$)", "$1:"), "", "", 0, 0, "");
                    bootloader.dfu = true;
                    bootloader.advertise();
                }
                break;
            default:
                if (!read) {
                    settings.put(cmd, p);
                } else if (settings.containsKey(cmd)) {
                    send(NOTIFY, cmd, false, settings.get(cmd));
                }
        }
    }

    private void sync() {
        send(NOTIFY, 0x21, true, 0);
        for (LocalDate day : days.isEmpty() ? Collections.singleton(LocalDate.now()) : days.keySet()) {
            Map<Integer, ByteArrayOutputStream> records = days.getOrDefault(day, Collections.emptyMap());
            for (int cmd = 0x22; cmd <= 0x26; cmd++) {
                day(day, cmd, records.getOrDefault(cmd, new ByteArrayOutputStream()).toByteArray());
            }
        }
        for (byte[] w : workouts) send(NOTIFY, 0x2E, true, w);
        send(NOTIFY, 0x21, true, 1);
        days.clear();
        workouts.clear();
    }

    /** One day's records of one kind, as sync and a measure send them. */
    private void day(LocalDate day, int cmd, byte[] records) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        put(p, day.getYear() - 2000 | day.getMonthValue() << 8 | day.getDayOfMonth() << 16 | records.length / SIZE[cmd - 0x22] << 24, 4);
        p.write(records, 0, records.length);
        send(NOTIFY, cmd, true, p.toByteArray());
    }

    /** A measurement of kind cmd (0x24..0x26): the next value its user gave of that kind, timed now; nothing is sent when none is left. */
    private void measure(int cmd) {
        int size = SIZE[cmd - 0x22];
        for (Map<Integer, ByteArrayOutputStream> records : days.values()) {
            ByteArrayOutputStream r = records.get(cmd);
            if (r == null || r.size() == 0) continue;
            byte[] all = r.toByteArray();
            r.reset();
            r.write(all, size, all.length - size);
            LocalDateTime now = LocalDateTime.now();
            byte[] reading = Arrays.copyOf(all, size);
            System.arraycopy(le(now.getHour() * 60 + now.getMinute(), 2), 0, reading, 0, 2);
            day(now.toLocalDate(), cmd, reading);
            return;
        }
    }

    /** The settings a read returns before the phone writes: every message type on (bits 0-17, and 31 for the others) and its pages, steps to sleep, messages and settings, shown in that order. */
    private void factory() {
        settings.clear();
        settings.put(0x40, le(0x8003FFFF, 4));
        settings.put(0x0C, new byte[]{0x7F, 0x14, 9, 1, 2, 3, 4, 5, 6, 7, 11, 13});
    }

    /** One frame to the phone, cut into 20-byte notifications; nothing goes out unless the phone subscribed. */
    private void send(UUID uuid, int cmd, boolean ack, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        send(uuid, cmd, ack, p);
    }

    private void send(UUID uuid, int cmd, boolean ack, byte[] p) {
        if (!linked || !subscribed.contains(uuid)) return;
        byte[] f = new byte[6 + p.length];
        f[0] = (byte) 0xAE;
        f[2] = (byte) ((ack ? 2 : 0) | (p.length > 14 ? 4 : 0));
        f[3] = (byte) cmd;
        f[4] = (byte) p.length;
        f[5] = (byte) (p.length >> 8);
        System.arraycopy(p, 0, f, 6, p.length);
        int sum = 0;
        for (int i = 2; i < f.length; i++) sum += f[i];
        f[1] = (byte) sum;
        BluetoothGattCharacteristic ch = gatt.getService(SERVICE).getCharacteristic(uuid);
        for (int i = 0; i < f.length; i += 20) {
            ch.setValue(Arrays.copyOfRange(f, i, Math.min(f.length, i + 20)));
            phone.onCharacteristicChanged(gatt, ch);
        }
    }

    /** Appends one record; fields come as value, byte count pairs. */
    private Band record(LocalDate day, int cmd, int... fields) {
        ByteArrayOutputStream r = days.computeIfAbsent(day, d -> new TreeMap<>()).computeIfAbsent(cmd, c -> new ByteArrayOutputStream());
        for (int i = 0; i < fields.length; i += 2) put(r, fields[i], fields[i + 1]);
        return this;
    }

    private static void put(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    private static byte[] le(int value, int bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, value, bytes);
        return out.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String s, int size) {
        out.write(Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), size), 0, size);
    }
}
