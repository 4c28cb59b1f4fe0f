// Stand-in for the newer vendor OS's share grid (a framework widget, not rebuilt): holds the pages of app items it is
// given; it draws nothing.
package com.oplus.widget;

import android.content.Context;
import android.view.View;

public class OplusGridView extends View {
    private OplusItem[][] items = new OplusItem[0][];

    public OplusGridView(Context context) {
        super(context);
    }

    public void setAppInfo(OplusItem[][] items) {
        this.items = items;
        invalidate();
    }
}
