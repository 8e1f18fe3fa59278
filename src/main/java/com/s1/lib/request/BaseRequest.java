/*
 * Sends one HTTP request per instance, with optional retries and a timeout watchdog, while
 * subclasses build the request and its URL. Each attempt in makeRequest builds a request, lets
 * onBeforeExecute arm the timeout and set the proxy, then runs execute to copy status, headers,
 * type, length and stream into fields. Those fields are then copied into a BaseResponse. A timeout
 * Runnable on a shared handler thread can abort the request, taking the same instance lock as
 * execute, and the RetryInterface decides whether to repeat.
 */
package com.s1.lib.request;

import android.net.Proxy;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.s1.lib.internal.RequestExecutor;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

public abstract class BaseRequest {
	private static final String TAG = "BaseRequest";
	
	/**
	 * Set by the timeout runnable and reset before each attempt.
	 */
	private boolean mIsTimeout;
    
    /**
     * A second makeRequest call on one instance throws.
     */
    private boolean mRequestIsMade;
    
    private HttpUriRequest mRequest;
    
    private InputStream mResponseStream;
    
    private long mContentLength;
    private String mContentType;
    private int mResponseCode;
    private Header[] mAllHeaders;
    
    private static final long TIMEOUT_DEFAULT = 30 * 1000l;
    
