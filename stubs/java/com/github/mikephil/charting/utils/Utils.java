/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public abstract class Utils {

    public static float convertDpToPixel(float dp) {
        // Needs no Utils.init call, unlike MPAndroidChart.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
