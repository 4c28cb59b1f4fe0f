/*
 * Runs paper restoration of document images on one process-wide instance with a fixed pool of
 * three worker threads. restore wraps the image and its DocumentInfo in a RestoreRunnable and
 * queues it. The runnable decodes the image if needed, sends it to the cloud client, writes the
 * returned bitmap into the app's files directory, points the DocumentInfo at the new file and
 * reports the outcome through the optional listener. A missing result re-queues the same runnable
 * until its retries run out. The running flag is only read and written through isRunning and
 * setRunning, and no task here changes it.
 */
package com.oplus.scanner.ui.document.editpage.manager

import android.app.Application
import android.graphics.Bitmap
import cloud.ImageCloudClient
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.ui.document.cache.DocumentInfo
import document.BaseAppDelegate
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** 文档还原任务 */
class DocumentPaperRestoreTaskManager private constructor() {

    companion object {
        val instance: DocumentPaperRestoreTaskManager by lazy { DocumentPaperRestoreTaskManager() }
    }

    private val taskCounter = AtomicInteger()
    private val algorithmManager = DocumentEditAlgorithmManager.getInstance()
    /**
     * Numbers each saved result; the number goes in front of the edit file name passed to
     * createFileName, so results for files with the same name get different names.
     */
    private val fileCounter = AtomicInteger()
    private val executor: ExecutorService by lazy {
        Executors.newFixedThreadPool(3)
    }

    private val application: Application = BaseAppDelegate.getInstance().application
    /**
     * Recomputed on every read, and the directory is created if it is missing, so later writes
     * still find the folder.
     */
    private val algorithmDir: File
        get() = File(application.filesDir, "document/doc_edited_algorithm/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    private val editedDir: File
        get() = File(application.filesDir, "document/doc_edited/").apply {
            if (!exists()) {
                mkdirs()
            }
        }

    private val imageCloudClient: ImageCloudClient by lazy {
        ImageCloudClient(application)
    }

    // 有正在处理且没完成的还原任务
    private val running = AtomicBoolean()
    val isRunning get() = running.get()

    /**
     * imageTag must be a File or a Bitmap, since any other type makes the task report failure.
     * Listener callbacks run on a pool thread, not on the caller's thread.
     */
    fun restore(imageTag: Any, documentInfo: DocumentInfo, listener: RestoreListener? = null) {
        val runnable = RestoreRunnable(
            documentInfo = documentInfo,
            manager = this,
            listener = listener,
            imageTag = imageTag,
        )
        executor.execute(runnable)
    }

    interface RestoreListener {
        fun onRestoreSucceeded()
        fun onRestoreFailed()
        fun onRestoreSkipped()
    }

    private class RestoreRunnable(
        private val documentInfo: DocumentInfo,
        private val manager: DocumentPaperRestoreTaskManager,
        private val listener: RestoreListener? = null,
        private val imageTag: Any,
    ) : Runnable {

        // 还原失败重试次数
        private var retriesLeft = 5

        override fun run() {
            TraceUtils.traceBegin("paper_restore_task", documentInfo.fileId)
            // Without network the task ends with onRestoreSkipped before any decoding, and it is
            // not retried.
            if (!ContextUtils.isNetworkConnected(manager.application)) {
                LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "paper restore task, no network!")
                listener?.onRestoreSkipped()
                return
            }
            try {
                LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "start paper restore, tag=${imageTag.toString()}")
                val bitmap = when (imageTag) {
                    is File -> ImageUtils.decodeFile(imageTag, false)
                    is Bitmap -> imageTag
                    else -> null
                }
                if (bitmap == null) {
                    LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "bitmap == null tag=${imageTag.toString()}")
                    listener?.onRestoreFailed()
                    return
                }
                val response = manager.imageCloudClient.restoreImage(bitmap, "/deHandWriting/infer")
                LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "get image")
                val newBitmap = response?.bitmap
                if (newBitmap != null) {
                    DI.getService().setPaperRestoreSucceeded(true)
                    val index = manager.fileCounter.incrementAndGet()
                    val newName = manager.algorithmManager.createFileName(
                        0, "3", "${index}-${documentInfo.editFile.name}"
                    )
                    val newFile = File(manager.editedDir, newName)
                    // The bitmap is saved into the algorithm directory first and then copied into
                    // the edited directory. Any file with that name in the edited directory is
                    // deleted beforehand, because copyTo without overwrite throws if the target
                    // exists.
                    val tempFile = File(manager.algorithmDir, newName)
                    ImageUtils.saveBitmap(newBitmap, tempFile)
                    if (newFile.exists()) {
                        newFile.delete()
                    }
                    tempFile.copyTo(newFile)
                    // The old edit file is deleted before the DocumentInfo is switched to the new
                    // file, and the copy in the algorithm directory is kept.
                    documentInfo.editFile.delete()
                    documentInfo.editFile = newFile
                    TraceUtils.traceEnd("paper_restore_task", documentInfo.fileId)
                    listener?.onRestoreSucceeded()
                } else {
                    LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "restore failed!")
                    // Each retry queues the same object again, so retriesLeft carries over.
                    // Starting at 5, a task can call the cloud up to six times before
                    // onRestoreFailed. Only a null result is retried, while an exception goes
                    // straight to the catch and fails at once.
                    if (retriesLeft > 0) {
                        retriesLeft--
                        LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "restore retry times=${retriesLeft}")
                        manager.executor.execute(this)
                        return
                    }
                    listener?.onRestoreFailed()
                    DI.getService().setPaperRestoreSucceeded(false)
                }
            } catch (e: Exception) {
                LogUtils2.logDebug("DocumentPaperRestoreTaskManager", "paper restore error=${e}")
                listener?.onRestoreFailed()
            }
        }

    }

    /**
     * Uses a counter separate from fileCounter, and the restore tasks here never call it.
     */
    fun nextFileIndex(): Int {
        return taskCounter.incrementAndGet()
    }

    fun setRunning(value: Boolean) {
        running.set(value)
    }
}
