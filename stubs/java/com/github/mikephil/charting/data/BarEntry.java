/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.data;

/** A bar; a stacked bar is drawn as the sum of its values. */
public class BarEntry extends Entry {

    public BarEntry(float[] vals, int xIndex) {
        // The stack's separate values are dropped, unlike in the library.
        super(sum(vals), xIndex);
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) sum += v;
        return sum;
    }
}
