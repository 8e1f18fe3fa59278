/*
 * Loads text files from the app's assets and exposes their JSON contents as string key-value
 * lookups. A single instance, created on the first getDefault call, reads the RSA settings first
 * and then the main config. The main config is either a JSON array of Base64 chunks decrypted with
 * the RSA public key, or a plain JSON object. Plugin configs are loaded on demand and stored under
 * their file name. Every read goes through readFile, which caches each path's result.
 */
package com.s1.lib.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.apache.commons.codec.binary.Base64;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.utils.RSACrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceLoader {
	private static ResourceLoader 				sLoader 	= null;
	private static final byte[] SYN = new byte[0];

	/**读取主要配置**/
	private HashMap<String,String>				mConfigs	= new HashMap<String,String>();
	/**
	 * Maps an asset path to its content; a path that failed to read maps to an empty string, so it
	 * is not retried.
	 */
	private ConcurrentHashMap<String, String>	mFileStrings	= new ConcurrentHashMap<String, String>();
	private Context 							mAppContext;
	
	/**加载独立的config配置*/
	private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> mPluginsConfigs = 
			new ConcurrentHashMap<String, ConcurrentHashMap<String,String>>();
	
	/**加载独立的RSA配置**/
	private HashMap<String,String> mRSAConfigs	= new HashMap<String,String>();
	

	public static ResourceLoader getDefault(Context context) {
		if (sLoader == null) {
			synchronized (SYN) {
				if (sLoader == null) {
					// The application context is stored so the shared instance does not hold on to
					// the caller's own context.
					sLoader = new ResourceLoader(context.getApplicationContext());
				}
			}
		}

		return sLoader;
	}

	private ResourceLoader(Context context) {
		mAppContext = context;
		// Must run before initSkynetConfig, which reads publicKey from the RSA settings.
		this.initRSAConfig();
		this.initSkynetConfig();
	}
	
	private void initSkynetConfig() {
		String content = this.readFile("skynet_config.txt");
		if (content.equals("")) {
			return;
		}
		try {
			JSONArray json = new JSONArray(content);
			//获取解密内容：逐段 Base64 解码后用公钥解密，再整体 URL 解码
			String publicKey = this.getRSAConfig("publicKey");
			StringBuffer buffer = new StringBuffer();
			int length = json.length();
			Base64 base64 = new Base64();
			for (int i = 0; i < length; i++) {
				// Each array element is decrypted on its own and the plaintexts are concatenated;
				// the joined text is URL-decoded only once, after the loop.
				byte[] decrypted = RSACrypt.decryptByPublicKey(base64.decode(json.getString(i)), publicKey);
				buffer.append(new String(decrypted));
			}
			String strDecrypt = URLDecoder.decode(buffer.toString(), "utf-8");
			if(SkynetConfig.DEBUG_VERSION) {
				Log.i("RSA", "skynet_config.txt=" + strDecrypt);
			}
			JSONObject jsonContent = new JSONObject(strDecrypt);
			Iterator<?> itr = jsonContent.keys();
			HashMap<String,String> configs = this.mConfigs;
			while(itr.hasNext()) {
				String key = itr.next().toString();
				configs.put(key, jsonContent.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in decoding, decryption or parsing lands here, and the raw content is
			// then read as an unencrypted JSON object.
			try {
				JSONObject json = new JSONObject(content);
				Iterator<?> itr = json.keys();
				HashMap<String,String> configs = this.mConfigs;
				while(itr.hasNext()) {
					String key = itr.next().toString();
					configs.put(key, json.getString(key));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public String getConfig(String key) {
		String value = this.mConfigs.get(key);
		// Returns an empty string for a missing key, so callers cannot tell a missing key from an
		// empty value.
		return (value==null ? "" : value);
	}
	
	/**
	 * 加载相关插件配置
	 * @param configName	config配置文件名称
	 */
	public void loadPluginConfig(String configName) {
		String content = this.readFile(configName);
		if (content.equals("")) return;
		try {
			JSONObject json = new JSONObject(content);
			Iterator<?> itr = json.keys();
			ConcurrentHashMap<String, String> configs = null;
			while(itr.hasNext()) {
				if (configs == null) {
					configs = new ConcurrentHashMap<String, String>();
				}
				String key = itr.next().toString();
				configs.put(key, json.getString(key));
			}
			// A file holding an empty JSON object registers no map; loading the same name again
			// replaces the earlier map.
			if (configs != null) {
				this.mPluginsConfigs.put(configName, configs);
			}
		}catch (JSONException e) {
		}
	}
	
	/**
	 * pluginName must equal the configName given to loadPluginConfig, since that file name is the
	 * map key.
	 */
	public String getPluginConfig(String pluginName, String key) {
		ConcurrentHashMap<String, String> configs = this.mPluginsConfigs.get(pluginName);
		if (configs == null) return "";
		String value = configs.get(key);
		return (value == null ? "" : value);
	}

	/**
	 * Synchronized so that concurrent callers do not read and cache the same asset twice.
	 */
	public synchronized String readFile(String assetsFilePath) {
		if (TextUtils.isEmpty(assetsFilePath)) {
			return "";
		}

		String content = this.mFileStrings.get(assetsFilePath);
		if (content != null) {
			return content;
		}

		content = "";

		InputStream assetsInfo = null;
		ByteArrayOutputStream bout = null;

		try {
			assetsInfo = mAppContext.getAssets().open(assetsFilePath);
			byte[] data = new byte[1024];
			int len = assetsInfo.read(data);
			bout = new ByteArrayOutputStream(1024);

			// read returns -1 at end of stream, which ends the loop.
			while (len > 0) {
				bout.write(data, 0, len);
				len = assetsInfo.read(data);
			}
			// Decodes the bytes with the platform default charset.
			content = bout.toString();
			
			this.mFileStrings.put(assetsFilePath, content);
			return content;
		} catch (IOException e) {
			/**文件不存在 会走这里**/
		} finally {
			if (assetsInfo != null) {
				try {
					assetsInfo.close();
				} catch (IOException e) {
				}
			}

			if (bout != null) {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached only after an IOException; the empty string is cached and an empty string is
		// returned.
		this.mFileStrings.put(assetsFilePath, content);
		return "";
	}
	
	private void initRSAConfig() {
		String content = this.readFile("RSA_config.txt");
		if (content.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(content);
			Iterator<?> itr = json.keys();
			HashMap<String,String> configs = this.mRSAConfigs;
			while(itr.hasNext()) {
				String key = itr.next().toString();
				configs.put(key, json.getString(key));
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	public String getRSAConfig(String key) {
		String value = this.mRSAConfigs.get(key);
		return (value==null ? "" : value);
	}
}
