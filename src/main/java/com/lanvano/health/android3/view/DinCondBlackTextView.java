/*
 * TextView that, from each of its constructors, sets its typeface to the one FontCache returns for
 * dincond-black.otf, so the face applies whether the view is created in code or inflated from XML.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvano.health.android3.utils.FontCache;

public class DinCondBlackTextView extends TextView {

    public DinCondBlackTextView(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public DinCondBlackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public DinCondBlackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {
        Typeface customFont = FontCache.getTypeface("dincond-black.otf", context);
        setTypeface(customFont);
    }
}
