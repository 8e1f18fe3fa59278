/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class DataSet<E extends Entry> implements IDataSet<E> {
    private List<E> mYVals;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);

    public DataSet(List<E> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    @Override
    public List<E> getYVals() {
        return mYVals;
    }

    public void setYVals(List<E> yVals) {
        mYVals = yVals;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** The stand-in draws a set in one colour: the first. */
    public void setColors(int[] colors) {
        mColor = colors[0];
    }
}
