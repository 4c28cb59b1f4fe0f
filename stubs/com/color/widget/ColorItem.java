// Stand-in for the older vendor OS's share-grid item: an app's label and icon.
package com.color.widget;

import android.graphics.drawable.Drawable;

public class ColorItem {
    private final CharSequence label;
    private final Drawable icon;

    public ColorItem(CharSequence label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
