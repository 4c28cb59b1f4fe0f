package com.brimetra.app.preview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * The view that a camera-unit preview draws into: it gives the camera one surface for each
 * physical camera and passes the touches on it to the camera's gesture listener.
 */
public abstract class PreviewView extends FrameLayout {

    private final PreviewGestureDetector gestureDetector;
    private int sensorOrientation = 0;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new PreviewGestureDetector(context);
    }

    /** The kind of surface this view gives the camera (asked for when the session is configured). */
    public abstract int getSurfaceType();

    /** One surface for each camera type, in the size that camera previews at. */
    public abstract Map<String, Surface> buildSurfaceMap(Map<String, Size> sizeMap, Handler handler);

    public abstract void startPreview();

    public abstract void stopPreview();

    /** Gives back the surfaces once the camera has closed. */
    public abstract void release();

    public Size getDisplaySize() {
        return new Size(getWidth(), getHeight());
    }

    public void setSensorOrientation(int orientation) {
        sensorOrientation = orientation;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public void setGestureListener(PreviewGestureDetector.GestureListener listener) {
        gestureDetector.setGestureListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
