/*
 * Persists a ProtocolModel as a LitePal row so that it can wait for upload. The constructor stores
 * its byte payload as one Base64 string, and getData turns the string back into bytes.
 */
package com.lanvano.health.android3.database;

import android.util.Base64;

import com.lanvofen.commcenter.protocol.ProtocolModel;

import org.litepal.crud.DataSupport;

/**
 * A protocol model queued for upload: its code and its data as Base64.
 */
public class ProtocolModelItem extends DataSupport {
    private int id;
    private int code;
    private String dataBase64;

    /**
     * LitePal needs a no-argument constructor to build the objects it reads back from the table.
     */
    public ProtocolModelItem() {
    }

    public ProtocolModelItem(ProtocolModel model) {
        code = model.getCode();
        // NO_WRAP leaves out line breaks, and getData decodes with the same flag.
        dataBase64 = Base64.encodeToString(model.getData(), Base64.NO_WRAP);
    }

    public int getCode() {
        return code;
    }

    public String getDataBase64() {
        return dataBase64;
    }

    public byte[] getData() {
        // Decodes on every call, so each call returns a new array.
        return Base64.decode(dataBase64, Base64.NO_WRAP);
    }
}
