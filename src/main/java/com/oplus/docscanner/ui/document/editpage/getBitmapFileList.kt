/*
 * Appends one BatchInput to the caller's list for each file entry that carries documentInfo, and
 * returns that same list.
 */
package com.oplus.docscanner.ui.document.editpage

import batch.BatchInput
import app.log.DocScannerLog
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData

private fun getBitmapFileList(bitmapList: MutableList<BatchInput>,
                              fileList: List<Pair<String, DocumentEditFileData?>>): List<BatchInput> {
    try {
        for (data in fileList) {
            // Entries whose data or documentInfo is null are skipped without adding anything.
            val document = data.second?.documentInfo
            if (document != null) {
                bitmapList.add(BatchInput(document.editFile, 0, document.srcFile, document.sourceArray))
            }
        }
    } catch (e: Throwable) {
        // The error is only logged, so the inputs added before the failure stay in the list that
        // is returned.
        DocScannerLog.error("DocumentEditActivity", "getBitmaps, e: ${e.message}")
    }
    return bitmapList
}
