/*
 * Builds and holds one login machine at a time for a numeric login type, and implements the three
 * request steps those machines run against the server. createInstance saves the application
 * context and channel id in static fields, shuts down any earlier machine, and returns a new
 * subclass of BaseOAuthMachine. BaseOAuthMachine gets a request token and trades an authorized
 * token for an access token. Each subclass supplies only authorizeRequestToken, which posts the
 * caller's extra parameters plus a shared set of device fields to "oauth/authenticate". The static
 * fields are read when a request is built, not when a machine is created, so a later
 * createInstance call changes what an older machine sends.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.s1.lib.request.BaseResponse;
import com.s1.lib.request.OAuthUtils;
import com.s1.lib.request.RetryInterface;
import com.s1.lib.utils.ContextUtil;

import java.util.HashMap;

/**
 * Factory class for OAuth. Usage example:
 * <p/>
 * <pre>
 * OAuthMachine machine = OAuthMachineFactory.createInstance(context, type);
 * if (machine != null) {
 *     machine.addExtraParameter(key, val);
 *     machine.addExtraParameter(key2, val2);
 *     Object result = machine.executeLogin();
 *     if (result == null || result instanceof ServerError) {
 *         // oauth fail
 *     } else {
 *         handleOAuthSuccess((LoginResult) result);
 *     }
 * }
 * </pre>
 * 
 * @hide
 */
public class OAuthMachineFactory {
	/**
	 * 账号登陆方式
	 */
	public static final int TYPE_LEDOU_ACCOUNT = 0;

	/**
	 * Each TYPE_ value is also sent as the "login_type" request parameter by the machine it
	 * selects, converted with + "". The exception is TYPE_OTHER, whose machine sends no login_type
	 * of its own.
	 */
	public static final int TYPE_SNS_SINA = 3;
	
	/**
     * 匿名登陆方式 
     * */
    public static final int TYPE_BACKGROUND = 4;

	public static final int TYPE_SNS_RENREN = 6;

	public static final int TYPE_SNS_TENCENT = 7;

	public static final int TYPE_LENOVO = 8;

	/**
	 * The machine for this type sends whatever extra parameters the caller added. A login_type
	 * reaches the server only if the caller adds one as an extra.
	 */
	public static final int TYPE_OTHER = 9;

	/**
     * 手机号快速登陆方式
     * */
    public static final int TYPE_SNS_PHONE = 13;
    
    /**
     * 手机QQ登录方式
     * */
    public static final int TYPE_TENCENT_MOBILE_QQ = 14;

	/**
	 * The application context, not the caller's context, so the static field does not hold on to a
	 * shorter-lived object such as an Activity. Every machine reads it to collect device fields.
	 */
	private static Context sAppContext;

	/**
	 * The last machine returned. Holding it lets createInstance shut it down before replacing it,
	 * so only one machine is meant to be active.
	 */
	private static OAuthMachine sMachine;
	
	/**
	 * Read from SkynetCache on each createInstance call and sent as "channel_id" by every
	 * authorize step.
	 */
	private static String channelId;

	/**
	 * Throws IllegalArgumentException for any type not in the switch, for example 1, 2 or 5. The
	 * static context and channel id are already updated and the old machine already shut down
	 * before that throw happens.
	 */
	public static OAuthMachine createInstance(Context context, int type) {
		sAppContext = context.getApplicationContext();
		// Uses the context-taking SkynetCache.get, while the machines later call the no-argument
		// get(). This call runs before any request is built.
		channelId = SkynetCache.get(context).getChannelId();
		// Shut down before the switch, so an unknown type still leaves the old machine shut down
		// while it stays in sMachine.
		if (sMachine != null) {
			sMachine.shutDown();
		}
		switch (type) {
		case TYPE_LEDOU_ACCOUNT:
			sMachine = new LedouOAuthMachine();
			break;
		case TYPE_SNS_SINA:
			sMachine = new SinaOAuthMachine();
			break;
		case TYPE_SNS_TENCENT:
			sMachine = new TencentOAuthMachine();
			break;
		case TYPE_SNS_RENREN:
			sMachine = new RenrenOAuthMachine();
			break;
		case TYPE_LENOVO:
			sMachine = new LenovoOAuthMachine();
			break;
		case TYPE_OTHER:
			sMachine = new OtherOAuthMachine();
			break;
		case TYPE_BACKGROUND:
		    sMachine = new BackgroundOAuthMachine();
		    break;
		case TYPE_SNS_PHONE:
		    sMachine = new PhoneOAuthMachine();
		    break;
		case TYPE_TENCENT_MOBILE_QQ:
		    sMachine = new TencentMobileQQ();
		    break;
		default:
			throw new IllegalArgumentException("unknown type " + type);
		}
		return sMachine;
	}

