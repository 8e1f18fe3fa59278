/*
 * Holds the ruler's state for subclasses: the XML range, spacing and height, a float position that
 * moves smoothly during a drag, and the rounded value last reported. Subclasses draw from
 * mPosition, call scrollByPixels on each move and settle when the drag ends. The listener hears
 * only changes of the rounded value.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.lanvano.health.android3.R;

import java.util.Arrays;

/**
 * A ruler from lf_scale_view_min to lf_scale_view_max, one tick every lf_scale_view_margin pixels,
 * ticks lf_scale_view_height high. Dragging it moves the value under its centre line; each new whole
 * value is reported to the OnScrollListener. It starts in the middle of the range and reports
 * that value to the listener as it is set. Subclasses draw it and turn touches into scrollByPixels calls.
 */
public abstract class BaseScaleView extends View {

    public interface OnScrollListener {
        void onScaleScroll(int scale);
    }

    /**
     * mMin and mMax bound mPosition, mMargin is pixels per unit, and mHeight is the tick height in
     * pixels.
     */
    protected final int mMin, mMax, mMargin, mHeight;
    /** The value under the centre line, in scale units, while dragging. */
    protected float mPosition;
    /**
     * Holds the rounded value last reported; scrollByPixels compares against it, so each change is
     * reported once.
     */
    private int mScale;
    private OnScrollListener mListener;

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // obtainStyledAttributes needs the attribute ids in ascending order
        int[] ids = {R.attr.lf_scale_view_min, R.attr.lf_scale_view_max, R.attr.lf_scale_view_margin, R.attr.lf_scale_view_height};
        Arrays.sort(ids);
        TypedArray a = context.obtainStyledAttributes(attrs, ids);
        // After sorting, binarySearch finds each attribute's index in the TypedArray. The defaults
        // are 0 to 100, 20 px spacing and 40 px height.
        mMin = a.getInt(Arrays.binarySearch(ids, R.attr.lf_scale_view_min), 0);
        mMax = a.getInt(Arrays.binarySearch(ids, R.attr.lf_scale_view_max), 100);
        mMargin = a.getDimensionPixelSize(Arrays.binarySearch(ids, R.attr.lf_scale_view_margin), 20);
        mHeight = a.getDimensionPixelSize(Arrays.binarySearch(ids, R.attr.lf_scale_view_height), 40);
        a.recycle();
        // Integer division picks the middle: a range of 0 to 100 starts at 50, and 0 to 5 starts
        // at 2.
        mScale = (mMin + mMax) / 2;
        mPosition = mScale;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
        // The listener hears the current value at once, before any drag.
        listener.onScaleScroll(mScale);
    }

    /** Moves the ruler by a drag of the given pixels; dragging towards the end lowers the value. */
    protected void scrollByPixels(float pixels) {
        // With mMargin 20 and mPosition 50, a 30 px drag moves down 1.5 units to 48.5. That rounds
        // to 49, which is reported. The result is clamped to mMin..mMax.
        mPosition = Math.max(mMin, Math.min(mMax, mPosition - pixels / mMargin));
        int scale = Math.round(mPosition);
        if (scale != mScale) {
            mScale = scale;
            if (mListener != null) {
                mListener.onScaleScroll(scale);
            }
        }
        invalidate();
    }

    /** Snaps the ruler to the reported value when the drag ends. */
    protected void settle() {
        // Drops the fraction left by the drag, so the drawing lines up with the reported value.
        mPosition = mScale;
        invalidate();
    }
}
