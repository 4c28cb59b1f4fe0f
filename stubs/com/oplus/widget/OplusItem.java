// Stand-in for the newer vendor OS's share-grid item: an app's label and icon.
package com.oplus.widget;

import android.graphics.drawable.Drawable;

public class OplusItem {
    private final CharSequence label;
    private final Drawable icon;

    public OplusItem(CharSequence label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }
}
