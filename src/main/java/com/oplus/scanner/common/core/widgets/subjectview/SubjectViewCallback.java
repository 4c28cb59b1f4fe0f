/*
 * Two callbacks: one receives a bounds rectangle, the other signals clearing.
 */
package com.oplus.scanner.common.core.widgets.subjectview;

import android.graphics.RectF;

public interface SubjectViewCallback {

    void onBoundsChanged(RectF boundsRectF);

    void onClear();

}
