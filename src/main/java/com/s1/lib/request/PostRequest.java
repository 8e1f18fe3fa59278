/*
 * Builds a POST to getPath() and, in onBeforeExecute, attaches the body returned by onSetEntity,
 * which by default URL-encodes getData() as a form. Subclasses can override onSetEntity to use
 * generateJsonEntity instead. getMIMEType and getUploadFileName return null here and are read by
 * UploadRequest.
 */
package com.s1.lib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public abstract class PostRequest extends BaseRequest{
	
	private String mUrl;
	
	@Override
	protected final HttpUriRequest getInnerRequest(){
		mUrl = getPath();
	    return new HttpPost(mUrl);
	}
	
	@Override
	protected void onBeforeExecute(HttpClient client, HttpUriRequest request){
		super.onBeforeExecute(client, request);
		HttpPost post = (HttpPost) request;
		HttpEntity entity;
		try {
			// An UnsupportedEncodingException leaves the post without a body instead of failing
			// the request; a null entity is likewise skipped.
			entity = onSetEntity(request);
			if(entity != null)
				post.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			if(RequestConfiguration.DEBUG_VERSION){
				e.printStackTrace();
			}
		}
	}
	
	protected  HttpEntity onSetEntity(HttpUriRequest request) throws UnsupportedEncodingException{
		HashMap<String, ?> param = getData();
		String encoder = getDefaultEncoder();
		HttpEntity entity = generatePostEntity(param ,encoder);
		return entity;
	}
	protected HttpEntity generatePostEntity(HashMap<String, ?> param, String encoder)throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined with '&' in map iteration order, so {a=1, b=x y} encodes to a=1&b=x+y;
		// null or empty data gives an empty body.
		if (param != null && param.size() > 0) {
			Set<String> keySet = param.keySet();
			boolean isFirst = true;
			for (String key : keySet) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append("&");
				}

				Object v = param.get(key);
				sb.append(URLEncoder.encode(key, encoder));
				sb.append("=");
                sb.append(v != null ? URLEncoder.encode(v.toString(), encoder) : "");
			}
		}
		StringEntity entity;
		entity = new StringEntity(sb.toString(), encoder);
		entity.setContentType("application/x-www-form-urlencoded");
		return entity;
	}
	protected HttpEntity generateJsonEntity(HashMap<String, ?> param, String encoder, boolean isNoUrlCode) throws UnsupportedEncodingException{
		StringEntity entity;
		
		if(param != null && param.size() > 0){
			String json = new JSONObject(param).toString();
			// With isNoUrlCode false the whole JSON text is URL-encoded, so {"a":1} is sent as
			// %7B%22a%22%3A1%7D, still labelled application/json.
			if(isNoUrlCode){
				entity = new StringEntity(json, encoder);
			}else{
				entity = new StringEntity(URLEncoder.encode(json, encoder), encoder);
			}
		}else{
			// Null or empty data sends an empty body, not {}.
			entity = new StringEntity("", encoder);
		}
		entity.setContentType("application/json");
		return entity;
	}
	
	
	@Override
    public final String getFinalUrl() {
        return mUrl;
    }
	
	@Override
    protected final String getMethod() {
        return "POST";
    }
	
	protected String getMIMEType()
	{
		return null;
	}
	
	protected String getUploadFileName()
	{
		return null;
	}
}
