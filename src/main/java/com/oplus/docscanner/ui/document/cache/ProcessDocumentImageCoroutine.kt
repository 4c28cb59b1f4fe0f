/*
 * Registers one scanned page in the cache and writes its images there. Files named fileName go
 * into the manager's source, icon, preprocess and edited directories. Three save jobs fill them,
 * and the listener gets the DocumentInfo once a latch of three is released.
 */
package com.oplus.docscanner.ui.document.cache

import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 协程处理图片，保存到硬盘中
 */
internal suspend inline fun processDocumentImageCoroutine(
    scope: CoroutineScope,
    detectDocumentData: DetectDocumentData,
    manager:DocumentFileCacheManager,
    fileName: String,
    fileId: String,
    isSync: Boolean,
    listener: DocumentFileCacheManager.DocumentInfoCallback?
): DocumentInfo {
    val start = System.currentTimeMillis()
    val displayBitmap = detectDocumentData.displayBitmap
    // Using the same name in each directory ties the four files to one page.
    val srcFile = File(manager.getSourceDir(), fileName)
    val iconFile = File(manager.getIconDir(), fileName)
    val preProcessFile = File(manager.getPreProcessDir(), fileName)
    val editedFile = File(manager.getEditedDir(), fileName)

    val info = DocumentInfo(fileId, srcFile, preProcessFile, editedFile, iconFile)
    info.sourceArray = detectDocumentData.sourceArray

    // The latch await blocks the running thread until it has been counted down three times, so the
    // listener fires only after that.
    val task = {
        TaskTimeLogger.logStart("save cache", "start save")
        val countDownLatch = CountDownLatch(3)
        scope.async {
            saveSourceBitmapTask(detectDocumentData, srcFile, countDownLatch)
        }.start()
        scope.async {
            saveIconBitmapTask(detectDocumentData, iconFile, countDownLatch)
        }.start()
        scope.async {
            savePreProcessAndCopyTask(displayBitmap, preProcessFile, editedFile, countDownLatch)
        }.start()
        countDownLatch.await()

        TaskTimeLogger.logEnd("save cache", "finish save cache")
        listener?.onDocumentProcessed(info)
    }
    if (isSync) {
        task.invoke()
    } else {
        // A fresh IO scope is used, so this work is not cancelled along with scope, and the info
        // is returned before the files are written.
        CoroutineScope(Dispatchers.IO).launch {
            task.invoke()
        }
    }
    // In async mode, this time leaves out the image saving.
    DocScannerLog.debug(
        "DocumentFileCacheManager",
        "add document time=${System.currentTimeMillis() - start}"
    )
    return info
}
