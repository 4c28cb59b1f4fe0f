/*
 * Draws a looping ring loader at a fixed size read from attributes. A ValueAnimator runs an angle
 * from -40 to 360 over 600 ms; on each frame it stores the angle, derives a rotation for the whole
 * view and redraws. onDraw paints the full ring in the current gradient, then grows the next
 * gradient's arc and two drawable segments over it. When a run ends, the gradient index advances
 * modulo 3 and, if the state is still running, a handler message starts the next run. Visibility
 * changes start and stop the loop; detaching resets index, angle and rotation.
 */
package com.coloros.ocrscanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;

/*
 * This Class draw the loading animation on a custom view.
 */
public class BreenoLoadingView extends View {
    private static final int FULL_CIRCLE_SWEEP_ANGLE = 360;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOPPED = 3;
    private static final int STATE_RESET = 4;

    private static final long ANIMATION_DURATION = 600;
    /**
     * Divisor in computeRotation: 400 angle units map to 120 degrees of view rotation.
     */
    private static final int ANIMATION_DURATION_SCALE_FACTOR = 400;
    private static final int ONE_CIRCLE_ANGLE = 120;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int ACTIVATION_NONE = -1;
    private static final int START_ANGLE = -40;
    /**
     * Starts as ACTIVATION_NONE, for which onDraw draws nothing; start sets STATE_RUNNING, reset
     * sets STATE_STOPPED and stop returns it to ACTIVATION_NONE.
     */
    private int mState = ACTIVATION_NONE;
    private LoadingRing mLoadingRing;
    private Handler mHandler;
    private Rect mBounds;
    private RectF mRectF;
    private Drawable mOuterDrawable;
    private Drawable mInnerDrawable;

    /**
     * Index into sGradients for the ring that is already complete; the next gradient is (mIndex +
     * 1) % 3.
     */
    private int mIndex = 0;

    private final PorterDuffXfermode SRC_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private ValueAnimator mAnimator;
    /**
     * Static, so it is filled once, from the bounds and colours of the first instance built, and
     * every later instance reuses those three gradients.
     */
    private static final List<LinearGradient> sGradients = new ArrayList<>();
    private Paint mPaint = new Paint();
    private static final int[][] sGradientsColor = {
            {R.color.preload_breeno_shader_color_top_round_1, R.color.preload_breeno_shader_color_bottom_round_1},
            {R.color.preload_breeno_shader_color_top_round_2, R.color.preload_breeno_shader_color_bottom_round_2},
            {R.color.preload_breeno_shader_color_top_round_3, R.color.preload_breeno_shader_color_bottom_round_3}
    };

    private int mAnimationAngle;
    private float mRotation = 0;

    public BreenoLoadingView(Context context) {
        this(context, null);
    }

    public BreenoLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BreenoLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BreenoLoadingView(Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Dimensions and drawables are read by styleable index. A missing size reads as 0, which
        // leaves mBounds empty, so onDraw and drawRing draw nothing.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.BreenoLoadingView,
                defStyleAttr,
                defStyleRes
        );
        int viewWidth = a.getDimensionPixelSize(
                5,
                0);
        int viewHeight = a.getDimensionPixelSize(
                2,
                0);

        int ringRadius = a.getDimensionPixelSize(
                3,
                0);
        int ringStrokeWidth = a.getDimensionPixelSize(
                4,
                0);

        mOuterDrawable = a.getDrawable(1);
        mInnerDrawable = a.getDrawable(0);

        a.recycle();

