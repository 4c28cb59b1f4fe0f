/*
 * Keeps an ordered in-memory list of scanned document pages and the files behind each page under
 * the app's files directory, and turns those files into content URIs granted to another package.
 * Pages are added by processDocumentImage or addDocInfoToList. When the list is empty,
 * restoreInMemoryListFromSession rebuilds it from the pre-processed directory. Pages are removed
 * by deleteDocument, removeDocumentAt, retainDocumentWithPath or clearAllCache. Multi-step changes
 * to documentInfos lock on the list itself, so a read followed by a write stays atomic even though
 * the list is copy-on-write. Each processDocumentImage call raises the changed flag, and
 * consumeChanged reads and resets it.
 */
package com.oplus.docscanner.ui.document.cache

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import resources.StringResources
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditSessionStore
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentFileCacheManager {

    companion object {
        private const val TAG = "DocumentFileCacheManager"
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
         * manager.
         */
        private val instanceLazy = lazy { DocumentFileCacheManager() }
        fun getInstance() = instanceLazy.value
        /**
         * A property named instance would compile to a JVM getter getInstance(), which clashes
         * with the function above, so the getter is renamed.
         */
        @get:JvmName("instanceValue")
        val instance get() = getInstance()
    }

    private val context = AppContextHolder.getAppContext()

    // 所有涉及原文件、编辑图的操作都在 IO 线程执行。相关逻辑所属于线程安全的
    internal val documentInfos = CopyOnWriteArrayList<DocumentInfo>()
    /**
     * Added to the timestamp so that two images processed in the same millisecond still get
     * distinct file names.
     */
    private val idCounter = AtomicInteger()
    /**
     * Not guarded by a lock; it is written by processDocumentImage and consumeChanged.
     */
    private var changed = false

    interface DocumentInfoCallback {
        fun onDocumentProcessed(documentInfo: DocumentInfo)
    }

    /**
     * Shares every page in the current list and compresses by default.
     */
    suspend fun getDocumentFileUris(
        context: Context,
        callPackageName: String,
        compress: Boolean = true
    ): ArrayList<Uri> {
        return getDocumentFileUris(context, callPackageName, documentInfos, compress)
    }

    /**
     * Pages are converted in parallel batches, and each batch finishes before the next starts.
     * With 8 processors and 20 pages the batches hold 8, 8 and 4 pages.
     */
    private suspend fun getDocumentFileUris(
        context: Context,
        callPackageName: String,
        documentInfoList: List<DocumentInfo>,
        compress: Boolean,
    ): ArrayList<Uri> = withContext(Dispatchers.IO) {
        // The share directory is passed to deleteRecursively before any new URIs are built, so
        // files made for an earlier share do not pile up next to the new ones.
        FilesUtils2.deleteRecursively(getShareDir())
        val uris = mutableListOf<Uri?>()

        // 分片大小
        val chunkSize = Runtime.getRuntime().availableProcessors()
        DocScannerLog.debug(TAG, "onSelectedMultiPhoto chunkSize = " + chunkSize)
        TaskTimeLogger.logStart("convert ai_document uris", "start convert uris")
        documentInfoList.chunked(chunkSize).forEach { chunk ->
            // 多协程解压
            val deferredTasks = List(chunk.size) { index ->
                val documentInfo = chunk[index]
                async {
                    val resultUri = createShareUri(documentInfo, compress, context, callPackageName)
                    resultUri
                }
            }
            // awaitAll returns results in the same order as the tasks, so the URIs keep the page
            // order of the input list.
            val newUris = deferredTasks.awaitAll()
            uris.addAll(newUris)

            DocScannerLog.debug(TAG, "deferredTasks awaitall finish " + uris.size)
        }
        TaskTimeLogger.logEnd("convert ai_document uris", "end convert uris")

        // Pages for which createShareUri returned null are dropped, so the result can be shorter
        // than the input.
        return@withContext uris.filterNotNullTo(ArrayList<Uri>())
    }

    // document/doc_edited/
    internal fun getEditedDir(): File {
        // Each directory getter creates its folder on first use, so callers can write into the
        // returned File straight away.
        return File(context.filesDir, "document/doc_edited/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // document/doc_icon/
    internal fun getIconDir(): File {
        return File(context.filesDir, "document/doc_icon/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // document/doc_pre_process/
    internal fun getPreProcessDir(): File {
        return File(context.filesDir, "document/doc_pre_process/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // document_share/
    internal fun getShareDir(): File {
        return File(context.filesDir, "document_share/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // document/doc_source/
    internal fun getSourceDir(): File {
        return File(context.filesDir, "document/doc_source/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    suspend fun processDocumentImage(documentData: DetectDocumentData, compress: Boolean, callback: DocumentInfoCallback? = null): DocumentInfo {
        changed = true
        // Produces names like "<millis>-3.jpg"; the counter part keeps the names unique within
        // this process.
        val baseName = "${System.currentTimeMillis()}-${idCounter.incrementAndGet()}"
        val fileName = "$baseName.jpg"
        // The saves run on IO threads and finish before this returns, so the files exist when the
        // caller reads them.
        return withContext(Dispatchers.IO) {
            processDocumentImageCoroutine(this, documentData, this@DocumentFileCacheManager, fileName, baseName, true, callback)
        }
    }

    // document/doc_edited_algorithm/
    internal fun getEditedAlgorithmDir(): File {
        return File(context.filesDir, "document/doc_edited_algorithm/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    /**
     * Rebuilds a page from its pre-processed JPEG. Returns null for an empty fileId, for a
     * pre-processed file that is missing or zero-length, or when the source copy cannot be
     * produced.
     */
    private fun restoreDocumentFromFile(file: File, fileId: String): DocumentInfo? {

        if (!(fileId.isEmpty())) {
            val fileName = fileId + ".jpg"
            val srcPreProcessFile = File(file, fileName)
            if (srcPreProcessFile.isFile && srcPreProcessFile.length() > 0) {
                val srcFile = File(getSourceDir(), fileName)
                val editedFile = DocumentEditAlgorithmManager.instance.getEditedFile(
                    getEditedDir(), fileId, srcPreProcessFile
                )
                val iconFile = File(getIconDir(), fileName)

                // The source and icon files are recreated from the pre-processed image only when
                // they are absent, so existing versions are kept.
                copyFileIfMissing(srcPreProcessFile, srcFile)
                if (!srcFile.exists()) {
                    DocScannerLog.warn(TAG, "restoreInMemoryListFromSession skip fileId=$fileId: src missing")
                    return null
                }

                copyFileIfMissing(srcPreProcessFile, iconFile)

                val documentInfo = DocumentInfo(
                    fileId,
                    srcFile,
                    srcPreProcessFile,
                    editedFile,
                    iconFile,
                )
                // A stale edited file raises the page's file version, so anything keyed on that
                // version reloads the image.
                if (isEditedFileStale(editedFile, srcPreProcessFile, fileName)) {
                    documentInfo.incrementFileVersion()
                }
                return documentInfo
            }
            DocScannerLog.warn(TAG, "restoreInMemoryListFromSession skip missing pre fileId=$fileId")
        }
        return null
    }

    /**
     * Returns false when either file is missing. It returns true when the edited file has a
     * different name from the page file (case-insensitive), or when its size or modification time
     * differs from the pre-processed file.
     */
    private fun isEditedFileStale(editedFile: File, preFile: File, fileName: String): Boolean {
        if (!editedFile.exists() || !preFile.exists()) {
            return false
        }
        if (!editedFile.name.equals(fileName, ignoreCase = true)) {
            return true
        }
        return editedFile.length() != preFile.length()
                || editedFile.lastModified() != preFile.lastModified()

    }

    private fun canRestoreSession(orderedFileIds: List<String>): Boolean {
        if (orderedFileIds.isEmpty()) {
            return false
        }
        // Restoring only runs into an empty list, so it can never overwrite pages that are already
        // loaded.
        return synchronized(documentInfos) { documentInfos.isEmpty() }
    }

    /**
     * Copy failures are swallowed; callers check whether the destination exists afterwards.
     */
    private fun copyFileIfMissing(source: File, destination: File) {
        if (destination.exists()) return
        try {
            FilesUtils2.copyFile(source.absolutePath, destination.absolutePath)
        } catch (_: Throwable) {
            // ignore
        }
    }

    /**
     * One try block covers all four deletes, so an exception stops the remaining deletes and is
     * only logged.
     */
    private fun deleteDocumentFiles(documentInfo: DocumentInfo) {
        try {
            documentInfo.srcFile.delete()
            documentInfo.preProcessFile.delete()
            documentInfo.editFile.delete()
            documentInfo.iconFile.delete()
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "deleteDocumentFiles error, fileId:${documentInfo.fileId}, e:$e")
        }
    }

    /**
     * Unlike getDocumentFileUris, always compresses, and shares only the given pages.
     */
    suspend fun getSelectedDocumentUris(
        context: Context,
        callPackageName: String,
        selectedDocInfos: ArrayList<DocumentInfo>
    ): ArrayList<Uri> {
        return getDocumentFileUris(context, callPackageName, selectedDocInfos, true)

    }

    /**
     * Returns a copy, so later changes to the list do not affect the caller's view.
     */
    fun getDocumentInfos(): List<DocumentInfo> {
        return documentInfos.toList()
    }

    fun getDocumentCount(): Int {
        return documentInfos.size
    }

    /**
     * These are pre-processed file paths in list order, which is the same key
     * retainDocumentWithPath matches on.
     */
    fun getDocumentPaths(): List<String> {
        val result = mutableListOf<String>()
        documentInfos.forEach { documentInfo ->
            result.add(documentInfo.preProcessFile.absolutePath)
        }
        return result
    }

    // document/doc_algo_share/
    private fun getAlgoShareDir(): File {
        return File(context.filesDir, "document/doc_algo_share/").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    suspend fun getTmpShareUri(context: Context, callPackageName: String): Uri {
        return withContext(Dispatchers.IO) {
            // Only a path is created here; nothing is written, and the receiving package fills the
            // file through the URI.
            val tmpSharedFile = File(getAlgoShareDir(), "/${UUID.randomUUID()}.jpg")
            val uri = FileProvider.getUriForFile(context, DocumentConstants.documentScanAuthorities, tmpSharedFile)
            // Write access is granted along with read access, so the caller can store its output
            // at this URI.
            context.grantUriPermission(
                callPackageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            DocScannerLog.debug(TAG, "getTmpShareUri: $uri")
            return@withContext uri
        }
    }

    internal fun getFileBaseName(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        // Turns "a.b.jpg" into "a.b" and leaves "scan" unchanged. "." and ".." are returned as
        // they are, and any exception gives null.
        return runCatching {
            val name = File(path).name
            if (name.isEmpty()) {
                null
            } else if (name.contains('.') && name != "." && name != "..") {
                name.substringBeforeLast(".")
            } else {
                name
            }
        }.getOrNull()
    }

    fun isReachedMaxSize(): Boolean {
        val size = documentInfos.size
        DocScannerLog.debug(TAG, "isReachedMaxSize size $size max=${DocumentConstants.getMaxSize()}")
        // A count equal to the limit already counts as reached, so with a limit of 30 the 30th
        // page blocks further additions.
        if (documentInfos.size >= DocumentConstants.getMaxSize()) {
            val value = if (DocumentConstants.isDefaultMaxSize()) {
                StringResources.FOLD_AI_DOCUMENT_DEFAULT_MAX_SIZE_WARNING
            } else {
                StringResources.FOLD_AI_DOCUMENT_MAX_SIZE_WARNING
            }
            // The toast is posted to the main thread because this method can be called from IO
            // threads.
            CoroutineScope(Dispatchers.Main).launch {
                ToastUtil.showToastThrottled(context, value)
            }
            return true
        }

        return false
    }

    /**
     * Reports whether a page was processed since the last call, and resets the flag so each change
     * is reported once.
     */
    fun consumeChanged(): Boolean {
        val changed = changed
        this.changed = false;
        return changed
    }

    fun replaceDocumentAt(documentInfo: DocumentInfo, index: Int) {
        synchronized(documentInfos) {
            // An out-of-range index is ignored silently.
            if (index >= 0 && index < documentInfos.size) {
                documentInfos[index] = documentInfo
            }
        }
    }

    suspend fun getBitmapShareUri(context: Context, bitmap: Bitmap?, callPackageName: String, quality: Int = 100): Uri? {
        // A null bitmap returns null right away, without switching threads.
        if (bitmap == null) return null
        return withContext(Dispatchers.IO) {
            val tmpSharedFile = File(getAlgoShareDir(), "/${UUID.randomUUID()}.jpg")
            ImageUtils.saveBitmapWithQuality(bitmap, tmpSharedFile, quality)
            val uri = FileProvider.getUriForFile(context, DocumentConstants.documentScanAuthorities, tmpSharedFile)
            context.grantUriPermission(
                callPackageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            DocScannerLog.debug(TAG, "getBitmapShareUri: $uri")
            return@withContext uri
        }
    }

    /**
     * This locks the manager instance, not documentInfos as the other mutators do.
     */
    @Synchronized
    fun clearAllCache() {
        DocScannerLog.debug(TAG, "clearAllCache")
        documentInfos.clear()
        // Removes every subdirectory that lives under document/, which is all of them except
        // document_share/.
        FilesUtils2.deleteRecursively(File(context.filesDir, "document/"))
        ExtractInfoCacheManager.getLazyInstance().clearCache()
        DocumentEditSessionStore.clearSession()
    }

    fun addDocInfoToList(documentInfo: DocumentInfo, index: Int = -1) {
        if (isReachedMaxSize()) return
        synchronized(documentInfos) {
            // An index of -1, or any index outside 0..size, appends the page. With a size of 3,
            // index 3 inserts at the end and index 5 appends.
            if (index != -1 && index >= 0 && index <= documentInfos.size) {
                documentInfos.add(index, documentInfo)
            } else {
                documentInfos.add(documentInfo)
            }
        }
    }

    suspend fun restoreInMemoryListFromSession(orderedFileIds: List<String>): Boolean = withContext(Dispatchers.IO) {
        if (!canRestoreSession(orderedFileIds)) return@withContext false

        val preDir = getPreProcessDir()
        if (!preDir.exists()) return@withContext false

        val restored = ArrayList<DocumentInfo>(orderedFileIds.size)
        // Follows the given id order, so the restored pages keep the session's order; ids that
        // cannot be restored are left out.
        orderedFileIds.forEach { fileId ->
            restoreDocumentFromFile(preDir, fileId)?.let { restored.add(it) }
        }

        // If nothing could be restored, the list stays untouched and false is returned.
        if (restored.isEmpty()) return@withContext false

        // Clearing and refilling under the same lock means other locked readers never see a
        // half-built list.
        synchronized(documentInfos) {
            documentInfos.clear()
            documentInfos.addAll(restored)
        }
        DocScannerLog.debug(TAG, "restoreInMemoryListFromSession restored count=${restored.size}")
        true
    }

    suspend fun deleteDocument(documentInfo: DocumentInfo): Boolean = withContext(Dispatchers.IO) {
        // The lookup and the removal share one lock, so the index cannot shift between them.
        // indexOf matches by equals.
        val removed = synchronized(documentInfos) {
            val index = documentInfos.indexOf(documentInfo)
            if (index < 0) null else documentInfos.removeAt(index)
        } ?: run {
            DocScannerLog.warn(TAG, "deleteDocument failed, not found in list, fileId:${documentInfo.fileId}")
            return@withContext false
        }
        // Files are deleted only after the page has left the list, and outside the lock so file IO
        // does not block other list operations.
        deleteDocumentFiles(removed)
        DocScannerLog.debug(TAG, "deleteDocument success, fileId:${documentInfo.fileId}")
        true
    }

    fun removeDocumentAt(position: Int) {
        try {
            synchronized(documentInfos) {
                // An out-of-range position throws; the exception is caught and logged, and the
                // list stays unchanged.
                documentInfos.removeAt(position)
            }
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "deleteDocument index $position $e")
        }
    }

    fun moveDocument(oldPosition: Int, newPosition: Int) {
        if (oldPosition == newPosition) return
        synchronized(documentInfos) {
            val count = documentInfos.size
            // Both positions must be valid indexes into the current list; otherwise the move is
            // skipped.
            if (oldPosition < 0 || oldPosition >= count || newPosition < 0 || newPosition >= count) return

            val movedItem = documentInfos[oldPosition]
            // After removal, the item is inserted at newPosition. Moving index 0 to 2 in [A,B,C]
            // gives [B,C] and then [B,C,A].
            documentInfos.remove(movedItem)
            documentInfos.add(newPosition, movedItem)
        }
    }

    suspend fun retainDocumentWithPath(paths: ArrayList<String>) {
        withContext(Dispatchers.IO) {
            synchronized(documentInfos) {
                // A set gives constant-time lookups. Pages whose pre-processed path is not in the
                // set are removed, and their files are left on disk.
                val selectedSet = HashSet(paths)
                val toRemove = mutableListOf<DocumentInfo>()
                documentInfos.forEach { doc ->
                    if (!selectedSet.contains(doc.preProcessFile.absolutePath)) {
                        toRemove.add(doc)
                    }
                }
                documentInfos.removeAll(toRemove.toSet())
            }
        }
    }
}
