/*
 * Rotates this text view to match an orientation of 0, 90, 180 or 270 using a
 * ViewPropertyAnimator. Calls made before the first layout only store the value, and onLayout
 * applies it once; later calls cancel any running rotation and start a new one from the current
 * angle.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;

public class RotateClassifyTextView extends ClassifyTextView {
    /**
     * Last orientation applied; it starts at 0, so a pending 0 needs no rotation.
     */
    private int currentOrientation;
    private boolean laidOut;
    private int pendingOrientation;
    private ViewPropertyAnimator rotationAnimator;

    public RotateClassifyTextView(Context context) {
        super(context);
    }

    public RotateClassifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateClassifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first changed layout applies the pending orientation.
        if (changed && !laidOut) {
            laidOut = true;
            setOrientation(pendingOrientation);
        }
    }

    public void setOrientation(int orientation) {
        if (!laidOut) {
            pendingOrientation = orientation;
        } else {
            if (orientation == currentOrientation) {
                return;
            }
            // Cancelling the prior rotation lets the new one start from wherever it stopped.
            ViewPropertyAnimator viewPropertyAnimator = this.rotationAnimator;
            if (viewPropertyAnimator != null) {
                viewPropertyAnimator.cancel();
            }
            ViewPropertyAnimator animate = animate();
            this.rotationAnimator = animate;
            // Orientations map to opposite rotations, 90 to -90 degrees and 270 to +90 degrees;
            // any other value starts nothing but is still recorded below.
            if (orientation != 0) {
                if (orientation != 90) {
                    if (orientation != 180) {
                        if (orientation == 270) {
                            animate.rotation(90.0f);
                            this.rotationAnimator.start();
                        }
                    } else if (currentOrientation == 90) {
                        animate.rotation(-180.0f);
                        this.rotationAnimator.start();
                    } else {
                        animate.rotation(180.0f);
                        this.rotationAnimator.start();
                    }
                } else {
                    animate.rotation(-90.0f);
                    this.rotationAnimator.start();
                }
            } else {
                animate.rotation(0.0f);
                this.rotationAnimator.start();
            }
            currentOrientation = orientation;
        }
    }
}
