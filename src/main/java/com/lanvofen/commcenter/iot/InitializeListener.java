package com.lanvofen.commcenter.iot;

/**
 * 初始化成功/失败的回调接口
 */
public interface InitializeListener {
	/**
	 * 初始化成功
	 */
	void onInitializeSuccess();
	
	
	/**
	 * 初始化失败
	 */
	void onInitializeFailure();
}
