/*
 * Gives a frame no bottom padding on devices DisplayUtils reports as pads and R.dimen.M7 of bottom
 * padding elsewhere. The choice is re-evaluated on every measure pass.
 */
package com.coloros.ocrscanner.document;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.DisplayUtils;

public class AutoResizeBottomPanel extends FrameLayout {
    private int mBottomPadding = getResources().getDimensionPixelSize(R.dimen.M7);

    public AutoResizeBottomPanel(Context context) {
        this(context, null);
    }

    public AutoResizeBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is set before super.onMeasure so that this pass already measures children inside
        // the new padding.
        if (DisplayUtils.isPad(getContext())) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(0, 0, 0, mBottomPadding);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
