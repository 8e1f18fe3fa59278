/*
 * Stand-in for the LoopView wheel library (com.weigan.loopview), not the library: only the members
 * this app calls. A vertical wheel of text items with one selected index in the middle; a drag, or a
 * tap on a row, moves the selection and reports it to the listener. It never loops.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mItems = new ArrayList<>();
    private int mSelected;
    private float mDownY, mDrag;
    private OnItemSelectedListener mListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNotLoop() {
    }

    public void setItems(List<String> items) {
        mItems = items;
        mSelected = Math.max(0, Math.min(mSelected, items.size() - 1));
        invalidate();
    }

    /** A position outside the items is ignored. */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < mItems.size()) {
            mSelected = position;
            invalidate();
        }
    }

    public int getSelectedItem() {
        return mSelected;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        return mPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centre = getHeight() / 2f + mDrag;
        for (int i = 0; i < mItems.size(); i++) {
            float y = centre + (i - mSelected) * itemHeight() + mPaint.getTextSize() / 3;
            if (y < 0 || y > getHeight() + itemHeight()) continue;
            mPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
            canvas.drawText(mItems.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mDrag = event.getY() - mDownY;
                invalidate();
                break;
            // A release moves the selection in one jump and reports it at once, with none of the
            // library's fling momentum or animated settling before the listener is called.
            case MotionEvent.ACTION_UP:
                mDrag = 0;
                float moved = event.getY() - mDownY;
                // a tap brings the tapped row to the middle, a drag moves the wheel by its length
                if (Math.abs(moved) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = getHeight() / 2f - event.getY();
                }
                if (!mItems.isEmpty()) {
                    mSelected = Math.max(0, Math.min(mItems.size() - 1, mSelected - Math.round(moved / itemHeight())));
                    if (mListener != null) mListener.onItemSelected(mSelected);
                }
                invalidate();
                break;
        }
        return true;
    }
}
