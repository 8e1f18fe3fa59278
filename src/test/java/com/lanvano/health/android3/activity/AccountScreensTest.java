/*
 * Robolectric tests that register a fresh account on the server for each test and log it in
 * through the login screen. They then walk the profile, avatar, first-login wizard, phone binding,
 * settings, feedback, FAQ, Strava and photo screens, checking both what the screens show and what
 * the server stores. Each test uses its own phone number, and home keeps the server's userId so
 * that profile can read the stored record back. The nested Media provider answers media store
 * queries for PhotoPickerActivity from its static files list, which stop clears. open and
 * host.follow chain the screens: tap a view, then take the activity it started.
 */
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
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvano.health.android3.utils.PhotoPicker;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.commcenter.utils.downloadutil.MediaUitl;
import com.weigan.loopview.LoopView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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
    /**
     * Set by home and read by profile.
     */
    private String userId;

    @Before
    public void start() throws IOException {
        host = new Host();
    }

    @After
    public void stop() {
        // Media.files is static, so it is emptied before the next test registers the provider.
        Media.files.clear();
        host.stop();
    }

    @Test
    public void editProfileMetricThenImperial() throws Exception {
        Activity my = my(home("13800000101", "1990-05-03"));
        Activity account = open(my, R.id.my_device_rl);
        account.findViewById(R.id.nick_name_rl).performClick();
        // The nickname dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_msg_ed)).setText("");
        // An empty nickname is refused with a toast, and the same dialog takes the next try.
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(account.getString(R.string.nick_isempty), toast());
        ((EditText) dialog.findViewById(R.id.dialog_msg_ed)).setText("Ann");
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        pick(account, R.id.height_rl, 70);                       // 100 + 70 cm
        pick(account, R.id.weight_rl, 40);                       // 30 + 40 kg
        pick(account, R.id.steplen_rl, 40);                      // 30 + 40 cm
        // The step length picker's dialog is still the latest one, and its title is the walking
        // unit.
        assertEquals(account.getString(R.string.walk_unit), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        account.findViewById(R.id.sex_rl).performClick();
        // Chooses the fowle_rb option, which is stored as sex 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.fowle_rb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        account.findViewById(R.id.age_rl).performClick();       // the picker opens on the stored birthday
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Waits until the last change, step length 70, has reached UserBean before reading the
        // server.
        host.runUntil(() -> "70".equals(UserBean.getInstance().stepLen));
        JSONObject saved = profile();
        // The joined fields: name Ann, height 170, weight 70, step 70, sex 0, and the birthday
        // left unchanged.
        assertEquals("Ann 170 70 70 0 1990-05-03", saved.getString("nickName") + " " + saved.getString("height") + " "
                + saved.getString("weight") + " " + saved.getString("steplen") + " " + saved.getString("sex") + " " + saved.getString("birthday"));

        // Switches the unit setting and reopens the screen so it reads the setting again.
        Settings.bracelet().putInt("key_gy_zhi_switch", 1);      // imperial
        account = open(my, R.id.my_device_rl);
        // 170 cm is 170 / 30.48 = 5.577 ft and 70 kg is 70 × 2.20462 = 154.32 lb, both shown to
        // two places.
        assertEquals("5.58 ft 154.32 lb", text(account, R.id.tv_height) + " " + text(account, R.id.height_unit_tv) + " "
                + text(account, R.id.tv_weight) + " " + text(account, R.id.weight_unit_tv));
        pick(account, R.id.height_rl, 80);                       // 180 cm shown as 5.91 ft
        pick(account, R.id.weight_rl, 50);                       // 80 kg shown as 176.37 lb
        assertEquals("5.91 176.37", text(account, R.id.tv_height) + " " + text(account, R.id.tv_weight));
        host.runUntil(() -> "80".equals(UserBean.getInstance().weight));
        // The server still keeps metric values.
        assertEquals("180 80", profile().getString("height") + " " + profile().getString("weight"));
    }

    @Test
    public void changeAvatarPickCompressUploadShow() throws Exception {
        Activity main = home("13800000102", "1990-05-03");
        Activity account = open(my(main), R.id.my_device_rl);
        // A 3000 by 2000 JPEG listed by Media, large enough that the uploaded copy can be smaller.
        File picture = picture("avatar.jpg", 3000, 2000);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = open(account, R.id.device_head_iv);
        GridView grid = picker.findViewById(R.id.grid);
        assertEquals(2, grid.getCount());                       // the camera cell, then the device's image
        grid.performItemClick(null, 1, 1);                       // single mode: a tap picks
        // Delivers the picker's result back to the account screen.
        host.returnResult(picker, account);
        // The avatar counts as uploaded once photoUrl points at the test server.
        host.runUntil(() -> UserBean.getInstance().photoUrl != null && UserBean.getInstance().photoUrl.startsWith(host.server.baseUrl()));
        byte[] uploaded = fetch(UserBean.getInstance().photoUrl);
        assertTrue(uploaded.length < picture.length());          // the compressed copy went up, a JPEG
        // Byte 1 of a JPEG is 0xD8, the second byte of its start-of-image marker.
        assertEquals((byte) 0xd8, uploaded[1]);
        // The server's profile stores the same URL as photoId.
        assertEquals(UserBean.getInstance().photoUrl, profile().getString("photoId"));
        ImageView head = account.findViewById(R.id.device_head_iv);
        // Waits until the account screen's avatar view has a drawable.
        host.runUntil(() -> head.getDrawable() != null);
        Activity my = my(main);                                  // the new avatar through Glide from the server
        ImageView myHead = my.findViewById(R.id.device_head_iv);
        host.runUntil(() -> myHead.getDrawable() != null);
    }

    @Test
    public void completeProfileAfterFirstLogin() throws Exception {
        Activity main = home("13800000103", null);               // no birthday yet: the wizard opens over home
        // Polls until the newest opened activity is the profile wizard.
        host.runUntil(() -> host.follow(main) != null && top() instanceof CompleteMaterialActivity);
        Activity wizard = top();
        wizard.findViewById(R.id.next_btn).performClick();
        // Next with no nickname is refused with a toast.
        assertEquals(wizard.getString(R.string.entry_nickname), toast());
        type(wizard, R.id.nick_name_et, "Bo");
        wizard.findViewById(R.id.next_btn).performClick();
        // Once the nickname is typed, the first Next moves on; the second is refused until a
        // birthday is set.
        wizard.findViewById(R.id.next_btn).performClick();
        assertEquals(wizard.getString(R.string.hint_birthday), toast());
        wizard.findViewById(R.id.birthday_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        // Reads whatever date the dialog's OK set, since the test does not fix one.
        String birthday = text(wizard, R.id.birthday_tv);
        wizard.findViewById(R.id.next_btn).performClick();
        drag(wizard.findViewById(R.id.selected_weight_view), 400);   // 8 px a step: from 115 down 50; height untouched
        // Height keeps its starting value of 170.
        assertEquals("170 65", text(wizard, R.id.height_tv) + " " + text(wizard, R.id.weight_tv));
        wizard.findViewById(R.id.next_btn).performClick();
        host.runUntil(wizard::isFinishing);
        JSONObject saved = profile();
        assertEquals("Bo " + birthday + " 1 170 65", saved.getString("nickName") + " " + saved.getString("birthday") + " "
                + saved.getString("sex") + " " + saved.getString("height") + " " + saved.getString("weight"));
        assertEquals(birthday, UserBean.getInstance().birthday);
    }

    @Test
    public void bindNewPhoneByVerifyCode() throws Exception {
        Activity settings = open(my(home("13800000104", "1990-05-03")), R.id.settings_rl);
        Activity binding = open(settings, R.id.account_binding_rl);
        // The bound number is shown masked, keeping the first three and last four digits.
        assertEquals("138****0104", text(binding, R.id.tv_phone_number));
        Activity verify = open(binding, R.id.account_bind_layoutrl_0);
        verify.findViewById(R.id.tv_vercode).performClick();     // a code to the bound phone
        host.runUntil(() -> verify.getString(R.string.vercode_get_succes).equals(toast()));
        // A wrong code gives the verifycode_error toast and the screen stays open.
        type(verify, R.id.verifycode_edt, "999999x");
        verify.findViewById(R.id.next_btn).performClick();
        host.runUntil(() -> verify.getString(R.string.verifycode_error).equals(toast()));
        // The real code for the bound phone lets the screen finish.
        type(verify, R.id.verifycode_edt, host.code("13800000104"));
        verify.findViewById(R.id.next_btn).performClick();
        host.runUntil(verify::isFinishing);
        Activity bind = host.follow(verify);
        type(bind, R.id.et_phonenumber, "13900000104");
        bind.findViewById(R.id.tv_vercode).performClick();
        host.runUntil(() -> bind.getString(R.string.send_succeed).equals(toast()));
        bind.findViewById(R.id.submit_btn).performClick();
        // Submitting without a code is refused at once, because the toast is checked with no
        // waiting.
        assertEquals(bind.getString(R.string.empty_vercode), toast());
        type(bind, R.id.et_vercode, host.code("13900000104"));
        bind.findViewById(R.id.submit_btn).performClick();
        host.runUntil(bind::isFinishing);
        assertEquals("13900000104", profile().getString("mobileNo"));
        // Logging in with the new number and the unchanged password gives retCode "0".
        assertEquals("0", new JSONObject(host.post("login", "account=13900000104&password=secret1")).getString("retCode"));
    }

    @Test
    public void settingsChangePasswordAboutAndUpdateCheck() throws Exception {
        Activity settings = open(my(home("13800000105", "1990-05-03")), R.id.settings_rl);
        Activity password = open(settings, R.id.update_pwd_rl);
        // The change screen asks for the old password.
        assertEquals(View.VISIBLE, password.findViewById(R.id.old_pwd_layout).getVisibility());
        type(password, R.id.first_pwd_et, "secret2");
        type(password, R.id.second_pwd_et, "secret3");
        password.findViewById(R.id.confirm_btn).performClick();
        // The checks run in order: first a missing old password, then new passwords that differ.
        assertEquals(password.getString(R.string.please_empty_old_pwd), toast());
        type(password, R.id.old_pwd_et, "secret0");
        password.findViewById(R.id.confirm_btn).performClick();
        assertEquals(password.getString(R.string.pwd_different_please_confirm), toast());
        type(password, R.id.second_pwd_et, "secret2");
        password.findViewById(R.id.confirm_btn).performClick();  // the wrong old password
        // Waits one second of wall time; the wrong old password must not close the screen.
        long until = System.currentTimeMillis() + 1000;
        host.runUntil(() -> System.currentTimeMillis() > until);
        assertFalse(password.isFinishing());
        type(password, R.id.old_pwd_et, "secret1");
        password.findViewById(R.id.confirm_btn).performClick();
        host.runUntil(password::isFinishing);
        // The new password, secret2, now logs in.
        assertEquals("0", new JSONObject(host.post("login", "account=13800000105&password=secret2")).getString("retCode"));

        Activity about = open(settings, R.id.about_rl);
        // The about screen's texts, as Host.texts collects them.
        assertEquals("[Back, About, Lanvano Health, Version 1.0]", Host.texts(about.findViewById(android.R.id.content)).toString());

        settings.findViewById(R.id.check_update_rl).performClick();   // the stand-in cloud has app version 1100
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(settings.getString(R.string.update_title)));
    }

    @Test
    public void feedbackWithPictureFaqAndStrava() throws Exception {
        Activity my = my(home("13800000106", "1990-05-03"));
        Activity feedback = open(my, R.id.feedback_rl);
        assertFalse(feedback.findViewById(R.id.sumbit_btn).isEnabled());   // nothing written yet
        GridView pictures = addPicture(feedback);
        assertEquals(2, pictures.getCount());                    // the picture, then the add cell
        type(feedback, R.id.more_yjfk_content, "Sleep is not shown");
        feedback.findViewById(R.id.sumbit_btn).performClick();
        // The feedback the server received, as maps of form fields.
        List<Map<String, String>> kept = RestApi.of(host.server).feedback;
        host.runUntil(() -> !kept.isEmpty());
        assertEquals("Sleep is not shown", kept.get(0).get("remark"));
        // The attached picture was uploaded as a JPEG, and its URL was sent as picUrl.
        assertEquals((byte) 0xd8, fetch(kept.get(0).get("picUrl"))[1]);

        Activity faq = open(my, R.id.cjwt_rl);
        ListView types = faq.findViewById(R.id.common_problem_list);
        host.runUntil(() -> types.getAdapter() != null);
        // The second topic, Account.
        types.performItemClick(null, 1, 1);
        Activity questions = host.follow(faq);
        assertEquals("Account", text(questions, R.id.title_tv));
        ((ListView) questions.findViewById(R.id.common_problem_list)).performItemClick(null, 0, 0);
        Activity answer = host.follow(questions);
        assertEquals("I forgot my password", text(answer, R.id.title_tv));
        // The answer page is loaded from the server's FAQ files.
        assertEquals(host.server.baseUrl() + "/files/faq/password.html", shadowOf((WebView) answer.findViewById(R.id.web_layout)).getLastLoadedUrl());

        Activity third = open(my, R.id.sync_third_rl);
        Activity strava = open(third, R.id.strava_tv);
        // Waits until the Strava screen finds no linked account and offers connect.
        host.runUntil(() -> strava.getString(R.string.connect).equals(text(strava, R.id.conn_btn)));
        Activity link = open(strava, R.id.conn_btn);
        // The test fetches the URL itself, because Robolectric's WebView records the URL without
        // loading it.
        fetch(shadowOf((WebView) link.findViewById(R.id.web_layout)).getLastLoadedUrl());   // the page links the account
        Activity linked = open(third, R.id.strava_tv);          // back to the Strava screen
        host.runUntil(() -> linked.getString(R.string.disconnect).equals(text(linked, R.id.conn_btn)));
        // Disconnect unlinks the account, and the label goes back to connect.
        linked.findViewById(R.id.conn_btn).performClick();
        host.runUntil(() -> linked.getString(R.string.unbind_succ).equals(toast()));
        assertEquals(linked.getString(R.string.connect), text(linked, R.id.conn_btn));
    }

    @Test
    public void feedbackStopsWhenItsPictureCannotBeUploaded() throws Exception {
        AtomicInteger uploads = new AtomicInteger();
        host.server.http.createContext("/api/upload", ex -> {   // the cloud fails every upload
            uploads.incrementAndGet();
            // Status 500 with length -1 sends no body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        Activity feedback = open(my(home("13800000107", "1990-05-03")), R.id.feedback_rl);
        addPicture(feedback);
        type(feedback, R.id.more_yjfk_content, "Sleep is not shown");
        feedback.findViewById(R.id.sumbit_btn).performClick();
        host.runUntil(() -> feedback.getString(R.string.send_fail).equals(toast()));
        assertEquals(1, uploads.get());                          // tried once, not over and over
        // No feedback record was stored.
        assertTrue(RestApi.of(host.server).feedback.isEmpty());
    }

    @Test
    public void previewOfAPictureInAGalleryOfThousandsFitsItsIntent() throws Exception {
        Activity feedback = open(my(home("13800000108", "1990-05-03")), R.id.feedback_rl);
        // Only Media's rows are needed, so the 10000 files are not created.
        for (int i = 0; i < 10000; i++) {
            Media.files.add(new File(host.app.getExternalFilesDir(null), "DCIM/Camera/IMG_20261218_" + (100000 + i) + ".jpg"));
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((GridView) feedback.findViewById(R.id.feed_back_gridview)).performItemClick(null, 0, 0);
        Activity picker = host.follow(feedback);
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 9001, 9001);   // after the camera cell
        // Position 9001 is image 9000, so the picker sends images 8500 to 9499 with current item
        // 500, and that intent must serialise under 1 MB.
        Parcel parcel = Parcel.obtain();
        shadowOf(host.app).peekNextStartedActivity().writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 1024 * 1024);             // what one binder transaction holds
        Activity preview = host.follow(picker);
        preview.findViewById(R.id.selected_cbox).performClick();
        preview.findViewById(R.id.commit_btn).performClick();
        // Media ignores the sort order, so image 9000 in the grid is files.get(9000), and that
        // path is the one returned.
        assertEquals(Media.files.get(9000).getPath(), shadowOf(preview).getResultIntent().getStringArrayListExtra(PhotoPicker.EXTRA_RESULT).get(0));
    }

    @Test
    public void photoPagerSavesTheImageItOpenedOn() throws Exception {
        host.server.http.createContext("/photos/", ex -> {      // pictures on the web
            // Every /photos/ URL answers with a one-byte body.
            ex.sendResponseHeaders(200, 1);
            ex.getResponseBody().write('x');
            ex.close();
        });
        ArrayList<String> images = new ArrayList<>();
        images.add(host.server.baseUrl() + "/photos/first.jpg");
        images.add(host.server.baseUrl() + "/photos/second.jpg");
        Intent intent = new Intent(host.app, PhotoPagerActivity.class)
                .putStringArrayListExtra(PhotoPagerActivity.EXTRA_IMAGE_LIST, images)
                .putExtra(PhotoPagerActivity.EXTRA_CURRENT_ITEM, 1)
                .putExtra(PhotoPagerActivity.EXTRA_IMAGE_SAVE, true);
        Activity pager = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();
        // The pager opened on item 1 of 2.
        assertEquals("2/2", text(pager, R.id.serial_number_tv));
        pager.findViewById(R.id.commit_btn).performClick();      // Save
        File second = new File(MediaUitl.getNetworkDownloadPath(host.app, images.get(1)));
        // Polls for up to 500 × 10 ms = 5 s, since the download does not run on the main looper.
        for (int i = 0; i < 500 && !second.exists(); i++) {
            Thread.sleep(10);                                     // the download's own thread
        }
        assertTrue(second.exists());
        // Only the shown image is saved.
        assertFalse(new File(MediaUitl.getNetworkDownloadPath(host.app, images.get(0))).exists());
    }

    /**
     * Opens a row's picker dialog, turns its LoopView to index and confirms. The meaning of the
     * index depends on the row: 70 on height gives 170 cm.
     */
    private void pick(Activity screen, int row, int index) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((LoopView) dialog.findViewById(R.id.loopView)).setCurrentPosition(index);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
    }

    /** Registers on the server as another phone would, logs in on the login screen; the home screen. */
    private Activity home(String phone, String birthday) throws Exception {
        // A null birthday leaves the server profile without one, which the wizard test relies on.
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        userId = new JSONObject(host.post("regUser", "phone=" + phone + "&verifyCode=" + host.code(phone) + "&password=secret1"))
                .getJSONObject("data").getString("userId");
        if (birthday != null) {
            host.post("update", "userId=" + userId + "&birthday=" + birthday);
        }
        // Accepts the privacy policy before the login screen starts.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        Activity login = host.launch();
        type(login, R.id.account_et, phone);
        type(login, R.id.password_et, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        return host.follow(login);
    }

    private Activity my(Activity main) {
        // The home screen's head icon opens the my screen.
        return open(main, R.id.head_iv);
    }

    /** Taps a view and returns the screen it opens. */
    private Activity open(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return host.follow(screen);
    }

    /** The user's profile as the server keeps it. */
    private JSONObject profile() throws Exception {
        // getUserInfo looks the user up by a serial, so a serial made from the userId is linked
        // first.
        RestApi.of(host.server).linkSn("SN-" + userId, userId);
        return new JSONObject(host.post("getUserInfo", "curSn=SN-" + userId)).getJSONObject("data");
    }

    private Activity top() {
        // The most recently opened activity.
        return host.opened.get(host.opened.size() - 1);
    }

    private static void drag(View view, float dx) {
        // Presses at x 300, y 10, moves dx to the right and releases there, all with one time
        // stamp.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A picture on the device: a JPEG file the device's media store lists. */
    private File picture(String name, int width, int height) throws IOException {
        File file = new File(host.app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap of the given size, saved as a JPEG at quality 95.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Media.files.add(file);
        // Registers the provider again after each addition, so the media authority resolves to
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return file;
    }

    /** Picks a new picture on the device through the feedback screen's add cell; returns the screen's pictures. */
    private GridView addPicture(Activity feedback) throws IOException {
        picture("bug.jpg", 640, 480);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView pictures = feedback.findViewById(R.id.feed_back_gridview);
        pictures.performItemClick(null, 0, 0);                   // the add-picture cell
        Activity picker = host.follow(feedback);
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, 1, 1);   // several may be chosen: a tap previews
        Activity preview = host.follow(picker);
        // Marks the image in the preview and commits there.
        preview.findViewById(R.id.selected_cbox).performClick();
        preview.findViewById(R.id.commit_btn).performClick();
        // Results go back in order: preview to picker, then picker to feedback.
        host.returnResult(preview, picker);
        host.returnResult(picker, feedback);
        return pictures;
    }

    /** The device's media store as PhotoPickerActivity asks it: its images' path, name and date. */
    public static class Media extends ContentProvider {
        /**
         * Static so tests can fill it before the provider instance exists.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection, and values fill them as path, name and
            // seconds. So this answers only the three-column query that PhotoPickerActivity makes.
            // Selection and sort order are ignored, and rows come in files order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) {
                // lastModified is in milliseconds, while DATE_ADDED holds seconds.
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

}
