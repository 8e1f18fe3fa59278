/*
 * Holds one command frame as plain mutable fields: the header values (flag, checksum byte, packet
 * type and count, ack request, sequence number, command id, payload length), the payload bytes and
 * three separate flag bytes. It does no encoding, parsing or validation itself; callers fill and
 * read the fields through the getters and setters.
 */
package com.android.lanvofen.blecorelib.bracelet.d3;

public class CmdBean {
    //head
    private byte headFlag;
    private byte crc;
    private byte packType;
    private byte packCount;
    private byte requestAck;
    private int seq;
    private byte cmdId;
    /**
     * Payload length is held apart from data, and nothing here keeps it equal to data.length, so
     * whoever sets one must set the other.
     */
    private short len;
    private byte[] data;
    //---flag
    private byte byte3;
    private byte byte5;
    private byte byte6;

    public CmdBean() {
    }

    public byte getHeadFlag() {
        return headFlag;
    }

    public void setHeadFlag(byte headFlag) {
        this.headFlag = headFlag;
    }

    public byte getCrc() {
        return crc;
    }

    public void setCrc(byte crc) {
        this.crc = crc;
    }

    public byte getPackType() {
        return packType;
    }

    public void setPackType(byte packType) {
        this.packType = packType;
    }

    public byte getPackCount() {
        return packCount;
    }

    public void setPackCount(byte packCount) {
        this.packCount = packCount;
    }

    public byte getRequestAck() {
        return requestAck;
    }

    public void setRequestAck(byte requestAck) {
        this.requestAck = requestAck;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public byte getCmdId() {
        return cmdId;
    }

    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    public short getLen() {
        return len;
    }

    public void setLen(short len) {
        this.len = len;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getByte3() {
        return byte3;
    }

    public void setByte3(byte byte3) {
        this.byte3 = byte3;
    }

    public byte getByte5() {
        return byte5;
    }

    public void setByte5(byte byte5) {
        this.byte5 = byte5;
    }

    public byte getByte6() {
        return byte6;
    }

    public void setByte6(byte byte6) {
        this.byte6 = byte6;
    }
}
