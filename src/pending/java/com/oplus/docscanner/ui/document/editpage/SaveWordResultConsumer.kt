/*
 * Handles a Word export result. When the code is 0 and the URL is valid, it creates the output
 * file, stores it in the shared ref, shows progress and passes the download to forwardSaveFile. A
 * missing or invalid URL is reported with code 102, and a non-zero code is reported as received.
 * Each branch first checks that the page at index is still selected; if it is not, the result is
 * dropped with a cancel log.
 */
package com.oplus.docscanner.ui.document.editpage

import res.StringResources
import callback.ResultConsumer
import model.BatchInput
import model.BatchResult
import android.webkit.URLUtil
import app.log.DocScannerLog
import progress.showProgress
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.TaskTimeLogger
import java.io.File
import kotlin.jvm.internal.Ref

internal class SaveWordResultConsumer(
    private val inputs: List<BatchInput>,
    private val activity: DocumentEditActivity,
    private val index: Int,
    private val outputFile: Ref.ObjectRef<File?>
) : ResultConsumer<BatchResult> {

    override fun accept(result: BatchResult) {
        // Timing is logged before any check, so it is recorded even for a cancelled export.
        TaskTimeLogger.logEnd("saveAsWord", "end saveAsWord maps=${inputs.size}")
        if (result.code == 0) {
            val url = result.url
            if (!activity.isPageSelectedBridge(index)) {
                DocScannerLog.error(
                    "DocumentEditActivity",
                    "isExportTaskRunning cancel"
                )
                return
            }
            // Both checks must pass; an empty, null or malformed URL takes the 102 branch.
            if (!url.isNullOrEmpty() && URLUtil.isValidUrl(url)) {
                val displayName = result.fileName
                // When the result has no file name, ".docx" is used in its place.
                val file = FilesUtils2.createOutputFile(
                    activity,
                    displayName ?: ".docx",
                    StringResources.export_file_name
                )
                // The file is written into the Ref so that code holding the same ref can reach it
                // after this callback returns.
                outputFile.element = file
                activity.showProgress(80, true, 90)
                activity.forwardSaveFile(
                    index, url, file, "word", "application/msword", inputs.size
                )
            } else {
                if (!activity.isPageSelectedBridge(index)) {
                    DocScannerLog.error(
                        "DocumentEditActivity",
                        "isExportTaskRunning cancel"
                    )
                    return
                }
                activity.notifyExportResult(
                    "word", inputs.size, 102
                )
                DocScannerLog.error("DocumentEditActivity", "error url $url")
            }
        } else {
            if (!activity.isPageSelectedBridge(index)) {
                DocScannerLog.error(
                    "DocumentEditActivity",
                    "isExportTaskRunning cancel"
                )
                return
            }
            // The batch's non-zero code is passed straight through as the export result.
            activity.notifyExportResult("word", inputs.size, result.code)
        }
    }
}
