/*
 * Callback contract that delivers one integer error code to its implementer.
 */
package com.lanvofen.commcenter.crossprocess;

/**
 * 错误处理接口
 */
public interface IErrorRespone {
    public void onErrorRespone(int errorcode);
}
