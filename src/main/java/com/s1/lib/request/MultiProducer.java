/*
 * Streams a multipart/form-data body: one text part per parameter, then a single file part read
 * from disk under the upload key, then the closing boundary. The boundary is generated once when
 * the class loads and shared by every instance. UploadRequest puts the same value in its
 * Content-Type header, so body and header match.
 */
package com.s1.lib.request;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.http.entity.ContentProducer;

public class MultiProducer implements ContentProducer{
	private static final String TAG = "MultiProducer";

	public static final String BOUNDARY = UUID.randomUUID().toString();
	
	private String mFileName;
	private HashMap<String, ?> mParams;
	private String mContentType;

	/** default upload key. */
	private String mUploadKey = "f";
	
	
	public MultiProducer(String fileName, String contentType, HashMap<String, ?> params){
		mFileName = fileName;
		mContentType = contentType;
		mParams = params;
	}
	
	/**
	 * Package-private; replaces the default part name "f".
	 */
	void setUploadKey(String uploadKey){
		mUploadKey = uploadKey;
	}
	
	@Override
	public void writeTo(OutputStream outputstream) throws IOException {
		StringBuilder builder = new StringBuilder();
		if (mParams != null && mParams.size() > 0) {
			Set<String> keys = mParams.keySet();
			for (String key : keys) {
				builder.append("--");
				builder.append(MultiProducer.BOUNDARY);
				builder.append("\r\n");
				builder.append("Content-Disposition: form-data; ");
				builder.append("name=\""+ key + "\"");
				builder.append("\r\n\r\n");
				// Values are appended through their string form without escaping; a null value is
				// written as the text null.
				builder.append(mParams.get(key));
				builder.append("\r\n");
			}
		}
		
		builder.append("--");
		builder.append(MultiProducer.BOUNDARY);
		builder.append("\r\n");
		builder.append("Content-Disposition: form-data; ");
		builder.append("name=\"" + mUploadKey + "\"; ");
		// The filename sent is always upload; mFileName is only the local path read below.
		builder.append("filename=\"" + "upload" + "\"\r\n");
		builder.append("Content-Type: ");
		builder.append(mContentType);
		builder.append("\r\n\r\n");
		// Part headers are encoded with the platform default charset before the file bytes follow.
		outputstream.write(builder.toString().getBytes());
	
		InputStream fis = new FileInputStream(mFileName);
		// counts 1KB chunks read from the file
		int totalSize = 0;
		try {
			byte buf[] = new byte[1024];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				totalSize += 1;
				outputstream.write(buf, 0, len);
			}
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
			}
		}
		
		Log.d(TAG, "FileSize " + totalSize + "KB");
		
		// Reuses the builder for the closing delimiter, which ends with -- after the boundary.
		builder.setLength(0);
		builder.append("\r\n");
		builder.append("--");
		builder.append(MultiProducer.BOUNDARY);
		builder.append("--\r\n");
		outputstream.write(builder.toString().getBytes());
		outputstream.flush();
	}
	
}
