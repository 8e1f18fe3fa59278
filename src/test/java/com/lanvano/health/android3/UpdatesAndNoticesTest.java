/*
 * Robolectric tests that run the app against a test band and the Host server, covering app
 * updates, firmware and UI transfers over the air, and the band's notices for notifications, calls
 * and SMS. start clears the library singletons, grants every permission the app requests, turns
 * Bluetooth on and marks the installed app as 1.1. Most tests log a new account in through home,
 * let a band bond, then drive the scenario with until, which advances the main looper in 100 ms
 * steps. OTA progress reaches the static ota list through Recorder, which otaScreen registers
 * under its callback name.
 */
package com.lanvano.health.android3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lanvofen.blecorelib.bean.MsgSwith;
import com.android.lanvofen.blecorelib.imp.Device;
import com.android.lanvofen.blecorelib.manager.BraceletManager;
import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.OtaMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.lanvano.health.android3.activity.OtaActivity;
import com.lanvano.health.android3.activity.SettingsActivity;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.notice.NotificationService;
import com.lanvano.health.android3.service.DataUploader;
import com.lanvofen.commcenter.update.UpdateManger;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pointer.no.nrfota.ota.OTACallback;
import pointer.no.nrfota.ota.OTAHelper;

import standin.band.Band;
import standin.host.Host;

