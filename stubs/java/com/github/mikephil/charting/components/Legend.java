/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
