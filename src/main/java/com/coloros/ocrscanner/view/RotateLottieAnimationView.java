package com.coloros.ocrscanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.ocrscanner.utils.LogUtils;

/**
 * 支持旋转角度的LottieAnimationView
 */
public class RotateLottieAnimationView extends LottieAnimationView {
    private static final String TAG = "RotateLottieAnimationView";

    // Number of degrees per second for rotation animation
    private static final int DEGREES_PER_SECOND = 270;
    private static final int MILLIS_PER_SECOND = 1000;
    private static final float SPEED_FACTOR = 2.0f;

    // the angle actually shown, might differ from targetDegree during the animation
    private int displayedDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    /**
     * True means setDegree animates the change; it is always false while the view is not visible.
     */
    private boolean onlyNeedShow = true;
    private long animStartTime = 0L;
    private long animEndTime = 0L;

    public RotateLottieAnimationView(Context context) {
        super(context);
    }

    public RotateLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateLottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * degree can be any integer, but it will be converted to [0..360) in this method,
     * {@code animation} indicating if the rotation should be animated;
     * it is ignored while the view is not visible.
     * @param degree any degree
     * @param animation true is show animation
     */
    public void setDegree(int degree, boolean animation) {
        if (getVisibility() != VISIBLE) {
            // An invisible view always jumps straight to the target.
            onlyNeedShow = false;
        } else {
            onlyNeedShow = animation;
        }

        // make sure 0 <= degree < 360
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            // For example, -90 % 360 is -90, and adding 360 gives 270.
            degree = degree % 360 + 360;
        }

        // no need to animate, already the target degree
        if (degree == targetDegree) {
            // It returns even if only the animation flag differs.
            return;
        }

        targetDegree = degree;
        // start rotation animation
        if (onlyNeedShow) {
            startDegree = displayedDegree;
            animStartTime = AnimationUtils.currentAnimationTimeMillis();

            // Example: displayed 350, target 10 gives diff -340. That becomes 20, so the turn is
            // clockwise and lasts 20 * 1000 / 270 = 74 ms.
            int diff = targetDegree - displayedDegree;
            // Make it in range [-179, 180]. That's the shorted distance between the two angles
            diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]
            diff = diff > 180 ? diff -360 : diff; // make it in range [-179, 180]

            // if diff <0 it will rotate counter clock
            clockwise = diff >= 0;
            animEndTime = animStartTime + Math.abs(diff) * MILLIS_PER_SECOND
                    / DEGREES_PER_SECOND;
        } else {
            // no need to animate
            displayedDegree = targetDegree;
        }

        invalidate();
    }

    protected int getDegree() {
        return targetDegree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) {
            return; // nothing to draw
        }

        // Recomputed on every draw from the clock, not from frame count. invalidate() keeps
        // redrawing until animEndTime.
        if (displayedDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            // Animation ended
            if (time >= animEndTime) {
                displayedDegree = targetDegree;
            } else {
                int delta = (int) (time - animStartTime);
                delta = clockwise ? delta : -delta;
                // At 270 degrees per second, 100 ms elapsed gives 27 degrees, with integer
                // division.
                delta = delta * DEGREES_PER_SECOND / MILLIS_PER_SECOND;
                displayedDegree = startDegree + delta;
                // make sure in range [0, 360)
                displayedDegree = displayedDegree >= 0 ? displayedDegree % 360
                        : displayedDegree % 360 + 360;
                invalidate();
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        int width = getWidth() - left - right;
        int height = getHeight() - top - bottom;
        int saveCount = canvas.getSaveCount();
        // Only FIT_CENTER scales, and only when the drawable is larger than the padded content
        // area. The smaller axis ratio keeps the aspect.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER && (width < w || height < h)) {
            // need scale
            float scaleX = (float) width / w;
            float scaleY = (float) height / h;
            float scale = Math.min(scaleX, scaleY);
            canvas.scale(scale, scale, (float) width / 2, (float) height / 2);
        }

        {
            canvas.translate(left + (float) width / 2, top + (float) height / 2);
            // The rotation is negated, so a positive degree draws counterclockwise.
            canvas.rotate(-displayedDegree);
            canvas.translate(- (float) w / 2, - (float) h / 2);
            drawable.draw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are only logged, never consumed.
        LogUtils.debug(TAG, "onKeyDown, keyCode = " + keyCode);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.debug(TAG, "onKeyUp, keyCode = " + keyCode);
        return false;
    }
}
