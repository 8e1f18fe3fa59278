/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.components;

/** Only the range is used: min and max, where set, bound the data drawn. */
public class YAxis extends AxisBase {
    private Float mMin, mMax;

    public void setAxisMinValue(float min) {
        mMin = min;
    }

    public void setAxisMaxValue(float max) {
        mMax = max;
    }

    /**
     * Null while unset, where MPAndroidChart returns a float worked out from the data.
     */
    public Float getAxisMinValue() {
        return mMin;
    }

    public Float getAxisMaxValue() {
        return mMax;
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
