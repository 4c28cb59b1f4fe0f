/*
 * Declares a gesture handler that receives touch and drag events, holds a drag point, starts drags
 * from a context and intent, finishes them and reports whether one is active. It also takes
 * switches for long press, move, drag and swipe mode, plus a long-press timeout.
 */
package com.oplus.supertext.core.view.supertext;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.DragEvent;
import android.view.MotionEvent;

public interface SuperTextGestureHandler {
    public void onDragEvent(DragEvent dragEvent);

    public void updatePoint(PointF touchPoint);

    public boolean isDragging();

    public void finishDrag();

    public boolean onTouchEvent(MotionEvent event);

    public void startDrag(Context context, Intent intent);

    public void setDragPoint(PointF point);

    public PointF getDragPoint();

    public void setLongPressEnabled(boolean enabled);

    public void setMoveEnabled(boolean enabled);

    public void setDragEnabled(boolean enabled);

    public void setSwipeModeEnabled(boolean enabled);

    public void setLongPressTimeout(long ms);
}
