/*
 * Robolectric tests that drive the app's cloud session end to end against a server reached through
 * Host and CheckinApi. start() gets HoinIOT for the host application and records the five session
 * broadcasts in arrival order. It then waits until HoinIOT holds its service and no started
 * service is still pending. Tests log in by uid, consume broadcasts through awaitBroadcast, queue
 * step and heart-rate rows through DataUploader and compare what CheckinApi recorded, and open the
 * home screen to read offline-push dialogs. stop() logs out any connected session, waits for
 * ACTION_LOGOUT, and stops the host.
 */
package com.lanvofen.commcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.activity.LoginActivity;
import com.lanvano.health.android3.activity.MainActivity;
import com.lanvano.health.android3.database.ProtocolModelItem;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.DeviceBean;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.event.EvenActingMessag;
import com.lanvano.health.android3.event.EventMessageType;
import com.lanvano.health.android3.protocol.WristbandProtocol;
import com.lanvano.health.android3.protocol.model.HeartRateModel;
import com.lanvano.health.android3.protocol.model.StepModel;
import com.lanvano.health.android3.service.DataUploader;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.protocol.ProtocolModel;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.EncryptUntils;
import com.lanvofen.commcenter.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.CheckinApi;
import standin.host.Host;

/** The cloud session as the app runs it (App, HoinIOT, CommCenterService, MainService) against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CommCenterTest {

    private Host host;
    private HoinIOT iot;
    /**
     * Filled by the receiver and trimmed from the front by awaitBroadcast, so index 0 is always
     * the oldest intent not yet consumed.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Filled only after queue registers this test on EventBus; the first entry is the upload
     * result.
     */
    private final List<EventMessageType> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        host = new Host();
        iot = HoinIOT.getInstance(host.app);
        // Only these five actions reach the list; any other broadcast is ignored.
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{HoinIOT.ACTION_CHECKIN, HoinIOT.ACTION_ACCESS, HoinIOT.ACTION_LOGIN_SUCC,
                HoinIOT.ACTION_LOGIN_FAIL, HoinIOT.ACTION_LOGOUT}) {
            filter.addAction(a);
        }
        host.app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // App binds CommCenterService, then starts MainService
        host.runUntil(() -> ReflectionHelpers.getField(iot, "mService") != null
                && shadowOf(host.app).peekNextStartedService() == null);
    }

    @After
    public void stop() {
        // A test that ended logged in is logged out, and the host keeps running until
        // ACTION_LOGOUT has been broadcast.
        if (iot.isConnect()) {
            iot.logout();
            awaitBroadcast(HoinIOT.ACTION_LOGOUT);
        }
        // This runs in every test, including those that never called queue, which is the only
        // place the test registers.
        EventBus.getDefault().unregister(this);
        host.stop();
    }

    /**
     * Keeps only the message type, which is what the upload tests check.
     */
    @Subscribe
    public void onUpload(EvenActingMessag message) {
        uploads.add(message.getType());
    }

    /**
     * Runs the host until some recorded intent has the action, then takes the first match. It
     * drops that intent and everything before it, so a later wait for the same action needs a new
     * broadcast. Example: with [CHECKIN, ACCESS, LOGIN_SUCC] recorded, waiting for LOGIN_SUCC
     * empties the list.
     */
    private Intent awaitBroadcast(String action) {
        host.runUntil(() -> broadcasts.stream().anyMatch(i -> action.equals(i.getAction())));
        Intent found = broadcasts.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
        // The comparison is by identity; found is in the list, so the loop stops on it.
        while (broadcasts.remove(0) != found) {
            // drop what came before it
        }
        return found;
    }

    /**
     * Logs in as uid 42 and returns the sn of the device LoginDataSource now holds; the check-in
     * and access broadcasts before LOGIN_SUCC are discarded.
     */
    private String login() {
        iot.loginByUid("42");
        awaitBroadcast(HoinIOT.ACTION_LOGIN_SUCC);
        assertTrue(iot.isConnect());
        return LoginDataSource.getInstance().getDevice().sn;
    }

    @Test
    public void loginByUidChecksInThenLogsIn() {
        iot.loginByUid("42");
        // The three session broadcasts must arrive in this order: check-in, access carrying the
        // sn, then login success.
        host.runUntil(() -> broadcasts.size() >= 3);
        assertEquals(HoinIOT.ACTION_CHECKIN, broadcasts.get(0).getAction());
        assertEquals(HoinIOT.ACTION_ACCESS, broadcasts.get(1).getAction());
        assertEquals("100000000001", broadcasts.get(1).getStringExtra("sn"));
        assertEquals(HoinIOT.ACTION_LOGIN_SUCC, broadcasts.get(2).getAction());
        assertEquals("100000000001", UserBean.getInstance().sn); // MainService took the sn
        assertTrue(iot.isConnect());
    }

    /** Rows queued for upload, for a bound band whose sn the data packets carry. */
    private void queue(ProtocolModel... models) {
        // Clearing the singleton makes getInstance build a fresh uploader on this test's
        // application.
        ReflectionHelpers.setStaticField(DataUploader.class, "instance", null);
        // The saved last-connected MAC matches the band added to deviceList, so the queued rows
        // belong to a bound band.
        Settings.bracelet().putString("key_latst_connected_mac", "C0:11:22:33:44:55");
        DeviceBean band = new DeviceBean();
        band.androidMacAddress = "C0:11:22:33:44:55";
        band.sn = "20240001";
        UserBean.getInstance().deviceList.add(band);
        UserBean.getInstance().userid = "42";
        DataSupport.deleteAll(ProtocolModelItem.class); // rows an earlier test's sync left
        for (ProtocolModel m : models) {
            DataUploader.getInstance(host.app).addProtocolModel(m);
        }
        // Registering before start() ensures the result event of the first upload is not missed.
        EventBus.getDefault().register(this);
        DataUploader.getInstance(host.app).start();
    }

    @Test
    public void uploadIsDecodedAckedAndItsRowsDeleted() {
        String sn = login();
        StepModel step = new StepModel();
        step.date = new Date();
        step.stepCount = 0x7e7d7e; // bytes the framing escapes
        step.distance = 0x7d;
        HeartRateModel heart = new HeartRateModel();
        heart.date = new Date();
        heart.heartRate = 72;
        queue(step, heart);
        // The first event decides the outcome: REFRESH_FINISH on success, REFRESH_FAIL on refusal.
        host.runUntil(() -> !uploads.isEmpty());
        assertEquals(EventMessageType.REFRESH_FINISH, uploads.get(0));
        assertTrue(DataSupport.findAll(ProtocolModelItem.class).isEmpty());
        // Records come back in queue order and carry the login device's sn rather than the band's.
        // The code is 1 for the step row and 2 for the heart-rate row, and each record holds the
        // model's bytes unchanged.
        List<CheckinApi.Record> records = CheckinApi.of(host.server).records;
        assertEquals(2, records.size());
        assertEquals(sn, records.get(0).sn);
        assertEquals(42, records.get(0).userId);
        assertEquals(1, records.get(0).code);
        assertArrayEquals(step.getData(), records.get(0).data);
        assertEquals(2, records.get(1).code);
        assertArrayEquals(heart.getData(), records.get(1).data);
    }

    @Test
    public void refusedUploadKeepsItsRows() {
        login();
        // Three bytes with code 0x65 make a record the server refuses, so the uploader reports
        // REFRESH_FAIL, keeps its one row, and the server stores nothing.
        ProtocolModel cut = new ProtocolModel() { // a heart rate record that lost bytes
            public byte[] getData() {
                return new byte[]{24, 5, 1};
            }
        };
        cut.setCode(0x65);
        queue(cut);
        host.runUntil(() -> !uploads.isEmpty());
        assertEquals(EventMessageType.REFRESH_FAIL, uploads.get(0));
        assertEquals(1, DataSupport.findAll(ProtocolModelItem.class).size());
        assertTrue(CheckinApi.of(host.server).records.isEmpty());
    }

    /** The home screen, as a logged-in user has it open. */
    private Activity home() {
        // The privacy-policy flag is set before MainActivity starts.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        host.app.startActivity(new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return host.follow(null);
    }

    /** The text the home screen shows once the offline push arrives. */
    private String offlineNotice() {
        // Runs the host until the latest dialog is showing, then reads its dialog_msg text.
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString();
    }

    @Test
    public void secondLoginOfTheAccountPushesTheFirstOffline() throws Exception {
        // The home screen is opened before login so the offline push has a screen to show its
        // dialog on.
        Activity home = home();
        login();
        Device device = LoginDataSource.getInstance().getDevice();
        // A second connection to the same device IP and control port sends a fresh login packet
        // for the same account.
        try (Socket other = new Socket(device.ip, Integer.parseInt(device.getControlPort()))) {
            other.getOutputStream().write(new WristbandProtocol(host.app).makeLoginPacket());
            assertEquals("Your account has logged in on another device.", offlineNotice());
            awaitBroadcast(HoinIOT.ACTION_LOGOUT); // MainService logged the first one out
        }
        // Confirming the dialog must lead to LoginActivity and leave auto_login stored as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(host.follow(home) instanceof LoginActivity);
        assertFalse(SPUtils.getBooleanValue(host.app, "auto_login", true));
    }

    @Test
    public void emptyDataOrTooShortCipherTextIsRefused() {
        // Empty plain data is refused with -1, and so is an 8-byte cipher text.
        assertEquals(-1, EncryptUntils.encrypt(new byte[0], new byte[8]));
        assertEquals(-1, EncryptUntils.decrypt(new byte[8], new byte[8]));
    }

    @Test
    public void splitPushIsJoined() {
        home();
        String sn = login();
        StringBuilder text = new StringBuilder();
        // Text grows past 2500 characters, starting with "long notice 0 ", which is 14 characters.
        // The dialog must show it whole, so the split push must be joined.
        while (text.length() < 2500) {
            text.append("long notice ").append(text.length()).append(' ');
        }
        assertTrue(CheckinApi.of(host.server).pushOffline(sn, text.toString()));
        assertEquals(text.toString(), offlineNotice());
        awaitBroadcast(HoinIOT.ACTION_LOGOUT);
    }

    @Test
    public void logoutThenLoginAgain() throws Exception {
        login();
        iot.logout();
        awaitBroadcast(HoinIOT.ACTION_LOGOUT);
        assertFalse(iot.isConnect());
        // as a person would, log in again once the ended session's receive thread has stopped
        Class<?> receiver = Class.forName("com.lanvofen.commcenter.network.DataReceiveThread");
        host.runUntil(() -> ReflectionHelpers.<Thread>getStaticField(receiver, "receiveThread").getState()
                == Thread.State.TERMINATED);
        login();
    }
}
