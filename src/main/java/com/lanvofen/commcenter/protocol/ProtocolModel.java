/*
 * Base for business data: a settable integer type code, with the body bytes supplied by each
 * subclass's getData.
 */
package com.lanvofen.commcenter.protocol;

/**
 * 业务数据模型：类型码加数据体
 */
public abstract class ProtocolModel {

    private int code;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public abstract byte[] getData();
}
