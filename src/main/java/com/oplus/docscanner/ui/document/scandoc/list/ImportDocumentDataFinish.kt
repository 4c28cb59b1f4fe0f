/*
 * Ends an import by clearing the model's importing flag, then publishes a result built from the
 * position if live data was given.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import androidx.lifecycle.MutableLiveData
import com.oplus.docscanner.ui.document.scandoc.bean.ImportResult

internal fun finishImport(
    model: SydeNiaListViewModel,
    liveData: MutableLiveData<ImportResult>?,
    position: Int
) {
    model.importing = false
    liveData?.value = ImportResult.fromPosition(position)
}
