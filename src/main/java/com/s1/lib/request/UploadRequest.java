/*
 * Turns a POST into a multipart file upload. After PostRequest attaches its empty form body,
 * onBeforeExecute replaces it with a MultiProducer that streams the file named by
 * getUploadFileName under getUploadKey, typed by getMIMEType.
 */
package com.s1.lib.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.EntityTemplate;

public abstract class UploadRequest extends PostRequest {
	private static final String TAG = "PlusUploadRequest";

	@Override 
	protected HashMap<String, ?> getData() {
		return null;
	}
	
	@Override
	protected  void onBeforeExecute(HttpClient client, HttpUriRequest request){
		super.onBeforeExecute(client, request);
		String uploadFileName = getUploadFileName();
		// Without a file name, debug builds throw, which makeRequest records as a failed attempt;
		// otherwise the request goes out with the empty form body set by PostRequest.
		if (TextUtils.isEmpty(uploadFileName)) {
		    if (RequestConfiguration.DEBUG_VERSION) {
		        throw new IllegalArgumentException("uploadFileName isEmpty+++");
		    }
		    Log.e(TAG, "An upload request with empty upload data.");
		    return;
		}
		String mimeType = getMIMEType();
		// Outside debug builds a null MIME type becomes an empty Content-Type value in the file
		// part.
		if (mimeType == null) {
			if (RequestConfiguration.DEBUG_VERSION) {
				throw new IllegalArgumentException("An upload request with empty MIME type, how can the server recoganize the upload data?");
			}
			Log.e(TAG, "An upload request with empty MIME type.");
			mimeType = "";
		}
		HttpPost post = (HttpPost) request;
        post.setHeader("Connection", "Keep-Alive"); 
        post.setHeader("Content-Type", "multipart/form-data; boundary="+ MultiProducer.BOUNDARY);
        
        MultiProducer mp = new MultiProducer(uploadFileName, mimeType, getData());
        mp.setUploadKey(getUploadKey());
		EntityTemplate entity = new EntityTemplate(mp);
		post.setEntity(entity);
	}
	
	/**
	 * Returning -1 means no timeout is posted, so the watchdog does not abort long uploads.
	 */
	protected long getTimeout() {
		return -1;
	}
	
	@Override
    protected int getFlags() {
        return 0;
    }
	
	protected String getUploadKey(){
		return "image";
	}
}
