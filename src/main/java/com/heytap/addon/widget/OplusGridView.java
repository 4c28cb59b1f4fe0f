/*
 * Provides a View that holds a platform grid view, either the newer Oplus one or the older Color
 * one, chosen by VersionUtils.isApiSupported() in the constructor. setAppInfo repeats the same
 * check and converts a two-dimensional array of AppInfo into the matching platform item array
 * before passing it to the backing grid. Callers get the backing widget through the getter for the
 * type that was created; the other getter returns null.
 */
package com.heytap.addon.widget;

import android.content.Context;
import android.view.View;

import com.color.widget.ColorGridView;
import com.color.widget.ColorItem;
import com.oplus.widget.OplusItem;

import util.VersionUtils;

public class OplusGridView extends View {

    /**
     * Holds 4 after class initialization, whichever branch runs; it is static, so all instances
     * share it.
     */
    public static int gridColumns;
    private ColorGridView colorGridView;
    private com.oplus.widget.OplusGridView oplusGridView;

    static {
        if (VersionUtils.isApiSupported()) {
            gridColumns = 4;
        } else {
            gridColumns = 4;
        }
    }

    /**
     * The backing grid is created with the same context, but it is not added as a child of this
     * View.
     */
    public OplusGridView(Context context) {
        super(context);
        if (VersionUtils.isApiSupported()) {
            oplusGridView = new com.oplus.widget.OplusGridView(context);
        } else {
            colorGridView = new ColorGridView(context);
        }
    }

    public ColorGridView getColorGridView() {
        return colorGridView;
    }

    public com.oplus.widget.OplusGridView getOplusGridView() {
        return oplusGridView;
    }

    /**
     * Copies the ragged shape row by row. For example, rows of lengths 3 and 2 give an item array
     * whose rows have lengths 3 and 2. A null row or a null AppInfo causes a NullPointerException,
     * and a zero-length outer array passes an empty array on.
     */
    public void setAppInfo(AppInfo[][] apps) {
        int lens = apps.length;
        if (VersionUtils.isApiSupported()) {
            OplusItem[][] items = new OplusItem[lens][];
            for (int i = 0; i < lens; i++) {
                items[i] = new OplusItem[apps[i].length];
                for (int j = 0; j < apps[i].length; j++) {
                    items[i][j] = apps[i][j].getOplusItem();
                }
            }
            oplusGridView.setAppInfo(items);
        } else {
            ColorItem[][] items = new ColorItem[lens][];
            for (int i = 0; i < lens; i++) {
                items[i] = new ColorItem[apps[i].length];
                for (int j = 0; j < apps[i].length; j++) {
                    items[i][j] = apps[i][j].getColorItem();
                }
            }
            colorGridView.setAppInfo(items);
        }
    }
}
