package com.coloros.ocrscanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.coloros.ocrscanner.R;

/**
 * COUIMaxHeightScrollView
 *
 * ScrollView has a maximum height that remains constant
 *
 */
public class COUIMaxHeightScrollView extends ScrollView {
    /**
     * This stays 0 when no attrs are given. Any non-zero parent height is then capped to 0.
     */
    private int mMaxHeight;

    /**
     * COUIMaxHeightScrollView constructor with context
     *
     * @param context context instance
     */
    public COUIMaxHeightScrollView(Context context) {
        this(context, null);
    }

    /**
     * COUIMaxHeightScrollView constructor with attr
     *
     * @param context context instance
     * @param attrs attribute set
     */
    public COUIMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.COUIMaxHeightScrollView);
            mMaxHeight = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureSpec = heightMeasureSpec;
        int parentHeight = MeasureSpec.getSize(measureSpec);
        // Only the size is compared, whatever the mode. Example: a parent of 800 px with a maximum
        // of 500 becomes AT_MOST 500, while a parent of 400 keeps its own spec.
        if (parentHeight > mMaxHeight) {
            measureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, measureSpec);
    }
}
