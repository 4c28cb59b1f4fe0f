package com.oplus.docscanner.ui.document.export

import batch.BatchInput
import batch.BitmapBatchProcessor
import registry.ConverterRegistry
import callback.ResultConsumer
import progress.TaskProgressCallback
import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import app.file.extensiondata.EffectExtensionData
import app.file.extensiondata.ExtensionDataHelper
import app.file.extensiondata.TrapezoidExtensionData
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.aiunit.aidocument.AIDocumentClient
import com.oplus.aiunit.aidocument.beans.ImageInfo
import com.oplus.aiunit.aidocument.beans.TaskDetails
import com.oplus.aiunit.aidocument.callback.ProcessCallback
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.UriPermissionUtils
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.preiview.PDFCreate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * ExportManager is a utility class that provides functionality for exporting various types of documents.
 * It handles exporting to different formats such as PDF, Word, image and AI document.
 */
class ExportManager(private val listener: ExportListener? = null) {

    companion object {
        private const val TAG = "ExportManager"
    }

    // id for ai document task
    private var taskId: String? = null

    // AI document client
    private val aiDocumentClient = AIDocumentClient(AppContextHolder.getAppContext())

    // Word export processor
    private var wordExporter: BitmapBatchProcessor? = ConverterRegistry.getProcessor()

    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")

    private var fakeProgressJob: Job? = null

    // Set by cancel(): the Word result consumers read it through isCancelled()
    private var wordCancelled = false

    private fun BitmapBatchProcessor.isCancelled(): Boolean = wordCancelled

    // Lazy-loaded algorithm manager
    private val algorithmManagerLazy = lazy { DocumentEditAlgorithmManager.getInstance() }

    // Error code mapping
    private val errorCodeMap = mapOf(
        1 to 104,
        2 to 100,
        3 to 102,
        4 to 103,
        5 to 101
    )

    /**
     * Writes the response body to the destination file.
     *
     * @param response The HTTP response containing the file data.
     * @param file The destination file to write to.
     */
    private fun writeResponseBody(response: Response, file: File?) {
        response.body?.byteStream()?.use { inputStream ->
            val fileSize = response.body?.contentLength() ?: return
            // Only a positive Content-Length drives download progress. A body of unknown length
            // (-1) or zero length is still written, without progress updates.
            FileOutputStream(file?.path).use { fileOutputStream ->
                val buffer = ByteArray(4 * 1024)
                var totalWriteSize = 0L
                var read: Int
                while (inputStream.read(buffer).also { read = it } > 0) {
                    fileOutputStream.write(buffer, 0, read)
                    totalWriteSize += read
                    // Download progress fills the 80 to 100 band left after the fake 5 to 80
                    // phase. For example, 500 of 1000 bytes written gives 80 + 500 * 20 / 1000 =
                    // 90, and the full body gives 100.
                    if (fileSize > 0) {
                        val progress = 80 + totalWriteSize * 20 / fileSize
                        listener?.onProgress(progress.toInt())
                    }
                }
                fileOutputStream.flush()
            }
        }
    }

    /**
     * Starts a fake progress job to simulate progress updates.
     */
    private fun startFakeProgressJob(from: Int, to: Int) {
        // Only one fake job may feed the listener. Starting a new range cancels the old one so two
        // counters never interleave.
        fakeProgressJob?.cancel()
        // The job uses its own scope, not the caller's, so only stopFakeProgressJob or cancel()
        // ends it early.
        fakeProgressJob = CoroutineScope(Dispatchers.Default).launch {
            var progress = from
            // The value is incremented before it is reported. With (5, 80) the listener sees 6
            // through 81, one step every 200 ms, so the run takes about 15 s unless it is stopped
            // first.
            while (progress <= to && isActive) {
                progress++
                listener?.onProgress(progress)
                delay(200)
            }
        }
    }

    /**
     * Stops the fake progress job.
     */
    private fun stopFakeProgressJob() {
        fakeProgressJob?.cancel()
    }

