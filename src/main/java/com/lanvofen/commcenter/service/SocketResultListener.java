/*
 * Callback receiving raw bytes for both success and failure results.
 */
package com.lanvofen.commcenter.service;

public interface SocketResultListener {

    void onResultSuccess(byte[] success);

    void onResultFeilad(byte[] error);

}
