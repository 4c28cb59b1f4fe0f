/*
 * Handles progress updates from a document processing task and drives the edit activity's export
 * flow. An update is acted on only when its task id equals resultKey and the page for genId is
 * still selected. Code 800002 ends the flow and reports that code. Any other update moves the
 * activity's progress bar. At 100, a valid result URL is saved into a newly created output file
 * through forwardSaveFile, while a missing or invalid URL is reported with code 102.
 */
package com.oplus.docscanner.ui.document.editpage

import android.webkit.URLUtil
import com.oplus.aiunit.aidocument.beans.TaskDetails
import com.oplus.aiunit.aidocument.callback.ProcessCallback
import com.oplus.docscanner.common.utils.FilesUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import app.log.DocScannerLog
import resources.StringResources

class ProcessImageCallback(
    private val resultKey: String,
    private val activityRef: DocumentEditActivity,
    private val genId: Int,
    private val resultName: String,
    private val sourceList: List<String>,
    private val fileType: String,
    private val outputPath: String
) : ProcessCallback {
    override fun onResult(taskDetails: TaskDetails) {
        DocScannerLog.debug("DocumentEditActivity", "onResult code =${taskDetails?.code} taskDetails.id=${taskDetails?.id}")
        if (resultKey == taskDetails?.id && activityRef.isPageSelected(genId)) {
            val resultCode = taskDetails?.code
            if (resultCode == 800002) {
                activityRef.exitV2()
                activityRef.onExportResultCallback(resultName, sourceList.size, 800002)
            } else {
                activityRef.onNotifyRefresh()
                val progressValues = taskDetails?.progress
                DocScannerLog.debug("DocumentEditActivity", "progress=${progressValues} taskDetails.id =${taskDetails?.id}")
                progressValues?.let {
                    // task progress fills the 30..80 part of the overall progress
                    val progressRatio = it.toInt()
                    // Example: a task progress of 40 gives 30 + 20 = 50, and 100 gives 80; toInt
                    // truncates the half step, so 45 gives 52.
                    val percent = 30 + (0.5f * progressRatio).toInt()
                    activityRef.setProgress(progress = percent)
                }
                // Completion needs exactly 100; any other value leaves the flow waiting for later
                // updates.
                if (taskDetails?.progress?.toInt().takeIf { it == 100 } != null) {
                    activityRef.exitV2()
                    TaskTimeLogger.logEnd(
                        resultKey,
                        "end processImageAsync size=${sourceList.size}"
                    )
                    val targetFile = taskDetails?.targetFile?.resultUrl
                    // Selection is checked again because it may have changed while the task ran.
                    if (activityRef.isPageSelected(genId)) {
                        if (!targetFile.isNullOrEmpty() && URLUtil.isValidUrl(targetFile)) {
                            val outputFile = FilesUtils.createOutputFile(activityRef, fileType, StringResources.outputFileName)
                            activityRef.setProgress(80, true, 90)
                            // This check runs after the output file exists, so a page deselected
                            // in between has its new file deleted rather than left behind.
                            if (activityRef.isPageSelected(genId).not()) {
                                outputFile.delete()
                            } else {
                                activityRef.forwardSaveFile(
                                    genId = genId,
                                    resultUrl = targetFile,
                                    file = outputFile,
                                    docName = resultName,
                                    fromCode = outputPath,
                                    totalPageNum = sourceList.size
                                )
                            }
                        } else {
                            // This branch also runs for a malformed URL, not only for an empty
                            // one.
                            activityRef.onExportResultCallback(resultName, sourceList.size, 102)
                            DocScannerLog.error("DocumentEditActivity", "error url $targetFile")
                        }
                    }
                }
            }
        }
    }
}