    /**
     * Downloads a file from the specified URL and saves it to the destination file.
     *
     * @param remoteUrl The URL of the file to download.
     * @param destFile The destination file to save the downloaded file.
     */
    private fun downloadFile(remoteUrl: String, destFile: File?, destMimeType: String) {
        // A read that stalls past 30 s throws SocketTimeoutException, which is an IOException, so
        // it is reported as 101.
        val okHttpClient = OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS).build()
        val request = Request.Builder().url(remoteUrl).build()
        DocScannerLog.debug(TAG, "downloadFile:  start")
        // The call is enqueued, so this method returns before anything is written. Callbacks run
        // on an OkHttp background thread, not the main thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                DocScannerLog.error(TAG, "downloadFile onFailure " + e.message)
                stopFakeProgressJob()
                listener?.onFailure(101)
            }

            override fun onResponse(call: Call, response: Response) {
                // The fake counter is stopped before real results are reported, so it cannot
                // overwrite the download progress or a final state.
                stopFakeProgressJob()
                try {
                    DocScannerLog.debug(TAG, "downloadFile:  onResponse  isSuccess=" + response.isSuccessful)
                    if (response.isSuccessful) {
                        writeResponseBody(response, destFile)
                        listener?.onSuccess(listOf(destFile), destMimeType)
                    } else {
                        // The destination was created before the request, so a non-2xx response
                        // removes the empty file.
                        destFile?.delete()
                        listener?.onFailure(101)
                    }
                } catch (e: IOException) {
                    listener?.onFailure(101)
                    destFile?.delete()
                    DocScannerLog.error(TAG, "downloadFile onResponse " + e.message)
                } finally {
                    // Both are closed on every path, including exceptions, so OkHttp can release
                    // the connection.
                    response.body?.close()
                    response.close()
                }
            }
        })
    }

    /**
     * Gets or initializes the algorithm manager.
     */
    private val algorithmManager: DocumentEditAlgorithmManager
        get() = algorithmManagerLazy.value

    /**
     * Determines the error code for a bitmap file based on its algorithm name.
     *
     * @param bitmapFile The bitmap file to check.
     * @return The error code to use for the file, or 0 if no error.
     */
    private fun fileErrorCode(bitmapFile: File?): Int {
        val code = algorithmManager.getEffectTagFromFileName(bitmapFile?.name)
        // Effect tags 1 to 5 map to stored error codes. Any other tag, including null, yields 0,
        // and in that case no effect data is written for the image.
        return errorCodeMap[code] ?: 0
    }

    /**
     * Checks if the current task is still running.
     */
    private fun checkTaskActive(taskId: Int): Boolean {
        return ExportHelper.isExportStarted(taskId)
    }

    /**
     * Checks if the number of images to process exceeds the limit.
     */
    private fun isOverImageLimit(path: List<String>): Boolean {
        // More than 10 images go to the asynchronous callback path. Exactly 10 still uses the
        // blocking call.
        return path.size > 10
    }

    /**
     * Process images synchronously and handle the result accordingly.
     *
     * @param context The application context
     * @param tgtType The target file type
     * @param suffix The file name suffix
     * @param mimeType The MIME type of the output file
     * @param path The list of image paths to process
     * @return true if the task was cancelled, false otherwise
     */
    private suspend fun processImages(
        context: Context,
        tgtType: String,
        suffix: String,
        mimeType: String,
        path: List<String>
    ): Boolean {
        // A millisecond timestamp makes the id unique per export. Reassigning it is what lets the
        // stale check below detect a superseded task.
        taskId = "ocrscanner_ai_document_" + System.currentTimeMillis()
        val currentTaskId = taskId!!

        startFakeProgressJob(5, 80)
        val result = aiDocumentClient.processImages(ImageInfo(path, tgtType, currentTaskId))
        DocScannerLog.debug(
            TAG,
            "processImage taskid=$currentTaskId , currentId=$taskId"
        )
        stopFakeProgressJob()

        // cancel() nulls taskId, and a newer export replaces it. Either way a mismatch after the
        // blocking call means this result is stale, so it is dropped. Returning true tells the
        // caller not to revoke permissions.
        if (taskId == null || taskId != currentTaskId) {
            DocScannerLog.debug(TAG, "processImage canceled")
            return true
        }

        if (result != null && result.errorCode == 0) {
            val resultUrl = result.resultUrl
            if (!resultUrl.isNullOrEmpty() && URLUtil.isValidUrl(resultUrl)) {
                val destFile = FilesUtils2.createDocumentFile(context, suffix, fileName = ExportHelper.title)
                downloadFile(resultUrl, destFile, mimeType)
            } else {
                // AI document error
                listener?.onFailure(102)
            }
        } else {
            listener?.onFailure(result?.errorCode ?: -1)
        }

        // The id is cleared only after the result has been handled, so a later cancel() has no
        // task to cancel.
        taskId = null
        return false
    }

    /**
     * Process images asynchronously using callback and handle the result accordingly.
     *
     * @param context The application context
     * @param tgtType The target file type
     * @param suffix The file name suffix
     * @param mimeType The MIME type of the output file
     * @param imageList The list of image paths to process
     */
    private fun processImagesCallback(
        context: Context,
        tgtType: String,
        suffix: String,
        mimeType: String,
        imageList: List<String>
    ) {
        taskId = "ocrscanner_ai_document_" + System.currentTimeMillis()
        val currentTaskId: String = taskId!!

        val callback = object : ProcessCallback {
            override fun onResult(taskDetails: TaskDetails) {
                DocScannerLog.debug(
                    TAG,
                    "processImageAsync:  error code=" + taskDetails.code
                )
                // check the task id to make sure it's the current action
                if (currentTaskId != taskDetails.id || taskId != currentTaskId) {
                    // Callbacks can still arrive for an earlier or cancelled task. Only the id
                    // captured when this task began is accepted, and only while it is current.
                    return
                }
                // Codes 0 and 800008 both count as a normal update. A null code or any other value
                // is reported as 800002, and the image URIs are released at once.
                if ((taskDetails.code == null || taskDetails.code != 0) && (taskDetails.code == null || taskDetails.code != 800008)) {
                    listener?.onFailure(800002)
                    // revoke persistable permission explicitly
                    UriPermissionUtils.revokeUris(context, imageList)
                    return
                }
                val progress = taskDetails.progress
                progress?.let {
                    // Server progress 0 to 100 is mapped onto 5 to 80. For example, 50 gives 5 +
                    // 50 * 75 / 100 = 42, and 100 gives 80, where the download band starts.
                    val process: Int = 5 + it * 75 / 100
                    // update progress
                    listener?.onProgress(process)
                }
                // The download starts only at 100%. URIs are revoked at that point whether the URL
                // was usable or not.
                if (taskDetails.progress?.toInt() == 100) {
                    val resultUrl = taskDetails.targetFile?.resultUrl
                    if (!resultUrl.isNullOrEmpty() && URLUtil.isValidUrl(resultUrl)) {
                        val destFile =
                            FilesUtils2.createDocumentFile(context, suffix, fileName = ExportHelper.title)
                        downloadFile(resultUrl, destFile, mimeType)
                    } else {
                        // AI document error
                        listener?.onFailure(102)
                        DocScannerLog.error(TAG, "error url $resultUrl")
                    }
                    // revoke persistable permission explicitly
                    UriPermissionUtils.revokeUris(context, imageList)
                }
            }
        }

        val errorCode =
            aiDocumentClient.processImageAsync(ImageInfo(imageList.toList(), tgtType, currentTaskId), callback)
        // Zero only means the task was accepted. Progress and the result arrive later through the
        // callback.
        if (errorCode == 0) {
            DocScannerLog.debug(
                TAG,
                "wait for result progress update"
            )
        } else {
            listener?.onFailure(errorCode)
        }
        DocScannerLog.debug(TAG, "export result code=$errorCode")
    }

    /**
     * Stitch multiple local images.
     *
     * @param context The application context
     * @param bitmapFileList The list of images
     */
    suspend fun stitchImages(
        context: Context,
        bitmapFileList: List<String>
    ) {
        DocScannerLog.debug(TAG, "stitchImages:  path:$bitmapFileList")
        listener?.onStart()
        val resultUri = ImageStitchUtils.stitchAndExport(context, bitmapFileList, listener)
        if (resultUri != null) {
            listener?.onSuccess(emptyList(), "image/*", listOf(resultUri))
        } else {
            // A null URI from stitching is reported as failure code 1000000.
            listener?.onFailure(1000000)
        }
    }

    /**
     * Cancels the current applied task.
     */
    suspend fun cancel() {
        taskId?.let {
            withContext(Dispatchers.IO) {
                aiDocumentClient.cancelTask(it)
                // Clearing the id here is the signal processImages checks after its blocking call
                // returns.
                taskId = null
            }
        }
        stopFakeProgressJob()
        // Cancelling the processor makes both Word result consumers return early through
        // isCancelled().
        wordCancelled = true
        wordExporter?.cancel()
    }

    /**
     * Exports a document to AI document using a list of image paths
     *
     * @param context The application context
     * @param tgtType The target file type
     * @param suffix The file name suffix
     * @param mimeType The MIME type of the output file
     * @param uris The list of image paths to export
     */
    suspend fun exportAiDocument(context: Context, tgtType: String, suffix: String, mimeType: String, uris: List<String>) {
        DocScannerLog.debug(TAG, "export ai_document tgtType=$tgtType")
        // The network check runs before onStart, so an offline export reports 100 without ever
        // starting.
        if (!NetworkUtils.isNetworkConnected(context)) {
            listener?.onFailure(100)
            return
        }
        listener?.onStart()
        withContext(Dispatchers.IO) {
            listener?.onProgress(5)
            val overLimit = isOverImageLimit(uris)
            if (overLimit) {
                // Asynchronous capability
                processImagesCallback(context, tgtType, suffix, mimeType, uris)
            } else {
                // Synchronization capability
                val canceled = processImages(context, tgtType, suffix, mimeType, uris.toList())
                // A cancelled sync task has already been abandoned, so its URIs are not revoked
                // here.
                if (!canceled) {
                    // revoke persistable permission explicitly
                    UriPermissionUtils.revokeUris(context, uris)
                }
            }
        }
    }

    fun getListenerOrNull(): ExportListener? {
        return listener
    }

    /**
     * Exports a document as a PDF file
     *
     * @param exportTaskId The ID of the export task
     * @param files The list of image paths to export
     */
    suspend fun saveAsPDF(exportTaskId: Int, files: List<String>) {
        DocScannerLog.debug(TAG, "saveAsPDF:  start")
        listener?.onStart()
        withContext(Dispatchers.IO) {
            val localPDF = PDFCreate.convertSydeNiaToPdf(
                files,
                null,
                ExportHelper.title,
                exportTaskId, object : TaskProgressCallback {
                    override fun isTaskActive(taskId: Int): Boolean {
                        return checkTaskActive(taskId)
                    }

                    override fun onProgress(
                        progress: Int,
                        operationResult: Boolean?,
                        status: Int?,
                        extraMessage: Long?,
                        errorCode: Int?
                    ) {
                        listener?.onProgress(progress)
                    }
                })
            DocScannerLog.debug(TAG, "saveAsPDF:  file=$localPDF")
            // On cancel the partial PDF is deleted, and the listener gets neither success nor
            // failure.
            if (!checkTaskActive(exportTaskId)) {
                // task cancel
                DocScannerLog.debug(TAG, "saveAsPDF:  task running")
                localPDF?.delete()
                return@withContext
            }
            // The result for the PDF is delivered on the main thread. A conversion that returned
            // no file is reported as failure code 1000000.
            withContext(Dispatchers.Main) {
                if (localPDF != null) {
                    listener?.onSuccess(listOf(localPDF), "application/pdf")
                } else {
                    listener?.onFailure(1000000)
                }
            }
        }
    }

    /**
     * Exports a list of bitmap files as image files
     *
     * @param context The application context
     * @param bitmapFileList The list of bitmap files to export
     * @param exportTaskId The ID of the export task
     */
    suspend fun saveAsPicture(context: Context, bitmapFileList: List<BatchInput>, exportTaskId: Int) {
        listener?.onStart()
        withContext(Dispatchers.IO) {
            val uriList = mutableListOf<Uri>()
            // One timestamp prefix is shared by the whole batch, and the loop index keeps names
            // distinct, for example pic_yyyyMMddHHmmss_0, pic_yyyyMMddHHmmss_1.
            val prefix = "pic_${dateFormat.format(Date())}"
            listener?.onProgress(5)
            val total = bitmapFileList.size
            for (index in bitmapFileList.indices) {
                val item = bitmapFileList[index]
                withContext(Dispatchers.IO) {
                    val outputFile = ImageUtils.decodeFileSafely(item.docFile)?.let {
                        ImageUtils.saveBitmapToTempFile(
                            it,
                            context
                        )
                    }
                    val points = item.array?.map { it.toFloat() }?.toFloatArray()
                    // An item with no bitmap, or whose temp save failed, is skipped and adds no
                    // URI.
                    if (outputFile != null) {
                        ExtensionDataHelper.writeWithEncoder(
                            points,
                            outputFile,
                            TrapezoidExtensionData::class.java
                        )
                        val origin = ImageUtils.decodeFileSafely(item.srcFile)
                        if (origin != null) {
                            ExtensionDataHelper.writeData(BitmapUtils2.toJpegBytes(origin), outputFile, "supertext.origin.image")
                        }
                        val errorCode = fileErrorCode(item.docFile)
                        if (errorCode != 0) {
                            ExtensionDataHelper.writeWithEncoder(
                                errorCode,
                                outputFile,
                                EffectExtensionData::class.java
                            )
                        }
                        ImageUtils.updateExifAndScan(File(outputFile))
                        val insertImage =
                            FilesUtils2.insertImageToGallery(outputFile, context, prefix + "_" + index)
                        insertImage?.let {
                            uriList.add(insertImage)
                        }
                    }
                }
                // update progress
                val progress = 5 + (uriList.size / total.toFloat() * 0.94f * 100).toInt()
                listener?.onProgress(progress)
                // Cancellation is checked after each item. The images inserted so far are still
                // delivered as a success below.
                if (!checkTaskActive(exportTaskId)) {
                    // task cancel
                    DocScannerLog.debug(TAG, "cancle and toast size=${uriList.size}")
                    break
                }
            }
            withContext(Dispatchers.Main) {
                listener?.onSuccess(emptyList(), "image/*", uriList)
            }
        }
    }

    /**
     * Exports a list of image files to a Word document.
     *
     * @param context The application context
     * @param maps The list of image files to export
     */
    suspend fun saveAsWord(context: Context, maps: List<BatchInput>) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            listener?.onFailure(100)
            return
        }
        listener?.onStart()
        wordCancelled = false
        withContext(Dispatchers.IO) {
            listener?.onProgress(5)
            // The fake counter runs until downloadFile or the error consumer stops it.
            startFakeProgressJob(5, 80)

            var destFile: File? = null
            wordExporter?.let { processor ->
                val asyncResult = processor.process(maps)

                asyncResult?.let { it1 ->
                    it1.subscribe(
                        ResultConsumer { batchResult ->
                            // Execute only if not cancelled
                            if (processor.isCancelled()) {
                                return@ResultConsumer
                            }
                            if (batchResult.status == 0) {
                                val resultUrl = batchResult.resultPath
                                if (!resultUrl.isNullOrEmpty() && URLUtil.isValidUrl(resultUrl)) {
                                    // Without a server file name, ".docx" is passed as the suffix.
                                    val fileName = batchResult.suffix ?: ".docx"
                                    destFile = FilesUtils2.createDocumentFile(
                                        context,
                                        fileName,
                                        fileName = ExportHelper.title
                                    )
                                    downloadFile(resultUrl, destFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                                } else {
                                    stopFakeProgressJob()
                                    // AI document error
                                    listener?.onFailure(102)
                                    DocScannerLog.error(TAG, "error url $resultUrl")
                                }
                            } else {
                                stopFakeProgressJob()
                                // AI document error
                                listener?.onFailure(batchResult.status)
                            }
                        },
                        ResultConsumer { throwable ->
                            stopFakeProgressJob()
                            // Check again if the task has been cancelled
                            if (processor.isCancelled()) {
                                DocScannerLog.debug(TAG, "saveAsWord canceled")
                                return@ResultConsumer
                            }

                            // A socket timeout is reported as 604. Every other error is reported
                            // as 101.
                            if (throwable is SocketTimeoutException) {
                                listener?.onFailure(604)
                            } else {
                                // AI document error
                                listener?.onFailure(101)
                            }
                            DocScannerLog.error(TAG, "saveAsWord error ${throwable.message}")
                        }
                    )
                }
            }
        }
    }
}
