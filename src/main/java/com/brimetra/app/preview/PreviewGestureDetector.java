package com.brimetra.app.preview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a preview's touches into the camera's gestures: a tap (focus there), a scroll, and pinch
 * steps that zoom in or out.
 */
public class PreviewGestureDetector {

    public interface GestureListener {
        void onSingleTapUp(float x, float y);

        void onScroll(float x, float y);

        void onScaleUp();

        void onScaleDown();
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private GestureListener listener;

    public PreviewGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) listener.onSingleTapUp(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (listener != null) listener.onScroll(distanceX, distanceY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (listener == null || detector.getScaleFactor() == 1f) return false;
                if (detector.getScaleFactor() > 1f) {
                    listener.onScaleUp();
                } else {
                    listener.onScaleDown();
                }
                return true;
            }
        });
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean scaled = scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) return scaled;
        return gestureDetector.onTouchEvent(event) || scaled;
    }
}
