package com.heytap.addon.widget;

import android.graphics.drawable.Drawable;

import com.color.widget.ColorItem;
import com.oplus.widget.OplusItem;

/**
 * One app of the share grid (OplusGridView): its label and icon, as an item of either platform's
 * grid.
 */
public class AppInfo {
    private final CharSequence label;
    private final Drawable icon;

    public AppInfo(CharSequence label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public ColorItem getColorItem() {
        return new ColorItem(label, icon);
    }

    public OplusItem getOplusItem() {
        return new OplusItem(label, icon);
    }
}
