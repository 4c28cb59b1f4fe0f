/*
 * Handles a failed Word export. If the page at index is no longer selected, it only logs a cancel.
 * Otherwise it reports the failure with the input count and then logs the error message.
 */
package com.oplus.docscanner.ui.document.editpage

import callback.ResultConsumer
import batch.BatchInput
import app.log.DocScannerLog
import java.net.SocketTimeoutException

internal class SaveWordErrorConsumer(
    private val activity: DocumentEditActivity,
    private val index: Int,
    private val inputs: List<BatchInput>
) : ResultConsumer<Throwable> {

    override fun accept(error: Throwable) {
        // This check runs first, so an error for a page the user has left reports nothing.
        if (!activity.isPageSelectedBridge(index)) {
            DocScannerLog.error(
                "DocumentEditActivity",
                "isExportTaskRunning cancel"
            )
            return
        }
        // Timeouts are reported with code 604 and every other throwable with 101.
        if (error is SocketTimeoutException) {
            activity.notifyExportResult(
                "word", inputs.size, 604
            )
        } else {
            activity.notifyExportResult(
                "word", inputs.size, 101
            )
        }
        DocScannerLog.error(
            "DocumentEditActivity", "saveAsWord error ${error.message}"
        )
    }
}
