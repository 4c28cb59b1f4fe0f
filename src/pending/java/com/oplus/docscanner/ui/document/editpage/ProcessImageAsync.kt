/*
 * Stops current processing, then reports the export result with the count of selected pictures; a
 * failure to stop background running is only logged.
 */
package com.oplus.docscanner.ui.document.editpage

import androidx.lifecycle.lifecycleScope
import app.log.DocScannerLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun DocumentEditActivity.processImageAsync(identifier: String, selectPicSize: List<String>, ) {
    invokeV2Bridge()
    // Cancellation is launched, not awaited, so the result below may be sent first.
    getCurrentFileName()?.let { taskId ->
        lifecycleScope.launch(Dispatchers.IO) {
            cancelProcessingTask(taskId)
        }
    }

    try {
        getOsenseClient().stopBackgroundRunning(this, 0x100)
    } catch (e: Throwable) {
        DocScannerLog.d("DocumentEditActivity", "processImageAsync stopBackgroundRunning failed: ${e.message}")
    }

    notifyExportResult(identifier, selectPicSize.size, 800002)
}
