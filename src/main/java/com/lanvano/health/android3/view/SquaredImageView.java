/*
 * Image view whose height always equals its measured width, so the image area is a square driven
 * by the width it is given.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The standard measurement runs first, and only its width is kept for both sides.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //这样设置:高度=宽度
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // Set our dimension to be square
    }
}
