/*
 * Draws a scan-line image that sweeps from the top to the bottom of a scan rectangle, restarting
 * every two seconds with no end. setScanRect must run before setKeepDrawing(true). That call sizes
 * the line from the rectangle and builds a new ValueAnimator, whose updates move the line and
 * redraw the rectangle. While keepDrawing stays set, hiding or detaching the view cancels the
 * animator, and showing or reattaching it starts the animator again. A ScanAnimListener hears of
 * the first finished sweep after each setKeepDrawing(true), and of the stop once per animator
 * start.
 */
package com.coloros.ocrscanner.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.LogUtils;

public class ScannerLineView extends View {
    private static final String TAG = "ScannerLineView";

    /**
     * Line image: its intrinsic size fixes the line's aspect ratio, and its bounds move on every
     * frame.
     */
    private Drawable lineDrawable;
    /**
     * True only while the last visibility change reported VISIBLE; onDraw needs both this and
     * keepDrawing.
     */
    private boolean canDraw;
    /**
     * Scaled line size, set in setKeepDrawing; updateScanLine moves it so that its bottom edge
     * sits at the animated y.
     */
    private final Rect lineBounds = new Rect();
    private final Rect drawableBounds = new Rect();
    //是否绘制扫描线
    private boolean keepDrawing = false;
    //扫描动画
    private ValueAnimator scanAnimator = null;
    //扫描动画时长
    private static final long ANIM_DURATION = 2000;
    //扫描线范围
    private Rect scanRect;

    /**
     * Makes onScanCycleEnd fire at most once per setKeepDrawing(true), the only place it is reset,
     * so later repeats are ignored.
     */
    private boolean scanEndNotified = false;

    /**
     * Makes onScanStopped fire at most once per start. Each animator start resets it.
     */
    private boolean scanStopNotified = false;

    /**
     * Set when detaching cancels a running sweep, so attaching again restarts it.
     */
    private boolean cancelledOnDetach = false;

    private ScanAnimListener animListener = null;

    public interface ScanAnimListener {
        // A round of animation finished
        void onScanCycleEnd();
        // Scan stopped
        void onScanStopped();
    }

    public ScannerLineView(Context context) {
        this(context, null);
    }

    /**
     * Cancelling a running animator also ends it, and through the listener this reports both the
     * cycle end and the stop.
     */
    private void cancelScan() {
        if (scanAnimator != null && scanAnimator.isRunning()) {
            LogUtils.warn(TAG, "cancelScan");
            scanAnimator.cancel();
        }
    }

    private void notifyScanStopped() {
        if (!scanStopNotified && animListener != null) {
            scanStopNotified = true;
            animListener.onScanStopped();
        }
    }

    private void notifyScanCycleEnd() {
        if (!scanEndNotified && animListener != null) {
            scanEndNotified = true;
            animListener.onScanCycleEnd();
        }
    }

    private void init(Context context) {
        canDraw = false;
        scanRect = new Rect();

        // If the drawable cannot be loaded, drawableBounds stays empty.
        lineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_barcode_scan_line);

        if (lineDrawable != null) {
            drawableBounds.set(0, 0, lineDrawable.getIntrinsicWidth(), lineDrawable.getIntrinsicHeight());
        }
    }

    public ScannerLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void updateScanLine(ValueAnimator animation) {
        lineBounds.offsetTo(scanRect.left, (Integer) animation.getAnimatedValue());
        lineBounds.offset(0, -lineBounds.height());
        lineDrawable.setBounds(lineBounds);
        // postInvalidate may be called from any thread, and here it limits the redraw to the scan
        // rectangle.
        postInvalidate(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom);
    }

    public void setKeepDrawing(boolean draw) {
        // Repeated calls with the same value do nothing, so a running sweep is not rebuilt.
        if (keepDrawing == draw) {
            return;
        }
        keepDrawing = draw;
        if (keepDrawing) {
            scanEndNotified = false;

            //设置扫描线大小
            float scale = scanRect.width() * 1.0f / drawableBounds.width();
            // Width matches scanRect and height keeps the drawable's aspect ratio; for example, a
            // 360 x 12 drawable in a 720-wide rect gives scale 2 and a 720 x 24 line.
            lineBounds.set(0, 0, (int)(drawableBounds.width() * scale), (int) (drawableBounds.height() * scale));
            //设置动画大小
            scanAnimator = ValueAnimator.ofInt(scanRect.top, scanRect.bottom);
            scanAnimator.setDuration(ANIM_DURATION);
            scanAnimator.setInterpolator(new LinearInterpolator());
            // With infinite repeats the animator ends only through cancel, where onAnimationEnd
            // follows onAnimationCancel; the notified flags keep each callback single.
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.addUpdateListener(animation -> updateScanLine(animation));
            scanAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationRepeat(Animator animation) {
                    notifyScanCycleEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    notifyScanCycleEnd();
                    notifyScanStopped();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    notifyScanCycleEnd();
                    notifyScanStopped();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    scanStopNotified = false;
                    LogUtils.warn(TAG, "anima start");
                    setVisibility(View.VISIBLE);
                }
            });
            scanAnimator.start();
        } else {
            // The animator is kept; with keepDrawing false, onDraw no longer draws the line.
            cancelScan();
        }
    }

    /**
     * Set scan region
     */
    public void setScanRect(int width, int height, int paddingLeft, int paddingRight, int paddingTop, int paddingBoottom) {
        scanRect.left = paddingLeft;
        scanRect.top = paddingTop;
        scanRect.right = width - paddingRight;
        scanRect.bottom = height - paddingBoottom;
        LogUtils.warn(TAG, "mScanRect = " + scanRect.toString());
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canDraw && keepDrawing) {
            lineDrawable.draw(canvas);
        } else {
            LogUtils.debug(TAG, "mCanDraw = " + canDraw + ", mKeepDrawing = " + keepDrawing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes whatever size the parent offers, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // Hiding cancels the sweep but leaves keepDrawing true, so showing the line again restarts
        // it.
        canDraw = (visibility == VISIBLE);
        // A restart also needs isShown, which checks every ancestor, and an animator that is not
        // already running.
        if (visibility != VISIBLE) {
            cancelScan();
        } else if (keepDrawing && scanAnimator != null && !scanAnimator.isRunning() && isShown()) {
            scanAnimator.start();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a sweep cancelled by detaching is restarted, and only while keepDrawing is still
        // set.
        if (cancelledOnDetach) {
            cancelledOnDetach = false;
            if (keepDrawing && scanAnimator != null) {
                scanAnimator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This cancel still sends onScanStopped to the listener.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            cancelledOnDetach = true;
            scanAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setOnAnimListener(ScanAnimListener animListener) {
        this.animListener = animListener;
    }
}
