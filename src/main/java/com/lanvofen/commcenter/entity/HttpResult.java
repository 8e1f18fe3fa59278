/*
 * Holds an HTTP call's result code, -1 until set, and its response text.
 */
package com.lanvofen.commcenter.entity;

/**
 * Http请求返回结果
 */
public class HttpResult {

	public int mnRet = -1; //返回结果
	public String mstrRet = null; 
}
