package pointer.no.nrfota.ota.net;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class NetUtil {
	private static final OkHttpClient sClient = new OkHttpClient();

	/** GETs the url on okhttp's own thread; the callback gets the response to store. */
	public static void downLoadFirmware(String url, Callback callback) {
		sClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}
}
