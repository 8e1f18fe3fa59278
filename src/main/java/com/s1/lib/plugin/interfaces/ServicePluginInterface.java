/*
 * Contract of the service plugin: file downloads with a listener, push messages, ad statistics,
 * game logs and payment records.
 */
package com.s1.lib.plugin.interfaces;

public interface ServicePluginInterface extends PluginInterface {
	/**
	 * Declares no methods.
	 */
	interface DownloadListener {
	}

	void download(String downloadUrl, String savePath, String pkg, int version, String refer, int retryCount, String tag);

	/**
	 * Unlike the first overload, tag comes before refer here and there is no retry count, so the
	 * two string arguments are easy to swap.
	 */
	void download(String downloadUrl, String savePath, String pkg, int version, String tag, String refer);

	void registerDownloadListener(DownloadListener downloadListener);

	void push(int pluginId, String key, String value, String pkg, String className);

	void adAnalysis(int type, String data);

	void adAnalysis(int type, String data, String userId);

	void updateGameLog(String gameId, String gameName, String messageTpye, String message);

	void recordPayment(String transId, String billNo);
}
