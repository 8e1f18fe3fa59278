/*
 * Lets a request decide after each attempt whether to repeat it, and how often.
 */
package com.s1.lib.request;

public interface RetryInterface {
	/**
	 * 是否需要重复请求
	 */
	public boolean needRetry(BaseResponse resp);
	
	/**
	 * 需要重复的次数
	 */
	public int retryTimes();
}
