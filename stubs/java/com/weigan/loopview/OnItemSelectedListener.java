/* Stand-in for the LoopView wheel library (com.weigan.loopview), not the library. */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
