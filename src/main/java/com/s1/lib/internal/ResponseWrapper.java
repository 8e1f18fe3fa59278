/*
 * Turns a finished HTTP response held in a BaseResponse into a usable result: the body as a
 * String, a Gson-mapped object, a decoded Bitmap, or a file on disk. Failures are returned, not
 * thrown, mostly as ServerError values, so callers tell success from failure by the type of the
 * returned Object; asFile instead signals failure with null. Every as* method first checks and
 * sets mIsConsumed, so each wrapper yields one result and a second call throws
 * IllegalStateException. In each, the timeout flag is checked before the general exception flag,
 * so a timed-out request reports TIMEOUT_ERROR even if it also carries an exception.
 */
package com.s1.lib.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.request.BaseResponse;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseWrapper {
	/**
	 * Shared, preset error instances returned by reference from every wrapper, so callers can test
	 * them by identity with ==; changing their fields would affect all later results.
	 */
	public static final ServerError TIMEOUT_ERROR = new ServerError();
	public static final ServerError IO_ERROR = new ServerError();
	public static final ServerError PARSE_JSON_OBJECT_ERROR = new ServerError();
	public static final ServerError DATA_ERROR = new ServerError();
	public static final ServerError SHIT_LIKE_CMCC_ERROR = new ServerError();
	
	/**
	 * Sentinel code given to the five shared errors; being negative, it cannot clash with an HTTP
	 * status code stored in a ServerError built from a response.
	 */
	private static final int ERROR_CODE_UNSET = -75124;
	
	static {
		
		TIMEOUT_ERROR.err_code = ERROR_CODE_UNSET;
		
		TIMEOUT_ERROR.err_detail = "Timeout error";
		
		IO_ERROR.err_code = ERROR_CODE_UNSET;
		
		IO_ERROR.err_detail = "IO error";
		
		PARSE_JSON_OBJECT_ERROR.err_code = ERROR_CODE_UNSET;
		
		PARSE_JSON_OBJECT_ERROR.err_detail = "Parse JSON object error";

		DATA_ERROR.err_code = ERROR_CODE_UNSET;

		DATA_ERROR.err_detail = "Data error";
		
		SHIT_LIKE_CMCC_ERROR.err_code = ERROR_CODE_UNSET;
		
		SHIT_LIKE_CMCC_ERROR.err_detail = "Please reset your network, don't use Hot Spot like CMCC";
	}
	
	private static final String TAG = "ResponseWrapper";
	
	private BaseResponse mResponse;
	
	/**
	 * Set by the first as* call and never cleared, because the underlying response stream can only
	 * be read once.
	 */
	private boolean mIsConsumed;
	
	
	public ResponseWrapper(BaseResponse response) {
		mResponse = response;
	}
	
	/**
	 * The body is read into a string before the timeout check, then branches on status: 200 maps
	 * the body, 400 to 499 yields a server-supplied or built ServerError, and any other code
	 * (including other 2xx, 3xx and 5xx) returns a ServerError holding the raw body and code.
	 */
	public Object asObject(Class<?> clazz) {
		
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		
		mIsConsumed = true;
		
		final BaseResponse baseResponse = mResponse;
		
		String response = Utils.getInputStreamAsString(baseResponse.mResponseStream, "utf-8");
		
		int responseCode = baseResponse.mResponseCode;
		
		if (baseResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[TIMEOUT], "+responseCode + ","+baseResponse.exception.getMessage());
				baseResponse.exception.printStackTrace();
			}
			return TIMEOUT_ERROR;
		} else if (baseResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[EXCEPTION], "+responseCode + ","+baseResponse.exception.getMessage());
				baseResponse.exception.printStackTrace();
			}
			return IO_ERROR;
		}
		
		if (SkynetConfig.DEBUG_VERSION) {
			LogUtil.i(TAG, baseResponse.getUrl() + "---" + response+ ", "+responseCode);
		}
		
		if (responseCode == 200) {
			// A null or String class means the caller wants the raw body text with no JSON
			// parsing.
			if (clazz == null) {
				return response;
			} else if (clazz.equals(String.class)){
				return response;
			}
			
			Gson gson = new Gson();
			try {
				final JSONObject object = new JSONObject(response);
				// A top-level "result" member is unwrapped first: for {"result":{"id":1}} only
				// {"id":1} is mapped to clazz, while {"result":5} is neither object nor array and
				// gives PARSE_JSON_OBJECT_ERROR.
				if (object.has("result")) {
					final Object resultObject = object.get("result");
					if (resultObject instanceof JSONObject) {
						return gson.fromJson(((JSONObject)resultObject).toString(), clazz);
					} else if (resultObject instanceof JSONArray) {
						return gson.fromJson(((JSONArray)resultObject).toString(), clazz);
					}
					return PARSE_JSON_OBJECT_ERROR;
				} else {
					return gson.fromJson(response, clazz);
				}
				
			} catch (Exception e) {
				// Reached when the body is not a JSON object (for example the array [1,2]) or
				// mapping failed; the whole body is retried as clazz before looking for an error
				// payload.
				try {
					return gson.fromJson(response, clazz);
				} catch (Exception e1) {
					// do nothing
				}
				
				try {
					// An object that parses but cannot be mapped is checked for an "error" member;
					// then its "msg" string becomes the detail and the HTTP code becomes err_code.
					final JSONObject object = new JSONObject(response);
					if (object.has("error")) {
						final ServerError error = new ServerError();
						error.err_code = responseCode;
						error.err_detail = object.getString("msg");
						return error;
					}
				} catch(Exception exception) {
					if (SkynetConfig.DEBUG_VERSION) {
						LogUtil.i(TAG, exception.getMessage());
					}
				}
				return PARSE_JSON_OBJECT_ERROR;
			}// catch
		} else if(responseCode >=400 && responseCode <= 499){
			try{
				Gson gson = new Gson();
				// The 4xx body is first mapped straight onto ServerError, so a server-side error
				// object keeps its own code and detail.
				final ServerError error = gson.fromJson(response, ServerError.class);
				return error;
			}catch(Exception e){
				if (SkynetConfig.DEBUG_VERSION) {
					e.printStackTrace();
				}
				ServerError error = new ServerError();
				// When that mapping throws, a ServerError is built by hand; 403 gets a fixed
				// message instead of the raw body, other 4xx codes carry the body text.
				if (responseCode != 403) {
					error.err_detail = response;	
					error.err_code = responseCode;	
				}else{ 
					error.err_detail = "网络错误";
					error.err_code = responseCode;
				}
				
				return error;
			}
			
		}
		ServerError error = new ServerError();
		error.err_detail = response;
		error.err_code = responseCode;
		
		return error;
    }// end
	
	/**
	 * Same flow as the Class overload but for a reflective Type, so generic targets such as a
	 * parameterised list can be mapped; unlike that overload, a String type is not short-circuited
	 * and goes through Gson.
	 */
	public Object asObject(Type type) {
		
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		
		mIsConsumed = true;
		
		final BaseResponse baseResponse = mResponse;
		
		String response = Utils.getInputStreamAsString(baseResponse.mResponseStream, "utf-8");
		
		final int responseCode = baseResponse.mResponseCode;
		
		final Header[] headers = baseResponse.mAllHeaders;
		if (headers != null && headers.length <= 0) {
			for(Header h:headers){
				final String name = h.getName();
				if(name!=null && name.equalsIgnoreCase("ServerInfo")){
					break;
				}
			}
		}
		
		if (baseResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[TIMEOUT], "+responseCode);
			}
			return TIMEOUT_ERROR;
		} else if (baseResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[EXCEPTION], "+responseCode);
				baseResponse.exception.printStackTrace();
			}
			return IO_ERROR;
		}
		
		if (SkynetConfig.DEBUG_VERSION) {
			LogUtil.i(TAG, baseResponse.getUrl() + "---" + response+ ", "+responseCode);
		}
		
		if (responseCode == 200) {
			if (type == null) {
				return response;
			}
			
			Gson gson = new Gson();
			try {
				final JSONObject object = new JSONObject(response);
				if (object.has("result")) {
					final Object resultObject = object.get("result");
					if (resultObject instanceof JSONObject) {
						return gson.fromJson(((JSONObject)resultObject).toString(), type);
					} else if (resultObject instanceof JSONArray) {
						return gson.fromJson(((JSONArray)resultObject).toString(), type);
					}
					return PARSE_JSON_OBJECT_ERROR;
				} else {
					return gson.fromJson(response, type);
				}
				
			} catch (Exception e) {
				// The error-payload check here runs only after the whole-body retry has also
				// failed; if the body has no "error" member, control falls through to
				// PARSE_JSON_OBJECT_ERROR.
				try {
					return gson.fromJson(response, type);
				} catch (Exception e1) {
					try{
						final JSONObject object = new JSONObject(response);
						if (object.has("error")) {
							final ServerError error = new ServerError();
							error.err_code = responseCode;
							error.err_detail = object.getString("msg");
							return error;
						}
					}catch(Exception exception) {
						if (SkynetConfig.DEBUG_VERSION) {
							LogUtil.i(TAG, exception.getMessage());
						}
					}
				}
				return PARSE_JSON_OBJECT_ERROR;
			}// catch
		}else if(responseCode >=400 && responseCode <= 499){
			try{
				Gson gson = new Gson();
				final ServerError error = gson.fromJson(response, ServerError.class);
				return error;
			}catch(Exception e){
				if (SkynetConfig.DEBUG_VERSION) {
					e.printStackTrace();
				}
				ServerError error = new ServerError();
				if (responseCode != 403) {
					error.err_detail = response;
					error.err_code = responseCode;	
				}else{
					error.err_detail = "网络错误";	
					error.err_code = responseCode;	
				}
				return error;
			}
			
		}// if
		ServerError error = new ServerError();
		error.err_detail = response;
		error.err_code = responseCode;
		return error;
    }// end
	
	/**
	 * Reads the stream only on status 200, decoding it as an image; a null decode result, as for
	 * data that is not an image, falls through to the same error as a non-200 status.
	 */
	public Object asBitmap() {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		
		mIsConsumed = true;
		
		final BaseResponse baseResponse = mResponse;
		
		final int responseCode = baseResponse.mResponseCode;
		
		if (baseResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[TIMEOUT], "+responseCode);
			}
			return TIMEOUT_ERROR;
		} else if (baseResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[EXCEPTION], "+responseCode);
			}
			return IO_ERROR;
		}
		
		if (responseCode == 200) {
			final Bitmap bitmap = BitmapFactory.decodeStream(baseResponse.mResponseStream);
			if (bitmap != null) {
				// The stream is closed once decoding has finished, on both the success and the
				// error path.
				consumeSafely();
				return bitmap;
			}
		}
		consumeSafely();
		// Error detail stays the same whether decoding failed or the status was not 200; err_code
		// tells them apart, e.g. 404 versus 200.
		ServerError error = new ServerError();
		error.err_code = responseCode;
		error.err_detail = "Decode bitmap error";
		return error;
	}// end
	
	/**
	 * Returns filePath after copying a 200 body into it, or null on timeout, exception, any other
	 * status, or a copy failure.
	 */
	public String asFile(String filePath) {
		if (mIsConsumed) {
			throw new IllegalStateException("The response has been consumed.");
		}
		
		mIsConsumed = true;
		
		final BaseResponse baseResponse = mResponse;
		
		final int responseCode = baseResponse.mResponseCode;
		
		if (baseResponse.isTimeout) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[TIMEOUT], "+responseCode);
			}
			return null;
		} else if (baseResponse.isException) {
			if (SkynetConfig.DEBUG_VERSION) {
				LogUtil.i(TAG, baseResponse.getUrl() + "---[EXCEPTION], "+responseCode);
			}
			return null;
		}
		
		if (responseCode == 200) {
			try {
	            // A failure during the copy is swallowed, so it leads to the null return below
	            // instead of propagating.
	            Utils.copyStream(mResponse.mResponseStream, new FileOutputStream(filePath));
	            consumeSafely();
	            return filePath;
            } catch (Exception e) {
            	
            }
		}
		
		consumeSafely();
		return null;
	}// end
	
	/**
	 * Closes the response stream and ignores close errors; it leaves mIsConsumed unchanged, so
	 * calling it does not block a later as* call.
	 */
	public void consumeSafely() {
		final InputStream inputStream = mResponse.mResponseStream;
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch(Exception exception) {
				
			}
		}
	}

}// class
