// Stand-in for the UI kit's COUINavigationMenuView: Material's bottom-navigation menu view, with the kit's item
// layout type and item height.
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;

public class COUINavigationMenuView extends BottomNavigationMenuView {
    private int itemLayoutType;
    private int itemHeight;

    public COUINavigationMenuView(Context context) {
        super(context);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        requestLayout();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        requestLayout();
    }
}
