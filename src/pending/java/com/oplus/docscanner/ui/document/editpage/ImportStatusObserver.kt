/*
 * Watches import status and acts once, on the first update that shows a replace import has
 * finished. It then refreshes the algorithm state for the tool adapter's selected item and
 * unregisters itself.
 */
package com.oplus.docscanner.ui.document.editpage

import androidx.lifecycle.Observer
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import kotlin.jvm.internal.Ref

// Restores the algorithm state once the replace import has finished, then stops observing.
class ImportStatusObserver(
    private val refreshing: Ref.BooleanRef,
    private val parent: DocumentEditActivity
) : Observer<DocumentEditViewModel.ImportStatus> {
    override fun onChanged(status: DocumentEditViewModel.ImportStatus) {
        if (status.isReplaceMode && !status.isLoading && refreshing.element.not()) {
            val position = parent.toolAdapter?.getSelectedItem()
            parent.updateAlgorithmState(position, false)
            // The shared flag, which the caller also holds, stops a second run if another update
            // arrives first.
            refreshing.element = true
            parent.editViewModel.importStatusLiveData.removeObserver(this)
        }
    }
}
