/*
 * Drives a three-step OAuth flow on a background thread: obtain a request token, authorize it,
 * then exchange it for an access token. Subclasses implement the three retrieve steps, each
 * returning either the matching token holder or a ServerError; the static resolve helpers turn a
 * form-encoded response into one of those. begin starts a single worker thread that runs the steps
 * in order, storing each token and stopping at the first failure. The listener receives one onFail
 * or a final onSuccess. shutDown marks the machine dead and clears the tokens and the listener,
 * after which begin throws.
 */
package com.s1.lib.internal;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OAuth token获取自动机
 * 通过request_token,authorized_token,access_toke来获取进行授权访问服务器的token,secret
 *
 */

abstract public class OAuthMachine {

	private static final String TAG = "OAuthMachine";

	/**
	 * The value must be followed by '&', so a token at the very end of the response is not found.
	 * For example, "oauth_token=abc&oauth_token_secret=xyz" yields "abc"; the secret key does not
	 * match because '=' must directly follow oauth_token.
	 */
	private final static Pattern Pattern_Token = Pattern.compile("oauth_token=([\\s\\S]+?)&");

	/**
	 * The value runs to the next '&' or the end of the input, so the example above gives the
	 * secret "xyz".
	 */
	private final static Pattern Pattern_Secret = Pattern.compile("oauth_token_secret=([^&]+)");

	private final static Pattern Pattern_AuthorizedToken = Pattern.compile("oauth_token=([\\s\\S]+?)&");

	/**
	 * Greedy to the end of the input, so any parameters after the verifier become part of its
	 * value.
	 */
	private final static Pattern Pattern_AuthorizedVerifier = Pattern.compile("oauth_verifier=([\\s\\S]+)");

	/**
	 * 申请request token
	 */
	abstract protected Object retrieveRequestToken();

	/**
	 * 授权request token
	 */
	abstract protected Object authorizeRequestToken();

	/**
	 * 获取access token
	 */
	abstract protected Object retrieveAccessToken();

	public static class RequestToken {
		public String requestToken;
		public String requestTokenSecret;

		public RequestToken(String token, String secret) {
			this.requestToken = token;
			this.requestTokenSecret = secret;
		}
	}

	public static class AuthorizedToken {
		public String authorizedToken;
		public String authorizedVerifier;

		public AuthorizedToken(String token, String verifier) {
			this.authorizedToken = token;
			this.authorizedVerifier = verifier;
		}
	}

	public static class AccessToken {
		public String accessToken;
		public String accessTokenSecret;

		public AccessToken(String token, String secret) {
			this.accessToken = token;
			this.accessTokenSecret = secret;
		}
	}

	/**
	 * 从解析返回值中获取到 OAuth 的 authizaredToken,和 authizaredVerifier
	 */
	protected static Object resolveAuthorizedToken(String response) {
		Matcher m1 = Pattern_AuthorizedToken.matcher(response);
		Matcher m2 = Pattern_AuthorizedVerifier.matcher(response);
		// Both patterns must be found, in either order. Otherwise the raw response is wrapped in a
		// ServerError with err_code -1, so callers tell success from failure with instanceof.
		if (m2.find() && m1.find()) {
			String token = m1.group(1);
			String verifier = m2.group(1);

			return new AuthorizedToken(token, verifier);
		} else {
			ServerError err = new ServerError();
			err.err_code = -1;
			err.err_detail = response;
			return err;
		}
	}

	/**
	 * request token 申请后接口返回内容的解析
	 */
	protected static Object resolveUnauthorizedRequestTokenResponse(String response) {
		Matcher m1 = Pattern_Token.matcher(response);
		Matcher m2 = Pattern_Secret.matcher(response);
		if (m2.find() && m1.find()) {
			String token = m1.group(1);
			String secret = m2.group(1);

			return new RequestToken(token, secret);
		} else {
			ServerError err = new ServerError();
			err.err_code = -1;
			err.err_detail = response;
			return err;
		}
	}

	/**
	 * access token 申请后接口返回内容的解析
	 */
	protected static Object resolveAccessToken(String response) {
		Matcher m1 = Pattern_Token.matcher(response);
		Matcher m2 = Pattern_Secret.matcher(response);
		if (m2.find() && m1.find()) {
			String token = m1.group(1);
			String secret = m2.group(1);

			return new AccessToken(token, secret);
		} else {
			ServerError err = new ServerError();
			err.err_code = -1;
			err.err_detail = response;
			return err;
		}
	}

