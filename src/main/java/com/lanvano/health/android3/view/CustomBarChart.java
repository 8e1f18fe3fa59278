/*
 * Bar chart that stops intercepting touch events while a drag is mostly horizontal, leaving those
 * moves to its child views; all other events take the chart's normal interception path.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarChart;

public class CustomBarChart extends BarChart {

    /**
     * Pointer travel summed since the last ACTION_DOWN, and the previous pointer position, in
     * pixels.
     */
    private float xDistance, yDistance, xLast, yLast;

    public CustomBarChart(Context context) {
        super(context);
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: down at (100, 200), then a move to (130, 210), gives xDistance 30 and yDistance 10,
     * so the method returns false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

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

                if(xDistance > yDistance){
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