/** Updates and notices: app, firmware and UI updates and the band's notices, with the stand-in band and cloud. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesAndNoticesTest {
    /**
     * Static so that the static Recorder class can append to it; start clears it for each test. It
     * holds rounded progress percents and the names of the other OTA modes.
     */
    private static final List<String> ota = new ArrayList<>();
    private Host host;

    @Before
    public void start() throws Exception {
        // Clears the cached static instances, so state from an earlier test does not carry over.
        ReflectionHelpers.setStaticField(Device.class, "managerInstance", null);
        ReflectionHelpers.setStaticField(DataUploader.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null); // screens of earlier tests stay subscribed
        host = new Host();
        ota.clear();
        PackageManager pm = host.app.getPackageManager();
        // Grants exactly the permissions listed in the app's manifest, read back through
        // GET_PERMISSIONS.
        shadowOf(host.app).grantPermissions(pm.getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00"); // what API 23+ gives apps
        installed("1.1"); // the cloud's newest app is 1100: no update offered after the login
        // Stores the privacy policy as accepted in the bracelet settings before any screen
        // launches.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void appUpdateNoneThenANewVersionDownloadsAndInstalls() throws Exception {
        // The first check runs with 1.1 installed, and the test expects the up-to-date toast
        // rather than a dialog.
        Activity main = home(null);
        main.startActivity(new Intent(main, SettingsActivity.class));
        Activity settings = host.follow(main);
        settings.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> toast() != null);
        assertEquals(settings.getString(R.string.checkout_up_message), toast());

        installed("1.0");
        // Allows package install requests so the flow can reach the installer intent.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        settings.findViewById(R.id.check_update_rl).performClick();
        host.runUntil(() -> okButton() != null);
        okButton().performClick();
        // The download runs in the background, so time is advanced until the install intent has
        // been started.
        until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(host.app).getNextStartedActivity();
        // The install intent must carry the APK MIME type, exactly the new-task flag plus the read
        // grant, and a content URI from the app's FileProvider.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertEquals("com.lanvano.health.android3.fileProvider", install.getData().getAuthority());
        // The content URI's path is mapped back to the downloaded file, whose bytes must be
        // exactly what the server serves for the newer version.
        assertEquals("stand-in app package 1100\n", new String(Files.readAllBytes(Paths.get(
                MediaUitl.getNetworkDownloadPath(host.app, install.getData().getPath()))), StandardCharsets.UTF_8));
    }

    @Test
    public void firmwareZipIsHandedToNordicDfu() throws Exception {
        Band band = new Band("B5", "C0:FF:EE:00:00:FF", "2.3", "1.1.2.3", 5, 0x2002, "1.0.0");
        List<String> nordic = new ArrayList<>();
        // Registered for the bootloader address before the OTA starts, so the DFU service's error
        // for that address is captured.
        DfuServiceListenerHelper.registerProgressListener(host.app, new DfuProgressListenerAdapter() {
            @Override
            public void onError(String address, int error, int errorType, String message) {
                nordic.add(address + " " + message);
            }
        }, "C0:FF:EE:00:01:00");
        Activity screen = otaScreen(band);
        // Waits until Recorder has logged the ERROR mode.
        until(() -> ota.contains("ERROR"));
        assertEquals("C0:FF:EE:00:01:00", band.bootloader.device.getAddress()); // the band asked for DFU and rebooted
        // Nordic's service ran for MAC+1 with the zip; it names ZIP entries relative to the process's
        // working directory, which is "/" on Android but not on this host, so it finds no firmware in it.
        assertEquals(Arrays.asList("C0:FF:EE:00:01:00 DFU FILE ERROR"), nordic);
        // The screen's status line reports the failure.
        assertEquals(screen.getString(R.string.update_fail), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void uiFileOfTwoBinsIsSentWhole() throws Exception {
        Band band = new Band("B6", "C0:FF:EE:00:00:06", "2.3", "1.2.0.3", 6, 0x2002, "1.0.0");
        // The band is given the decrypted contents of the UI file the server holds for it, so the
        // byte count it receives can be compared against that.
        band.ota.expected = OtaActivity.decrypt(Files.readAllBytes(Paths.get("stubs/server/data/versions/ui/0x06/1104.bin")));
        Activity screen = otaScreen(band);
        until(() -> ota.contains("FINISH"));
        assertEquals(Arrays.asList("31", "53", "91", "FINISH"), ota); // percent of the whole file, over both bins
        // Every expected byte reached the band.
        assertEquals(band.ota.expected.length, band.ota.received);
        assertEquals(screen.getString(R.string.update_succ), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void aBandThatRefusesTheUpdateShowsFailure() throws Exception {
        Band band = new Band("B6", "C0:FF:EE:00:00:06", "2.3", "1.2.0.3", 6, 0x2002, "1.0.0");
        // The band turns the update request down, and Recorder logs REJECT.
        band.ota.accept = false;
        Activity screen = otaScreen(band);
        until(() -> ota.contains("REJECT"));
        assertEquals(screen.getString(R.string.update_fail), ((TextView) screen.findViewById(R.id.status_tv)).getText().toString());
    }

    @Test
    public void notificationOfASwitchedOnAppReachesTheBand() throws Exception {
        Band band = new Band("B6", "C0:FF:EE:00:00:06", "2.3", "1.2.0.3", 6, 0x2002, "1.0.0");
        home(band);
        ArrayList<MsgSwith> switches = new ArrayList<>(); // as the message push screen keeps them
        for (MessageMode app : new MessageMode[]{MessageMode.WHATSAPP, MessageMode.FACEBOOK}) {
            MsgSwith swith = new MsgSwith();
            swith.setType(app);
            // WhatsApp is switched on and Facebook off.
            swith.setMode(app == MessageMode.WHATSAPP ? SwithMode.ON : SwithMode.OFF);
            switches.add(swith);
        }
        Settings.bracelet().putObject("key_msg_switch", switches);
        NotificationService listener = Robolectric.setupService(NotificationService.class);
        // Both posts go straight to the listener service's callback, as the system would deliver
        // them.
        listener.onNotificationPosted(posted("com.facebook.katana", "Bob", "likes your photo"));
        listener.onNotificationPosted(posted("com.whatsapp", "Ann", "Lunch?"));
        until(() -> !band.shown.isEmpty()); // a Facebook message would have come first
        assertEquals(Arrays.asList("Ann: Lunch?"), band.shown);
    }

    @Test
    @Config(shadows = OlderPhone.class)
    public void incomingCallReachesTheBandAndItsHangUpEndsIt() throws Exception {
        // OlderPhone is installed as the TelephonyManager shadow for this test, so a call to
        // endCall moves the state to idle.
        Band band = new Band("B6", "C0:FF:EE:00:00:06", "2.3", "1.2.0.3", 6, 0x2002, "1.0.0");
        home(band);
        TelephonyManager phone = host.app.getSystemService(TelephonyManager.class);
        // Puts the phone into the ringing state with the caller's number.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
        until(() -> !band.shown.isEmpty());
        assertEquals(Arrays.asList("13900000009"), band.shown);
        // The band rejects the call. The test expects the app to end it, and OlderPhone turns that
        // into CALL_STATE_IDLE.
        band.call(false);
        until(() -> phone.getCallState() == TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void incomingSmsReachesTheBand() throws Exception {
        Band band = new Band("B6", "C0:FF:EE:00:00:06", "2.3", "1.2.0.3", 6, 0x2002, "1.0.0");
        home(band);
        // the phone's SMS and contacts providers: the newest inbox message is unread, its sender a contact
        ContentResolver resolver = host.app.getContentResolver();
        // One unread row (read 0) with id 7, from the number written with its country prefix.
        shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), rows(new String[]{"_id", "address", "body", "read"},
                7, "+8613900000008", "Running late", 0));
        // Only the filter URI for 13900000008 has a cursor, so the name Ann can appear only if the
        // lookup uses the number without its +86 prefix.
        shadowOf(resolver).setCursor(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, "13900000008"),
                rows(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, "Ann", "13900000008"));
        // Reports a change on the raw SMS URI, the signal the test expects the app to react to by
        // reading the inbox.
        resolver.notifyChange(Uri.parse("content://sms/raw"), null);
        until(() -> !band.shown.isEmpty());
        assertEquals(Arrays.asList("Ann: Running late"), band.shown);
    }

    @Test
    public void anUpdatePromptThatIsNotForcedCanBePutAside() {
        // Clears the singleton so the prompt is built for this test's application.
        ReflectionHelpers.setStaticField(UpdateManger.class, "instance", null);
        UpdateManger prompt = UpdateManger.getInstance(host.app);
        // show with false as its first argument returns 0 here and puts up an AlertDialog.
        assertEquals(0, prompt.show(false, host.server.baseUrl() + "/files/app.apk"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否升级?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // not now
        // Runs the click and the dismissal on the main looper before the prompt is shown again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prompt.show(false, host.server.baseUrl() + "/files/app.apk"));   // offered again
    }

    @Test
    public void anOtaWhoseArchiveIsMissingFails() {
        List<String> result = new ArrayList<>();
        // A path in the cache directory that is never created.
        OTAHelper.getInstance().startOTA(host.app, new File(host.app.getCacheDir(), "missing.zip"), "C0:FF:EE:00:00:06", new OTACallback() {
            public void onSuccess() {
                result.add("success");
            }

            public void onFailure() {
                result.add("failure");
            }
        });
        // Asserted right after the call with no waiting, so the failure must be reported before
        // startOTA returns.
        assertEquals(Arrays.asList("failure"), result);
    }

    /** Home binds the band, the cloud offers an update, and the OTA dialog's OK opens the update screen. */
    private Activity otaScreen(Band band) throws Exception {
        Activity main = home(band);
        until(() -> okButton() != null);
        // Registered before OK is tapped, so the first progress report is not missed. The callback
        // name matches Recorder's method.
        BraceletManager.getManager().addCallback("onOtaUpdateReceived", new Recorder());
        okButton().performClick();
        // The update screen is the activity that home started.
        return host.follow(main);
    }

    /** A new account logs in; with a band, home connects to it and binds. */
    private Activity home(Band band) throws Exception {
        if (band != null) {
            // Stores the band as the last connected device, so home tries to reconnect to it.
            Settings.bracelet().putString("key_latst_connected_mac", band.device.getAddress());
        }
        String phone = "13800000001";
        // Registers the account on the server: a verification code, then regUser with that code,
        // then a birthday for the new user id.
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        String reply = host.post("regUser", "phone=" + phone + "&verifyCode=" + host.code(phone) + "&password=secret1");
        host.post("update", "userId=" + new JSONObject(reply).getJSONObject("data").getString("userId") + "&birthday=1990-01-01");
        Activity login = host.launch();
        ((EditText) login.findViewById(R.id.account_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // auto_login turning true marks a finished login.
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        Activity main = host.follow(login);
        if (band != null) {
            // Advertises again on every round, so a scan started at any point finds the band.
            until(() -> {
                band.advertise(); // home reconnects to the stored MAC through a scan
                return BraceletManager.getManager().isBonded();
            });
        }
        return main;
    }

    /** Runs the app as time goes by (the link's and the screens' delays pass) until the condition holds. */
    private void until(BooleanSupplier done) {
        host.runUntil(() -> {
            // Each round advances the main looper's clock by 100 ms, running the tasks posted with
            // delays in that span, then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The OK button of the message dialog on screen, if one shows. */
    private static View okButton() {
        // Only dialogs that are still showing count; the first one with a dialog_ok_btn is
        // returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.dialog_ok_btn) != null) return d.findViewById(R.id.dialog_ok_btn);
        }
        return null;
    }

    private void installed(String versionName) {
        // Changes the version name the package manager reports for this app, which the update
        // checks treat as the installed version.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = versionName;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtils puts the text in the conn_state TextView of its own view. Returns null when
        // no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.conn_state)).getText().toString();
    }

    private static RoboCursor rows(String[] columns, Object... row) {
        // Builds a cursor with a single row of the given values, in column order.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(columns));
        cursor.setResults(new Object[][]{row});
        return cursor;
    }

    private StatusBarNotification posted(String pkg, String title, String text) {
        Notification n = new Notification.Builder(host.app, "messages").setContentTitle(title).setContentText(text).build();
        // Posts under pkg as both the package and the op package, with id 1, no tag, for the
        // current user, timed now.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /** A phone whose (hidden) TelephonyManager.endCall still ends the call, as before Android 9. */
    @Implements(TelephonyManager.class)
    public static class OlderPhone extends ShadowTelephonyManager {
        @Implementation
        protected boolean endCall() {
            setCallState(TelephonyManager.CALL_STATE_IDLE);
            return true;
        }
    }

    public static class Recorder {
        public void onOtaUpdateReceived(OtaMode mode, float percent) {
            // PROGRESS becomes its rounded percent, so 30.6 becomes "31". Any other mode is logged
            // by its name, such as FINISH, ERROR or REJECT.
            ota.add(mode == OtaMode.PROGRESS ? String.valueOf(Math.round(percent)) : mode.name());
        }
    }
}
