/*
 * Lets the user drag the layout's first child within computed bounds, using a ViewDragHelper whose
 * callback captures only that child and clamps each proposed position. Touch events reach the
 * helper only while dragging is enabled; otherwise the FrameLayout defaults run. The child
 * reference is set in onFinishInflate, so the clamps rely on inflation having finished with at
 * least one child present. A style flag read at construction picks one of two vertical clamp
 * rules: one padded by control-height dimensions, one based on half the layout's height.
 */
package com.coloros.ocrscanner.widget.slide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.AngleUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;

public class DragImageLayout extends FrameLayout {
    private static final String TAG = "CustomViewGroup";
    private ViewDragHelper dragHelper;
    private View dragView;
    private boolean enableDrag = true;

    public DragImageLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragImageLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DragImageLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, @AttrRes int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DragImageLayout,
                defStyleAttr,
                0);
        // Index 0 of the DragImageLayout styleable; when the attribute is absent the
        // control-height clamp rule is used. The array is recycled right away because the value
        // has already been copied into a local.
        boolean useControlHeight = typedArray.getBoolean(0, true);
        typedArray.recycle();
        // Sensitivity 1.0f keeps the helper's standard touch slop; the callback receives the flag
        // once and keeps it for the layout's lifetime.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback(useControlHeight));
    }

    public void setEnableDrag(boolean enable) {
        this.enableDrag = enable;
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while a settle animation is still moving the view; posting
        // an invalidate makes the framework call computeScroll again on the next frame until it
        // stops.
        if (this.dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child is draggable, and it is looked up once, so children added or
        // reordered later are not picked up.
        this.dragView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While disabled the helper sees no events, so no drag can start.
        if (this.enableDrag) {
            return this.dragHelper.shouldInterceptTouchEvent(motionEvent);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.enableDrag) {
            this.dragHelper.processTouchEvent(motionEvent);
            // Returning true claims the gesture so the helper receives the later move and up
            // events it needs to track the drag.
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean useControlHeight = true;

        public DragCallback(boolean useControlHeight) {
            this.useControlHeight = useControlHeight;
        }

        @Override
        public boolean tryCaptureView(@NonNull View view, int pointerId) {
            // Capture is limited to the first child; touches on any other view start no drag.
            return view == DragImageLayout.this.dragView;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View view, int left, int dx) {
            int width = DragImageLayout.this.getWidth();
            int childWidth = DragImageLayout.this.dragView.getWidth();
            // When the child is wider than the layout, left ranges from width − childWidth −
            // paddingRight − paddingLeft up to −paddingRight; otherwise from −paddingRight to
            // width − childWidth. Example: width 1000, childWidth 1500, padding 10 left and 20
            // right gives −530..−20; childWidth 600 gives −20..400.
            int minLeft = width < childWidth ? (width - childWidth) - DragImageLayout.this.getPaddingRight() : -DragImageLayout.this.getPaddingRight();
            int maxLeft = width < childWidth ? -DragImageLayout.this.getPaddingRight() : (width - childWidth);
            if (width < childWidth) {
                minLeft -= DragImageLayout.this.getPaddingLeft();
            }
            return AngleUtils.clamp(left, minLeft, maxLeft);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View view, int top, int dy) {
            if (this.useControlHeight) {
                int height = DragImageLayout.this.getHeight();
                int childHeight = DragImageLayout.this.dragView.getHeight();
                // margin is the control height plus the M9 dimension, both in pixels.
                int margin = DragImageLayout.this.getResources().getDimensionPixelSize(
                        R.dimen.camera_topic_control_height) + DragImageLayout.this.getResources().getDimensionPixelSize(R.dimen.M9);
                // A child shorter than the layout may go from paddingTop − margin to height −
                // childHeight − paddingBottom; a taller one from height − childHeight − 2·margin
                // to margin. Example: height 2000, childHeight 2400, margin 200 gives −800..200.
                int minTop = childHeight < height ? DragImageLayout.this.getPaddingTop() - margin : (height - childHeight) - margin * 2;
                int maxTop = childHeight < height ? (height - childHeight) - DragImageLayout.this.getPaddingBottom() : margin;
                return AngleUtils.clamp(top, minTop, maxTop);
            }
            // Without the flag the bounds use half the layout's height and the screen height. A
            // child shorter than half may move from paddingTop − screenHeight to halfHeight −
            // childHeight − paddingBottom; a taller one from halfHeight − childHeight − paddingTop
            // to screenHeight.
            int halfHeight = DragImageLayout.this.getHeight() / 2;
            int childHeight = DragImageLayout.this.dragView.getHeight();
            int screenHeight = DisplayUtils.getScreenHeight(view.getContext());
            int minTop = childHeight < halfHeight ? DragImageLayout.this.getPaddingTop() - screenHeight : (halfHeight - childHeight) - DragImageLayout.this.getPaddingTop();
            int maxTop = childHeight < halfHeight ? (halfHeight - childHeight) - DragImageLayout.this.getPaddingBottom() : screenHeight;
            return AngleUtils.clamp(top, minTop, maxTop);
        }
    }
}
