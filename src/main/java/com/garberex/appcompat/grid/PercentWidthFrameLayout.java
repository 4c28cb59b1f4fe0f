/*
 * A FrameLayout that narrows its content during measurement to a grid width computed from the
 * window's visible frame. The grid column count comes from a resource named by an attribute, and
 * PercentUtils turns that count, the grid type and a special flag into a pixel width. In width
 * mode the layout's own width spec is replaced by that exact width; in padding mode every child
 * gets equal left and right padding that centres the grid width in the visible frame. When the
 * grid does not apply in padding mode, the children get the layout's own start and end padding
 * captured at inflation.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.support.appcompat.R;

public class PercentWidthFrameLayout extends FrameLayout {

    private static final int MODE_PADDING = 0;

    private static final int MODE_WIDTH = 1;

    public int gridNumber;
    /**
     * Set from the percentMode attribute: 0 pads the children, 1 fixes this layout's width.
     */
    public int percentMode = MODE_PADDING;
    private int specialFlag;
    private boolean percentIndentEnabled = true;
    private int originalPaddingStart;
    private int originalPaddingEnd;
    /**
     * When true, width mode shrinks the grid width to a bounded size given by the parent.
     */
    private boolean underParent = false;

    public PercentWidthFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWidthFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        Context context = getContext();
        if (context != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentWidthFrameLayout);
            // Holds a resource id, not the column count; it is resolved on every measure pass.
            gridNumber = typedArray.getResourceId(R.styleable.PercentWidthFrameLayout_gridNumber, 0);
            specialFlag = typedArray.getInteger(R.styleable.PercentWidthFrameLayout_specialFlag, 0);
            percentIndentEnabled = typedArray.getBoolean(R.styleable.PercentWidthFrameLayout_percentIndentEnabled, true);
            percentMode = typedArray.getInt(R.styleable.PercentWidthFrameLayout_percentMode, MODE_PADDING);
            underParent = typedArray.getBoolean(R.styleable.PercentWidthFrameLayout_underParent, false);
            // Captured once after the super constructor has applied padding, and later used as the
            // fallback padding for the children.
            originalPaddingStart = getPaddingStart();
            originalPaddingEnd = getPaddingEnd();
            typedArray.recycle();
        }
    }

    public void setUnderParent(boolean underParent) {
        // Takes effect at the next measure; no layout is requested here.
        this.underParent = underParent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (percentIndentEnabled) {
            Rect visibleFrame = new Rect();
            getWindowVisibleDisplayFrame(visibleFrame);
            int integer = 0;
            if (gridNumber != 0) {
                // From API 29 the resource is read as an integer; older versions read it as a
                // float and truncate it, so 6.0 becomes 6.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    integer = getResources().getInteger(gridNumber);
                }else{
                    TypedValue value = new TypedValue();
                    getResources().getValue(gridNumber, value, true);
                    integer = (int)value.getFloat();

                }
            }
            // The grid applies only with a positive column count, a non-empty visible frame and an
            // offered width no larger than that frame.
            if (integer > 0 && visibleFrame.width() > 0 &&
                    MeasureSpec.getSize(widthMeasureSpec) <= visibleFrame.width()) {
                if (percentMode == MODE_WIDTH) {
                    float gridWidthPx = PercentUtils.calculateWidth(visibleFrame.width(), integer,
                            PercentUtils.getGridType(getContext()), specialFlag, getContext());
                    int target = (int) gridWidthPx;
                    if (underParent) {
                        int specMode = MeasureSpec.getMode(widthMeasureSpec);
                        int specSize = MeasureSpec.getSize(widthMeasureSpec);
                        // An UNSPECIFIED mode or a zero size gives no bound, so the full grid
                        // width is kept.
                        if (specSize > 0 && (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)) {
                            target = Math.min(target, specSize);
                        }
                    }
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(target, MeasureSpec.EXACTLY);
                } else {
                    float gridWidthPx = PercentUtils.calculateWidth(visibleFrame.width(), integer,
                            PercentUtils.getGridType(getContext()), specialFlag, getContext());

                    // Half of the leftover frame width goes to each side: a 1080 px frame and a
                    // 900 px grid width give 90 px per side.
                    int fixStartPadding = (visibleFrame.width() - (int) gridWidthPx) / 2;
                    int start = fixStartPadding;
                    int end = fixStartPadding;
                    for (int i = 0; i < getChildCount(); i++) {
                        // Keeps each child's top and bottom padding and replaces only left and
                        // right.
                        getChildAt(i).setPadding(start, getChildAt(i).getPaddingTop(), end, getChildAt(i).getPaddingBottom());
                    }
                }
            } else if (percentMode == MODE_PADDING) {
                // Restores the inflation-time padding when the grid does not apply, undoing any
                // earlier grid padding.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setPadding(originalPaddingStart, getChildAt(i).getPaddingTop(), originalPaddingEnd, getChildAt(i).getPaddingBottom());
                }
            }
        }
        // In padding mode the width spec passes through unchanged, so the children are measured
        // with their new padding in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPercentIndentEnabled(boolean percentIndentEnabled) {
        this.percentIndentEnabled = percentIndentEnabled;
        // Requests layout so the next measure pass applies or skips the grid.
        requestLayout();
    }

}
