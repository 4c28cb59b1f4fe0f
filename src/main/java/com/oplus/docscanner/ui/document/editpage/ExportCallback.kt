/*
 * Adapts the activity to PageCallback by forwarding both methods to bridge methods on
 * DocumentEditActivity, passing the progress arguments through unchanged, nulls included.
 */
package com.oplus.docscanner.ui.document.editpage

import callback.PageCallback

class ExportCallback(private val activity: DocumentEditActivity) : PageCallback {
    override fun isPageSelected(childPos: Int): Boolean = activity.isPageSelectedBridge(childPos)
    override fun updateProgress(
        progress: Int,
        cancelable: Boolean?,
        duration: Int?,
        timestamp: Long?,
        type: Int?
    ) {
        activity.updateProgressStep(
            progress = progress,
            cancelable = cancelable,
            duration = duration,
            timestamp = timestamp,
            type = type
        )
    }
}
