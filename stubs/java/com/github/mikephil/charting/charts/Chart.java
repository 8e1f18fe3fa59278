/*
 * Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. A chart
 * draws its data plainly over the x labels: lines (LineChart) or bars (BarChart), scaled between the
 * left axis' min and max where set, else between 0 and the data's extremes. Without data it shows the
 * no-data text. Touch, zoom, description and styling setters are taken and change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    public static final int PAINT_INFO = 7;

    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    /**
     * The default differs from MPAndroidChart, whose empty chart shows "No chart data available."
     * unless the caller sets another text.
     */
    private String mNoDataText = "No data";
    private float mSlot, mBottom, mMin, mScale;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mInfoPaint.setColor(Color.GRAY);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(Utils.convertDpToPixel(10));
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Paint getPaint(int which) {
        // Only the info paint is served; any other code, the description paint's included, gives
        // null here, unlike MPAndroidChart.
        return which == PAINT_INFO ? mInfoPaint : null;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(String desc) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<String> xs = mData == null ? null : mData.getXVals();
        int width = Math.max(1, getWidth());
        if (xs == null || xs.isEmpty()) {
            canvas.drawText(mNoDataText, width / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        float min = 0, max = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (mAxisLeft.getAxisMinValue() != null) min = mAxisLeft.getAxisMinValue();
        if (mAxisLeft.getAxisMaxValue() != null) max = mAxisLeft.getAxisMaxValue();
        float text = mLabelPaint.getTextSize();
        mSlot = width / (float) xs.size();
        mBottom = getHeight() - text * 1.5f;
        mMin = min;
        mScale = (mBottom - text / 2) / Math.max(1e-3f, max - min);

        mLabelPaint.setColor(mXAxis.getTextColor());
        // With no skip set, the gap is guessed from three text sizes per label, where
        // MPAndroidChart measures the labels' widths: 24 labels, 10 px text and a 480 px width
        // give 24*10*3/480 = 1.5, so 1, and every other label is drawn.
        int skip = mXAxis.getLabelsToSkip() >= 0 ? mXAxis.getLabelsToSkip() : (int) (xs.size() * text * 3 / width);
        for (int i = 0; i < xs.size(); i += skip + 1) {
            canvas.drawText(xs.get(i), xPos(i), getHeight() - text / 3, mLabelPaint);
        }
        canvas.drawLine(0, mBottom, width, mBottom, mLabelPaint);
        drawData(canvas);
    }

    protected float xPos(int xIndex) {
        return (xIndex + 0.5f) * mSlot;
    }

    protected float yPos(float val) {
        return mBottom - (val - mMin) * mScale;
    }

    protected float slotWidth() {
        return mSlot;
    }

    protected float baseLine() {
        return mBottom;
    }

    protected abstract void drawData(Canvas canvas);
}
