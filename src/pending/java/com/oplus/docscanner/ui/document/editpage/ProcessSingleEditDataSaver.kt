/*
 * Saves one page's edit, source and pre-processed files concurrently through DocumentFileManager,
 * then points the page's edit data at the saved copies. All three saves are awaited before any
 * result is checked. If any save returns null, the method logs it and returns null, leaving
 * editData unchanged.
 */
package com.oplus.docscanner.ui.document.editpage

import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import app.log.DocScannerLog

private const val TAG = "DocumentEditActivity"

class ProcessSingleEditDataSaver(
    private val documentInfo: DocumentInfo,
    private val editData: DocumentEditFileData,
    private val activity: DocumentEditActivity
) {
    /**
     * The scope supplies the coroutines, so cancelling it cancels all three saves.
     */
    suspend operator fun invoke(scope: CoroutineScope): DocumentEditFileData? {
        val jobEdit = scope.async { saveEditFile(activity, documentInfo) }
        val jobSrc = scope.async { saveSrcFile(activity, documentInfo) }
        val jobPre = scope.async { savePreProcessFile(activity, documentInfo) }

        // awaitAll waits for all three saves. If one throws, the exception propagates from this
        // call instead of the method returning null.
        val (editFile, srcFile, preFile) = listOf(jobEdit, jobSrc, jobPre).awaitAll()

        // The checks run in the order edit, src, pre. Only the first missing file is logged even
        // if several saves failed.
        if (editFile == null) {
            DocScannerLog.error(TAG, "Failed to save editFile: ${documentInfo.editFile.absolutePath}")
            return null
        }
        if (srcFile == null) {
            DocScannerLog.error(TAG, "Failed to save srcFile: ${documentInfo.srcFile.absolutePath}")
            return null
        }
        if (preFile == null) {
            DocScannerLog.error(TAG, "Failed to save preProcessFile: ${documentInfo.preProcessFile.absolutePath}")
            return null
        }

        // sourceArray is copied over from the old info separately, not through the copy arguments.
        val newDocumentInfo = documentInfo.copy(
            srcFile = srcFile,
            preProcessFile = preFile,
            editFile = editFile
        ).apply {
            sourceArray = documentInfo.sourceArray
        }
        DocScannerLog.debug(TAG, "newDocumentInfo $newDocumentInfo")
        // Mutates the caller's editData in place. The returned object is that same instance.
        editData.documentInfo = newDocumentInfo

        return editData
    }

    private suspend fun saveEditFile(activity: DocumentEditActivity, documentInfo: DocumentInfo): File? =
        DocumentFileManager.saveFile(activity, documentInfo.editFile, documentInfo.editFile.name)

    private suspend fun saveSrcFile(activity: DocumentEditActivity, documentInfo: DocumentInfo): File? =
        DocumentFileManager.saveFile(activity, documentInfo.srcFile, documentInfo.srcFile.name)

    private suspend fun savePreProcessFile(activity: DocumentEditActivity, documentInfo: DocumentInfo): File? =
        DocumentFileManager.saveFile(activity, documentInfo.preProcessFile, documentInfo.preProcessFile.name)
}
