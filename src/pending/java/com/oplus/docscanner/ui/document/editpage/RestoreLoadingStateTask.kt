/*
 * Replays interrupted effect work after a restore, then always turns off the loading flag and
 * refreshes the document. The three arrays are read in parallel by index.
 */
package com.oplus.docscanner.ui.document.editpage

class RestoreLoadingStateTask(
    private val loadingPositions: IntArray,
    private val activity: DocumentEditActivity,
    private val loadingAlgos: IntArray,
    private val applyAll: Boolean,
    private val loadingOperationFlags: IntArray
) {
    suspend operator fun invoke() {
        // Failures while restoring are ignored; the loading state is cleared either way.
        runCatching {
            loadingPositions.forEachIndexed { index, pos ->
                if (index < loadingAlgos.size) {
                    val algo = loadingAlgos[index]
                    val option = loadingOperationFlags.getOrNull(index)
                    activity.applyEffectRange(pos, algo, option == 1)
                }
            }
            activity.applyEffectIndexes(loadingAlgos, applyAll)
            activity.applyEffectValues(loadingPositions, loadingAlgos, loadingOperationFlags, applyAll)
        }
        activity.editViewModel.setLoading(false)
        activity.refreshDocumentState()
    }
}
