// Stand-in for the UI kit's COUIViewPager2: a view holding an AndroidX ViewPager2 (which is final) and passing its calls on;
// like the kit's pager, its first child is the RecyclerView of the pages.
package com.garberex.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class COUIViewPager2 extends ViewGroup {
    private final ViewPager2 viewPager;
    /** The pager's inner RecyclerView. */
    private final RecyclerView e;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        e = (RecyclerView) viewPager.getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewPager.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(viewPager.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(viewPager.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewPager.layout(0, 0, r - l, b - t);
    }

    /** The first child is the pages' RecyclerView, as in the kit's pager. */
    @Override
    public View getChildAt(int index) {
        return index == 0 && e != null ? e : super.getChildAt(index);
    }

    public ViewPager2 getViewPager() {
        return viewPager;
    }

    public RecyclerView.Adapter getAdapter() {
        return viewPager.getAdapter();
    }

    @SuppressWarnings("rawtypes")
    public void setAdapter(RecyclerView.Adapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    public int getOffscreenPageLimit() {
        return viewPager.getOffscreenPageLimit();
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
    }

    public int getOrientation() {
        return viewPager.getOrientation();
    }

    public void setOrientation(int orientation) {
        viewPager.setOrientation(orientation);
    }

    public boolean isUserInputEnabled() {
        return viewPager.isUserInputEnabled();
    }

    public void setUserInputEnabled(boolean enabled) {
        viewPager.setUserInputEnabled(enabled);
    }

    public int getScrollState() {
        return viewPager.getScrollState();
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    public void unregisterOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.unregisterOnPageChangeCallback(callback);
    }

    public void setPageTransformer(ViewPager2.PageTransformer transformer) {
        viewPager.setPageTransformer(transformer);
    }

    /** Re-applies the page transform after the pages changed. */
    public void requestTransform() {
        viewPager.requestTransform();
    }

    // The kit's short names.
    public void q(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void m(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void n(ViewPager2.OnPageChangeCallback callback) {
        registerOnPageChangeCallback(callback);
    }

    public void j(ViewPager2.OnPageChangeCallback callback) {
        registerOnPageChangeCallback(callback);
    }

    public void v(ViewPager2.OnPageChangeCallback callback) {
        unregisterOnPageChangeCallback(callback);
    }

    public void o() {
        requestTransform();
    }

    public void k() {
        requestTransform();
    }
}