	/**
	 * Machine for TYPE_SNS_TENCENT. It requires the extra parameter "open_id".
	 */
	private static class TencentOAuthMachine extends BaseOAuthMachine {
		private TencentOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			// getExtraParameter returns Object, so a non-String value stored under this key fails
			// here with ClassCastException.
			String openId = (String) getExtraParameter("open_id");
			if (openId != null) {
				params.put("open_id", openId);
			} else {
				// A missing open_id is a programming error, so the step throws instead of
				// returning a ServerError. The caller's null or ServerError check does not catch
				// it.
				throw new RuntimeException(
						"Tencent oauth, a value mapped to key 'open_id' is required. "
								+ "See OAuthMachine#addExtraParameter for details.");
			}
			params.put("login_type", OAuthMachineFactory.TYPE_SNS_TENCENT + "");
			// Reads the request token saved by the earlier step, so this method depends on
			// retrieveRequestToken having succeeded first.
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			// A fixed value is sent for this field on every login type.
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			// Both identifiers come from SkynetCache and are sent side by side under "udid" and
			// "nudid".
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			// The same flag value 272 is passed both to wrapUrl and to setFlags, here and in every
			// other request in this file.
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			// Authorize requests wait 20000 ms, longer than the 15000 ms request-token call, and
			// set no retry policy.
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			// asObject(null) yields either a ServerError or the response body as a String. The
			// String cast below depends on that.
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				// The body is passed to resolveAuthorizedToken, and its result becomes this step's
				// return value.
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Machine for TYPE_TENCENT_MOBILE_QQ. It sends the same fields as the TYPE_SNS_TENCENT
	 * machine, but with its own login_type.
	 */
	private static class TencentMobileQQ extends BaseOAuthMachine {
        private TencentMobileQQ() {
            super();
        }

        @Override
        protected Object authorizeRequestToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            // Unlike the TYPE_SNS_TENCENT machine, there is no presence check here. Whatever
            // getExtraParameter returns, including null, is placed under "open_id".
            String openId = (String) getExtraParameter("open_id");
            params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
            params.put("login_type", OAuthMachineFactory.TYPE_TENCENT_MOBILE_QQ + "");
            params.put("open_id", openId);
            params.put("oauth_token", mRequestToken.requestToken);
            params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
            params.put("device_google_account", "unknown");
            params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
            
            params.put("udid", SkynetCache.get().getOldUDID());
            params.put("nudid", SkynetCache.get().getNewUDID());
            
            String API_URL = RequestExecutor.RequestBuilder
                    .wrapUrl("oauth/authenticate", 272);

            RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(API_URL);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);

