/*
 * Ignores null data; otherwise hands the data to handleQuickPhotoShutPreview on the Main
 * dispatcher when isHqDocumentBridge holds, else to shutDocumentBridge.
 */
package com.oplus.docscanner.ui.document.mainpage.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CommonDocumentMainPageFragment.bindQuickPhotoShut(data: DocumentRectData?) {
    data?.also {
        if (isHqDocumentBridge()) {
            withContext(Dispatchers.Main) { handleQuickPhotoShutPreview(it) }
        } else {
            shutDocumentBridge(it)
        }
    }
}
