/*
 * Builds a GET request whose URL is getPath() plus the URL-encoded getData() entries, and keeps
 * that URL so getFinalUrl reports what was actually requested.
 */
package com.s1.lib.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class GetRequest extends BaseRequest {
	//base addr,  args.
	private String mUrl;//真正请求的url地址
	
	@Override
	protected final HttpUriRequest getInnerRequest(){
		// 将请求内容组装成appendUrl请求信息
		StringBuilder builder = new StringBuilder(getPath());
		HashMap<String, ?> data = getData();
		appendGetParams(builder, data);
		mUrl = builder.toString();
		HttpGet httpget = new HttpGet(mUrl);
		return httpget;
	}
	
	private void appendGetParams(StringBuilder sb, HashMap<String, ?> param) {
		// Null or empty data leaves the path unchanged.
		if (param == null || param.size() == 0) {
			return;
		}

		// Starts the query with '?', or continues an existing one with '&': path /a?x=1 with {k=v}
		// gives /a?x=1&k=v.
		if (sb.indexOf("?") == -1) {
			sb.append("?");
		} else {
			sb.append("&");
		}
		Set<String> keySet = param.keySet();
		String encoder = getDefaultEncoder();
		try {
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
                // Null values give an empty value, so {k=null} yields k=.
                sb.append(v != null ? URLEncoder.encode(v.toString(), encoder) : "");
			}
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	@Override
    public final String getFinalUrl() {
        return mUrl;
    }
	
	@Override
    protected final String getMethod() {
        return "GET";
    }
}
