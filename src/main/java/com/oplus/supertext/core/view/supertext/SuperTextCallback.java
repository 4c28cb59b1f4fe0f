/*
 * Two callbacks: one receives an updated point, the other a cancel.
 */
package com.oplus.supertext.core.view.supertext;

import android.graphics.PointF;

public interface SuperTextCallback {
    void onPointUpdate(PointF point);
    void onCancel();
}
