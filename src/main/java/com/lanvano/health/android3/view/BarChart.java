/*
 * Draws an hourly bar chart with a baseline and clock labels along the bottom, and reports press
 * and release on bars. Callers set the bars with setData and the vertical scale with setMaxYValue,
 * then onDraw paints bars, baseline and labels in that order, sharing one Paint whose settings
 * each step resets. Each bar caches its screen rectangle in DataItem.mRect on the first draw, and
 * onTouchEvent hit-tests those cached rectangles, so touches only find bars that have been drawn
 * at least once. A press marks the hit item selected and notifies the listener; release or cancel
 * clears it and notifies again.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvano.health.android3.R;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {
    private final String TAG = SleepProgressBar.class.getName();
    private OnItemSelectedListener listener;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A resolved color of 0 is fully transparent, so it falls back to color_buttons to keep
        // the selected bar visible.
        selectedColor = getResources().getColor(R.color.color_chart_selected);
        if (selectedColor == 0) {
            selectedColor = getResources().getColor(R.color.color_buttons);
        }
        // Used as the label text size and as the height reserved under the plot for labels: 10 dp.
        textHeigth = dpToPx(10);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // 数据
    private List<DataItem> drawItems = new ArrayList<>();

    // 最大X轴值
    private int maxXValue = 25;
    // 最大Y值
    private float maxYValue;

    private float textHeigth = 20;
    private float lineHeight = 2;

    private Paint paint;
    private int margin = 5;

    private int selectedColor;

    /**
     * The items are copied into the chart's own list, so later adds or removes on the caller's
     * list don't change the chart; there is no invalidate here, so new bars appear on the next
     * redraw.
     */
    public void setData(List<DataItem> data) {
        drawItems.clear();
        drawItems.addAll(data);
    }

    /**
     * 设置Y轴最大值
     *
     * @param i
     */
    public void setMaxYValue(int i) {
        // Bar height is value * (plot height / maxYValue), so this should be positive before bars
        // are drawn; a value equal to it fills the whole plot height.
        maxYValue = i;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Created lazily once and reused by all three drawing steps.
        if (paint == null) {
            paint = new Paint();
        }
        drawData(canvas);
        drawLine(canvas);
        drawLabels(canvas);
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(getxTxtColor()));
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawLine(0, getHeight() - textHeigth - lineHeight, getWidth(), getHeight() - textHeigth, paint);
    }

    int unit = 3;

    public int getXUnit() {
        return unit;
    }

    public void setXUnit(int unit) {
        this.unit = unit;
    }

    int xTxtColor = R.color.color_chart;

    public int getxTxtColor() {
        return xTxtColor;
    }

    public void setxTxtColor(int xTxtColor) {
        this.xTxtColor = xTxtColor;
    }

    private void drawLabels(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float h = textHeigth;
        float xUnit = width / maxXValue;

        paint.setTextSize(h);
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(getxTxtColor()));
        String label;
        // Labels step by getXUnit hours from 0 up to below maxXValue; with the defaults 25 and 3
        // that gives 00:00, 03:00 and so on to 24:00, minutes always 00.
        for (int i = 0; i < maxXValue; i += getXUnit()) {
            label = String.format("%02d:%02d", i, 0);
            float x;
            // The label in the last slot (24 with the defaults) is right-aligned to the view edge
            // by measuring its text so it is not clipped; the others start at their slot's left
            // edge.
            if (i == maxXValue - 1) {
                Rect r = new Rect();
                paint.getTextBounds(label, 0, label.length(), r);
                x = width - r.width();
            } else {
                x = i * xUnit;
            }
            // y is the view height, so the text baseline sits on the bottom edge.
            canvas.drawText(label, x, height, paint);
        }
    }

    private void drawData(Canvas canvas) {
        int width = getWidth();
        float height = getHeight();
        height = height - textHeigth - lineHeight;
        float xUnit = width / (float) maxXValue;
        float yUnit = height / maxYValue;

        for (DataItem item : drawItems) {
            // 值为负，直接跳出循环
            if (item.value < 0) {
                // Because this returns rather than continues, every bar after the first negative
                // one is also left undrawn.
                return;
            }
            // 选中状态的颜色特殊处理
            if (item.selected) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(item.color);
            }

            paint.setStyle(Paint.Style.FILL);
            // Example: width 500 and 25 slots give xUnit 20; hour 3 has right 80 and left 80 - 20
            // + 5 = 65, the margin leaving a gap between bars.
            float right = (item.hour + 1) * xUnit;
            float left = right - xUnit + margin;
            // Example: plot height 200, maxYValue 100 and value 50 give top 100, so the bar runs
            // from y 100 down to the baseline at 200.
            float top = item.value * yUnit;
            // The rectangle is kept from the first draw, so later size or value changes don't move
            // a bar that was already drawn.
            if (item.mRect == null) {
                item.mRect = new RectF(left, height - top, right, height);
            }

            canvas.drawRect(item.mRect, paint);
        }

    }

    private DataItem selectedItem;

    private boolean isDown;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Repeated DOWN events during one press are ignored until UP or CANCEL clears isDown.
            if (isDown) {
                return true;
            }
            isDown = true;
            for (DataItem item :
                    drawItems) {
                // Only the first bar whose cached rectangle contains the point is selected.
                if (item.mRect != null && item.mRect.contains(event.getX(), event.getY())) {
                    selectedItem = item;
                    item.selected = true;
                    invalidate();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                    break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            // Deselects the bar remembered from the last hit; the field itself is not cleared
            // here.
            if (selectedItem != null) {
                selectedItem.selected = false;
                invalidate();
                if (listener != null) {
                    listener.onItemDisSelected();
                }
            }
        }
        // Always consuming the event keeps the rest of the gesture, including UP, coming to this
        // view.
        return true;
    }

    /**
     * One bar: value is scaled by maxYValue, hour picks its slot, color is used unless selected,
     * and mRect is filled by drawData.
     */
    public static class DataItem {
        public int color;
        public int value;
        public int hour;
        public RectF mRect;
        public boolean selected;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(DataItem item);

        void onItemDisSelected();
    }
}
