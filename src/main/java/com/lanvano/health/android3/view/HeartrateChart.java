/*
 * Custom view that draws a day of heart rate readings: a baseline, dashed horizontal guides with
 * value labels on the left, hour labels every three hours along the bottom, and for each data item
 * a vertical segment from its minimum to its maximum with a dot at each end. setData copies the
 * items and invalidates, and onDraw then runs the three draw steps in order on one shared Paint,
 * each step setting only the properties it needs.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.lanvano.health.android3.R;

import java.util.ArrayList;
import java.util.List;

public class HeartrateChart extends View {

    private final String TAG = SleepProgressBar.class.getName();

    private Paint paint;
    private Paint linePaint;

    /**
     * The x axis has 25 hour slots, so hour 24 fits; the y axis maps 0 to the baseline and
     * maxYValue to the top.
     */
    private float maxXValue = 25f;
    private float maxYValue = 250f;
    /**
     * textWidth is a left gutter in pixels for the value labels; textHeight, set to 10dp in the
     * constructor, is the bottom strip for the hour labels and also the label text size.
     */
    private float textHeight = 20;
    private float textWidth = 40;
    private float lineHeight = 2;
    private int selectedColor;
    private List<DataItem> drawItems = new ArrayList<>();
    private int margin = 5;

    public HeartrateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.color_chart_selected);
        if (selectedColor == 0) {
            selectedColor = getResources().getColor(R.color.color_buttons);
        }
        textHeight = dpToPx(10);
    }

    private float dpToPx(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    public void setData(List<DataItem> data) {
        drawItems.clear();
        drawItems.addAll(data);
        invalidate();
    }

    /**
     * Takes effect at the next draw; only setData calls invalidate.
     */
    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Created lazily here; the draw helpers use this paint, so they depend on onDraw having
        // run.
        if (paint == null) {
            paint = new Paint();
        }

        drawLine(canvas);
        drawXLabels(canvas);
        drawData(canvas);
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.color_chart));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawLine(textWidth, getHeight() - textHeight - lineHeight, getWidth(), getHeight() - textHeight , paint);

        // With a plot height of 500 and maxYValue 250, yStep is 2, and guides fall at 50, 150 and
        // 250, drawn at y 400, 200 and 0.
        float height = getHeight() - textHeight - lineHeight;
        float yStep = height / maxYValue;
        for (int i = 50; i <= maxYValue; i += 100) {
            drawHorizontalLine(canvas, i, height - i * yStep);
        }
    }

    public void drawHorizontalLine(Canvas canvas, int text, float startY) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(getResources().getColor(R.color.color_chart));
            linePaint.setStrokeWidth(2);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
        }

        int stopX = getWidth();
        float startX = textWidth;
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, startY);

        PathEffect effects = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
        linePaint.setPathEffect(effects);
        canvas.drawPath(path, linePaint);
        float size = textHeight;
        paint.setStrokeWidth(0);
        paint.setTextSize(size);
        // The label baseline is one text height below the guide, so the number sits just under its
        // line at the left edge.
        canvas.drawText(String.valueOf(text), 0, startY + size, paint);
    }

    private void drawXLabels(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float textHeight = this.textHeight;
        float xStep = (width - textWidth) / maxXValue;
        paint.setTextSize(textHeight);
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(R.color.color_chart));
        // Labels go at hours 0, 3, ... 24; hour 24 equals maxXValue - 1 and is right-aligned by
        // its measured width so it stays inside the view.
        for (int i = 0; i < maxXValue; i += 3) {

            String text = String.format("%02d:%02d", i, 0);
            float xValue;
            if (i == maxXValue - 1) {
                Rect rect = new Rect();
                paint.getTextBounds(text, 0, text.length(), rect);
                xValue = width - rect.width();
            } else {
                xValue = i * xStep + textHeight;
            }
            canvas.drawText(text, xValue, height, paint);
        }
    }

    private void drawData(Canvas canvas) {
        float width = getWidth() - textWidth;
        float height = getHeight() - textHeight - lineHeight;
        float xStep = width / maxXValue;
        float yStep = height / maxYValue;

        paint.setColor(getResources().getColor(R.color.color_chart_heart));

        for (DataItem item : drawItems) {
            // Example: with a plot height of 500 and maxYValue 250, min 60 and max 120 put dots at
            // y 380 and 260, joined by a line. The paint keeps the STROKE style and zero width
            // from the earlier steps, so the dots are outlines.
            float xValue = textWidth + item.hour * xStep + 2.5f;
            float yValueMax = height - item.maxValue * yStep;
            float yValueMin = height - item.minValue * yStep;
            canvas.drawCircle(xValue, yValueMax, 5f, paint);
            canvas.drawCircle(xValue, yValueMin, 5f, paint);
            Path path = new Path();
            path.moveTo(xValue, yValueMax);
            path.lineTo(xValue, yValueMin);
            canvas.drawPath(path, paint);
        }
    }

    public static class DataItem {
        public int hour;
        public int maxValue;
        public int minValue;
    }
}
