/*
 * Keeps one ordered, in-memory list of DocumentInfo entries in a single lazily created instance,
 * and stores each captured document's bitmaps as files in four subfolders under the app's files
 * directory. processDocumentImage builds an entry and its file paths. It saves four bitmaps in
 * parallel, either before it returns or in a background coroutine, and sets a flag that
 * consumePendingSave reads once and clears. The sharing methods write or shrink images into share
 * folders and return FileProvider URIs that grant read and write access to a calling package.
 * clearAllCache empties the list and deletes the document folder tree, which the ensure helpers
 * rebuild on demand.
 */
package com.oplus.scanner.ui.document.cache

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.core.content.FileProvider
import app.AppHolder
import app.CacheSizeConfig
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.common.utils.compressBitmap
import com.oplus.scanner.common.utils.scaleBitmap
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.Strings

/**
 * 文档处理队列
 */
@Keep
class DocumentFileCacheManager private constructor() {

    /**
     * Taken once from AppHolder when the instance is built, and used for filesDir and for toasts.
     */
    private val application: Application = AppHolder.getInstance().application
    /**
     * The order here is the order that getDocumentInfoList and getAllDocumentFileUris return, and
     * moveDocument, addDocument and removeDocumentAt all work on indices into it.
     */
    private val documentInfos = ArrayList<DocumentInfo>()

    /**
     * Each processDocumentImage call sets this, and only consumePendingSave clears it.
     */
    private var hasPendingSave = false
    /**
     * Reads and clears the flag, so after any number of captures it returns true once: two
     * captures and then two calls give true, then false.
     */
    fun consumePendingSave(): Boolean {
        val hasPendingSave = this.hasPendingSave
        this.hasPendingSave = false
        return hasPendingSave
    }

    /**
     * Removes the first entry equal to doc and then inserts at to, which is an index into the
     * shortened list. For [A,B,C], moveDocument(0,2) gives [B,C] and then [B,C,A]. An out-of-range
     * from or to throws.
     */
    fun moveDocument(from: Int, to: Int) {
        val doc = documentInfos[from]
        documentInfos.remove(doc)
        documentInfos.add(to, doc)
    }

    /**
     * Once the cap is reached, nothing is added beyond the toast from isReachedMaxSize. Any index
     * outside 0..size, including the default -1, appends: with 3 entries, index 5 adds at position
     * 3.
     */
    fun addDocument(document: DocumentInfo, index: Int = -1) {
        if (isReachedMaxSize()) return
        if (index == -1 || index < 0 || index > documentInfos.size) {
            this.documentInfos.add(document)
        } else {
            this.documentInfos.add(index, document)
        }
    }

