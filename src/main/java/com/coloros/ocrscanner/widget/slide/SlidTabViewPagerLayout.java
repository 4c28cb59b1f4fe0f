/*
 * Finds the RecyclerView shown on the current page of a ViewPager2 inside this LinearLayout. The
 * pager's id comes from a style attribute at construction, and the pager view is resolved once
 * inflation has finished. getCurrentRecyclerView then looks up the current page afresh on each
 * call.
 */
package com.coloros.ocrscanner.widget.slide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.ocrscanner.R;

public class SlidTabViewPagerLayout extends LinearLayout {
    private View currentView;
    private int viewPagerId;
    private View viewPager;

    public SlidTabViewPagerLayout(Context context) {
        this(context, null);
    }

    public SlidTabViewPagerLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SlidTabViewPagerLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingUpPanelLayout);
            // Index 9 of the SlidingUpPanelLayout styleable; −1 stands for no pager configured,
            // and onFinishInflate skips the lookup in that case.
            this.viewPagerId = typedArray.getResourceId(9, -1);
            typedArray.recycle();
        }
    }

    public COUIRecyclerView getCurrentRecyclerView() {
        View view = this.viewPager;
        if (!(view instanceof ViewPager2)) {
            return null;
        }
        // findViewWithTag compares tags with equals against the boxed current position, so only a
        // page tagged with its Integer position is found. currentView is overwritten on every
        // call, and becomes null when no page matches.
        this.currentView = ((ViewPager2) view).findViewWithTag(((ViewPager2) view).getCurrentItem());
        View currentPage = this.currentView;
        if (currentPage instanceof COUIRecyclerView) {
            return (COUIRecyclerView) currentPage;
        }
        // Otherwise only the page's first child is checked, one level deep, so a RecyclerView
        // nested further or at another child index yields null.
        if (!(currentPage instanceof ViewGroup)) {
            return null;
        }
        View firstChild = ((ViewGroup) currentPage).getChildAt(0);
        if (firstChild instanceof COUIRecyclerView) {
            return (COUIRecyclerView) firstChild;
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (this.viewPagerId != -1) {
            this.viewPager = findViewById(this.viewPagerId);
        }
    }
}
