/*
 * Draws only the ticks that fit within the width around mPosition. Horizontal drag deltas become
 * scrollByPixels calls, with mLastX kept between touch events.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Horizontal ruler (see BaseScaleView): long ticks with a label every 10, the value under the
 * centre line marked in red; dragging sideways scrolls it.
 */
public class HorizontalScaleScrollView extends BaseScaleView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Labels are half the tick height.
        mPaint.setTextSize(mHeight / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getWidth() / 2f;
        // Half the width covers centre / mMargin units on each side. A 400 px view with 20 px
        // spacing at 50 draws 40 to 60, cut to mMin..mMax.
        int first = Math.max(mMin, (int) Math.floor(mPosition - centre / mMargin));
        int last = Math.min(mMax, (int) Math.ceil(mPosition + centre / mMargin));
        mPaint.setColor(Color.GRAY);
        for (int value = first; value <= last; value++) {
            float x = centre + (value - mPosition) * mMargin;
            // Multiples of 10 get a full-height tick and a label with its baseline at 2 * mHeight;
            // all other ticks are half height.
            canvas.drawLine(x, 0, x, value % 10 == 0 ? mHeight : mHeight / 2f, mPaint);
            if (value % 10 == 0) {
                canvas.drawText(String.valueOf(value), x, mHeight * 2f, mPaint);
            }
        }
        mPaint.setColor(Color.RED);
        canvas.drawLine(centre, 0, centre, mHeight * 1.2f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollByPixels(event.getX() - mLastX);
                break;
            default:
                // Up, cancel and any other action end the drag by snapping to the value.
                settle();
                break;
        }
        // Updated after every event, including down, so each move uses the distance from the
        // previous event.
        mLastX = event.getX();
        return true;
    }
}