            BaseResponse response = rb.build().makeRequest(
                    RequestExecutor.getHttpClient());
            ResponseWrapper rw = new ResponseWrapper(response);
            Object result = rw.asObject(null);
            if (result instanceof ServerError) {
                return result;
            } else {
                String serverResponse = (String) result;
                return resolveAuthorizedToken(serverResponse);
            }
        }
    }
	
	/**
	 * Machine for TYPE_SNS_RENREN. It requires the extra parameter "renren_id" and throws when it
	 * is absent.
	 */
	private static class RenrenOAuthMachine extends BaseOAuthMachine {
		private RenrenOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			// If the extra is missing, the exception is thrown before any device fields are
			// collected or any network call is made.
			String renrenId = (String) getExtraParameter("renren_id");
			if (renrenId != null) {
				params.put("renren_id", renrenId);
			} else {
				throw new RuntimeException(
						"Renren oauth, a value mapped to key 'renren_id' is required. "
								+ "See OAuthMachine#addExtraParameter for details.");
			}
			params.put("login_type", OAuthMachineFactory.TYPE_SNS_RENREN + "");
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Generic machine for TYPE_OTHER. It forwards every extra parameter the caller added, under
	 * the caller's keys.
	 */
	private static class OtherOAuthMachine extends BaseOAuthMachine {
		private OtherOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			// A null map is treated as "no parameters given" and throws. What an empty map does
			// depends on getExtraParameters, which can return one.
			HashMap<String, String> extras = getExtraParameters();
			if (extras != null) {
				// The extras are copied in first, so the fixed fields below overwrite any extra
				// with the same key. For example, an extra "channel_id" is replaced by the cached
				// channel id.
				params.putAll(extras);
			} else {
				throw new RuntimeException(
						"Other Auth some params is neccessary "
								+ "See OAuthMachine#addExtraParameter for details.");
			}

			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Machine for TYPE_LENOVO. It requires the extra parameter "lenovo_login_name".
	 */
	private static class LenovoOAuthMachine extends BaseOAuthMachine {
		private LenovoOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Same rule as the other required-id machines: a missing value throws
			// RuntimeException, and a non-String value throws ClassCastException.
			String lenovoLoginName = (String) getExtraParameter("lenovo_login_name");
			if (lenovoLoginName != null) {
				params.put("lenovo_login_name", lenovoLoginName);
			} else {
				throw new RuntimeException(
						"Lenovo oauth, a value mapped to key 'lenovo_login_name' is required. "
								+ "See OAuthMachine#addExtraParameter for details.");
			}
			params.put("login_type", OAuthMachineFactory.TYPE_LENOVO + "");
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Machine for TYPE_SNS_SINA. It requires the extra parameter "sina_id".
	 */
	private static class SinaOAuthMachine extends BaseOAuthMachine {
		private SinaOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			// The key checked here is the same key sent to the server, so the caller must use
			// exactly "sina_id".
			String sinaId = (String) getExtraParameter("sina_id");
			if (sinaId != null) {
				params.put("sina_id", sinaId);
			} else {
				throw new RuntimeException(
						"Sina oauth, a value mapped to key 'sina_id' is required. "
								+ "See OAuthMachine#addExtraParameter for details.");
			}
			params.put("login_type", OAuthMachineFactory.TYPE_SNS_SINA + "");
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Machine for TYPE_BACKGROUND. It reads no extra parameters and sends only device fields,
	 * login_type and the request token.
	 */
	private static class BackgroundOAuthMachine extends BaseOAuthMachine {
		private BackgroundOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("login_type", OAuthMachineFactory.TYPE_BACKGROUND + "");
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
			params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Machine for TYPE_SNS_PHONE. The "phone" extra is optional.
	 */
	private static class PhoneOAuthMachine extends BaseOAuthMachine {
        private PhoneOAuthMachine() {
            super();
        }

        @Override
        protected Object authorizeRequestToken() {
            HashMap<String, String> params = new HashMap<String, String>();
            String phoneNumber = (String) getExtraParameter("phone");
            // A missing phone extra becomes "", so the "phone" key is always present in the
            // request, possibly empty.
            phoneNumber = phoneNumber == null ? "" : phoneNumber;
            params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
            params.put("login_type", OAuthMachineFactory.TYPE_SNS_PHONE + "");
            params.put("phone", phoneNumber);
            params.put("oauth_token", mRequestToken.requestToken);
            params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("device_system_version", Build.VERSION.RELEASE);
            params.put("channel_id", channelId);
            params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
            params.put("device_google_account", "unknown");
            // This "device_number" comes from the device, separate from the "phone" value the
            // caller supplied.
            params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
            
            params.put("udid", SkynetCache.get().getOldUDID());
            params.put("nudid", SkynetCache.get().getNewUDID());
            
            String API_URL = RequestExecutor.RequestBuilder
                    .wrapUrl("oauth/authenticate", 272);

            RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
            rb.setMethod("POST");
            rb.setUrl(API_URL);
            rb.setFlags(272);
            rb.setParams(params);
            rb.setTimeout(20000L);

            BaseResponse response = rb.build().makeRequest(
                    RequestExecutor.getHttpClient());
            ResponseWrapper rw = new ResponseWrapper(response);
            Object result = rw.asObject(null);
            if (result instanceof ServerError) {
                return result;
            } else {
                String serverResponse = (String) result;
                return resolveAuthorizedToken(serverResponse);
            }
        }
    }

	/**
	 * Machine for TYPE_LEDOU_ACCOUNT. It needs both a login name and a password.
	 */
	private static class LedouOAuthMachine extends BaseOAuthMachine {
		private LedouOAuthMachine() {
			super();
		}

		@Override
		protected Object authorizeRequestToken() {
			String loginName = (String) getExtraParameter("login_name");
			String loginPassword = (String) getExtraParameter("login_password");
			// Both values are checked before the map is built, so no request is sent when either
			// one is missing.
			if (loginName == null || loginPassword == null) {
				throw new RuntimeException(
						"Ledou or phone number oauth, values mapped to key 'login_name' and 'login_password' are required. "
								+ "See OAuthMachine#addExtraParameter for details.");
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("login_name", loginName);
			// The password is sent as a plain form parameter in the POST body, alongside the
			// device fields.
			params.put("login_password", loginPassword);
			params.put("device_resolution", ContextUtil.getResolutionAsString(sAppContext));
			params.put("login_type", OAuthMachineFactory.TYPE_LEDOU_ACCOUNT + "");
			params.put("oauth_token", mRequestToken.requestToken);
			params.put("device_identifier", ContextUtil.getDeviceId(sAppContext));
			params.put("device_model", Build.MODEL);
			params.put("device_brand", Build.BRAND);
			params.put("device_system_version", Build.VERSION.RELEASE);
			params.put("channel_id", channelId);
			params.put("device_cpu_freq", ContextUtil.getCpuFre() + "");
			params.put("device_google_account", "unknown");
			params.put("device_number", ContextUtil.getPhoneNum(sAppContext));
			
			params.put("udid", SkynetCache.get().getOldUDID());
            params.put("nudid", SkynetCache.get().getNewUDID());
			
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/authenticate", 272);

			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setUrl(API_URL);
			rb.setFlags(272);
			rb.setParams(params);
			rb.setTimeout(20000L);

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveAuthorizedToken(serverResponse);
			}
		}
	}

	/**
	 * Shared base for every machine above. It fetches the request token and exchanges the
	 * authorized token for an access token, and leaves only the authorize step to subclasses. The
	 * constructor is private, but the nested subclasses can still call it because they sit inside
	 * the same top-level class. No class outside this file can extend it.
	 */
	abstract static class BaseOAuthMachine extends OAuthMachine {
		private BaseOAuthMachine() {
		}

		@Override
		protected Object retrieveRequestToken() {
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/request_token", 272);
			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setFlags(272);
			rb.setUrl(API_URL);
			// 15000 ms per attempt. The retry policy set below may repeat the call.
			rb.setTimeout(15000L);
			rb.setHeader("Authorization",
					generateGetRequestTokenOAuthHeader("POST", API_URL));
			rb.setRetryInterface(new RetryInterface() {
				@Override
				public boolean needRetry(BaseResponse response) {
					// Any status other than 200 counts as retryable, including 4xx responses. The
					// response is not checked for null here.
					return response.mResponseCode != 200;
				}

				@Override
				public int retryTimes() {
					// The RequestExecutor decides how this count turns into attempts.
					return 2;
				}
			});
			
			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				return resolveUnauthorizedRequestTokenResponse(serverResponse);
			}
		}

		/**
		 * Signs the access-token request with the authorized token as oauth_token. The signing key
		 * combines the consumer secret with the request token secret from the first step.
		 */
		private String generateGetAccessTokenOAuthHeader(String method,
				String url, String authorizedToken, String authorizedVerifier) {
			HashMap<String, String> oauthParams = new HashMap<String, String>();

			String consumerKey = SkynetCache.get().getConsumerKey();
			String timestamp = OAuthUtils.generateTimestamp();
			// The timestamp and nonce are generated once and used both in the signed map and in
			// the header. Generating them again for the header would make the signature fail to
			// match.
			String nonce = OAuthUtils.generateNonce();
			oauthParams.put("oauth_consumer_key", consumerKey);
			oauthParams.put("oauth_token", authorizedToken);
			oauthParams.put("oauth_signature_method", "HMAC-SHA1");
			oauthParams.put("oauth_timestamp", timestamp);
			oauthParams.put("oauth_nonce", nonce);
			oauthParams.put("oauth_version", "1.0");

			try {
				// Only the oauth_ fields in oauthParams are signed, because this request carries
				// no other parameters.
				String signature = OAuthUtils.sign(method, url, oauthParams,
						SkynetCache.get().getConsumerSecret(),
						mRequestToken.requestTokenSecret);

				// Flat array of alternating names and values, seven pairs in all. The signature is
				// added here, after signing, so it is not part of the signed map.
				String[] info = new String[] { "oauth_consumer_key",
						consumerKey, "oauth_token", authorizedToken,
						"oauth_signature_method", "HMAC-SHA1",
						"oauth_signature", signature, "oauth_timestamp",
						timestamp, "oauth_nonce", nonce, "oauth_version", "1.0" };

				return OAuthUtils.prepareOAuthHeader(info);

			} catch (Exception e) {
				// Any failure in signing or header building returns an empty header. The request
				// is still sent, and the server's answer then shows up as a ServerError or an
				// unusable body.
				return "";
			}

		}

		@Override
		protected Object retrieveAccessToken() {
			String API_URL = RequestExecutor.RequestBuilder
					.wrapUrl("oauth/access_token", 272);
			RequestExecutor.RequestBuilder rb = new RequestExecutor.RequestBuilder();
			rb.setMethod("POST");
			rb.setFlags(272);
			rb.setUrl(API_URL);
			rb.setHeader(
					"Authorization",
					generateGetAccessTokenOAuthHeader(
							"POST", API_URL,
							mAuthorizedToken.authorizedToken,
							mAuthorizedToken.authorizedVerifier));

			BaseResponse response = rb.build().makeRequest(
					RequestExecutor.getHttpClient());
			ResponseWrapper rw = new ResponseWrapper(response);
			Object result = rw.asObject(null);
			if (result instanceof ServerError) {
				return result;
			} else {
				String serverResponse = (String) result;
				// The body goes to resolveAccessToken, whose result is this step's return value.
				return resolveAccessToken(serverResponse);
			}
		}

	}

	/**
	 * Public and static so that code outside the machines can call it; retrieveRequestToken uses
	 * it here. It returns a header with two signatures: "oauth_signature" covers the full resource
	 * together with the oauth fields and any query parameters, and "oauth_signature_v2" covers the
	 * URL without its query and with no parameters.
	 */
	public static String generateGetRequestTokenOAuthHeader(String method,
			String resource) {
	    String apiUrl = resource;
	    
		HashMap<String, String> oauthParams = new HashMap<String, String>();
		// orgParams stays empty, so the second signature covers only the bare URL
		HashMap<String, String> orgParams = new HashMap<String, String>();

		String consumerKey = SkynetCache.get().getConsumerKey();
		// Generated once, so the signed values and the header values are the same strings.
		String timestamp = OAuthUtils.generateTimestamp();
		String nonce = OAuthUtils.generateNonce();
		oauthParams.put("oauth_consumer_key", consumerKey);
		oauthParams.put("oauth_signature_method", "HMAC-SHA1");
		oauthParams.put("oauth_timestamp", timestamp);
		oauthParams.put("oauth_nonce", nonce);
		oauthParams.put("oauth_version", "1.0");
		// The callback value is a fixed string sent both in the signed map and in the header.
		oauthParams.put("oauth_callback", "dgc-request-token-callback");

		oauthParams.put("oauth_consumer_key", consumerKey);
		oauthParams.put("oauth_signature_method", "HMAC-SHA1");
		oauthParams.put("oauth_timestamp", timestamp);
		oauthParams.put("oauth_nonce", nonce);
		oauthParams.put("oauth_version", "1.0");
		oauthParams.put("oauth_callback", "dgc-request-token-callback");

		// Query parameters of the URL are signed along with the oauth parameters
		if (resource != null && resource.contains("?")) {
			int offset = resource.indexOf("?");
			// Only the signature_v2 computation uses the URL without its query. The first
			// signature is computed on the unchanged resource.
			apiUrl = resource.substring(0, offset);

			String paramsStr = resource.substring(offset + 1);
			// Example: "x?a=1&b=&=c&d" adds a→"1" and b→"". "=c" is skipped because its name is
			// empty, and "d" is skipped because it has no "=". For "a=1=2", only "1" is kept.
			for (String pair : paramsStr.split("&")) {
				if (pair.contains("=")) {
					String[] paramSegs = pair.split("=");

					if (!TextUtils.isEmpty(paramSegs[0])) {
						// String.split drops trailing empty strings, so "b=" splits to just ["b"].
						// Reading paramSegs[1] there would throw, so the empty value is set
						// directly. This parsing runs outside the try, so such an exception would
						// escape the method.
						if (pair.endsWith("=")) {
							oauthParams.put(paramSegs[0], "");
						} else {
							// Query parameters go into the same map as the oauth fields, so a
							// query key such as "oauth_nonce" would replace the generated value in
							// the signed map. The header would still carry the generated value.
							oauthParams.put(paramSegs[0], paramSegs[1]);
						}
					}
				}
			}
		}

		try {
			String consumerSecret = SkynetCache.get().getConsumerSecret();
			String signature = OAuthUtils.sign(method, resource, oauthParams,
					consumerSecret, null);
			
			// orgParams is never filled, so this signature depends only on the method, the URL
			// without its query, and the consumer secret.
			String signature2 = OAuthUtils.sign(method, apiUrl, orgParams, consumerSecret, null);

			// Eight name/value pairs. The two signatures are the only entries that were not part
			// of what was signed.
			String[] info = new String[] { "oauth_consumer_key", consumerKey,
					"oauth_signature_method", "HMAC-SHA1", "oauth_signature",
					signature, "oauth_timestamp", timestamp, "oauth_nonce",
					nonce, "oauth_version", "1.0", "oauth_callback",
					"dgc-request-token-callback", "oauth_signature_v2", signature2 };

			return OAuthUtils.prepareOAuthHeader(info);

		} catch (Exception e) {
			// Any signing failure yields an empty Authorization header, which retrieveRequestToken
			// still sends.
			return "";
		}
	}
}
