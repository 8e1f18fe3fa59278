/*
 * Line chart that, once a drag has moved farther sideways than vertically, asks its parent not to
 * intercept the rest of the gesture, so a scrolling container does not take horizontal drags from
 * the chart.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {

    /**
     * Summed absolute movement since ACTION_DOWN, and the last pointer position; both are reset at
     * each new touch.
     */
    private float xDistance, yDistance, xLast, yLast;

    public CustomLineChart(Context context) {
        super(context);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();

                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;

                // Example: down at (50, 50), then moves to (60, 52) and (75, 55), give xDistance
                // 25 and yDistance 5, so the request is made.
                if(xDistance > yDistance){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
        }
        // The superclass handles the touch, so the chart itself still highlights, scrolls and zooms.
        return super.dispatchTouchEvent(ev);
    }
}
