/*
 * Describes one entry of a display list: its index, whether it is shown, a DisplayAbleMode and a
 * DisplayMode. Each setter returns this, so an item can be built in one chained expression such as
 * new DisplayItem().setIndex(2).setDisplay(true).
 */
package com.android.lanvofen.blecorelib.bean;

import com.android.lanvofen.blecorelib.mode.DisplayAbleMode;
import com.android.lanvofen.blecorelib.mode.DisplayMode;

import java.io.Serializable;

public class DisplayItem implements Serializable{
    /**
     * 具体序号
     */
    private int index;

    public int getIndex() {
        return index;
    }

    /**
     * Returning this rather than void is what allows chaining, and every setter in this class
     * follows that shape.
     */
    public DisplayItem setIndex(int index) {
        this.index = index;
        return this;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public DisplayItem setDisplay(boolean display) {
        isDisplay = display;
        return this;
    }
    public DisplayAbleMode getEnabled() {
        return enabled;
    }

    public DisplayItem setEnabled(DisplayAbleMode enabled) {
        this.enabled = enabled;
        return this;
    }
    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public DisplayItem setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        return this;
    }
    /**
     * 是否显示
     * <p>
     * True display; not displayed false
     */
    private boolean isDisplay;
    /**
     * 是否有效
     */
    private DisplayAbleMode enabled;

    /**
     * Null until setDisplayMode is called, and toString prints it as null.
     */
    private DisplayMode displayMode;

    @Override
    public String toString() {
        return "DisplayItem{" +
                "enabled=" + enabled +
                ", displayMode=" + displayMode +
                ", index=" + index +
                ", isDisplay=" + isDisplay +
                '}';
    }
}
