package com.lanvofen.commcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanvofen.commcenter.databuffer.NetDataDecode;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;
import com.lanvofen.commcenter.network.SocketManager;
import com.lanvofen.commcenter.protocol.Increaser;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.service.CommCenterService;
import com.lanvofen.commcenter.service.Device;
import com.lanvofen.commcenter.service.LoginDataSource;
import com.lanvofen.commcenter.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;

/** The cloud session through HoinIOT and CommCenterService, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommCenterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private CloudServer server;
    private Application app;
    private HoinIOT iot;
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // a fresh process: the library's singletons start empty
        ReflectionHelpers.setStaticField(HoinIOT.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginDataSource.class, "instance", null);
        ReflectionHelpers.setStaticField(SocketManager.class, "sSocketManager", null);
        ReflectionHelpers.setStaticField(Class.forName("com.lanvofen.commcenter.network.NetworkCenter"), "sNetworkCenter", null);
        server = CloudServer.start(0, dir.getRoot());
        app = RuntimeEnvironment.getApplication();
        SPUtils.setStringValue(app, CommCenterService.KEY_CHECKIN_URL, server.baseUrl());
        CommCenterService service = Robolectric.setupService(CommCenterService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CommCenterService.class), service.onBind(null));
        iot = HoinIOT.getInstance(app);
        final boolean[] ready = {false};
        iot.initialize(new InitializeListener() {
            public void onInitializeSuccess() {
                ready[0] = true;
            }

            public void onInitializeFailure() {
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{HoinIOT.ACTION_CHECKIN, HoinIOT.ACTION_ACCESS, HoinIOT.ACTION_LOGIN_SUCC,
                HoinIOT.ACTION_LOGIN_FAIL, HoinIOT.ACTION_LOGOUT}) {
            filter.addAction(a);
        }
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        await(() -> ready[0]);
    }

    @After
    public void stop() throws InterruptedException {
        if (iot.isConnect()) {
            iot.logout();
            awaitBroadcast(HoinIOT.ACTION_LOGOUT);
        }
        server.stop();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent awaitBroadcast(String action) throws InterruptedException {
        await(() -> broadcasts.stream().anyMatch(i -> action.equals(i.getAction())));
        Intent found = broadcasts.stream().filter(i -> action.equals(i.getAction())).findFirst().get();
        broadcasts.clear();
        return found;
    }

    private void login() throws InterruptedException {
        iot.loginByUid("42");
        awaitBroadcast(HoinIOT.ACTION_LOGIN_SUCC);
        assertTrue(iot.isConnect());
    }

    @Test
    public void loginByUidChecksInThenLogsIn() throws Exception {
        iot.loginByUid("42");
        await(() -> broadcasts.size() >= 3);
        assertEquals(HoinIOT.ACTION_CHECKIN, broadcasts.get(0).getAction());
        assertEquals(HoinIOT.ACTION_ACCESS, broadcasts.get(1).getAction());
        assertEquals("100000000001", broadcasts.get(1).getStringExtra("sn"));
        assertEquals(HoinIOT.ACTION_LOGIN_SUCC, broadcasts.get(2).getAction());
        assertTrue(iot.isConnect());
    }

    @Test
    public void logoutThenLoginAgain() throws Exception {
        login();
        iot.logout();
        awaitBroadcast(HoinIOT.ACTION_LOGOUT);
        assertTrue(!iot.isConnect());
        login();
    }

    @Test
    public void serverChecksFramesEscapedByTheApp() throws Exception {
        Device device = new Device();
        device.sn = "7e7d";
        LoginDataSource.getInstance().saveDevice(device);
        ReflectionHelpers.setStaticField(Increaser.class, "increase", (short) 0x7d7e);
        byte[] good = new Protocol(app).makeHeartbeatPacket();
        byte[] bad = good.clone();
        bad[bad.length - 2] ^= 1;
        login();
        Device session = LoginDataSource.getInstance().getDevice();
        try (Socket s = new Socket(session.ip, Integer.parseInt(session.getControlPort()))) {
            s.setSoTimeout(10000);
            s.getOutputStream().write(bad);
            s.getOutputStream().write(good);
            // the first frame back acks the good heartbeat: the bad checksum was dropped
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            InputStream in = s.getInputStream();
            do {
                frame.write(in.read());
            } while (frame.size() < 2 || frame.toByteArray()[frame.size() - 1] != Protocol.FLAG);
            Protocol.HeadInfo head = new Protocol.HeadInfo();
            byte[] body = new NetDataDecode().getRealData(frame.toByteArray(), frame.size(), head);
            assertEquals(Protocol.CID_RESPONE_SERVER_TO_CLIENT, head.cid);
            assertEquals((short) 0x7d7e, head.serialNumber);
            assertEquals(0, body[4]);
        }
    }
}
