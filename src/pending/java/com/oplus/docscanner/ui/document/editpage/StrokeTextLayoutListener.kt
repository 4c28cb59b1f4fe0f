/*
 * Waits for the next pre-draw, detaches itself, and triggers the activity's compare click only if
 * expectedIndex still equals emptyInstance; every path returns true so drawing proceeds.
 */
package com.oplus.docscanner.ui.document.editpage

import android.view.View
import android.view.ViewTreeObserver
import com.oplus.docscanner.ui.document.editpage.view.StrokeTextView

class StrokeTextLayoutListener internal constructor(
    private val anchorView: View,
    private val expectedIndex: Int,
    private val activity: DocumentEditActivity,
    private val strokeTextView: StrokeTextView,
    private val compareView: View,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // Removing a listener from a dead observer throws, so bail out.
        if (!anchorView.viewTreeObserver.isAlive) {
            return true
        }
        anchorView.viewTreeObserver.removeOnPreDrawListener(this)
        if (expectedIndex != activity.emptyInstance) {
            return true
        }
        activity.compareClickBridge(strokeTextView, compareView)
        return true
    }
}
