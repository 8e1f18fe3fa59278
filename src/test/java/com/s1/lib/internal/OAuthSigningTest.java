/*
 * Starts the server on data from stubs/server/data and writes consumer and token credentials into
 * SkynetCache, with the token marked ready. It then points SKYNET_FEED_URL at the server and sends
 * a POST and a GET with FLAG_NEED_OAUTH, both expected to return retCode 0. Next it swaps the
 * token secret and expects a 401 ServerError. The finally block stops the server even when an
 * assertion fails.
 */
package com.s1.lib.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.s1.lib.config.SkynetConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.cloud.CloudServer;

/** OAuth 1.0 signing as RequestExecutor adds it (FLAG_NEED_OAUTH), checked by the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthSigningTest {

    @Test
    public void signedRequestsPassAndAWrongSecretIsRefused() throws Exception {
        CloudServer server = CloudServer.start(0, new File("stubs/server/data"));
        try {
            SkynetCache cache = SkynetCache.get(RuntimeEnvironment.getApplication());
            cache.put(SkynetCache.KEY_CONSUMER_KEY, "health-app");
            cache.put(SkynetCache.KEY_CONSUMER_SECRET, "c0nsumer-secret");
            cache.put(SkynetCache.KEY_ACCESS_TOKEN, "token-10001");
            cache.put(SkynetCache.KEY_TOKEN_SECRET, "t0ken-secret");
            cache.put(SkynetCache.KEY_TOKEN_READY, true);
            cache.commit();
            SkynetConfig.SKYNET_FEED_URL = server.baseUrl() + "/";

            assertEquals(0, new JSONObject((String) request("POST", "api/getVerifyingCode", "account", "13800000041")).getInt("retCode"));
            assertEquals(0, new JSONObject((String) request("GET", "api/checkDeviceByMac", "mac", "C0:11:22:33:44:66")).getInt("retCode"));

            // In OAuth 1.0 the HMAC-SHA1 signing key is the consumer secret joined with the token
            // secret. A changed token secret therefore changes the signature, and a server that
            // checks it against the real secret refuses the request.
            cache.put(SkynetCache.KEY_TOKEN_SECRET, "forged");
            cache.commit();
            assertEquals(401, ((ServerError) request("POST", "api/getVerifyingCode", "account", "13800000041")).err_code);
        } finally {
            server.stop();
        }
    }

    /**
     * Builds one signed request to the path relative to the feed URL, with a single parameter. It
     * returns what ResponseWrapper parses from the response: a JSON string on success, or a
     * ServerError on refusal, which the casts in the test rely on.
     */
    private static Object request(String method, String path, String key, String value) {
        RequestExecutor.RequestBuilder b = new RequestExecutor.RequestBuilder();
        b.setMethod(method);
        b.setUrl(RequestExecutor.RequestBuilder.wrapUrl(path, 0));
        b.setFlags(RequestExecutor.FLAG_NEED_OAUTH);
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        b.setParams(params);
        // The cast makes the null argument select the asObject overload that takes a Type.
        return new ResponseWrapper(b.build().makeRequest()).asObject((Type) null);
    }
}
