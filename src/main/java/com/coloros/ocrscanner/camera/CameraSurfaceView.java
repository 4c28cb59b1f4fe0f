/*
 * Hosts the camera preview surface and passes its lifecycle and a two-finger pinch to one
 * registered CameraCallback. The holder callback is registered in the constructor, so surface
 * creation and destruction reach whatever callback setCallback installed. With no callback set,
 * touches are still consumed but ignored, and surface events are dropped. Pinch handling compares
 * the distance between the first two pointers on successive events and reports only whether that
 * distance grew.
 */
package com.coloros.ocrscanner.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.LogUtils;

/**
 * 相机预览的SurfaceView
 */
class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSurfaceView";

    private CameraCallback callback;

    /**
     * Distance between the first two pointers at the previous touch event. It is reset on every
     * down or pointer-down, so a new gesture never compares against an old one; a single-finger
     * down stores 0.
     */
    private float lastSpacing = 1f;
    private static final int FOCUS_DELAY_MS = 2500;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Returns the Euclidean distance between pointers 0 and 1, or 0 when fewer than two are down;
     * pointers at (100,200) and (160,280) give sqrt(3600+6400)=100.
     */
    private static float spacing(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            return 0f;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Replaces the single listener; passing null stops zoom reports and surface forwarding.
     */
    public void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only logs the sizes taken from the measure specs, and only on non-special displays; the
        // measured size itself is whatever the superclass chose.
        if (!DeviceUtils.DisplayHelper.isSpecialDisplay(getContext())) {
            int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            LogUtils.debug(TAG, "onMeasure: w =" + measuredWidth + ", h = " + measuredHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    // With one finger this stores 0, and the second finger's pointer-down then
                    // stores the real distance before any move is compared.
                    lastSpacing = spacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() < 2) {
                        break;
                    }
                    float spacing = spacing(event);
                    // Fires on every move with two or more pointers and reports only the direction
                    // of change, not its size.
                    callback.onZoomChanged(spacing > lastSpacing);
                    // Comparing against the previous move rather than the gesture start means a
                    // pinch going 100 to 120 to 115 reports true, then false.
                    lastSpacing = spacing;
                    break;
                default:
                    break;
            }
        }
        // Always consumes the event, so this view receives the rest of every gesture even without
        // a callback.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (callback != null) {
            callback.onSurfaceDestroyed();
        }
    }

    /**
     * 相机SurfaceView相关回调
     */
    public interface CameraCallback {
        /**
         * 当Preview Surface被创建
         *
         * @param holder SurfaceHolder
         */
        void surfaceCreated(SurfaceHolder holder);

        /**
         * 当Preview Surface销毁的时候（surfaceDestroyed）
         */
        void onSurfaceDestroyed();

        /**
         * 双指缩放时画面放大或者缩小
         *
         * @param zoomIn true放大画面,false缩小画面
         */
        void onZoomChanged(boolean zoomIn);
    }
}
