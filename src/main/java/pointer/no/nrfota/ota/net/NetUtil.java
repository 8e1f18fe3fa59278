/*
 * Starts asynchronous firmware downloads on one shared OkHttpClient, so all calls share its
 * connection pool.
 */
package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NetUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the firmware file at url; the callback gets the response on okhttp's thread.
     */
    public static void downLoadFirmware(String url, Callback callback) {
        // enqueue returns at once; the response or the failure reaches the callback away from the
        // calling thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
