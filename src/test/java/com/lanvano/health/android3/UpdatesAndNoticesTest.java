package com.lanvano.health.android3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.lanvano.health.android3.activity.OtaActivity;
import com.lanvano.health.android3.activity.SettingsActivity;
import com.lanvano.health.android3.database.Settings;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.band.Band;
import standin.host.Host;

/** Updates and notices (#12): app, firmware and UI updates and the band's notices, with the stand-in band and cloud. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesAndNoticesTest {
    private static final List<String> ota = new ArrayList<>();
    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        ota.clear();
        PackageManager pm = host.app.getPackageManager();
        shadowOf(host.app).grantPermissions(pm.getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        installed("1.1"); // the cloud's newest app is 1100: no update offered after the login
        Settings.bracelet().putBoolean("key_privacy_policy", true);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void appUpdateNoneThenANewVersionDownloadsAndInstalls() throws Exception {
        Activity main = home(null);
        main.startActivity(new Intent(main, SettingsActivity.class));
        Activity settings = host.follow(main);
        settings.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> toast() != null);
        assertEquals(settings.getString(R.string.checkout_up_message), toast());

        installed("1.0");
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        settings.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> okButton() != null);
        okButton().performClick();
        host.runUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return shadowOf(host.app).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        System.out.println(install.getData());
        assertEquals("com.lanvano.health.android3.fileProvider", install.getData().getAuthority());
        assertEquals("stand-in app package 1100\n", new String(Files.readAllBytes(Paths.get(
                MediaUitl.getNetworkDownloadPath(host.app, install.getData().getPath()))), StandardCharsets.UTF_8));
    }

    @Test
    public void firmwareZipIsHandedToNordicDfu() throws Exception {
        Band band = new Band("B5", "C0:FF:EE:00:00:FF", "2.3", "1.1.2.3", 5, 0x2002, "1.0.0");
        Activity screen = otaScreen(band);
        host.runUntil(() -> ota.contains("ERROR"));
        Intent dfu = shadowOf(host.app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().endsWith("DfuService")).findFirst().get();
        System.out.println(dfu.getExtras());
        assertEquals("C0:FF:EE:00:01:00", band.bootloader.device.getAddress());
        assertEquals(screen.getString(R.string.update_fail), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void uiFileOfTwoBinsIsSentWhole() throws Exception {
        Band band = new Band("B5", "C0:FF:EE:00:00:02", "2.3", "1.2.0.3", 2, 0x2002, "1.0.0");
        band.ota.expected = OtaActivity.decrypt(Files.readAllBytes(Paths.get("stubs/server/data/versions/ui/0x02/1104.bin")));
        Activity screen = otaScreen(band);
        host.runUntil(() -> ota.contains("FINISH"));
        System.out.println(ota);
        assertEquals(band.ota.expected.length, band.ota.received);
        assertEquals(screen.getString(R.string.update_succ), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void aBandThatRefusesTheUpdateShowsFailure() throws Exception {
        Band band = new Band("B5", "C0:FF:EE:00:00:02", "2.3", "1.2.0.3", 2, 0x2002, "1.0.0");
        band.ota.accept = false;
        Activity screen = otaScreen(band);
        host.runUntil(() -> ota.contains("REJECT"));
        assertEquals(screen.getString(R.string.update_fail), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    /** Home binds the band, the cloud offers an update, and the OTA dialog's OK opens the update screen. */
    private Activity otaScreen(Band band) throws Exception {
        Activity main = home(band);
        host.runUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return okButton() != null;
        });
        BraceletManager.getManager().addCallback("onOtaUpdateReceived", new Recorder());
        okButton().performClick();
        return host.follow(main);
    }

    /** A new account logs in; with a band, home connects to it and binds. */
    private Activity home(Band band) throws Exception {
        if (band != null) {
            Settings.bracelet().putString("key_latst_connected_mac", band.device.getAddress());
        }
        String phone = "13800000001";
        post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        post("regUser", "phone=" + phone + "&verifyCode=" + code(phone) + "&password=secret1");
        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.account_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        Activity main = host.follow(login);
        if (band != null) {
            host.runUntil(() -> BraceletManager.getManager().isBonded());
        }
        return main;
    }

    /** The OK button of the message dialog on screen, if one shows. */
    private static android.view.View okButton() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_ok_btn);
    }

    private void installed(String versionName) {
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = versionName;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.conn_state)).getText().toString();
    }

    private String code(String account) throws IOException {
        String text = read(new URL(host.server.baseUrl() + "/outbox?account=" + account).openStream());
        return text.substring(text.length() - 6);
    }

    private String post(String method, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "/api/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static class Recorder {
        public void onOtaUpdateReceived(OtaMode mode, float percent) {
            ota.add(mode == OtaMode.PROGRESS ? String.valueOf(Math.round(percent)) : mode.name());
        }
    }
}
