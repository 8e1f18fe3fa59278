/*
 * Guards only ViewPager's intercept step with a catch of IllegalArgumentException; everything else
 * is plain ViewPager.
 */
package com.lanvano.health.android3.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for image pages: a multi-touch gesture on a page can make ViewPager's touch handling
 * throw "pointerIndex out of range"; that event is dropped instead of crashing.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting lets the event go on to the page's own view.
            return false;
        }
    }
}
