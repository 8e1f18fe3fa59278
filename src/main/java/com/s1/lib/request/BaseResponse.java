package com.s1.lib.request;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class BaseResponse {
	/** response code from server, eg.200/500. */
	public int mResponseCode;

	/** inputstream of response. */
	public InputStream mResponseStream;

	/** contentType of response, may be null. */
	public String contentType;
	
	/**
	 * contentLength of response, may be -1.
	 */
	public long contentLength;
	
	public boolean isTimeout;
	
	public boolean isException;
	
	public Exception exception;
	
	public Header[] mAllHeaders;

	String mUrl;
	
	public BaseResponse(){}
	
	/**获得实际请求的url地址*/
	public String getUrl(){
		return mUrl;
	}
	
	/**
	 * Consume the response content. Critical step otherwise the network 
	 * connection will not be closed and released back into the connection pool.
	 */
	public void consume() {
		if (mResponseStream != null) {
			try {
				mResponseStream.close();
			} catch (IOException e) {}
		}
	}
}
