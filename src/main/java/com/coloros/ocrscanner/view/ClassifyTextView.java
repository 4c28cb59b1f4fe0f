/*
 * A text view whose one-argument setTextSize runs every size through a level-dependent scaling
 * before applying it in pixels. The level comes from the first styleable attribute, defaults to
 * LEVEL_5, and can be replaced with setColorChangeTextLevel.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.coloros.ocrscanner.R;
import com.garberex.appcompat.textutil.a_2;

/**
 * classify shows the textView
 *
 */
public class ClassifyTextView extends AppCompatTextView {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    private int mColorChangeTextLevel;

    public ClassifyTextView(Context context) {
        this(context, null);
    }

    public ClassifyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClassifyTextView, defStyleAttr, 0);
        // Out-of-range values, such as 0 or 7, become LEVEL_5 in parseLevel.
        mColorChangeTextLevel = parseLevel(array.getInt(0, LEVEL_5));
        array.recycle();
        // Re-applies the inflated pixel size so it goes through the scaling with the level just
        // read.
        setTextSize(getTextSize());
    }

    private int parseLevel(int Level) {
        switch (Level) {
            case LEVEL_1:
                return LEVEL_1;
            case LEVEL_2:
                return LEVEL_2;
            case LEVEL_3:
                return LEVEL_3;
            case LEVEL_4:
                return LEVEL_4;
            case LEVEL_5:
            default:
                return LEVEL_5;
        }
    }

    /**
     * 设置机制改变等级
     *
     * @param level 提供了5个等级设置
     */
    public void setColorChangeTextLevel(int level) {
        // Stored without parseLevel's range check; it takes effect at the next one-argument
        // setTextSize call.
        mColorChangeTextLevel = level;
    }

    @Override
    public void setTextSize(float size) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Font scale is scaledDensity over density, with a density of 0 treated as 1; density 3
        // and scaledDensity 3.3 give 1.1.
        float fontScale = dm.scaledDensity / (Float.compare(dm.density, 0.0f) == 0 ? 1.0f : dm.density);
        //计算字号机制
        float scaleSize = (int) a_2.f(size, fontScale, mColorChangeTextLevel);
        // The scaled value, cut to whole pixels, is set in px units.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize);
    }
}
