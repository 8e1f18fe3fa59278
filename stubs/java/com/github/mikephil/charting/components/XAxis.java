/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.components;

/** Labels are drawn below the data. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private int mLabelsToSkip = -1;

    public void setPosition(XAxisPosition pos) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    /**
     * Ignored here; MPAndroidChart uses it to draw limit lines behind the data.
     */
    public void setDrawLimitLinesBehindData(boolean enabled) {
    }

    /** -1 (the default) spaces the labels by the chart's width. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = count;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }
}