    /**
     * A bad index is logged and swallowed instead of thrown.
     */
    fun removeDocumentAt(index: Int) {
        try {
            this.documentInfos.removeAt(index)
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "deleteDocument index $index $e")
        }
    }

    /**
     * Matches with ==, so DocumentInfo's equals decides. Only the first match is removed, and the
     * loop exits at once, so it never keeps iterating after the list changes.
     */
    suspend fun deleteDocument(document: DocumentInfo): Boolean {
        return withContext(Dispatchers.IO) {
            for (doc in this@DocumentFileCacheManager.documentInfos) {
                if (doc == document) {
                    this@DocumentFileCacheManager.documentInfos.remove(doc)
                    return@withContext true
                }
            }
            return@withContext false
        }
    }

    /**
     * Besides answering, a true result also posts a toast, so each refused addDocument shows the
     * tip again.
     */
    fun isReachedMaxSize(): Boolean {
        val size = documentInfos.size
        LogUtils2.logDebug(TAG, "isReachedMaxSize size $size max=${CacheSizeConfig.getMaxCount()}")
        // Uses >=, so a cap of 30 is reached at exactly 30 entries.
        if (documentInfos.size >= CacheSizeConfig.getMaxCount()) {
            @StringRes val toastResource =
                if (CacheSizeConfig.useAlternateTip()) Strings.maxSizeTipAlternate else Strings.maxSizeTip
            // The toast is posted in a new Main scope so this check can run on IO threads. The
            // method returns true without waiting for the toast.
            CoroutineScope(Dispatchers.Main).launch {
                ToastUtils.show(application, toastResource)
            }
            return true
        }
        return false
    }

    interface DocumentProcessedListener{
        fun onDocumentProcessed(document: DocumentInfo)
    }

    /**
     * The counter suffix keeps ids unique when two captures fall in the same millisecond.
     */
    private val nameCounter = AtomicInteger()
    /**
     * Returns a DocumentInfo whose four file paths share one name, but does not add it to
     * documentInfos; callers do that with addDocument. When isSync is false, the result comes back
     * before its files are written.
     */
    suspend fun processDocumentImage(
        data: DetectDocumentData,
        isSync: Boolean,
        listener: DocumentProcessedListener? = null
    ): DocumentInfo {
        hasPendingSave = true
        // The id is the current millis plus the counter, such as "<millis>-3", and the file name
        // adds ".jpg".
        val aiImageId = "${System.currentTimeMillis()}-${nameCounter.incrementAndGet()}"
        val fileName = "$aiImageId.jpg"
        return withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            val srcBitmap = data.processedBitmap
            val sourceFile = File(ensureSourceDir(), fileName)
            val iconFile = File(ensureIconDir(), fileName)
            val preProcessFile = File(ensurePreProcessDir(), fileName)
            val editedFile = File(ensureEditedDir(), fileName)
            val result = DocumentInfo(aiImageId, sourceFile, preProcessFile, editedFile, iconFile)
            result.sourceArray = data.sourceArray
            // The four saves run as child coroutines of the receiving scope. saveAndCountDown
            // counts down in finally, so the latch opens only after every write has finished,
            // failed or not, and only then does the listener get the result. latch.await blocks
            // the thread it runs on.
            val processTask: CoroutineScope.() -> Unit = {
                TraceUtils.begin("save cache", "start save")
                val latch = CountDownLatch(4)
                async {
                    saveAndCountDown(data.sourceBitmap, sourceFile, latch)
                }.start()
                async {
                    saveAndCountDown(data.iconBitmap, iconFile, latch)
                }.start()
                async {
                    // The pre-process and edited files both start from the processed bitmap, while
                    // the source file gets the raw sourceBitmap.
                    saveAndCountDown(srcBitmap, preProcessFile, latch)
                }.start()
                async {
                    saveAndCountDown(srcBitmap, editedFile, latch)
                }.start()
                latch.await()
                TraceUtils.end("save cache", "finish save cache")
                listener?.onDocumentProcessed(result)
            }
            // With isSync the saves finish before this returns. Otherwise they run in a new IO
            // scope that the caller's cancellation does not reach, and the logged time covers only
            // the setup.
            if (isSync) processTask(this) else CoroutineScope(Dispatchers.IO).launch {
                processTask(this)
            }
            val endTime = System.currentTimeMillis()
            LogUtils2.logDebug(TAG, "add document time=${endTime - startTime}")
            return@withContext result
        }
    }

    /**
     * Errors are logged, not rethrown, so a failed write leaves the file missing but still
     * releases the latch.
     */
    private fun saveAndCountDown(bitmap: Bitmap?, file: File, latch: CountDownLatch) {
        try {
            ImageUtils.saveBitmap(bitmap, file)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "save ${file.name} error $e")
        } finally {
            latch.countDown()
        }
    }

    /**
     * 清空所有缓存
     */
    @Synchronized
    fun clearAllCache() {
        LogUtils2.logDebug(TAG, "clearAllCache")
        this.documentInfos.clear()
        // Removes every subfolder under document/, including the algo share files; the ensure
        // helpers recreate folders on their next use. The document_share folder sits outside this
        // tree.
        FileUtils.deleteFile(File(application.filesDir, "document/"))
    }

    /**
     * 获取文档信息列表
     */
    fun getDocumentInfoList() = documentInfos.toList()

    /**
     * 获取文档数量
     */
    fun getDocumentCount() = documentInfos.size

    /**
     *  保存位图并获取其分享uri
     */
    suspend fun getBitmapShareUri(
        context: Context,
        bitmap: Bitmap?,
        callPackageName: String
    ): Uri? {
        // A null bitmap returns null without touching the disk.
        if (bitmap == null) return null
        return withContext(Dispatchers.IO) {
            // UUID names keep repeated shares from overwriting each other, so files pile up in
            // doc_algo_share until clearAllCache.
            val shareFile = File(ensureAlgoShareDir(), "/${UUID.randomUUID()}.jpg")
            ImageUtils.saveBitmap(bitmap, shareFile)
            // FileProvider needs this authority to match a declared provider whose paths cover the
            // folder; otherwise getUriForFile throws IllegalArgumentException.
            val fileUri = FileProvider.getUriForFile(context, "com.oplus.ocrscanner.hq_doc_scanner", shareFile)
            context.grantUriPermission(
                callPackageName,
                fileUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            LogUtils2.logDebug(TAG, "getBitmapShareUri: $fileUri")
            fileUri
        }
    }

    /**
     *  获取临时分享文件的uri
     */
    suspend fun getTmpShareUri(
        context: Context,
        callPackageName: String
    ): Uri {
        return withContext(Dispatchers.IO) {
            // Only a path is made here. No file is written, so the file exists only once something
            // writes through the granted URI.
            val shareFile = File(ensureAlgoShareDir(), "/${UUID.randomUUID()}.jpg")
            val fileUri = FileProvider.getUriForFile(context, "com.oplus.ocrscanner.hq_doc_scanner", shareFile)
            context.grantUriPermission(
                callPackageName,
                fileUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            LogUtils2.logDebug(TAG, "getTmpShareUri: $fileUri")
            fileUri
        }
    }

    /**
     * 获取文档uri列表
     */
    suspend fun getAllDocumentFileUris(
        context: Context,
        callPackageName: String
    ): ArrayList<Uri> = collectDocumentFileUris(context, callPackageName, documentInfos)

    /**
     * 获取文档uri列表
     */
    suspend fun getDocumentFileUris(
        context: Context,
        callPackageName: String,
        list: ArrayList<DocumentInfo>
    ): ArrayList<Uri> = collectDocumentFileUris(context, callPackageName, list)

    private suspend fun collectDocumentFileUris(
        context: Context,
        callPackageName: String,
        documentInfoList: ArrayList<DocumentInfo>
    ): ArrayList<Uri> {
        return withContext(Dispatchers.IO) {
            // The share folder is wiped on every call, so URIs from an earlier call point at
            // deleted files.
            FileUtils.deleteFile(ensureShareDir())
            val uriList = ArrayList<Uri?>()
            // Batches are sized by core count, and each batch is awaited before the next starts.
            // With 8 cores and 20 documents, the batches hold 8, 8 and 4.
            val chunkSize = Runtime.getRuntime().availableProcessors()
            LogUtils2.logDebug(TAG, "onSelectedMultiPhoto chunkSize = $chunkSize")
            TraceUtils.begin("convert ai_document uris", "start convert uris")
            // 按CPU核数分批并发转换
            documentInfoList.chunked(chunkSize).forEach {
                val deferredTasks = it.map { aiImageInfo ->
                    async {
                        TraceUtils.begin("convert shareFile", "start shareFile")
                        // The file is named after the edit file, whose name is the unique document
                        // id, so documents do not collide inside the share folder.
                        val shareFile = File(ensureShareDir(), "/${aiImageInfo.editFile.name}")
                        try {
                            var srcBitmap = ImageUtils.loadBitmap(aiImageInfo.editFile, true)
                            var srcWidth: Int? = srcBitmap?.width
                            val srcHeight = srcBitmap?.height
                            LogUtils2.logDebug(TAG, "getDocumentFileUris scr bitmap $srcWidth $srcHeight")
                            if (srcBitmap != null) {
                                // After scaling with 2000, the image is compressed toward 1L shl
                                // 20, which is 1,048,576 bytes, and then saved.
                                val size = 2000
                                srcBitmap = srcBitmap.scaleBitmap(srcBitmap.width, srcBitmap.height, size)
                            }
                            if (srcBitmap != null) {
                                srcBitmap = srcBitmap.compressBitmap(Bitmap.CompressFormat.JPEG, 1L shl 20, 2)
                            }
                            ImageUtils.saveBitmap(srcBitmap, shareFile)
                            TraceUtils.end("convert shareFile", "end saveBitmap shareFile")
                        } catch (e: IOException) {
                            TraceUtils.end("convert shareFile", "end saveBitmap shareFile null")
                            LogUtils2.logError(TAG, "copy file error!")
                            return@async null
                        }
                        TraceUtils.begin("convert uri", "start uri")
                        val fileUri = FileProvider.getUriForFile(context, "com.oplus.ocrscanner.hq_doc_scanner", shareFile)
                        context.grantUriPermission(
                            callPackageName,
                            fileUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        TraceUtils.end("convert uri", "end uri")
                        LogUtils2.logDebug(TAG, "getDocumentFileUris: $fileUri, callPackageName: $callPackageName")
                        fileUri
                    }
                }
                // awaitAll keeps input order, so uriList follows the list order with nulls where a
                // conversion failed.
                uriList.addAll(deferredTasks.awaitAll())
                LogUtils2.logDebug(TAG, "deferredTasks awaitall finish ${uriList.size}")
            }
            TraceUtils.end("convert ai_document uris", "end convert uris")
            val resultList = ArrayList<Uri>()
            // Drops failed entries and narrows the type to non-null Uri.
            uriList.forEach { fileUri ->
                if (fileUri != null) {
                    resultList.add(fileUri)
                }
            }
            return@withContext resultList
        }
    }

    /**
     * Each ensure helper creates its folder on demand, because clearAllCache or the share wipe may
     * have removed it.
     */
    private fun ensureSourceDir(): File {
        val dir = File(application.filesDir, "document/doc_source/")
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    private fun ensureIconDir(): File {
        val dir = File(application.filesDir, "document/doc_icon/")
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    private fun ensurePreProcessDir(): File {
        val dir = File(application.filesDir, "document/doc_pre_process/")
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    private fun ensureEditedDir(): File {
        val dir = File(application.filesDir, "document/doc_edited/")
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    private fun ensureShareDir(): File {
        val dir = File(application.filesDir, "document_share/")
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    private fun ensureAlgoShareDir(): File {
        val dir = File(
            application.filesDir,
            "document/doc_algo_share/"
        )
        if (dir.exists().not()) dir.mkdirs()
        return dir
    }

    companion object {
        private const val TAG = "DocumentFileCacheManager"
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * build one instance, and the private constructor keeps it the only one.
         */
        private val instanceLazy = lazy {
            DocumentFileCacheManager()
        }
        fun getInstance() = instanceLazy.value
    }

}
