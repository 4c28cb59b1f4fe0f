/*
 * Logs the resume request, then reruns the effect algorithm through the activity's effect view
 * model with the stored apply-all flag, position and tool tag.
 */
package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog

private const val TAG = "DocumentEditActivity"

class ResumeAlgorithmsTask(
    private val applyAll: Boolean,
    private val resumePos: Int,
    private val toolTag: String?,
    private val activity: DocumentEditActivity
) {
    suspend operator fun invoke() {
        DocScannerLog.debug(TAG, "restoreLoadingState: resume algo applyAll=$applyAll pos=$resumePos toolTag=$toolTag")
        // applyAll is passed twice, as both the first and the fourth argument.
        activity.effectViewModel.applyAlgo(applyAll, resumePos, toolTag, applyAll)
    }
}
