/*
 * Asks DocumentFileCacheManager for file URIs tied to a fixed package-style string, appends each
 * URI's string form to the caller's list, and returns that list.
 */
package com.oplus.docscanner.ui.document.editpage

import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager

private suspend fun getBitmapUris(activity: DocumentEditActivity, bitmapList: MutableList<String>): List<String> {
    try {
        val imageList = DocumentFileCacheManager.getInstance()
            .getFileUris(activity, "com.oplus.rensalia")
        for (image in imageList) {
            bitmapList.add(image.toString())
        }
    } catch (e: Throwable) {
        // The error is only logged, and any URIs appended before it stay in the returned list.
        DocScannerLog.error("DocumentEditActivity", "getBitmaps, e: ${e.message}")
    }
    return bitmapList
}
