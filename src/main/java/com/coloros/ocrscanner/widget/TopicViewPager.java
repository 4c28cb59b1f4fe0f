/*
 * ViewPager whose swiping can be switched off: while canScroll is false it neither intercepts nor
 * handles touch events, so swipes do not change pages and touches stay with the children.
 */
package com.coloros.ocrscanner.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TopicViewPager extends ViewPager {
    private boolean canScroll = true;

    public TopicViewPager(Context context) {
        super(context);
    }

    public TopicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (!canScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!canScroll) {
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setCanScrolling(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
