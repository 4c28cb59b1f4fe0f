/*
 * Runs the paper restore step on a lazily created pool of three threads, behind a single instance
 * reached through the companion. submitRestore starts the timing and queues a RestoreTask. The
 * task checks the network and turns the tag into a bitmap. It then sends the bitmap to the cloud
 * client, re-queuing itself on an empty result. On success it saves the result into the algorithm
 * folder, copies it into the edited folder and repoints the document at the copy. The running flag
 * and request counter are only stored and handed out here; the task does not read them.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.content.Context
import android.graphics.Bitmap
import app.documentfilter.ImageCloudClient
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import valvono.bridge.ValvoNoBridge
import app.log.DocScannerLog
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class DocumentPaperRestoreTaskManager private constructor() {

    interface RestoreCallback {
        fun onNoNetwork()
        fun onSuccess()
        fun onFailed()
    }

    private val editAlgorithmManager = DocumentEditAlgorithmManager.instance
    /**
     * Lazy, so the pool and its threads exist only after the first submission.
     */
    private val executorLazy = lazy { Executors.newFixedThreadPool(3) }
    private val executor: ExecutorService by executorLazy
    private val context: Context = AppContextHolder.getAppContext()
    /**
     * The cloud client is also built on first use, inside a pool thread.
     */
    private val imageCloudClientLazy = lazy { ImageCloudClient(context) }
    private val imageCloudClient: ImageCloudClient by imageCloudClientLazy
    /**
     * Numbers every saved result, so repeated restores of the same edit file get distinct names.
     */
    private val sequence = AtomicInteger()
    private val running = AtomicBoolean(false)
    private val requestCounter = AtomicInteger()


    /**
     * Ids start at 1 and increase across all callers.
     */
    fun nextRequestId(): Int = requestCounter.incrementAndGet()

    fun isRunning(): Boolean = running.get()

    fun setRunning(value: Boolean) {
        running.set(value)
    }

    /**
     * Creates the folder on demand, so saving never fails for a missing parent directory.
     */
    private fun ensureEditedDir(): File =
        File(context.filesDir, "document/doc_edited/").also { if (!it.exists()) it.mkdirs() }

    private fun ensureAlgorithmDir(): File =
        File(context.filesDir, "document/doc_edited_algorithm/").also { if (!it.exists()) it.mkdirs() }

    fun submitRestore(imageTag: Any, documentInfo: DocumentInfo, callback: RestoreCallback? = null) {
        ValvoNoBridge.startPaperTime()
        executor.execute(RestoreTask(documentInfo, this, callback, imageTag))
    }

    private class RestoreTask(
        private val documentInfo: DocumentInfo,
        private val manager: DocumentPaperRestoreTaskManager,
        private val callback: RestoreCallback?,
        private val tag: Any
    ) : Runnable {

        /**
         * The count lives on the task instance, and retries re-execute this same instance. It
         * therefore allows at most five re-queues, which is six attempts in all.
         */
        private var retryTimes: Int = 5

        override fun run() {
            TaskTimeLogger.logStart("paper_restore_task", documentInfo.fileId)
            // This check runs again on every retry, so losing the network mid-retry ends with
            // onNoNetwork, not onFailed. All callbacks fire on a pool thread.
            if (!NetworkUtils.isNetworkConnected(manager.context)) {
                DocScannerLog.debug("DocumentPaperRestoreTaskManager", "paper restore task, no network!")
                callback?.onNoNetwork()
                return
            }

            try {
                DocScannerLog.debug("DocumentPaperRestoreTaskManager", "start paper restore, tag="+tag)
                // Any tag other than a Bitmap or File yields null and goes straight to onFailed.
                val bitmap = when (tag) {
                    is Bitmap -> tag
                    is File -> ImageUtils.decodeFileSafely(tag, false)
                    else -> null
                }
                if (bitmap == null) {
                    DocScannerLog.debug("DocumentPaperRestoreTaskManager", "bitmap == null tag=" + tag)
                    callback?.onFailed()
                    return
                }
                val bitmapInfo = manager.imageCloudClient.processImageWithUri(bitmap, "/deHandWriting/infer")

                DocScannerLog.debug("DocumentPaperRestoreTaskManager", "get image")

                val correctImageBitmap = bitmapInfo?.bitmap
                if (correctImageBitmap == null) {
                    DocScannerLog.debug("DocumentPaperRestoreTaskManager", "restore failed!")
                    if (retryTimes > 0) {
                        retryTimes--
                        DocScannerLog.debug("DocumentPaperRestoreTaskManager", "restore retry times=$retryTimes")
                        // The retry goes to the back of the pool's queue and repeats the network
                        // check, decode and upload from scratch.
                        manager.executor.execute(this)
                    } else {
                        callback?.onFailed()
                        // The failure is reported only once retries run out, not on each failed
                        // attempt.
                        ValvoNoBridge.paperStore(false)
                    }
                    return
                }
                ValvoNoBridge.paperStore(true)
                val type = 0
                val editType = "3"
                // For sequence 7 and an edit file named a.jpg, the last argument is "7-a.jpg".
                val fileName = manager.editAlgorithmManager.createFileName(type, editType,
                    manager.sequence.incrementAndGet().toString() + "-" + documentInfo.editFile.name)
                val imageFile = File(manager.ensureEditedDir(), fileName)
                val algorithmSaveFile = File(manager.ensureAlgorithmDir(), fileName)
                // The bitmap is written to the algorithm folder first, and the edited copy is made
                // from that file.
                ImageUtils.saveBitmap(correctImageBitmap, algorithmSaveFile)
                // copyTo throws when the target exists, so any stale file with this name is
                // removed first.
                if (imageFile.exists()) {
                    imageFile.delete()
                }
                algorithmSaveFile.copyTo(imageFile)
                // The old edit file is replaced only after the copy succeeds. An exception earlier
                // leaves documentInfo pointing at the original file.
                documentInfo.editFile.delete()
                documentInfo.editFile = imageFile
                TaskTimeLogger.logEnd("paper_restore_task", documentInfo.fileId)
                callback?.onSuccess()
            } catch (e: Exception) {
                DocScannerLog.debug("DocumentPaperRestoreTaskManager", "paper restore error=" + e)
                callback?.onFailed()
            }
        }
    }

    companion object {
        val instance: DocumentPaperRestoreTaskManager by lazy {
            DocumentPaperRestoreTaskManager()
        }
        /**
         * The instance property already gives Java a getInstance getter on the companion, so this
         * function needs a different JVM name to avoid a signature clash.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
