/*
 * ListView that measures itself tall enough to show every row, so its height follows its content
 * instead of the height offered by its parent.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class FullListview extends ListView {

    public FullListview(Context context) {
        super(context);
    }

    public FullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds beside its two mode bits;
        // AT_MOST lets the rows set the height.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