        // mBounds must be set before LoadingRing and initGradients, which both read it.
        mBounds = new Rect(0, 0, viewWidth, viewHeight);
        mRectF = new RectF(mBounds);
        mLoadingRing = new LoadingRing(ringRadius, ringStrokeWidth);
        initGradients();
        initAnimator();
        mHandler = new LoadingHandler(this);
    }

    private static class LoadingHandler extends WeakHandler<BreenoLoadingView> {
        LoadingHandler(BreenoLoadingView mainActivity) {
            super(mainActivity);
        }

        @Override
        protected void onHandleMessage(Message message, @NonNull BreenoLoadingView loadingView) {
            // Runs from the handler's queue after onAnimationEnd has returned, and starts the next
            // sweep.
            loadingView.mAnimator.start();
        }
    }

    private void initAnimator() {
        // A linear sweep of 400 units in 600 ms: -40 to 0 fades the outer segment in, and 0 to 360
        // grows the next arc.
        mAnimator = ValueAnimator.ofInt(START_ANGLE, FULL_CIRCLE_SWEEP_ANGLE);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object values = animation.getAnimatedValue();
                if (values != null) {
                    mAnimationAngle = (Integer) values;
                    mRotation = computeRotation(mAnimationAngle);
                    invalidate();
                }
            }
        });

        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after cancel, so stop and reset advance the index as well; reset
                // then sets it back to 0.
                mAnimationAngle = START_ANGLE;
                mIndex = (mIndex + 1) % 3;
                // stop and reset change mState before cancelling, so this check keeps a cancelled
                // loop from posting a restart.
                if (mState == STATE_RUNNING) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void initGradients() {
        if (sGradients.isEmpty()) {
            // Each gradient runs top to bottom along the vertical centre line, from the top colour
            // to the bottom colour of its pair.
            sGradients.add(new LinearGradient(
                    mBounds.right / 2,
                    mBounds.top,
                    mBounds.right / 2,
                    mBounds.bottom,
                    getContext().getColor(sGradientsColor[0][0]),
                    getContext().getColor(sGradientsColor[0][1]),
                    Shader.TileMode.CLAMP
            ));
            sGradients.add(new LinearGradient(
                    mBounds.right / 2,
                    mBounds.top,
                    mBounds.right / 2,
                    mBounds.bottom,
                    getContext().getColor(sGradientsColor[1][0]),
                    getContext().getColor(sGradientsColor[1][1]),
                    Shader.TileMode.CLAMP
            ));
            sGradients.add(new LinearGradient(
                    mBounds.right / 2,
                    mBounds.top,
                    mBounds.right / 2,
                    mBounds.bottom,
                    getContext().getColor(sGradientsColor[2][0]),
                    getContext().getColor(sGradientsColor[2][1]),
                    Shader.TileMode.CLAMP
            ));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An empty mBounds skips drawing but still applies the rotation at the end.
        if (mBounds != null && !mBounds.isEmpty()) {
            switch (mState) {
                // Full ring in the current gradient, with no moving segment.
                case STATE_IDLE:
                    mLoadingRing.drawRing(canvas, FULL_CIRCLE_SWEEP_ANGLE, sGradients.get(mIndex));
                    break;
                case STATE_RUNNING:
                    int index = mIndex;
                    int nextIndex = (index + 1) % 3;
                    mLoadingRing.drawRing(canvas,
                            FULL_CIRCLE_SWEEP_ANGLE,
                            sGradients.get(index));

                    // For angles -40 to -1, only the outer segment is drawn, turned by the
                    // negative angle and fading in.
                    if (mAnimationAngle < 0) {
                        drawSegment(canvas,
                                mRectF.width() / 2,
                                mRectF.height() / 2,
                                mAnimationAngle, mOuterDrawable,
                                true, sGradients.get(nextIndex));
                    } else {
                        // For angles 0 to 360, the next gradient's arc grows clockwise from the
                        // top over the finished ring, with the outer segment turned by the same
                        // angle and the inner one held at 4 degrees.
                        mLoadingRing.drawRing(canvas,
                                mAnimationAngle,
                                sGradients.get(nextIndex));
                        drawSegment(canvas,
                                mRectF.width() / 2,
                                mRectF.height() / 2,
                                mAnimationAngle, mOuterDrawable,
                                true, sGradients.get(nextIndex));
                        drawSegment(canvas,
                                mRectF.width() / 2,
                                mRectF.height() / 2,
                                mAnimationAngle,
                                mInnerDrawable,
                                false, sGradients.get(nextIndex));
                    }
                    break;
                case STATE_RESET:
                    // Sets index and rotation to 0 without drawing anything.
                    mIndex = 0;
                    mRotation = 0;
                    break;
                default:
                    break;
            }
        }
        // Turns the whole view by mRotation on every draw, including when nothing is drawn.
        setRotation(mRotation);
    }

    private class LoadingRing {
        private float mWidth;
        private float mHeight;
        private float mRadius;
        private float mStrokeWidth;
        private RectF mArcRect;
        private Paint mArcPaint = new Paint();

        LoadingRing(int ringRadius,
                    int ringStrokeWidth) {
            mRadius = ringRadius;
            mStrokeWidth = ringStrokeWidth;
            mWidth = mBounds.left + mBounds.width() / 2;
            mHeight = mBounds.top + mBounds.height() / 2;

            mArcRect = new RectF(mWidth - mRadius, mHeight - mRadius, mWidth + mRadius, mHeight + mRadius);
        }

        void drawRing(Canvas canvas,
                      int sweepAngle,
                      LinearGradient gradient) {
            // Skips drawing when the radius reaches past the view centre, since the arc box would
            // then leave the view.
            if (mBounds == null ||mBounds.isEmpty() || mWidth < mRadius || mHeight < mRadius) {
                return;
            }
            // Draws into an offscreen layer so the SRC_IN fill below colours only the white arc;
            // the layer is merged on restore.
            int saveCount = canvas.saveLayer(mRectF, mArcPaint);
            mArcPaint.setAntiAlias(true);
            mArcPaint.setStrokeWidth(mStrokeWidth);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setColor(Color.WHITE);
            // Rotating by -90 makes the arc start at 12 o'clock and sweep clockwise.
            canvas.rotate(-90, mWidth, mHeight);
            canvas.drawArc(
                    mArcRect,
                    0,
                    sweepAngle,
                    false,
                    mArcPaint
            );
            canvas.rotate(90, mWidth, mHeight);
            mArcPaint.reset();
            mArcPaint.setAntiAlias(true);
            mArcPaint.setAlpha(255);
            mArcPaint.setStyle(Paint.Style.FILL);
            mArcPaint.setShader(gradient);
            // SRC_IN keeps the gradient only where the arc has pixels, giving a gradient-coloured
            // ring.
            mArcPaint.setXfermode(SRC_IN_XFERMODE);
            canvas.drawRect(mBounds, mArcPaint);
            mArcPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }

        void updateStrokeWidth() {
            // Sets the stroke to twice the gap between view edge and ring radius; for a 100 px
            // wide view with radius 40, that is (50 - 40) * 2 = 20.
            mStrokeWidth = (mBounds.width() / 2 - mRadius) * 2;
        }
    }

    private void drawSegment(Canvas canvas,
                             float width,
                             float height,
                             int angle,
                             Drawable drawable,
                             boolean isClockwise,
                             LinearGradient gradient) {
        // A separate layer per segment, so the SRC_IN tint below touches only the drawable's
        // pixels.
        int saveCount = canvas.saveLayer(mRectF, null);

        int alphaNumber;
        if (isClockwise) {
            if (angle < 0) {
                // The outer segment fades in over negative angles: -40 gives 255 - 240 = 15, -10
                // gives 195, and 0 or above gives 255.
                alphaNumber = 255 + angle * 6;
            } else {
                alphaNumber = 255;
            }
        } else {
            if (angle <= 0) {
                // The inner segment gets -angle * 6 at or below 0 (so -10 gives 60 and 0 gives 0),
                // and angle * 25 capped at 255 above it (so 4 gives 100 and 11 or more gives 255).
                alphaNumber = -angle * 6;
            } else {
                alphaNumber = angle * 25;
                if (alphaNumber > 255) {
                    alphaNumber = 255;
                }
            }
        }
        drawable.setAlpha(alphaNumber);
        if (isClockwise) {
            canvas.rotate(angle, width, height);
            drawable.setBounds(mBounds);
            drawable.draw(canvas);
            canvas.rotate(-angle, width, height);
        } else {
            // The inner segment does not follow the angle; it is always drawn turned 4 degrees.
            canvas.rotate(4, width, height);
            drawable.setBounds(mBounds);
            drawable.draw(canvas);
            canvas.rotate(-4, width, height);
        }

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setShader(gradient);
        mPaint.setAlpha(255);
        mPaint.setXfermode(SRC_IN_XFERMODE);
        canvas.drawRect(mBounds, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    private float computeRotation(int animationAngle) {
        // Each gradient step adds 120 degrees, and within a sweep the angle adds angle * 120 /
        // 400. So index 1 runs from 120 - 12 = 108 to 120 + 108 = 228, picking up where index 0
        // ended; index 2 ends at 348, which matches index 0's start of -12.
        return mIndex * ONE_CIRCLE_ANGLE + animationAngle * ONE_CIRCLE_ANGLE * 1.0f / ANIMATION_DURATION_SCALE_FACTOR * 1.0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops the loop and sets index, angle and rotation back to their start values.
        reset();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the attribute size whatever the parent offers.
        setMeasuredDimension(mBounds.width(), mBounds.height());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This is also called when an ancestor's visibility changes, so hiding a parent stops the
        // loop too.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void reset() {
        // Recomputes the stroke from the view width before resetting the animation state.
        mLoadingRing.updateStrokeWidth();
        mState = STATE_STOPPED;
        if (mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mAnimationAngle = START_ANGLE;
        mIndex = 0;
        mRotation = 0;
    }

    public void start() {
        mState = STATE_RUNNING;
        mAnimator.start();
    }

    public void stop() {
        // Leaves mIndex and mRotation as they are, apart from the index step the end listener
        // takes on cancel.
        mState = ACTIVATION_NONE;
        mAnimator.cancel();
    }
}
