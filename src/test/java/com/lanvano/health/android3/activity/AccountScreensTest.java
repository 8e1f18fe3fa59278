package com.lanvano.health.android3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvofen.commcenter.utils.SPUtils;
import com.weigan.loopview.LoopView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.RestApi;
import standin.host.Host;

/** The account jobs, from the home screen's avatar and the screens' own rows, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Host host;
    private String userId;

    @Before
    public void start() throws IOException {
        host = new Host();
    }

    @After
    public void stop() {
        Media.files.clear();
        host.stop();
    }

    @Test
    public void editProfileMetricThenImperial() throws Exception {
        Activity my = my(home("13800000101", "1990-05-03"));
        Activity account = open(my, R.id.my_device_rl);
        account.findViewById(R.id.nick_name_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_msg_ed)).setText("");
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(account.getString(R.string.nick_isempty), toast());
        ((EditText) dialog.findViewById(R.id.dialog_msg_ed)).setText("Ann");
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        pick(account, R.id.height_rl, 70);                       // 100 + 70 cm
        pick(account, R.id.weight_rl, 40);                       // 30 + 40 kg
        pick(account, R.id.steplen_rl, 40);                      // 30 + 40 cm
        account.findViewById(R.id.sex_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fowle_rb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        account.findViewById(R.id.age_rl).performClick();       // the picker opens on the stored birthday
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        host.runUntil(() -> "70".equals(UserBean.getInstance().stepLen));
        JSONObject saved = profile();
        assertEquals("Ann 170 70 70 0 1990-05-03", saved.getString("nickName") + " " + saved.getString("height") + " "
                + saved.getString("weight") + " " + saved.getString("steplen") + " " + saved.getString("sex") + " " + saved.getString("birthday"));

        Settings.bracelet().putInt("key_gy_zhi_switch", 1);      // imperial
        account = open(my, R.id.my_device_rl);
        assertEquals("5.58 ft 154.32 lb", text(account, R.id.tv_height) + " " + text(account, R.id.height_unit_tv) + " "
                + text(account, R.id.tv_weight) + " " + text(account, R.id.weight_unit_tv));
        pick(account, R.id.height_rl, 80);                       // 180 cm shown as 5.91 ft
        pick(account, R.id.weight_rl, 50);                       // 80 kg shown as 176.37 lb
        assertEquals("5.91 176.37", text(account, R.id.tv_height) + " " + text(account, R.id.tv_weight));
        host.runUntil(() -> "80".equals(UserBean.getInstance().weight));
        assertEquals("180 80", profile().getString("height") + " " + profile().getString("weight"));
    }

    @Test
    public void changeAvatarPickCompressUploadShow() throws Exception {
        Activity main = home("13800000102", "1990-05-03");
        Activity account = open(my(main), R.id.my_device_rl);
        File picture = picture("avatar.jpg", 3000, 2000);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = open(account, R.id.device_head_iv);
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());                       // the camera cell, then the device's image
        grid.performItemClick(null, 1, 1);                       // single mode: a tap picks
        host.returnResult(picker, account);
        host.runUntil(() -> UserBean.getInstance().photoUrl != null && UserBean.getInstance().photoUrl.startsWith(host.server.baseUrl()));
        byte[] uploaded = fetch(UserBean.getInstance().photoUrl);
        assertTrue(uploaded.length < picture.length());          // the compressed copy went up, a JPEG
        assertEquals((byte) 0xd8, uploaded[1]);
        assertEquals(UserBean.getInstance().photoUrl, profile().getString("photoId"));
        ImageView head = account.findViewById(R.id.device_head_iv);
        host.runUntil(() -> head.getDrawable() != null);
        Activity my = my(main);                                  // the new avatar through Glide from the server
        ImageView myHead = my.findViewById(R.id.device_head_iv);
        host.runUntil(() -> myHead.getDrawable() != null);
    }

    private void pick(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.loopView)).setCurrentPosition(index);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
    }

    /** Registers on the server as another phone would, logs in on the login screen; the home screen. */
    private Activity home(String phone, String birthday) throws Exception {
        post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        userId = new JSONObject(post("regUser", "phone=" + phone + "&verifyCode=" + code(phone) + "&password=secret1"))
                .getJSONObject("data").getString("userId");
        if (birthday != null) {
            post("update", "userId=" + userId + "&birthday=" + birthday);
        }
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        Activity login = host.launch();
        type(login, R.id.account_et, phone);
        type(login, R.id.password_et, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        return host.follow(login);
    }

    private Activity my(Activity main) {
        return open(main, R.id.head_iv);
    }

    /** Taps a view and returns the screen it opens. */
    private Activity open(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return host.follow(screen);
    }

    /** The user's profile as the server keeps it. */
    private JSONObject profile() throws Exception {
        RestApi.of(host.server).linkSn("SN-" + userId, userId);
        return new JSONObject(post("getUserInfo", "curSn=SN-" + userId)).getJSONObject("data");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A picture on the device: a JPEG file the device's media store lists. */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(host.app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Media.files.add(file);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return file;
    }

    /** The device's media store as PhotoPickerActivity asks it: its images' path, name and date. */
    public static class Media extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                cursor.addRow(new Object[]{file.getPath(), file.getName(), file.lastModified() / 1000});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the last toast (ToastUtils shows it in its own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.conn_state)).getText().toString();
    }

    /** The verify code the server sent to the account (its outbox stands in for the SMS). */
    private String code(String account) throws IOException {
        String text = read(new URL(host.server.baseUrl() + "/outbox?account=" + account).openStream());
        return text.substring(text.length() - 6);
    }

    private String post(String method, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(host.server.baseUrl() + "/api/" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
