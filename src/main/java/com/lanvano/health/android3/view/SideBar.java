/*
 * Splits its height into 27 equal rows, A to Z and then #, and maps the touch's y position to a
 * row.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A–Z index strip: touching or sliding over a letter reports it to the listener.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) LETTERS.length;
        // The text size is 80% of the row height or of the view width, whichever is smaller, so
        // the letters fit both ways.
        paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits 0.8 of a row down into its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In a 540 px view, y 110 gives 110 / 540 * 27 = 5.5, which truncates to 5, so F. A touch
        // dragged below the bottom gives 27 or more and is skipped.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        if (listener != null && i >= 0 && i < LETTERS.length) {
            listener.onTouchingLetterChanged(LETTERS[i]);
        }
        // Every event is consumed and reported, so sliding within one letter reports that letter
        // again.
        return true;
    }
}
