/*
 * Pairs a TimeStyleMode with a SwithMode as one Serializable setting. Both setters return this, so
 * an item can be built in one chained expression.
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.SwithMode;
import com.android.lanvofen.blecorelib.mode.TimeStyleMode;

import java.io.Serializable;

public class TimeStyleItem implements Serializable{
    private TimeStyleMode styleMode;
    private SwithMode mode;

    public TimeStyleMode getStyleMode() {
        return styleMode;
    }

    public TimeStyleItem setStyleMode(TimeStyleMode styleMode) {
        this.styleMode = styleMode;
        return this;
    }

    public SwithMode getMode() {
        return mode;
    }

    public TimeStyleItem setMode(SwithMode mode) {
        this.mode = mode;
        return this;
    }
    /**
     * Concatenates the enum fields directly, so unset fields print as null instead of throwing.
     */
    @Override
    public String toString() {
        return "TimeStyleItem{" +
                "styleMode=" + styleMode +
                ", mode=" + mode +
                '}';
    }
}
