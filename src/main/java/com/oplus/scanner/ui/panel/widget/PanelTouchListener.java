/*
 * Lets a finger drag the panel vertically by changing its scroll offset, keeping drag state in
 * PanelLayout fields reached through static accessors. A down event records the scroll position
 * and clears the anchor. Each move scrolls by the finger's travel from that anchor within a
 * clamped range. Up or cancel settles the panel and releases the velocity tracker. Every non-null
 * event is consumed.
 */
package com.oplus.scanner.ui.panel.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public final class PanelTouchListener implements View.OnTouchListener {

    final PanelLayout panel;

    PanelTouchListener(PanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down that arrives while a drag is already marked as handled is swallowed
                // without resetting any state.
                if (PanelLayout.isDragHandled(panel)) {
                    return true;
                }
                PanelLayout.setDragHandled(panel, true);
                PanelLayout.setLastScrollY(panel, panel.getScrollY());
                // -1 tells the first move to take its own raw Y as the anchor.
                PanelLayout.setActivePointerId(panel, -1);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (PanelLayout.isReleased(panel)) {
                    return true;
                }
                // Settling runs before the tracker is released; the field is then set to null so a
                // later gesture cannot reach the recycled tracker.
                PanelLayout.callSettlePanel(panel);
                VelocityTracker velocityTracker = PanelLayout.getVelocityTracker(panel);
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                VelocityTracker velocityTracker2 = PanelLayout.getVelocityTracker(panel);
                if (velocityTracker2 != null) {
                    velocityTracker2.recycle();
                }
                PanelLayout.setVelocityTracker(panel, null);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // The value kept through setActivePointerId is a raw Y coordinate, set once per
                // drag on the first move.
                if (PanelLayout.getActivePointerId(panel) == -1) {
                    PanelLayout.setActivePointerId(panel, rawY);
                }
                int detalPos = rawY - PanelLayout.getActivePointerId(panel);
                int scrollY = PanelLayout.getLastScrollY(panel) - detalPos;
                // Clamps scrollY between -getMeasuredHeight() and -getMinDistanceToTop(). For
                // example, last scroll -300 and a finger 50 px lower give -350.
                if (scrollY > -PanelLayout.getMinDistanceToTop(panel)) {
                    scrollY = -PanelLayout.getMinDistanceToTop(panel);
                } else if (scrollY < -panel.getMeasuredHeight()) {
                    scrollY = -panel.getMeasuredHeight();
                }
                panel.setScrollY(scrollY);
                return true;
            default:
                return true;
        }
    }
}
