// Stand-in for the older vendor OS's share grid (a framework widget, not rebuilt): holds the pages of app items it is
// given; it draws nothing.
package com.color.widget;

import android.content.Context;
import android.view.View;

public class ColorGridView extends View {
    private ColorItem[][] items = new ColorItem[0][];

    public ColorGridView(Context context) {
        super(context);
    }

    public void setAppInfo(ColorItem[][] items) {
        this.items = items;
        invalidate();
    }
}
