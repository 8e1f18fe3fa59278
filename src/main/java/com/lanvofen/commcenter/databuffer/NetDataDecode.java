/*
 * Turns one flag-delimited frame into its message body and fills the given HeadInfo from the
 * frame's header.
 */
package com.lanvofen.commcenter.databuffer;

import com.lanvofen.commcenter.dataOperator.RecPacketOper;
import com.lanvofen.commcenter.protocol.Protocol;
import com.lanvofen.commcenter.utils.ByteUtils;

/**
 * 解析一帧网络数据：去标识位、反转义、校验，读出消息头，返回消息体
 */
public class NetDataDecode {

    /**
     * @return 消息体；校验失败时为 null
     */
    public byte[] getRealData(byte[] frame, int len, Protocol.HeadInfo head) {
        // Drops the flag byte at each end before undoing the escaping. The last byte left is the
        // check code.
        byte[] src = ByteUtils.descape(ByteUtils.subBytes(frame, 1, len - 2));
        int end = src.length - 1;
        // A frame too short for a header, or whose check code differs from genCode over the bytes
        // before it, gives null before any header is read.
        if (end < Protocol.HeadInfo.MIN_HEADINFO_LENGTH
                || ByteUtils.genCode(ByteUtils.subBytes(src, 0, end)) != src[end]) {
            return null;
        }
        new RecPacketOper(src, end).readHead(head);
        int headLength = head.getHeadLength();
        // The body is everything between the header and the check code.
        return ByteUtils.subBytes(src, headLength, end - headLength);
    }
}