	/**
	 * Set by the worker thread as each step succeeds and cleared by shutDown. They are protected
	 * so later subclass steps can read the earlier tokens.
	 */
	protected RequestToken mRequestToken;
	protected AuthorizedToken mAuthorizedToken;
	protected AccessToken mAccessToken;

	private Thread mOAuthThread;

	private OAuthMachineListener mListener;

	/**
	 * Free key-value store; getExtraParameters returns this map itself, so changes made through it
	 * affect the machine.
	 */
	private HashMap<String, String> mExtraParameter = new HashMap<String, String>();

	public static interface OAuthMachineListener {
		public void onSuccess(String accessToken, String accessTokenSecret);

		public void onFail(ServerError err);
	}

	protected OAuthMachine() {

	}

	/**
	 * 开始自动化werk
	 */
	public synchronized void begin() {

		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "machine begins to work...");
		}

		if (mIsShutDown) {
			throw new IllegalStateException("Machine is already shut down.");
		}

		// The thread is created only once, so calling begin again while the reference is set does
		// nothing. After shutDown clears the reference, the mIsShutDown check above still blocks a
		// restart.
		if (mOAuthThread == null) {
			mOAuthThread = new Thread("oauth_thread") {
				@Override
				public void run() {
					super.run();
					boolean success;

					success = callRequestToken();

					// request token success,then get authorized token
					success = success ? callAuthorize() : false;

					// authorize token success,then get access token
					if (success) {
						callAccessToken();
					}

					// make sure the thread killed itself,and return.
					return;
				}
			};
			mOAuthThread.start();
		}
	}

	public void setMachineListener(OAuthMachineListener listener) {
		mListener = listener;
	}

	public void addExtraParameter(String k, String v) {
		mExtraParameter.put(k, v);
	}

	public void addExtraParameters(HashMap<String, String> map) {
		mExtraParameter.putAll(map);
	}

	public HashMap<String, String> getExtraParameters() {
		return mExtraParameter;
	}

	public String getExtraParameter(String k) {
		return mExtraParameter.get(k);
	}

	private boolean mIsShutDown;

	/**
	 * 终止机器运行，清空机器上的所有操作和数据。
	 */
	public synchronized void shutDown() {
		// Repeated calls return early, so the clearing below happens only once.
		if (mIsShutDown) {
			return;
		}

		mIsShutDown = true;
		if (mOAuthThread != null) {
			// This only drops the reference; a running worker thread is not interrupted and
			// continues until its current step returns.
			mOAuthThread = null;
		}

		mRequestToken = null;
		mAuthorizedToken = null;
		mAccessToken = null;
		mListener = null;
	}

	private boolean callRequestToken() {

		if (mIsShutDown) {
			return false;
		}

		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callRequestToken");
		}
		Object result = retrieveRequestToken();

		if (result instanceof RequestToken) {
			mRequestToken = (RequestToken) result;
			return true;
		} else {
			// The listener is copied to a local so that a concurrent shutDown nulling mListener
			// cannot cause a null dereference between the check and the call.
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				// This branch casts to ServerError, so a step must return either its token type or
				// a ServerError; any other value fails the cast on the worker thread.
				listener.onFail((ServerError) result);
			}
			return false;
		}
	}

	private boolean callAuthorize() {

		if (mIsShutDown) {
			return false;
		}

		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callAuthorize");
		}

		Object result = authorizeRequestToken();

		if (result instanceof AuthorizedToken) {
			mAuthorizedToken = (AuthorizedToken) result;
			return true;
		} else {
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				listener.onFail((ServerError) result);
			}
			return false;
		}
	}

	private void callAccessToken() {

		if (mIsShutDown) {
			return;
		}

		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "callAccessToken");
		}

		Object result = retrieveAccessToken();
		if (result instanceof AccessToken) {
			mAccessToken = (AccessToken) result;

			OAuthMachineListener listener = mListener;
			if (listener != null) {
				// Only this final step reports success, passing the access token and secret; the
				// earlier steps report only failures.
				listener.onSuccess(mAccessToken.accessToken, mAccessToken.accessTokenSecret);
			}

		} else {
			OAuthMachineListener listener = mListener;
			if (listener != null) {
				listener.onFail((ServerError) result);
			}
		}
	}
}
