/*
 * A navigation menu bar that gives its items equal shares of the offered width and sets a start
 * and end margin on itself. The margin comes from one of two dimension resources, chosen by
 * whether the item layout type is 0, and is read again when the configuration or the layout type
 * changes. onMeasure reapplies that margin, splits the width into per-item values held in a shared
 * array, measures each child exactly at the height set through setItemHeight, and reports the sum
 * of the child widths as its own width.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.support.appcompat.R;

public class COUIToolNavigationMenuView extends COUINavigationMenuView {

    /**
     * Per-item widths filled in onMeasure and indexed by child position; the array holds five
     * entries.
     */
    private int[] itemWidths;
    private int itemHeight;
    private int edgePadding;

    public COUIToolNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePadding = getResources().getDimensionPixelSize(
                R.dimen.coui_tool_navigation_edge_item_padding);
        // Any non-zero item layout type uses the default edge padding resource instead.
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(
                    R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgePadding = getResources().getDimensionPixelSize(
                R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(
                    R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    private void setItemPaddingAndMeasure(View view, int index, int startPadding, int endPadding, int childHeightMeasureSpec) {
        view.setPadding(isRtl() ? endPadding : startPadding, 0, isRtl() ? startPadding : endPadding, 0);
        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemWidths[index] + startPadding + endPadding, View.MeasureSpec.EXACTLY);
        view.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        // Pushes the reloaded padding into the layout params as start and end margins.
        applyEdgeMargins();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        applyEdgeMargins();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int heightSpec =
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY);
        // Even split of the width; the count-zero guard avoids dividing by zero. Example: width
        // 1003 with 4 items gives 250 each and an extra of 3.
        int maxAverageWidth = width / (count == 0 ? 1 : count);
        int extra = width - maxAverageWidth * count;

        // Hands the remainder out one pixel at a time to the first items, so 1003 over 4 gives
        // 251, 251, 251, 250.
        for (int i = 0; i < count; i++) {
            itemWidths[i] = maxAverageWidth;
            if (extra > 0) {
                itemWidths[i] += 1;
                extra -= 1;
            }
        }

        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // Each child is capped at half the width, which only bites with a single item: one
            // item in 1000 px becomes 500, while two items of 500 are unchanged.
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(width / 2, itemWidths[i]),
                    View.MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, heightSpec);
            // Writes the measured width into the child's layout params so they match the measured
            // size.
            child.getLayoutParams().width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }

        // The bar reports the summed child width rather than the parent's width, so a half-width
        // cap makes it narrower than the offered space.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY);

        setMeasuredDimension(View.resolveSizeAndState(totalWidth, widthMeasureSpec, 0),
                View.resolveSizeAndState(itemHeight, heightSpec, 0));
    }

    public void applyEdgeMargins() {
        // The cast requires the parent to supply MarginLayoutParams, since start and end margins
        // are set on them.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.setMarginStart(edgePadding);
        layoutParams.setMarginEnd(edgePadding);
        setLayoutParams(layoutParams);
    }

    @Override
    public void setItemHeight(int itemHeight) {
        // Only stores the height; onMeasure uses it as the exact child and bar height on the next
        // pass.
        this.itemHeight = itemHeight;
    }

    @Override
    public void setItemLayoutType(int type) {
        super.setItemLayoutType(type);
        // Updates the padding field only; it reaches the margin on the next onMeasure or
        // configuration change.
        if (getItemLayoutType() != 0) {
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
    }
}