    /**
     * A single background thread, started at class load, runs every request's timeout callbacks.
     */
    private static Handler sTimeoutHandler;
    static{
    	HandlerThread thread = new HandlerThread("request_thread");
    	thread.start();
    	sTimeoutHandler = new Handler(thread.getLooper());
    }
    private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			// Shares the instance lock with the response-copying block in execute.
			synchronized (BaseRequest.this) {
				mIsTimeout = true;
				abort();
			}
		}
	};
    
    public BaseResponse makeRequest() {
    	return makeRequest(RequestExecutor.getHttpClient());
    }
    
    /**
     * Failures come back in isException and exception instead of being thrown, except for reuse of
     * the instance and a null getInnerRequest.
     */
    public BaseResponse makeRequest(HttpClient client){
    	if (mRequestIsMade) {
    		throw new IllegalStateException("Request can only be made once.");
    	}
    	mRequestIsMade = true;
    	
    	RetryInterface retry = getRetryInterface();
    	
    	//只需要请求一次就可以了(retryTimes>=0)
    	int retryTimes = 0;
    	// Negative retry counts are clamped to 0, so only the first attempt runs.
    	if(retry != null){
    		int times = retry.retryTimes();
    		retryTimes = times < 0 ? 0 : times;
    	}
    	
    	boolean haveException;
    	Exception exception;
    	BaseResponse response1 = null;
    	// Runs at most retryTimes + 1 times: with retryTimes 2 and needRetry always true, the
    	// count goes 1, 0, -1, giving three attempts; without a RetryInterface, one.
    	do {
    		// Closes the previous attempt's stream so its connection is released before retrying.
    		if (response1 != null && response1.mResponseStream != null) {
    			try {
    				response1.mResponseStream.close();
    			} catch (IOException e) {
    			}
    			mResponseStream = null;
    		}
    		mIsTimeout = false;
    		haveException=false;
    		exception = null;
    		
    		mRequest = getInnerRequest();
    		if (mRequest == null) {
    			throw new IllegalArgumentException("getInnerRequest() returned null.");
    		}
    		try {
    			onBeforeExecute(client, mRequest);
    			execute(client, mRequest);
    		}catch (Exception e) {
    			 // Cancels the pending timeout so it cannot abort a later attempt.
    			 sTimeoutHandler.removeCallbacks(mTimeoutRunnable);
    			 if (RequestConfiguration.DEBUG_VERSION) {
    				 e.printStackTrace();
    			 }
    			 haveException = true;
    			 exception = e;
    		} 
    		
    		// The returned stream is the caller's to close, through consume.
    		response1 = new BaseResponse();
    		response1.isTimeout = mIsTimeout;
    		response1.mResponseCode = mResponseCode;
    		response1.mResponseStream = mResponseStream;
    		response1.isException = haveException;
    		response1.contentLength = mContentLength;
    		response1.contentType = mContentType;
    		response1.exception = exception;
    		response1.mUrl = getFinalUrl();
    		response1.mAllHeaders = mAllHeaders;
		} while ((retry != null && retry.needRetry(response1)) && (--retryTimes >= 0));
    	
		
		return response1;
    }
    
	private void execute(HttpClient client, HttpUriRequest request)
			throws ClientProtocolException, IOException
			{
		if (RequestConfiguration.DEBUG_VERSION) {
			StringBuilder sb = new StringBuilder();

			Header[] h = request.getAllHeaders();
			if (h != null) {
				for (Header header : h) {
					if (header != null)
						sb.append(header.getName() + ":" + header.getValue()
								+ "\n");
				}
			}
			if (request instanceof HttpPost) {
				HttpEntity entity = ((HttpPost) request).getEntity();
				long len = entity.getContentLength();
				// Bodies up to 2048 bytes, including an unknown length of -1, are logged
				// URL-decoded; longer ones log only their length.
				if (len <= 2048) {
					byte[] buffer = null;
					try {
						buffer = Utils.toByteArray(entity.getContent());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					String params = buffer != null ? new String(buffer) : null;
					if (!TextUtils.isEmpty(params)) {
						sb.append("params:" + URLDecoder.decode(params) + "\n");
					}
				} else {
					sb.append("post params length:" + len);
				}
			}
			LogUtil.d(TAG, getFinalUrl());
			LogUtil.d(TAG, sb.toString());
		}
		// Blocks for the reply; an abort by the timeout makes it throw, which makeRequest records
		// as an exception.
		HttpResponse response = client.execute(request);
		synchronized (this) {
			if (!mIsTimeout) {
				sTimeoutHandler.removeCallbacks(mTimeoutRunnable);
			}

			StatusLine status = response.getStatusLine();
			if (null != status) {
				mResponseCode = status.getStatusCode();
			}

			HttpEntity entity = response.getEntity();
			// A missing entity or stream is raised as IOException so the attempt is marked failed.
			if (null == entity) {
				throw new IOException("Entity null, no response got from server.");
			}

			mResponseStream = entity.getContent();
			if (mResponseStream == null) {
				throw new IOException("InputStream null, no response got from server.");
			}

			mAllHeaders = response.getAllHeaders();
			Header header = entity.getContentType();
			if (header != null) {
				mContentType = header.getValue();
			}
			mContentLength = entity.getContentLength();
		}
	}

	/**
	 * Runs on the handler thread; UnsupportedOperationException is ignored.
	 */
	private void abort() {
		HttpUriRequest request = mRequest;
		if (request != null) {
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
				
			}
		}
	}

	protected abstract String getMethod();	
	protected abstract HttpUriRequest getInnerRequest();
	

	public abstract String getFinalUrl();
	
	protected abstract String getPath();
	protected abstract HashMap<String, ?> getData();
	protected abstract int getFlags();
	protected String getDefaultEncoder()
	{
		return "UTF-8";
	}
	
	protected long getTimeout() {
		return TIMEOUT_DEFAULT;
	}
	
	/**
	 * The timeout is posted only when getTimeout is positive, so 0 or less disables it; overrides
	 * must call super to keep this and the proxy setup.
	 */
	protected void onBeforeExecute(HttpClient client, HttpUriRequest request){
		long timeoutCheckTime = getTimeout();
        if (timeoutCheckTime > 0) {
        	sTimeoutHandler.postDelayed(mTimeoutRunnable, timeoutCheckTime);
        }

        HttpHost proxy = null;
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // Sets or clears the default proxy on every call, so a proxy set earlier on the same
        // client does not remain when none is configured now.
        if (host != null) {
            proxy = new HttpHost(host, port);
        }

        if (proxy != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
            client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
	}
	protected RetryInterface getRetryInterface() {
		return null;
	}
	
	/**
	 * Returns an empty string when the cache has no map for the URL.
	 */
	private String getMeta(String url){
    	Map<String, String> metaData = (Map<String, String>) SkynetCache.get().get(url);
    	if(metaData != null){
    		return formatMate(metaData);
    	}else{
    		return "";
    	}
    }
    
    /**
     * Joins entries in iteration order, so {a=1, b=2} gives a=1;b=2 with no trailing ';'.
     */
    private String formatMate(Map<String, String> metaData){
    	StringBuffer str = new StringBuffer();
    	Set<String> key = metaData.keySet();
    	for(Iterator<String> it = key.iterator(); it.hasNext();){
    		 String s = (String) it.next();
    		 String v = metaData.get(s);
    		 str.append(s+"="+v);
    		 if (it.hasNext()) {
    			 str.append(';');
    		    }
    	}
    	return str.toString();
    }
	
	
}
