/*
 * Received push message whose content text MainService rebroadcasts after logging the connection
 * out.
 */
package com.lanvano.health.android3.protocol.msg;

import com.lanvofen.commcenter.protocol.ReciveMsg;

/**
 * 离线消息，即掉线通知
 */
public class OfflineMsg extends ReciveMsg {
    private static final long serialVersionUID = 1L;
    
    public String content;
    
}
