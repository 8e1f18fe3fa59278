/*
 * Drives the login, register, forgotten-password, privacy and logout flows from the launcher
 * intent through the screens' own buttons. Each test has a Host that launches the app, follows the
 * activities a screen starts and hands results back to the caller. Host also pumps work until a
 * condition holds and answers requests as the cloud server. The tests share state across screens
 * through the auto_login preference and the UserBean singleton, which they check after each flow.
 */
package com.lanvano.health.android3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvano.health.android3.R;
import com.lanvano.health.android3.database.Settings;
import com.lanvano.health.android3.entity.UserBean;
import com.lanvofen.commcenter.utils.SPUtils;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.host.Host;

/** The start jobs, from the launcher intent and the screens' own buttons, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void start() throws IOException {
        // Each test gets its own Host; stop() in the @After method ends it even when the test
        // fails.
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void firstStartShowsLogin() {
        // With no stored login, the launcher opens the login screen.
        assertTrue(host.launch() instanceof LoginActivity);
    }

    @Test
    public void emptyPasswordIsRefused() {
        Activity login = host.launch();
        logIn(login, "13800000001", "");
        assertEquals(login.getString(R.string.please_empty_pwd), toast());
        // The empty password is refused on the phone: a toast and no progress dialog, so no
        // request went out.
        assertNull(ShadowDialog.getLatestDialog()); // no login under way
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        register("13800000002", "secret1");
        Activity login = host.launch();
        logIn(login, "13800000002", "secret0");
        // The refusal comes back from the server, so the test pumps until its toast appears.
        host.runUntil(() -> toast() != null);
        assertEquals("wrong account or password", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPasswordReachesHome() throws Exception {
        String userId = register("13800000003", "secret1");
        Activity login = host.launch();
        logIn(login, "13800000003", "secret1");
        // The auto_login flag is set only after a successful login, so it is the point to wait
        // for.
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        assertEquals(userId, UserBean.getInstance().userid);
        assertTrue(login.isFinishing());
        host.follow(login);
        assertTrue(host.opened.stream().anyMatch(a -> a instanceof MainActivity));
    }

    @Test
    public void secondStartOpensHome() throws Exception {
        register("13800000004", "secret1");
        Activity login = host.launch();
        logIn(login, "13800000004", "secret1");
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        host.follow(login);
        // Index of the first activity the second launch opens, so its order can be checked.
        int before = host.opened.size();
        host.launch();
        assertTrue(host.opened.get(before) instanceof RepeaterActivity);
        assertTrue(host.opened.get(before + 1) instanceof MainActivity);
    }

    @Test
    public void privacyConsentShowsOnce() {
        // The consent flag is not set, so even a stored login opens the privacy screen first;
        // after accepting, the next launch goes straight home.
        SPUtils.setBooleanValue(host.app, "auto_login", true);
        Activity privacy = host.launch();
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        privacy.findViewById(R.id.accept_btn).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(host.launch() instanceof MainActivity);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        Activity login = host.launch();
        login.findViewById(R.id.regist_tv).performClick();
        setPassword(login, "13800000005", "secret5");
        login.findViewById(R.id.login_btn).performClick();
        // UserBean takes the new number only once logging in with the new account succeeds.
        host.runUntil(() -> "13800000005".equals(UserBean.getInstance().mobileNo));
    }

    @Test
    public void forgotPasswordThenLogIn() throws Exception {
        register("13800000006", "secret1");
        Activity login = host.launch();
        login.findViewById(R.id.forget_tv).performClick();
        setPassword(login, "13800000006", "secret6");
        // The password screen's result fills the login screen's password field.
        assertEquals("secret6", ((TextView) login.findViewById(R.id.password_et)).getText().toString());
        login.findViewById(R.id.login_btn).performClick();
        host.runUntil(() -> "13800000006".equals(UserBean.getInstance().mobileNo));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        register("13800000007", "secret1");
        // Consent is preset so that following the login screen reaches the home screen directly.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        Activity login = host.launch();
        logIn(login, "13800000007", "secret1");
        host.runUntil(() -> SPUtils.getBooleanValue(host.app, "auto_login", false));
        Activity main = host.follow(login);
        main.startActivity(new Intent(main, SettingsActivity.class)); // as MyActivity does
        Activity settings = host.follow(main);
        settings.findViewById(R.id.exit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        assertTrue(host.follow(settings) instanceof LoginActivity);
        // The default passed is true, so this passes only if false was actually stored.
        assertFalse(SPUtils.getBooleanValue(host.app, "auto_login", true));
        // Logging out is expected to reset the user id to "0".
        assertEquals("0", UserBean.getInstance().userid);
    }

    /** Register or forget screen → code from the server → password screen; its result fills the login screen. */
    private void setPassword(Activity login, String phone, String password) throws Exception {
        // Step 1 is the register or forgotten-password screen, whichever the last tap started.
        Activity step1 = host.follow(login);
        type(step1, R.id.et_phonenumber, phone);
        step1.findViewById(R.id.tv_vercode).performClick();
        // The toast marks the reply to the code request; host.code then reads the code the server
        // issued.
        host.runUntil(() -> toast() != null);
        type(step1, R.id.et_vercode, host.code(phone));
        step1.findViewById(R.id.next_btn).performClick();
        // Waits for the password screen to be started after the code is checked.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Activity step2 = host.follow(step1);
        type(step2, R.id.first_pwd_et, password);
        type(step2, R.id.second_pwd_et, password);
        step2.findViewById(R.id.confirm_btn).performClick();
        host.runUntil(step2::isFinishing);
        // Results go back in order: the password screen's to step 1, then step 1's to the login
        // screen.
        host.returnResult(step2, step1);
        host.returnResult(step1, login);
    }

    private void logIn(Activity login, String account, String password) {
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, password);
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the last toast (ToastUtils shows it in its own view). */
    private static String toast() {
        // Null until any toast has shown, which the waits on toast() rely on.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.conn_state)).getText().toString();
    }

    /** An account made on the server directly, as another phone would; returns its user id. */
    private String register(String phone, String password) throws Exception {
        // The code is requested first because regUser takes it; the reply's data.userId is the new
        // account's id.
        host.post("getVerifyingCode", "isEmail=false&type=1&account=" + phone);
        String reply = host.post("regUser", "phone=" + phone + "&verifyCode=" + host.code(phone) + "&password=" + password);
        return new JSONObject(reply).getJSONObject("data").getString("userId");
    }

}
