/*
 * Finishes a PDF export. It hands the file to the activity's save routine and re-enables picture
 * clicks. It opens the PDF in a reader only when a file exists and the app is in the foreground.
 * It then reports a transfer event and dismisses dialogs after a short delay.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.common.utils.ThreadUtils
import app.zaldavan.DocumentReaderJumpUtils
import java.io.File
import kotlinx.coroutines.delay
import valvono.bridge.ValvoNoBridge

class SaveAsPdfTask(
    private val activity: DocumentEditActivity,
    private val file: File?,
    private val fileList: List<String>
) {
    suspend operator fun invoke() {
        // Called even when file is null.
        activity.saveFile(file, "application/pdf")
        activity.setPicClickable(true)

        file?.let { f ->
            if (ThreadUtils.isAppForeground(activity)) {
                DocumentReaderJumpUtils.scanFileAndOpen(activity, f, "application/pdf")
            }
        }

        // Caller type is 2 for edited documents and 1 otherwise. The status depends only on
        // whether file is non-null, and cost is always reported as 0.
        val callerType = if (activity.isEditedBridge()) 2 else 1
        val status = if (file != null) "SUCCESS" else "FAIL_OTHER"
        ValvoNoBridge.clickDocTransfer(
            callerType = callerType,
            format = "pdf",
            method = "OP",
            status = status,
            imageCount = fileList.size,
            cost = 0
        )

        // Waits 100 ms before dismissing dialogs.
        delay(100)
        activity.dismissDialogsBridge()
    }
}
