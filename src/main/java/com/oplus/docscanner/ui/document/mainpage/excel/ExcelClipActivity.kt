/*
 * Turns a clipped image into either a result for the calling app or a downloaded spreadsheet that
 * is then opened. saveResult guards against re-entry, shows the loading dialog and runs one of two
 * branches on the IO dispatcher. editForResult hands cache URIs back to the caller. saveAsExcel
 * picks a conversion backend: the AI document client through recognizeAndExport, or the batch
 * processor in saveAsExcelOld, which blocks on a latch. Both backends check the returned URL,
 * download the file with downloadFile and schedule finish after 500 ms. Errors go through
 * saveError, which reports them and shows a toast on the main thread.
 */
package com.oplus.docscanner.ui.document.mainpage.excel

import resources.StringResources
import registry.ConverterRegistry
import batch.BatchInput
import batch.BatchResult
import batch.BitmapBatchProcessor
import callback.ResultConsumer
import rensalia.callback.PermissionChecker
import app.zaldavan.DocumentReaderJumpUtils
import app.log.DocScannerLog
import appcontext.AppContextHolder
import valvono.bridge.ValvoNoBridge
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.URLUtil
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.oplus.aiunit.aidocument.AIDocumentClient
import com.oplus.aiunit.aidocument.beans.ImageInfo
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.clip.SingleImageClipActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class ExcelClipActivity : SingleImageClipActivity() {
    /**
     * Assigned in onCreate from ConverterRegistry and read only by saveAsExcelOld, which skips the
     * process call when it is null.
     */
    private var convertService: BitmapBatchProcessor? = null
    /**
     * True while saveResult is running, so a second call that arrives during a save returns at
     * once instead of starting another conversion.
     */
    private var isClipping = false

    /**
     * Set by downloadFile after a successful download and cleared in onResume, so saveResult
     * ignores further calls until the screen resumes again.
     */
    private var hasSavedFile = false

    /**
     * Read lazily from the launching intent; a missing extra means false, which sends saveResult
     * down the spreadsheet export branch.
     */
    private val editForResultFlag: Boolean by lazy {
        intent.getBooleanExtra("is_document_edit_for_result", false)
    }

    /**
     * Falls back to an empty string when the extra is absent; editForResult passes this value as
     * the package for the document URIs.
     */
    private val requestPackageName: String by lazy {
        intent.getStringExtra("request_package_name") ?: ""
    }

    /**
     * Created eagerly with the application context; recognizeAndExport calls it synchronously.
     */
    private val aiDocumentClient = AIDocumentClient(AppContextHolder.getAppContext())

    private val excelFileCacheManager: ExcelCacheManager by lazy {
        ExcelCacheManager.getInstance()
    }

    /**
     * Decides whether the delayed close after a conversion uses finishAndRemoveTask or plain
     * finish.
     */
    private val clearTaskOnExit: Boolean by lazy {
        intent.getBooleanExtra("clear_task_on_exit", false)
    }

    override fun getLoadingTitleRes(): Int {
        return StringResources.loadingTitle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The processor is fetched after super.onCreate and is null until then.
        convertService = ConverterRegistry.getProcessor()
    }

    override fun onResume() {
        super.onResume()
        // Reopening the screen allows a new save after an earlier successful download.
        hasSavedFile = false
    }

    /**
     * The clip is passed on unchanged, so this screen adds no image correction before saving.
     */
    override suspend fun correctImage(bitmap: Bitmap): Bitmap? {
        return bitmap
    }

    override suspend fun saveResult(
        clipBitmap: Bitmap?,
        vertices: IntArray,
        previewFullBitmap: Bitmap,
        screenOrientation: Int
    ) {
        // Both flags must be false; this drops taps that arrive during a conversion or after a
        // file has already been saved.
        if (isClipping || hasSavedFile) {
            return
        }
        isClipping = true
        // Dialog changes are switched to Main because the rest of this method waits on IO work.
        withContext(Dispatchers.Main) {
            setLoadingDialogShow(true)
        }
        // The conversion and the caller-result branches both run on IO because they write cache
        // files and may make blocking network calls.
        if (isEditForResult()) {
            withContext(Dispatchers.IO) {
                editForResult(clipBitmap)
            }
        } else {
            withContext(Dispatchers.IO) {
                saveAsExcel(clipBitmap)
            }
        }
        withContext(Dispatchers.Main) {
            setLoadingDialogShow(false)
        }
        DocScannerLog.debug(
            TAG,
            "excel clip finished"
        )
        // The flag is cleared only after the IO branch returns; in saveAsExcelOld that happens
        // after the latch is released.
        isClipping = false
    }

    @SuppressLint("CheckResult")
    private fun saveAsExcelOld(shareBitmap: Bitmap?) {
        if (shareBitmap == null) {
            return
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            saveError("excel", 0, 100)
            return
        }
        ValvoNoBridge.startTransferTime()

        val inputs = mutableListOf<BatchInput>()
        // The clip is written to the cache and submitted as a single BatchInput with index 0.
        val filePath = excelFileCacheManager.saveClipBitmap(shareBitmap)
        val input = BatchInput(filePath, 0)
        inputs.add(input)
        // The latch holds this IO thread until one of the two consumers below counts down, so
        // saveResult does not hide the dialog or clear isClipping early.
        val countDown = CountDownLatch(1)
        convertService?.process(inputs)?.subscribe(object : ResultConsumer<BatchResult> {

            override fun accept(result: BatchResult) {
                // Status 0 means success. A null, empty or malformed resultPath is reported as
                // code 102, and a valid one is downloaded using the result suffix, or ".xlsx" if
                // none is given.
                if (result.status == 0) {
                    val templateUrl = result.resultPath
                    if (templateUrl.isNullOrEmpty() || !URLUtil.isValidUrl(templateUrl)) {
                        saveError(
                            "excel",
                            inputs.size,
                            102
                        )
                        DocScannerLog.error(TAG, "error url $templateUrl")
                    } else {
                        val outputFile = FilesUtils2.createOutputFile(
                            this@ExcelClipActivity,
                            result.suffix ?: ".xlsx",
                            StringResources.exportFileNameLegacy
                        )
                        downloadFile(
                            templateUrl,
                            outputFile,
                            "application/vnd.ms-excel",
                            inputs.size
                        )
                    }
                } else {
                    // A non-zero status is passed on as the error code; unless it is 100 or 604,
                    // saveError shows the generic save-failed toast.
                    saveError(
                        "excel",
                        inputs.size,
                        result.status
                    )
                    DocScannerLog.error(TAG, "result code = ${result.status}")
                }
                // The latch is released before the close is posted. Every result reaching this
                // consumer, including an error status, schedules finish 500 ms later, while the
                // Throwable consumer does not.
                countDown.countDown()
                ThreadUtils.postToMainDelayed({
                    DocScannerLog.debug(
                        TAG,
                        "convert to excel success, and finish!"
                    )
                    if (isClearTaskOnExit()) {
                        finishAndRemoveTask()
                    } else {
                        finish()
                    }
                }, 500)
            }
        }, object : ResultConsumer<Throwable> {
            override fun accept(t: Throwable) {
                // A socket timeout maps to 604 and the timeout toast; every other Throwable maps
                // to 101.
                if (t is SocketTimeoutException) {
                    saveError(
                        "excel",
                        inputs.size,
                        604
                    )
                } else {
                    saveError(
                        "excel",
                        inputs.size,
                        101
                    )
                }
                DocScannerLog.error(TAG, "saveAsExcel error ${t.message}")
                countDown.countDown()
            }
        })
        // Blocks the IO thread that saveResult is waiting on until one of the two consumers counts
        // down.
        countDown.await()
    }

    @SuppressLint("CheckResult")
    private suspend fun saveAsExcelWps(shareBitmap: Bitmap?) {
        if (shareBitmap == null) {
            return
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            saveError("excel", 0, 100)
            return
        }
        ValvoNoBridge.startTransferTime()
        // The counter suffix keeps ids distinct when two clips share a millisecond; for example,
        // two saves at the same instant produce "<millis>-1" and "<millis>-2".
        val timeStamp =
            System.currentTimeMillis().toString() + "-" + fileCounter.incrementAndGet()
        val filePath = excelFileCacheManager.saveClipBitmap(shareBitmap)
        val list = ArrayList<String>()
        val docList = ArrayList<DocumentInfo>()
        // The single cached clip path fills all four path slots of the DocumentInfo.
        val documentInfo = DocumentInfo(
            timeStamp,
            filePath,
            filePath,
            filePath,
            filePath
        )
        docList.add(documentInfo)
        // The URIs are obtained for the "com.oplus.rensalia" package so that the AI document service
        // can read the cached clip.
        DocumentFileCacheManager.getInstance().getSelectedDocumentUris(
            this@ExcelClipActivity,
            "com.oplus.rensalia",
            docList
        ).forEach {
            val uriString = it.toString()
            list.add(uriString)
        }
        // The feature and export type are both "excel", and the output file gets the ".xlsx"
        // suffix.
        recognizeAndExport(
            "excel",
            ".xlsx",
            "excel",
            list
        )
    }

    /**
     * Uses OkHttp's blocking execute, so it must run off the main thread. On a successful
     * response, it writes the body to the file, posts opening the file to Main, sets hasSavedFile
     * and reports convertExcel(true). A non-success response or an IOException is reported as 101.
     * The finally block closes the body and the response whether the download worked or not.
     */
    private fun downloadFile(url: String, file: File, diType: String, count: Int) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()
        var response: Response? = null
        try {
            response = client.newCall(request).execute()
            if (response.isSuccessful) {
                DocScannerLog.debug(TAG, "save file $diType")
                writeResponseToFile(response, file)
                ThreadUtils.postToMain {
                    DocumentReaderJumpUtils.scanFileAndOpen(this, file, "application/vnd.ms-excel")
                    DocScannerLog.debug(TAG, "download success and jump to render")
                }
                hasSavedFile = true
                ValvoNoBridge.convertExcel(true)
            } else {
                DocScannerLog.error(
                    TAG,
                    "response error! isSuccessful=${response.isSuccessful}"
                )
                saveError(diType, count, 101)
            }
        } catch (e: IOException) {
            saveError(diType, count, 101)
            DocScannerLog.error(
                TAG,
                "downloadFile onResponse ${e.message}"
            )
        } finally {
            response?.body?.close()
            response?.close()
        }
    }

    /**
     * Copies the body in 4096-byte chunks until read returns -1; a 10,000-byte body is written as
     * 4096, 4096 and then 1808 bytes. If there is no body, nothing is written and the created file
     * is left as it is.
     */
    private fun writeResponseToFile(response: Response, file: File) {
        response.body?.byteStream()?.use { inputStream ->
            FileOutputStream(file.path).use { fos ->
            val buffer = ByteArray(4096)
            var sum: Int
            while (inputStream.read(buffer).also { sum = it } > 0) {
                fos.write(
                    buffer,
                    0,
                    sum
                )
            }
            fos.flush()
            }
        }
    }

    /**
     * Launches on lifecycleScope with Main, so callers on IO threads can report errors. It always
     * reports the failure with the fixed values 3, "WPS" and "false", and calls
     * convertExcel(false). Only codes 100 and 604 have their own toasts.
     */
    private fun saveError(diType: String, bitmapSize: Int, errorCode: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            ValvoNoBridge.clickDocTransfer(
                3,
                diType,
                "WPS",
                "false",
                bitmapSize,
                errorCode
            )
            ValvoNoBridge.convertExcel(false)
            when (errorCode) {
                100 -> {
                    Toast.makeText(
                        this@ExcelClipActivity,
                        StringResources.networkUnavailable,
                        Toast.LENGTH_LONG
                    ).show()
                }

                604 -> {
                    Toast.makeText(
                        this@ExcelClipActivity,
                        StringResources.requestTimeout,
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    Toast.makeText(
                        this@ExcelClipActivity,
                        StringResources.saveFailed,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    private fun isClearTaskOnExit(): Boolean {
        return clearTaskOnExit
    }

    private fun recognizeAndExport(
        feature: String,
        suffix: String,
        exportType: String,
        imageUrls: List<String>
    ) {
        // The task id comes from the start time, so TaskTimeLogger can pair the start and end
        // entries of this call.
        val startTime = System.currentTimeMillis()
        val taskId = "ocrscanner_ai_document_$startTime"
        DocScannerLog.debug(TAG, "ocrscanner_ai_document taskID=$taskId")
        TaskTimeLogger.logStart(taskId, "start processImage")
        // This is a synchronous call on the caller's IO thread; success means a non-null response
        // with errorCode 0.
        val response = aiDocumentClient.processImages(ImageInfo(imageUrls, feature))
        TaskTimeLogger.logEnd(taskId, "end processImage")
        val code = response?.errorCode
        if (response != null && code != null && code == 0) {
            val url = response.resultUrl
            if (url.isNullOrEmpty() || !URLUtil.isValidUrl(url)) {
                saveError(exportType, imageUrls.size, 102)
                DocScannerLog.error(TAG, "error url $url")
            } else {
                val outputFile = FilesUtils2.createOutputFile(this, suffix, StringResources.exportFileNameWps)
                downloadFile(url, outputFile, exportType, imageUrls.size)
                // The close is scheduled whenever the URL is valid, even if downloadFile then
                // fails and reports an error.
                ThreadUtils.postToMainDelayed({
                    DocScannerLog.debug(
                        TAG,
                        "convert to excel success, and finish!"
                    )
                    if (isClearTaskOnExit()) {
                        finishAndRemoveTask()
                    } else {
                        finish()
                    }
                }, 500)
            }
        } else {
            // A null response or null code is reported as -1, which falls into the generic toast.
            saveError(exportType, imageUrls.size, code ?: -1)
        }
        DocScannerLog.debug(
            TAG,
            "export result errorCode=${response?.errorCode}"
        )
    }

    /**
     * Saves the clip under its timestamp id and returns its document URIs, granted for
     * requestPackageName, to the caller through result code 1006. A null bitmap returns without
     * setting a result.
     */
    private suspend fun editForResult(shareBitmap: Bitmap?) {
        if (shareBitmap == null) {
            return
        }
        val timeStamp =
            System.currentTimeMillis().toString() + "-" + fileCounter.incrementAndGet()
        val filePath = excelFileCacheManager.saveShareClipBitmap(shareBitmap, timeStamp)
        val docList = ArrayList<DocumentInfo>()
        val documentInfo = DocumentInfo(
            timeStamp,
            filePath,
            filePath,
            filePath,
            filePath
        )
        docList.add(documentInfo)
        val intent = Intent()
        // The URI list is cast to Serializable so it can be put in the intent as a single extra.
        intent.putExtra(
            "excelImageUris",
            DocumentFileCacheManager.getInstance().getSelectedDocumentUris(
                this@ExcelClipActivity,
                requestPackageName,
                docList
            ) as Serializable
        )
        setResult(1006, intent)
        // The dialog is hidden here because finish follows immediately; saveResult hides it
        // again afterwards.
        withContext(Dispatchers.Main) {
            // The dialog is hidden before finish, and saveResult hides it again once this returns.
            setLoadingDialogShow(false)
        }
        finish()
    }

    // 是否编辑完毕后，将结果返回给调用方
    internal fun isEditForResult(): Boolean {
        return editForResultFlag
    }

    private suspend fun saveAsExcel(shareBitmap: Bitmap?) {
        ValvoNoBridge.startExcelTime()
        // The AI document path is chosen only when PermissionChecker reports "ai_document" as
        // supported; otherwise the batch-processor path is used.
        if (PermissionChecker.isSupported(this, "ai_document")) {
            DocScannerLog.debug(
                TAG,
                "saveAsExcel wps"
            )
            saveAsExcelWps(shareBitmap)
        } else {
            DocScannerLog.debug(
                TAG,
                "saveAsExcel old"
            )
            saveAsExcelOld(shareBitmap)
        }
    }

    companion object {
        private const val TAG = "ExcelClipActivity"
        /**
         * Shared by every instance and starting at 0, so the first id suffix in a process is 1.
         */
        private val fileCounter = AtomicInteger()
    }
}
