/*
 * RelativeLayout that skips placing its children while the configuration is landscape, so they
 * keep whatever positions they last had. In portrait, or if reading the configuration throws, it
 * lays out normally.
 */
package com.coloros.ocrscanner.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.coloros.ocrscanner.utils.LogUtils;

public class VerticalOnlyRelativeLayout extends RelativeLayout {

    private static final String TAG = "VerticalOnlyRelativeLayout";

    public VerticalOnlyRelativeLayout(Context context) {
        super(context);
    }

    public VerticalOnlyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalOnlyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalOnlyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            Configuration configuration = this.getResources().getConfiguration();
            int orientation = configuration.orientation;
            // Only child placement is skipped here; measuring still runs in landscape.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                LogUtils.debug(TAG, "current is LANDSCAPE, do nothing");
                return;
            }
        } catch (Exception error) {
            LogUtils.error(TAG, "onLayout exception: " + error.getMessage());
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
