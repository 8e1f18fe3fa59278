package com.lanvano.health.android3.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvano.health.android3.entity.CommonProblemListBean;
import com.lanvano.health.android3.entity.DeviceBean;
import com.lanvano.health.android3.utils.ParseUtils;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.cloud.CloudServer;
import standin.cloud.RestApi;

/** The REST jobs, called as the screens call NetWorkManager, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkManagerTest {
    private static final String PKG = "com.lanvano.health.android3";
    private final NetWorkManager net = NetWorkManager.getInstance();
    private CloudServer server;

    @Before
    public void startServer() throws IOException {
        server = CloudServer.start(0, new File("stubs/server/data"));
        SkynetConfig.SKYNET_FEED_URL = server.baseUrl() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerLogInUpdateAndChangePassword() throws Exception {
        String phone = "13800000001";
        assertOk(call(cb -> net.getVerifyingCode(false, phone, "2", cb)));
        HashMap<String, String> reg = map("phone", phone, "verifyCode", "wrong", "company", "feracehealth", "password", "secret1", "appPackName", PKG);
        assertRefused(call(cb -> net.regUser(reg, cb)));
        reg.put("verifyCode", mailedCode(phone));
        String userId = call(cb -> net.regUser(reg, cb)).getJSONObject("data").getString("userId");

        assertRefused(call(cb -> net.login(phone, "secret0", cb)));
        JSONObject login = call(cb -> net.login(phone, "secret1", cb)).getJSONObject("data");
        assertEquals(userId, login.getString("userId"));
        assertEquals(phone, login.getString("mobileNo"));

        assertOk(call(cb -> net.update(map("userId", userId, "nickName", "Ann", "appPackName", PKG), cb)));
        RestApi.of(server).linkSn("SN-1", userId);
        JSONObject info = call(cb -> net.getUserInfo(map("curSn", "SN-1", "appPackName", PKG), cb)).getJSONObject("data");
        assertEquals("Ann", info.getString("nickName"));
        assertEquals("", info.getString("email"));

        assertRefused(call(cb -> net.updPassword(map("userId", userId, "oldPassword", "secret0", "newPassword", "secret2", "appPackName", PKG), cb)));
        assertOk(call(cb -> net.updPassword(map("userId", userId, "oldPassword", "secret1", "newPassword", "secret2", "appPackName", PKG), cb)));
        assertOk(call(cb -> net.login(phone, "secret2", cb)));

        // what BindPhoneNumber, Account and SetOrUpdatePassword show the server's message for
        String other = register("13800000002");
        assertRefused(call(cb -> net.getVerifyingCode(false, "", "2", cb)));
        assertRefused(call(cb -> net.compareVerifyCode(phone, "wrong", "2", cb)));
        assertRefused(call(cb -> net.update(map("userId", other, "mobileNo", phone, "appPackName", PKG), cb)));
        assertRefused(call(cb -> net.updatePassword(map("userId", other, "phone", phone, "password", "secret3"), cb)));
    }

    @Test
    public void bindShowAndUnbindADevice() throws Exception {
        String userId = register("13800000011");
        RestApi.of(server).linkSn("SN-2", userId);
        String mac = "C0:11:22:33:44:55";
        assertOk(call(cb -> net.checkDeviceByMac(mac, cb)));
        String data = call(cb -> net.bindDevice(userId, mac, "SX1", "1001", cb)).getString("data");
        List<DeviceBean> bound = new Gson().fromJson(data, new TypeToken<List<DeviceBean>>() {}.getType());
        assertEquals(mac, bound.get(0).androidonlymark);
        assertRefused(call(cb -> net.checkDeviceByMac(mac, cb)));
        String wx = call(cb -> net.appDealDeviceWechat(userId, PKG, mac, "1001", cb)).getJSONObject("data").getString("wxqrcode");

        JSONObject info = call(cb -> net.getUserInfo(map("curSn", "SN-2", "appPackName", PKG), cb)).getJSONObject("data");
        JSONObject device = info.getJSONArray("deviceList").getJSONObject(0);
        assertEquals(bound.get(0).sn, device.getString("sn"));
        assertEquals(wx, device.getString("wxqrcode"));
        assertEquals("SX1", info.getJSONArray("list").getJSONObject(0).getJSONArray("list").getJSONObject(0).getString("bloothname"));

        assertOk(call(cb -> net.unbindDevice(userId, bound.get(0).sn, cb)));
        info = call(cb -> net.getUserInfo(map("curSn", "SN-2", "appPackName", PKG), cb)).getJSONObject("data");
        assertEquals(0, info.getJSONArray("deviceList").length());
        assertRefused(call(cb -> net.appDealDeviceWechat(userId, PKG, mac, "1001", cb)));
    }

    @Test
    public void avatarFeedbackFaqWeatherAndStrava() throws Exception {
        String userId = register("13800000021");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), picture);
        String url = call(cb -> net.upload("p_appPic", avatar.getPath(), userId, cb)).getString("url");
        assertArrayEquals(picture, fetch(url));
        assertRefused(call(cb -> net.upload("p_other", avatar.getPath(), userId, cb)));

        HashMap<String, String> feedback = map("userId", userId, "nickName", "Ann", "deviceType", "2", "mobile", "13800000021",
                "remark", "Sleep is not shown", "isCallback ", "2", "picUrl", url, "packname", PKG);
        assertOk(call(cb -> net.saveUserFeedBack(feedback, cb)));
        assertEquals(url, RestApi.of(server).feedback.get(0).get("picUrl"));
        feedback.put("remark", "");
        assertRefused(call(cb -> net.saveUserFeedBack(feedback, cb)));

        CommonProblemListBean faq = ParseUtils.getCommonProbleBean((String) await(cb -> net.queryProblemType(PKG, cb)));
        assertEquals(0, faq.mBaseBean.retCode);
        assertEquals("Account", faq.list.get(1).problemtypename);
        assertTrue(new String(fetch(faq.list.get(0).list.get(0).contenturl), StandardCharsets.UTF_8).contains("Bluetooth"));
        assertNotEquals(0, ParseUtils.getCommonProbleBean((String) await(cb -> net.queryProblemType("other.app", cb))).mBaseBean.retCode);

        JSONObject weather = call(cb -> net.getWeather("深圳", cb)).getJSONArray("data").getJSONObject(0);
        assertEquals(27, weather.getInt("currTemp"));
        assertEquals("多云", new JSONArray(weather.getString("content")).getJSONObject(0).getString("weather"));

        assertEquals("0", call(cb -> net.checkBandStavaStatus(userId, cb)).getString("data"));
        fetch(net.bandStava(userId));
        assertEquals("1", call(cb -> net.checkBandStavaStatus(userId, cb)).getString("data"));
        assertOk(call(cb -> net.unBandStavaStatus(userId, cb)));
        assertEquals("0", call(cb -> net.checkBandStavaStatus(userId, cb)).getString("data"));
    }

    @Test
    public void firmwareUiAndAppVersions() throws Exception {
        JSONObject firmware = call(cb -> net.queryNewVersion("0x02", PKG, "1", cb)).getJSONObject("data");
        assertEquals("1203", firmware.getString("version"));
        assertEquals("stand-in bracelet firmware 1203\n", new String(fetch(firmware.getString("pack_path")), StandardCharsets.UTF_8));
        assertEquals("1104", call(cb -> net.queryMaxVersionCommon("0x02", cb)).getJSONObject("data").getString("uiversion"));

        String userId = register("13800000031");
        HashMap<String, String> params = map("sn", "SN-3", "curtVersionList", "[{\"version\":\"1000\",\"apppackname\":\"" + PKG + "\"}]", "userid", userId);
        JSONArray newer = new JSONArray(call(cb -> net.upGrade(params, cb)).optString("data"));
        JSONObject info = new JSONObject(newer.getJSONObject(0).optString("info"));
        assertEquals("1100", info.getString("version"));
        assertEquals("stand-in app package 1100\n", new String(fetch(info.getString("packPath")), StandardCharsets.UTF_8));
        params.put("curtVersionList", "[{\"version\":\"1100\",\"apppackname\":\"" + PKG + "\"}]");
        assertEquals(0, new JSONArray(call(cb -> net.upGrade(params, cb)).optString("data")).length());
        params.put("userid", "0");
        assertRefused(call(cb -> net.upGrade(params, cb)));
    }

    private String register(String phone) throws Exception {
        assertOk(call(cb -> net.getVerifyingCode(false, phone, "2", cb)));
        HashMap<String, String> reg = map("phone", phone, "verifyCode", mailedCode(phone), "company", "feracehealth", "password", "secret1", "appPackName", PKG);
        return call(cb -> net.regUser(reg, cb)).getJSONObject("data").getString("userId");
    }

    private String mailedCode(String account) throws IOException {
        return new String(fetch(server.baseUrl() + "/outbox?account=" + account), StandardCharsets.UTF_8).replaceAll("\\D", "");
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Runs a call and lets the main looper run until its callback came: the body or the ServerError. */
    private static Object await(Consumer<RequestCallback> request) throws InterruptedException {
        Object[] result = new Object[1];
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                result[0] = String.valueOf(o);
            }

            @Override
            public void onFail(ServerError err) {
                result[0] = err;
            }
        });
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result[0]);
        return result[0];
    }

    private static JSONObject call(Consumer<RequestCallback> request) throws Exception {
        return new JSONObject((String) await(request));
    }

    private static void assertOk(JSONObject reply) {
        assertEquals(reply.toString(), "0", reply.optString("retCode"));
    }

    private static void assertRefused(JSONObject reply) {
        assertNotEquals("0", reply.optString("retCode"));
        assertFalse(reply.optString("message").isEmpty());
    }
}
