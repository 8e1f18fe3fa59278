/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.components;

/** Grid and line styling is taken and not drawn: the stand-in draws a plain base line. */
public abstract class AxisBase extends ComponentBase {

    public void setAxisLineWidth(float width) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
