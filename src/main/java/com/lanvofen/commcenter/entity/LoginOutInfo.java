/*
 * Carries a logout result code, which stays -1 until something assigns it.
 */
package com.lanvofen.commcenter.entity;

/**
 * 退出服务返回结果
 */
public class LoginOutInfo {
	public int mnRet =  -1;	//返回的结果
}
