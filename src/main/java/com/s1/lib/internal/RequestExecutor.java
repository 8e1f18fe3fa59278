/*
 * Builds and runs HTTP requests over a shared Apache HttpClient and a fixed pool of ten worker
 * threads, both created once in the static initializer. RequestBuilder turns a method, URL,
 * parameters, flags and headers into a GET, POST or upload request. Each of these adds OAuth,
 * User-Agent and caller headers just before execution, reading credentials from SkynetCache.
 * httpRequest runs a built request on the pool, converts the response through ResponseWrapper and
 * posts the result to the callback on the main thread. The two upload entry points instead write a
 * multipart body by hand over HttpURLConnection and report either the body of a 200 response or a
 * ServerError, again on the main thread.
 */
package com.s1.lib.internal;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseRequest;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.request.GetRequest;
import com.s1.lib.request.OAuthUtils;
import com.s1.lib.request.PostRequest;
import com.s1.lib.request.RetryInterface;
import com.s1.lib.request.UploadRequest;
import com.s1.lib.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class RequestExecutor {
	static final String TAG = "RequestExecutor";
	/**
	 * Each flag is a single bit so flags can be ORed together and tested with a mask: OAuth is 1,
	 * social OAuth is 2, secure is 16 and User-Agent is 256.
	 */
	public static final int FLAG_NEED_OAUTH = 1;
	public static final int FLAG_NEED_SOCIAL_OAUTH = 1 << 1;
	public static final int FLAG_SECURE = 1 << 4;
	public static final int FLAG_NEED_USER_AGENT = 1 << 8;
	/**
	 * 1 | 256 = 257, so a request with this value gets the OAuth Authorization header (when the
	 * token is ready) and a User-Agent header.
	 */
	public static final int DEFAULT_GET_FLAG = FLAG_NEED_OAUTH | FLAG_NEED_USER_AGENT;
	/**
	 * Read only by PostRequestImpl.onSetEntity, together with the flag below, which is passed
	 * through to generateJsonEntity as a boolean.
	 */
	public static final int FLAG_CONTENT_TYPE_JSON = 1 << 12;
	public static final int FLAG_DO_NOT_ENCODE_JSON_CONTENT = 1 << 16;
	
	/**
	 * Payment and SNS are tested only in wrapUrl, where they take priority over the other flags
	 * when choosing a base URL.
	 */
	public static final int FLAG_PAYMENT = 1 << 20;
	public static final int FLAG_NO_UDID = 1 << 24;
	public static final int FLAG_SNS = 1 << 28;	

	/**
	 * In milliseconds. The file upload uses it as its read timeout; the video upload multiplies it
	 * by 40, giving 600000 ms for both its connect and read timeouts.
	 */
	private static final int HTTP_TIMEOUT = 15000;
	/**
	 * One client is shared by every request built here and is returned by getHttpClient, so its
	 * connection limits apply across the whole process.
	 */
	static HttpClient sClient;
	static ThreadPoolExecutor sThreadPoolExecutor;
	static {
		// The pool threads share one client, so a ThreadSafeClientConnManager is used, with at
		// most 20 connections per route and 100 in total.
		HttpParams httpParams = new BasicHttpParams();
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
				new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(httpParams, 100);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		Scheme http = new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80);
		schemeRegistry.register(http);
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		// The browser-compatible verifier lets a wildcard certificate match a host name that has
		// any number of subdomain levels.
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		Scheme https = new Scheme("https", sf, 443);
		schemeRegistry.register(https);
		// With Expect: 100-continue turned off, POST bodies are sent at once instead of waiting
		// for a 100 response from the server first.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		sClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
				httpParams, schemeRegistry), httpParams);
		// Core and maximum sizes are both 10, so the 30-second idle timeout never removes threads.
		// The queue is unbounded, so tasks wait in line instead of being rejected. If a task is
		// rejected, for example after shutdown, the handler only logs it and that task's callback
		// is never called.
		sThreadPoolExecutor = new ThreadPoolExecutor(10, 10, 30,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new RejectedExecutionHandler() {
					@Override
					public void rejectedExecution(Runnable r,
							ThreadPoolExecutor executor) {
						LogUtil.w(TAG, "reject runnable " + r);
					}
				});
	}
	public static HttpClient getHttpClient() {
		return sClient;
	}

	public static ThreadPoolExecutor getThreadPoolExecutor() {
		return sThreadPoolExecutor;
	}

	/**
	 * The anonymous requests made by build() read the builder's fields each time a getter is
	 * called, not when build() runs. A setter called after build() therefore still changes what
	 * that request sends.
	 */
	public static class RequestBuilder {
		/**
		 * Distinguishes an explicit timeout from the default. Only the GET and plain POST requests
		 * override getTimeout; the upload request keeps its parent's timeout.
		 */
		boolean mTimeoutSet = false;
		long mTimeout;
		String mUrl;
		int mFlags;
		String mContentType;
		String mFileName;
		String mUploadKey;
		/**
		 * With no call to setMethod, build() produces a GET request.
		 */
		private String mMethod = "GET";
		HashMap<String , String> mHeaders = new HashMap<String, String>();
		HashMap<String, ?> mParams;
		RetryInterface mRetryInterface;
		/**
		 * An absolute http or https URL is returned unchanged. Otherwise the first matching flag,
		 * in the order payment, SNS, secure, social OAuth, picks the base URL, and the feed URL is
		 * used when none match. A null base leaves the path alone. Example: flags 17 (secure |
		 * OAuth) with "/user" give SKYNET_SECURE_URL + "/user".
		 */
		public static String wrapUrl(String url, int flags){
			StringBuilder sb = new StringBuilder();
			if (url.startsWith("https://") || url.startsWith("http://")) {
				sb.append(url);
			}else{
				if((flags & FLAG_PAYMENT) != 0){
					if(SkynetConfig.SKYNET_PAYMENT_URL != null)
						sb.append(SkynetConfig.SKYNET_PAYMENT_URL);
				}else if((flags & FLAG_SNS) != 0){
					if(SkynetConfig.SKYNET_SNS_URL != null)
						sb.append(SkynetConfig.SKYNET_SNS_URL);
				}else  if((flags & FLAG_SECURE) != 0) {
					if(SkynetConfig.SKYNET_SECURE_URL != null)
						sb.append(SkynetConfig.SKYNET_SECURE_URL);
				} else if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0) {
					if(SkynetConfig.SKYNET_ONLINE_FEED_URL != null)
						sb.append(SkynetConfig.SKYNET_ONLINE_FEED_URL);
				} else {
					if(SkynetConfig.SKYNET_FEED_URL != null)
						sb.append(SkynetConfig.SKYNET_FEED_URL);
				}
				sb.append(url);
			}
			return sb.toString();
		}
		public RequestBuilder setTimeout(long timeout){
			mTimeout = timeout;
			mTimeoutSet = true;
			return this;
		}
		public RequestBuilder setUrl(String url) {
			mUrl = url;
			return this;
		}

		/**
		 * Unlike most setters here, this one and the next three return void, so they cannot be
		 * chained.
		 */
		public void setFlags(int flags) {
			mFlags = flags;
		}

		/**
		 * build() chooses the multipart upload request only when the method is POST, contentType
		 * is non-null and fileName is non-empty. Otherwise a POST becomes a plain form or JSON
		 * post.
		 */
		public void setUpload(String contentType, String fileName) {
			mContentType = contentType;
			mFileName = fileName;
		}

		public void setUploadKey(String fileKey) {
			mUploadKey = fileKey;
		}

		/**
		 * Headers are kept in a map, so setting the same name twice keeps only the last value.
		 */
		public void setHeader(String name, String value) {
			mHeaders.put(name, value);
		}

		public RequestBuilder setMethod(String method) {
			mMethod = method;
			return this;
		}

		public RequestBuilder setParams(HashMap<String, ?> params) {
			mParams = params;
			return this;
		}

		public RequestBuilder setRetryInterface(RetryInterface retry) {
			mRetryInterface = retry;
			return this;
		}

		/**
		 * The method name is compared ignoring case, so "post" and "POST" give the same request
		 * type. Any method other than GET or POST throws IllegalArgumentException.
		 */
		public BaseRequest build() {
			BaseRequest request = null;
			if (mMethod.equalsIgnoreCase("POST")) {
				if (mContentType != null
						&& !TextUtils.isEmpty(mFileName)) {
					request = new UploadRequestImpl() {

						@Override
						protected RetryInterface getRetryInterface() {
							return mRetryInterface;
						}

						@Override
						protected String getPath() {
							return mUrl;
						}

						@Override
						protected HashMap<String, ?> getData() {
							// A missing parameter map is replaced by an empty one and stored back
							// in the builder. Later calls, such as the one made for the v2
							// signature and the one made for the body, then see the same map.
							if (mParams == null) {
								mParams = new HashMap<String, Object>();
							}
							return mParams;
						}

						@Override
						protected String getMIMEType() {
							return mContentType;
						}

						@Override
						protected String getUploadFileName() {
							return mFileName;
						}

						@Override
						protected String getUploadKey() {
							// A null upload key falls back to UploadRequest's own default field
							// name.
							return mUploadKey != null ? mUploadKey : super
									.getUploadKey();
						}

						// Caller headers are applied after super has added OAuth and User-Agent.
						// setHeader replaces an existing header with the same name, so a
						// caller-supplied User-Agent or Authorization header overrides the
						// generated one.
						protected void onBeforeExecute(HttpClient httpClient,
								HttpUriRequest httpRequest) {
							super.onBeforeExecute(httpClient, httpRequest);
							if (mHeaders.size() > 0) {
								for (String key : mHeaders.keySet()) {
									httpRequest.setHeader(key, mHeaders.get(key));
								}
							}
						};

						protected boolean isAccessTokenReady() {
							return SkynetCache.get().isTokenReady();
						}

						protected String getUserAgent() {
							return SkynetCache.get().getUserAgent();
						};

						@Override
						protected int getFlags() {
							return mFlags;
						}
					};
				} else {
					request = new PostRequestImpl() {
						@Override
						protected RetryInterface getRetryInterface() {
							return mRetryInterface;
						}

						@Override
						protected int getFlags() {
							return mFlags;
						}

						protected void onBeforeExecute(HttpClient httpClient,
								HttpUriRequest httpRequest) {
							super.onBeforeExecute(httpClient, httpRequest);
							if (mHeaders.size() > 0) {
								for (String key : mHeaders.keySet()) {
									httpRequest.setHeader(key, mHeaders.get(key));
								}
							}
						};

						@Override
						protected HashMap<String, ?> getData() {
							if (mParams == null) {
								mParams = new HashMap<String, Object>();
							}
							return mParams;
						}

						@Override
						protected boolean isAccessTokenReady() {
							return SkynetCache.get().isTokenReady();
						}

						@Override
						protected String getUserAgent() {
							return SkynetCache.get().getUserAgent();
						}

						@Override
						protected String getPath() {
							return mUrl;
						}

						@Override
						protected long getTimeout() {
							// Uses the builder's timeout only when setTimeout was called; a value
							// of 0 set explicitly is still used.
							return mTimeoutSet ? mTimeout : super.getTimeout(); 
						}
					};
				}
			} else if (mMethod.equalsIgnoreCase("GET")) {
				request = new GetRequestImpl() {
					@Override
					protected RetryInterface getRetryInterface() {
						return mRetryInterface;
					}

					@Override
					protected String getPath() {
						return mUrl;
					}

					protected void onBeforeExecute(HttpClient httpClient,
							HttpUriRequest httpRequest) {
						super.onBeforeExecute(httpClient, httpRequest);
						if (mHeaders.size() > 0) {
							for (String key : mHeaders.keySet()) {
								httpRequest.setHeader(key, mHeaders.get(key));
							}
						}
					};

					@Override
					protected int getFlags() {
						return mFlags;
					}

					@Override
					protected HashMap<String, ?> getData() {
						if (mParams == null) {
							mParams = new HashMap<String, Object>();
						}
						return mParams;
					}

					@Override
					protected boolean isAccessTokenReady() {
						return SkynetCache.get().isTokenReady();
					}

					@Override
					protected String getUserAgent() {
						return SkynetCache.get().getUserAgent();
					}

					@Override
					protected long getTimeout() {
						return mTimeoutSet ? mTimeout : super.getTimeout(); 
					}
				};
			} else
				throw new IllegalArgumentException("Method '" + mMethod
						+ "' is not supported.");
			return request;
		}
	}

	/**
	 * Bound to the main looper when the class loads, which works from any thread. All callbacks
	 * below are posted through it, so they run on the UI thread.
	 */
	static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Every request built for GET goes through this class. The Authorization and User-Agent
	 * headers are added here, before the builder's own override applies the caller headers.
	 */
	static abstract class GetRequestImpl extends GetRequest {
		@Override
		protected void onBeforeExecute(HttpClient httpClient,
				HttpUriRequest httpRequest) {
			super.onBeforeExecute(httpClient, httpRequest);
			int flags = getFlags();
			// Each header is added only when both its flag bit is set and the matching token is
			// ready. With flags 3 and both tokens ready, addHeader is called twice, so the request
			// carries two Authorization headers.
			if ((flags & FLAG_NEED_OAUTH) != 0 && isAccessTokenReady()) {
				addOAuthHeader(httpRequest, false);
			}
			if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0
					&& SkynetCache.get().isSocialTokenReady()) {
				addOAuthHeader(httpRequest, true);
			}
			if ((flags & FLAG_NEED_USER_AGENT) != 0) {
				httpRequest.addHeader("User-Agent", getUserAgent());
			}
		}

		/**
		 * Signs the six oauth_* values once as the v1 signature, then signs a second map that also
		 * holds the request data as the v2 signature. Both signatures share one nonce. If signing
		 * or formatting throws, the stack trace is printed and the request is sent without an
		 * Authorization header.
		 */
		private void addOAuthHeader(HttpUriRequest request, boolean secialOAuth) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String token = secialOAuth ? SkynetCache.get()
					.getSocialAccessToken() : SkynetCache.get()
					.getAccessToken();
			String tokenSecret = secialOAuth ? SkynetCache.get()
					.getSocialTokenSecret() : SkynetCache.get().getTokenSecret();
			String timestamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();

			HashMap<String, String> signParams = new HashMap<String, String>();
			signParams.put("oauth_consumer_key", consumerKey);
			signParams.put("oauth_token", token);
			signParams.put("oauth_signature_method",
					"HMAC-SHA1");
			signParams.put("oauth_timestamp", timestamp);
			signParams.put("oauth_nonce", nonce);
			signParams.put("oauth_version", "1.0");
			
			HashMap<String, String> signParams2 = getV2SignParams(nonce);
			
			try {
				
				// The array alternates names and values; prepareOAuthHeader receives them as pairs
				// in this order, with both signatures placed among the plain OAuth values.
				String s = OAuthUtils.prepareOAuthHeader(new String[] {
						"oauth_consumer_key",
						consumerKey,
						"oauth_token",
						token,
						"oauth_signature_method",
						"HMAC-SHA1",
						"oauth_signature",
						OAuthUtils.sign(getMethod(), getFinalUrl(),
								signParams, consumerSecret, tokenSecret),
						"oauth_timestamp", timestamp,
						"oauth_nonce", nonce,
						"oauth_version", "1.0",
						"oauth_signature_v2",
						OAuthUtils.sign(getMethod(), getFinalUrl(),
								signParams2, consumerSecret, tokenSecret) });
				request.addHeader("Authorization", s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Request data is added on top of the oauth_* entries. A null value becomes "", a null key
		 * is skipped, and a data key with an oauth_* name replaces that entry. Example: data
		 * {page=3, q=null} adds page="3" and q="".
		 */
		private HashMap<String, String> getV2SignParams(String nonce) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String token = SkynetCache.get().getAccessToken();
			String timestamp = OAuthUtils.generateTimestamp();

			HashMap<String, String> signParams2 = new HashMap<String, String>();
			signParams2.put("oauth_consumer_key", consumerKey);
			signParams2.put("oauth_token", token);
			signParams2.put("oauth_signature_method", "HMAC-SHA1");
			signParams2.put("oauth_timestamp", timestamp);
			signParams2.put("oauth_nonce", nonce);
			signParams2.put("oauth_version", "1.0");
			
			HashMap<String, ?> data = getData();
			if (data != null) {
				for (String key : data.keySet()) {
					if (key != null)
						signParams2.put(key, data.get(key) == null ? "" : data.get(key).toString());
				}
				
			}
			return signParams2;
		}

		protected abstract boolean isAccessTokenReady();

		protected abstract String getUserAgent();
	}

	/**
	 * Adds the same flag-driven headers as the GET variant; in addition, the body format is chosen
	 * from the flags.
	 */
	static abstract class PostRequestImpl extends PostRequest {
		@Override
		protected HttpEntity onSetEntity(HttpUriRequest request)
				throws UnsupportedEncodingException {
			// With the JSON flag, the body comes from generateJsonEntity over the same getData map
			// that the v2 signature uses. Without it, the parent's default entity is used.
			if ((getFlags() & FLAG_CONTENT_TYPE_JSON) != 0) {
				return generateJsonEntity(getData(), getDefaultEncoder(),
						(getFlags() & FLAG_DO_NOT_ENCODE_JSON_CONTENT) != 0);
			}
			return super.onSetEntity(request);
		}

		@Override
		protected void onBeforeExecute(HttpClient httpClient,
				HttpUriRequest httpRequest) {
			super.onBeforeExecute(httpClient, httpRequest);
			int flags = getFlags();
			if ((flags & FLAG_NEED_OAUTH) != 0 && isAccessTokenReady()) {
				addOAuthHeader(httpRequest, false);
			}
			if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0
					&& SkynetCache.get().isSocialTokenReady()) {
				addOAuthHeader(httpRequest, true);
			}
			if ((flags & FLAG_NEED_USER_AGENT) != 0) {
				httpRequest.addHeader("User-Agent", getUserAgent());
			}
		}

		/**
		 * Follows the same steps as GetRequestImpl.addOAuthHeader. getMethod and getFinalUrl come
		 * from PostRequest, so the signed method and URL are those of the POST.
		 */
		private void addOAuthHeader(HttpUriRequest request, boolean secialOAuth) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String token = secialOAuth ? SkynetCache.get()
					.getSocialAccessToken() : SkynetCache.get()
					.getAccessToken();
			String tokenSecret = secialOAuth ? SkynetCache.get()
					.getSocialTokenSecret() : SkynetCache.get().getTokenSecret();
			String timestamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();

			HashMap<String, String> signParams = new HashMap<String, String>();
			signParams.put("oauth_consumer_key", consumerKey);
			signParams.put("oauth_token", token);
			signParams.put("oauth_signature_method",
					"HMAC-SHA1");
			signParams.put("oauth_timestamp", timestamp);
			signParams.put("oauth_nonce", nonce);
			signParams.put("oauth_version", "1.0");
			
			HashMap<String, String> signParams2 = getV2SignParams(nonce);
				
				try {
					
				String s = OAuthUtils.prepareOAuthHeader(new String[] {
							"oauth_consumer_key",
							consumerKey,
							"oauth_token",
							token,
							"oauth_signature_method",
							"HMAC-SHA1",
							"oauth_signature",
							OAuthUtils.sign(getMethod(), getFinalUrl(),
									signParams, consumerSecret, tokenSecret),
							"oauth_timestamp", timestamp,
							"oauth_nonce", nonce,
							"oauth_version", "1.0",
							"oauth_signature_v2",
							OAuthUtils.sign(getMethod(), getFinalUrl(),
									signParams2, consumerSecret, tokenSecret) });
				request.addHeader("Authorization", s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The v2 map includes the POST data, whether it is sent as form fields or as JSON.
		 */
		private HashMap<String, String> getV2SignParams(String nonce) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String token = SkynetCache.get().getAccessToken();
			String timestamp = OAuthUtils.generateTimestamp();

			HashMap<String, String> signParams2 = new HashMap<String, String>();
			signParams2.put("oauth_consumer_key", consumerKey);
			signParams2.put("oauth_token", token);
			signParams2.put("oauth_signature_method", "HMAC-SHA1");
			signParams2.put("oauth_timestamp", timestamp);
			signParams2.put("oauth_nonce", nonce);
			signParams2.put("oauth_version", "1.0");
			
			HashMap<String, ?> data = getData();
			if (data != null) {
				for (String key : data.keySet()) {
					if (key != null)
						signParams2.put(key, data.get(key) == null ? "" : data.get(key).toString());
				}
				
			}
			return signParams2;
		}
		protected abstract boolean isAccessTokenReady();

		protected abstract String getUserAgent();
	}

	/**
	 * Multipart uploads built by RequestBuilder get the same OAuth and User-Agent handling as the
	 * other two request types.
	 */
	static abstract class UploadRequestImpl extends UploadRequest {
		@Override
		protected void onBeforeExecute(HttpClient httpClient,
				HttpUriRequest httpRequest) {
			super.onBeforeExecute(httpClient, httpRequest);
			int flags = getFlags();
			if ((flags & FLAG_NEED_OAUTH) != 0 && isAccessTokenReady()) {
				addOAuthHeader(httpRequest, false);
			}
			if ((flags & FLAG_NEED_SOCIAL_OAUTH) != 0
					&& SkynetCache.get().isSocialTokenReady()) {
				addOAuthHeader(httpRequest, true);
			}
			if ((flags & FLAG_NEED_USER_AGENT) != 0) {
				httpRequest.addHeader("User-Agent", getUserAgent());
			}
		}

		private void addOAuthHeader(HttpUriRequest request, boolean secialOAuth) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String token = secialOAuth ? SkynetCache.get()
					.getSocialAccessToken() : SkynetCache.get()
					.getAccessToken();
			String tokenSecret = secialOAuth ? SkynetCache.get()
					.getSocialTokenSecret() : SkynetCache.get().getTokenSecret();
			String timestamp = OAuthUtils.generateTimestamp();
			String nonce = OAuthUtils.generateNonce();

			HashMap<String, String> signParams = new HashMap<String, String>();
			signParams.put("oauth_consumer_key", consumerKey);
			signParams.put("oauth_token", token);
			signParams.put("oauth_signature_method",
					"HMAC-SHA1");
			signParams.put("oauth_timestamp", timestamp);
			signParams.put("oauth_nonce", nonce);
			signParams.put("oauth_version", "1.0");
			
			HashMap<String, String> signParams2 = getV2SignParams(nonce);
			
			try {
				
				String s = OAuthUtils.prepareOAuthHeader(new String[] {
						"oauth_consumer_key",
						consumerKey,
						"oauth_token",
						token,
						"oauth_signature_method",
						"HMAC-SHA1",
						"oauth_signature",
						OAuthUtils.sign(getMethod(), getFinalUrl(),
								signParams, consumerSecret, tokenSecret),
						"oauth_timestamp", timestamp,
						"oauth_nonce", nonce,
						"oauth_version", "1.0",
						"oauth_signature_v2",
						OAuthUtils.sign(getMethod(), getFinalUrl(),
								signParams2, consumerSecret, tokenSecret) });
				request.addHeader("Authorization", s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private HashMap<String, String> getV2SignParams(String nonce) {
			String consumerKey = SkynetCache.get().getConsumerKey();
			String token = SkynetCache.get().getAccessToken();
			String timestamp = OAuthUtils.generateTimestamp();

			HashMap<String, String> signParams2 = new HashMap<String, String>();
			signParams2.put("oauth_consumer_key", consumerKey);
			signParams2.put("oauth_token", token);
			signParams2.put("oauth_signature_method", "HMAC-SHA1");
			signParams2.put("oauth_timestamp", timestamp);
			signParams2.put("oauth_nonce", nonce);
			signParams2.put("oauth_version", "1.0");
			
			HashMap<String, ?> data = getData();
			if (data != null) {
				for (String key : data.keySet()) {
					if (key != null)
						signParams2.put(key, data.get(key) == null ? "" : data.get(key).toString());
				}
				
			}
			return signParams2;
		}

		protected abstract boolean isAccessTokenReady();

		protected abstract String getUserAgent();
	}
	
	/**
	 * Same as the overload below, with no extra headers.
	 */
	public static void httpRequest(final String method , final String url, final HashMap<String, ?> params, final Type type, final RequestCallback cb){
		httpRequest(method, url, params, null, type, cb);
	}
	
	/**
	 * The builder never gets flags here, so mFlags stays 0. The request therefore carries no OAuth
	 * or User-Agent header and the URL is used exactly as given, not passed through wrapUrl.
	 * makeRequest blocks the pool thread; only the callback runs on the main thread.
	 */
	public static void httpRequest(final String method , final String url, final HashMap<String, ?> params, final HashMap<String, String> headers, final Type type, final RequestCallback cb){
		sThreadPoolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				RequestBuilder b = new RequestExecutor.RequestBuilder();
				b.setMethod(method);
				if("GET".equals(method)){
					LogUtil.i("Http_request", "-----Http_request get:" + url);
				}else{
					// Turns the map's toString into a query-like log line. Example: "{a=1, b=2}"
					// becomes "?a=1, b=2", then "?a=1& b=2", then "?a=1& b=2" without the brace,
					// then "?a=1&b=2" once spaces are removed.
					String post ="-----Http_request post:"+ url+ params.toString().replaceAll("\\{", "?").replaceAll("\\," , "&").replaceAll("\\}", "").replaceAll(" ", "");
					LogUtil.i("Http_request", post);
				}
				b.setUrl(url);
				
				b.setParams(params);
				if(headers != null){
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						b.setHeader(entry.getKey(), entry.getValue());
					}
				}
				
				BaseRequest request = b.build();
				BaseResponse resp = request.makeRequest();
				// ResponseWrapper returns a ServerError object instead of throwing on failure,
				// which is why the main-thread branch tests the result's type.
				final Object result = new ResponseWrapper(resp).asObject(type);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A ServerError goes to onFail only when there is a callback. Any other
						// result, including null, goes to onSuccess, and with a null callback
						// nothing is called.
						if( result instanceof ServerError && cb != null) {
							cb.onFail((ServerError) result);
						} else {
							 if(cb != null){
								 LogUtil.i("Http_request", "-----Http_response:" + (result != null? result.toString():"null"));
								 cb.onSuccess(result);
							 }
						}
					}
				});
				
			}
		});
	}
	
	/**
	 * The method argument is not used; the upload is always a multipart POST. Exceptions are
	 * printed on the worker thread and reported to the callback through onFail.
	 */
	public static void makeUploadFileRequest( final String method , final String url, final HashMap<String, ?> params, final RequestCallback cb) {
		sThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// requestHttpPostFile posts its own callback only after its last statement that
				// can throw. An exception therefore leads to exactly one onFail, posted from here.
				try {
					requestHttpPostFile(url, params, cb);
				} catch (Exception e) {
					e.printStackTrace();
					if (cb != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								cb.onFail(new ServerError());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Parameter values are cast to String, so a value of any other type throws ClassCastException,
	 * which the caller reports as onFail. The "f" value is a local path. If it is missing, the
	 * path is "", FileInputStream throws, and the text parts have already been written by then.
	 */
	private static void requestHttpPostFile(final String url ,final HashMap<String, ?> mParams, final RequestCallback cb) throws Exception {
		// A random UUID as boundary makes it unlikely to appear inside a field value or the file
		// bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String filename = "";
		final StringBuilder sb2 = new StringBuilder();
		URL urlobj = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlobj.openConnection();
		// Only a read timeout is set here, so connecting uses HttpURLConnection's default connect
		// timeout.
		conn.setReadTimeout(HTTP_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ BOUNDARY);
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> iterator = mParams.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ?> entry = (Map.Entry<String, ?>)iterator.next();

			// the "f" entry holds the path of the file to upload
			if ("f".equals(entry.getKey())) {
				filename = (String) entry.getValue();
			} else {
				// Each text part is a boundary line, a Content-Disposition naming the field,
				// plain-text headers, a blank line, the value and a CRLF.
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n");
				sb.append("Content-Type: text/plain; charset=UTF-8\r\n"
						+ "Content-Transfer-Encoding: 8bit\r\n\r\n");
				sb.append((String) entry.getValue());
				sb.append("\r\n");
			}

		}

		// getOutputStream opens the connection. From here on, bytes go to the server as they are
		// written.
		DataOutputStream outStream = new DataOutputStream(conn
				.getOutputStream());
		// getBytes() uses the platform default charset, which is UTF-8 on Android, matching the
		// charset declared in the part headers.
		outStream.write(sb.toString().getBytes());
		File cacheFile = new File(filename.trim());
		// Only the last path segment is sent as the filename: "/sdcard/a/pic.jpg" is sent as
		// "pic.jpg". The file itself is opened from the trimmed full path.
		String oriFileName = getFileName(filename);
		int ret;
		LogUtil.e("requestHttpPostFile", "fileName = " + oriFileName);
		if (oriFileName == null) {
			return;
		}

		StringBuilder sb1 = new StringBuilder();
		sb1.append("--");
		sb1.append(BOUNDARY);
		sb1.append("\r\n");
		sb1.append("Content-Disposition: form-data; name=\""
				+ "f" + "\"; filename=\"" + oriFileName + "\"\r\n");

		sb1.append("Content-Type: application/octet-stream; charset="
				+ "UTF-8" + "\r\n\r\n");
		outStream.write(sb1.toString().getBytes());

		InputStream is = new FileInputStream(cacheFile);
		int size = 0;
		byte[] buffer = new byte[1024];
		int len = 0;
		// size counts reads, not bytes. Each read returns at most 1024 bytes, so the logged "KB"
		// figure is a rough count: a 2500-byte file read as 1024, 1024 and 452 bytes logs "3KB".
		while ((len = is.read(buffer)) != -1) {
			size++;
			outStream.write(buffer, 0, len);	
		}
		LogUtil.e("requestHttpPostFile", "===>> File Size " + ((size + 0) + "KB"));
		is.close();

		// The CRLF ends the file part, and the boundary followed by "--" closes the whole
		// multipart body.
		outStream.write("\r\n".getBytes());
		outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());
		outStream.flush();
		// After an IOException, the status code is asked for once more. If that second call also
		// throws, the exception leaves this method and the caller reports onFail.
		try {
			ret = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			ret = conn.getResponseCode();
			LogUtil.e(TAG, "_ret:" + ret);
		}

		// Only status 200 counts as success. Any other code, 201 included, skips reading the body
		// and leads to onFail.
		if (ret == 200) {
			InputStreamReader is1 = new InputStreamReader(conn.getInputStream(), "UTF-8");
			int ch;
			while (true) {
				if ((ch = is1.read()) == -1) {
					break;
				}
				// The response is decoded as UTF-8, so each read gives one decoded char.
				sb2.append((char) ch);
			}
			is1.close();
		}
		if (ret != 200) {
			LogUtil.e("requestHttpPostFile", "post file error ret: " + ret);
		}
		outStream.close();
		conn.disconnect();
		// Copied into a final local so the anonymous Runnable below can capture it.
		final int _ret = ret;
		if (cb != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_ret != 200) {
						cb.onFail(new ServerError());
					} else {
						cb.onSuccess(sb2.toString());
						LogUtil.i("requestHttpPostFile", "-----response:" + sb2.toString());
						
					}
				}
			});
		}
	}
	
	/**
	 * Like makeUploadFileRequest, the method argument is ignored and the upload is always a
	 * multipart POST. Exceptions are printed on the worker and reported as onFail on the main
	 * thread.
	 */
	public static void makeUploadVideoFileRequest( final String method , final String url, final HashMap<String, ?> params, final RequestCallback cb) {
		sThreadPoolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					requestHttpPostVideoFile(url, params, cb);
				} catch (Exception e) {
					e.printStackTrace();
					if (cb != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								cb.onFail(new ServerError());
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Builds the same multipart body as requestHttpPostFile. It differs in having both a connect
	 * and a read timeout of 600000 ms, and in not logging the response body on success.
	 */
	private static void requestHttpPostVideoFile(final String url ,final HashMap<String, ?> mParams, final RequestCallback cb) throws Exception {
		String BOUNDARY = UUID.randomUUID().toString();
		String filename = "";
		final StringBuilder sb3 = new StringBuilder();
		URL urlobj = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urlobj.openConnection();
		// 15000 ms × 40 = 600000 ms (ten minutes) each, allowing for slow transfers of large
		// files.
		conn.setReadTimeout(HTTP_TIMEOUT* 40);
		conn.setConnectTimeout(HTTP_TIMEOUT* 40);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ BOUNDARY);
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> iterator = mParams.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<String, ?> entry = (Map.Entry<String, ?>)iterator.next();

			// the "f" entry holds the path of the file to upload
			if ("f".equals(entry.getKey())) {
				filename = (String) entry.getValue();
			} else {
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n");
				sb.append("Content-Type: text/plain; charset=UTF-8\r\n"
						+ "Content-Transfer-Encoding: 8bit\r\n\r\n");
				sb.append((String) entry.getValue());
				sb.append("\r\n");
			}

		}

		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		outStream.write(sb.toString().getBytes());
		File cacheFile = new File(filename.trim());
		String oriFileName = getFileName(filename);
		int ret;
		LogUtil.e("requestHttpPostVideoFile", "fileName = " + oriFileName);
		if (oriFileName == null) {
			return;
		}

		StringBuilder sb1 = new StringBuilder();
		sb1.append("--");
		sb1.append(BOUNDARY);
		sb1.append("\r\n");
		sb1.append("Content-Disposition: form-data; name=\""
				+ "f" + "\"; filename=\"" + oriFileName + "\"\r\n");

		sb1.append("Content-Type: application/octet-stream; charset="
				+ "UTF-8" + "\r\n\r\n");
		outStream.write(sb1.toString().getBytes());

		InputStream is = new FileInputStream(cacheFile);
		int size = 0;
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			size++;
			outStream.write(buffer, 0, len);	
		}
		LogUtil.e("requestHttpPostVideoFile", "===>> File Size " + ((size + 0) + "KB"));
		is.close();

		outStream.write("\r\n".getBytes());
		outStream.write(("--" + BOUNDARY + "--\r\n").getBytes());
		outStream.flush();
		// If the first status read throws IOException, the status is read once more; a second
		// failure leaves this method and the caller posts onFail.
		try {
			ret = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			ret = conn.getResponseCode();
			LogUtil.e(TAG, "_ret:" + ret);
		}

		if (ret == 200) {
			InputStreamReader is1 = new InputStreamReader(conn.getInputStream(), "UTF-8");
			int ch;
			while (true) {
				if ((ch = is1.read()) == -1) {
					break;
				}
				sb3.append((char) ch);
			}
			is1.close();
		}
		if (ret != 200) {
			LogUtil.e("requestHttpPostVideoFile", "post file error ret: " + ret);
		}
		outStream.close();
		conn.disconnect();
		final int _ret = ret;
		if (cb != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (_ret != 200) {
						cb.onFail(new ServerError());
					} else {
						cb.onSuccess(sb3.toString());
						
					}
				}
			});
		}
	}
	
	/**
	 * The last "/" is tried first, and "\\" only when there is no "/". Examples: "/a/b.mp4" gives
	 * "b.mp4", "C:\\x\\v.mp4" gives "v.mp4", "clip.mp4" is returned whole, and "dir/" gives "". A
	 * null path throws NullPointerException.
	 */
	public static String getFileName(String pathandname) {
		String path = pathandname;
		int start = path.lastIndexOf("/");
		int end = path.length();
		if (start != -1) {
			return path.substring(start + 1, end);
		} else if (start == -1) {
			start = path.lastIndexOf("\\");
			if (start != -1) {
				return path.substring(start + 1, end);
			} else {
				return path;
			}
		}
		return null;
	}

	

}
