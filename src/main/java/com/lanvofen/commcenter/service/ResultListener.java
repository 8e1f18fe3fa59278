/*
 * Callback receiving parsed ReciveMsg results on success, or an error text.
 */
package com.lanvofen.commcenter.service;

import com.lanvofen.commcenter.protocol.ReciveMsg;

import java.util.List;

public interface ResultListener {

    void onResultSuccess(List<ReciveMsg> result);

    void onResultFeilad(String error);

}
