/*
 * Pairs a MessageMode with a SwithMode as one Serializable setting.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.MessageMode;
import com.android.lanvofen.blecorelib.mode.SwithMode;

import java.io.Serializable;

public class MsgSwith implements Serializable{
    private MessageMode type;
    private SwithMode mode;

    public MessageMode getType() {
        return type;
    }

    public void setType(MessageMode type) {
        this.type = type;
    }

    public SwithMode getMode() {
        return mode;
    }

    public void setMode(SwithMode mode) {
        this.mode = mode;
    }

    /**
     * Calls name() on both fields, so both setters must have been called first, or this throws
     * NullPointerException.
     */
    @Override
    public String toString() {
        return "MsgSwith{" +
                "type=" + type.name() +
                ", mode=" + mode.name() +
                '}';
    }
}
