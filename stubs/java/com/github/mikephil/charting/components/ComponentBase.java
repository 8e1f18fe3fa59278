/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private int mTextColor = Color.BLACK;

    /** The stand-in draws no legend and no y axis, so this changes nothing it draws. */
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
