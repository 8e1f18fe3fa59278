/* Stand-in for MPAndroidChart (2.x API), not the library: only the members this app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/** Each data set is drawn as straight segments from entry to entry, with circles if enabled. */
public class LineChart extends Chart<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            Entry prev = null;
            for (Entry e : set.getYVals()) {
                if (prev != null) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(set.getColor());
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
                    canvas.drawLine(xPos(prev.getXIndex()), yPos(prev.getVal()), xPos(e.getXIndex()), yPos(e.getVal()), mPaint);
                }
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    // Each circle is drawn right after its point, so the set's next segment and
                    // any later set paint over it; MPAndroidChart draws all circles after all
                    // lines.
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), Utils.convertDpToPixel(set.getCircleRadius()), mPaint);
                }
                prev = e;
            }
        }
    }
}
