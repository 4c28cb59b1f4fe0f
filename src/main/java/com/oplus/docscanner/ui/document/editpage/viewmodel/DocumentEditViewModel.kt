/*
 * Keeps the edit page's state in LiveData and runs page loading, image import and page replacement
 * on viewModelScope, handing file and algorithm work to the singleton managers for the document
 * cache, algorithm files and edit data. Each import or replace path turns an image into a
 * DocumentInfo through processDocInfo. It may run a paper restore that waits up to 30 seconds,
 * then writes the result into DocumentEditDataManager and calls initEditFiles(false). It reports
 * the outcome through importStatus. Every LiveData update uses postValue, so these methods can run
 * from IO coroutines, and observers receive the latest value on the main thread.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditSessionStore
import com.oplus.docscanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import valvono.bridge.ValvoNoBridge
import app.bitmap.cache.BitmapDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DocumentEditViewModel : ViewModel() {

    companion object {
        private const val TAG = "DocumentEditViewModel"
    }

    /**
     * Posted by handlePagerRestore: NETWORK_ERROR when no connection is found before submitting or
     * when the task manager reports onNoNetwork, OTHER_ERROR on onFailed; a successful restore
     * posts nothing.
     */
    enum class ImportPaperRestoreStatus {
        NETWORK_ERROR, OTHER_ERROR
    }

    /**
     * Posted by requestEffectToolSelection with the raw source, not the value mapped by
     * mapSourceToTool.
     */
    data class ToolSelection(
        val position: Int,
        val source: Int
    )

    /**
     * Used for the files directory, the content resolver, bitmap loading and the network check.
     */
    private var context = AppContextHolder.getAppContext()

    /**
     * Both fields fall back to 0 in resetToolState; effectType holds the mapped tool and
     * toolSource the raw source.
     */
    private var effectType = 0
    private var toolSource = 0

    private val documentEditDataManager by lazy {
        DocumentEditDataManager.instance
    }

    /**
     * Starts at -1 for no selection; setSelectedPosition never posts null.
     */
    private val selectedPosition = MutableLiveData<Int?>(-1)
    val selectedPositionLiveData: MutableLiveData<Int?>
        get() = selectedPosition

    private val loadingState = MutableLiveData<Boolean?>()
    private val readyState = MutableLiveData<Boolean?>()

    /**
     * 0 means no start has been recorded; startProcessTime sets it only from 0 and endProcessTime
     * does nothing while it is 0.
     */
    private val processStartTime = MutableLiveData<Long?>(0)
    private val refreshingState = MutableLiveData<Boolean?>()
    private val resetState = MutableLiveData<Boolean?>(false)

    private val toolSelectionState = MutableLiveData<ToolSelection?>()
    val toolSelectionLiveData: MutableLiveData<ToolSelection?>
        get() = toolSelectionState

    /**
     * Last position accepted by requestEffectToolSelection; -1 until the first accepted request.
     */
    private var selectedToolPosition: Int = -1

    /**
     * The loading=true status opens an import. Result statuses carry the number of pages added,
     * the position from the last insert and the computed startIndex. isReplace is true only after
     * a successful replace, and invalidate is false only in the status from clearImportStatus.
     * Every status posted here has isPaperRestore = false.
     */
    data class ImportStatus(
        val loading: Boolean,
        val count: Int,
        val addPos: Int = -1,
        val startIndex: Int = -1,
        val invalidate: Boolean = true,
        val isReplace: Boolean = false,
        val isPaperRestore: Boolean = false
    )

    private val docRectificationHelper: DocRectificationHelper by lazy {
        DocRectificationHelper()
    }
    private val importStatus = MutableLiveData<ImportStatus?>()
    private val paperRestoreStatus = MutableLiveData<ImportPaperRestoreStatus?>()
    val paperRestoreStatusLiveData: MutableLiveData<ImportPaperRestoreStatus?>
        get() = paperRestoreStatus
    val importStatusLiveData: MutableLiveData<ImportStatus?>
        get() = importStatus
    val refreshingLiveData: MutableLiveData<Boolean?>
        get() = refreshingState

    val readyLiveData: MutableLiveData<Boolean?>
        get() = readyState

    val resetLiveData: MutableLiveData<Boolean?>
        get() = resetState

    val loadingLiveData: MutableLiveData<Boolean?>
        get() = loadingState

    /**
     * Sources 1 to 4 pass through unchanged and any other value becomes 0, e.g. 3 gives 3, while 7
     * or -1 give 0.
     */
    private fun mapSourceToTool(source: Int): Int {
        return when (source) {
            1, 2, 3, 4 -> source
            else -> 0
        }
    }
    /**
     * 初始化编辑图片数据
     */
    fun initEditPicListData(editPicList: ArrayList<String>, exportPdf: Boolean) {
        viewModelScope.launch {
            // With an empty list, or the page cache's own pages (the document tab hands their
            // pre-process paths), the existing caches are kept and the edit files are reloaded
            // from them.
            if (editPicList.isEmpty() || editPicList == DocumentFileCacheManager.instance.getDocumentPaths()) {
                documentEditDataManager.initEditFiles(false)
                refreshingState.postValue(true)
                return@launch
            }
            val documentCache = DocumentFileCacheManager.instance
            // 1 先清除DocumentFileCacheManager所有缓存
            documentCache.clearAllCache()
            // 2 清除DocumentEditAlgorithmManager 缓存
            DocumentEditAlgorithmManager.instance.clearAlgorithmFile()
            // 3 清除DocumentEditDataManager缓存
            documentEditDataManager.clearEditItems()
            // Refreshing is posted false before the rebuild and true after it. The caches above
            // are cleared first, so pages from an earlier session are not mixed into the new list.
            refreshingState.postValue(false)
            documentEditDataManager.initEditFilesFromPicList(editPicList, exportPdf)
            refreshingState.postValue(true)
        }
    }

    /**
     * Rebuilds the in-memory document list from the session store's ordered ids and reuses the
     * caches if that yields at least one document. Otherwise it falls back to the passed list.
     * With an empty list it reinitialises from whatever cache remains.
     */
    fun restoreAfterActivityRecreated(editPicList: ArrayList<String>, exportPdf: Boolean) {
        viewModelScope.launch {
            refreshingState.postValue(false)
            val sessionIds = DocumentEditSessionStore.getOrderedFileIds()
            DocumentFileCacheManager.instance.restoreInMemoryListFromSession(sessionIds)
            // A session with no ids, or ids that restore nothing, gives a count of 0 and takes the
            // fallback below.
            val restored = DocumentFileCacheManager.instance.getDocumentCount() > 0
            if (!restored) {
                if (editPicList.isNotEmpty()) {
                    // initEditPicListData launches its own coroutine, so this returns at once and
                    // that coroutine posts refreshing true when it finishes.
                    initEditPicListData(editPicList, exportPdf)
                } else {
                    documentEditDataManager.initEditFiles(false)
                    refreshingState.postValue(true)
                }
            } else {
                documentEditDataManager.initEditFiles(false)
                refreshingState.postValue(true)
            }
        }
    }

    /**
     * 记录选中位置
     */
    fun setSelectedPosition(position: Int?) {
        // A null position leaves the previous selection in place.
        position?.let {
            selectedPosition.postValue(it)
        }
    }

    fun setReadyState(ready: Boolean) {
        readyState.postValue(ready)
    }

    fun setResetState(reset: Boolean) {
        resetState.postValue(reset)
        // Only a true reset clears effectType and toolSource; false just posts the state.
        if (reset) {
            resetToolState()
        }
    }

    fun setLoadingState(loading: Boolean) {
        loadingState.postValue(loading)
    }

    fun requestEffectToolSelection(position: Int, source: Int) {
        // Negative positions are dropped without logging or posting.
        if (position < 0) return
        DocScannerLog.d(TAG, "requestEffectToolSelection position=$position source=$source")
        // Source 5 at position 2 gives effectType 0 and toolSource 5, and posts ToolSelection(2,
        // 5).
        effectType = mapSourceToTool(source)
        selectedToolPosition = position
        toolSource = source
        toolSelectionState.postValue(ToolSelection(position, source))
    }

    fun resetToolState() {
        effectType = 0
        toolSource = 0
    }

    /**
     * The loading status is posted on the caller's thread before any work starts, so observers see
     * loading even if the coroutine has not begun.
     */
    fun startImportImages(photoUris: List<Uri>, index: Int?, crop: Boolean, isPaperRestore: Boolean) {
        // 显示loading
        importStatus.postValue(
            ImportStatus(
                loading = true,
                count = 0,
                addPos = 0,
                startIndex = 0,
                invalidate = true,
                isReplace = false,
                isPaperRestore = false
            )
        )
        viewModelScope.launch(Dispatchers.IO) {
            DocScannerLog.d(TAG, "notifyAddedItems index $index crop $crop")
            // The output directory is deleted and recreated on every import, so copies from a
            // previous import are removed. Each copy gets a random UUID name so pages in one
            // import never overwrite each other.
            val outPutDir = File(context.filesDir, "image_to_doc/")
            FilesUtils2.deleteFile(outPutDir)
            if (!outPutDir.exists()) {
                outPutDir.mkdirs()
            }
            val oldSize = documentEditDataManager.getVisibleItems().size
            // With 5 visible pages, index null gives 5, index 2 gives 3 (after page 2) and index 5
            // gives 5.
            val startIndex = when {
                index == null -> oldSize
                index != oldSize -> index + 1
                else -> index
            }

            var addPosition = 0
            var insertSize = 0
            val documentInfoList = mutableListOf<Pair<Int, DocumentInfo>>()
            // Inside this loop, index is the photo's position in photoUris and shadows the
            // parameter; the insert loop further down uses the parameter again.
            photoUris.indices.forEach { index ->
                val uri = photoUris[index]
                DocScannerLog.d(TAG, "notifyAddedItem, srcBitmap uri: $uri")
                // An exception from openInputStream is logged and treated like a null stream, so
                // that page is skipped with "input is null!".
                val srcBitmap = try {
                    context.contentResolver?.openInputStream(uri)
                } catch (e: Throwable) {
                    DocScannerLog.e(TAG, "openInputStream srcBitmap uri error: ${e.message}")
                    null
                }
                if (srcBitmap != null) {
                    val file = File(outPutDir, UUID.randomUUID().toString() + ".jpg")
                    val outputStream = withContext(Dispatchers.IO) {
                        FileOutputStream(file)
                    }
                    FilesUtils2.copyStream(srcBitmap, outputStream)
                    srcBitmap.close()
                    // A null result here skips only this page. The remaining pages are still
                    // processed, inserted, and the final status with loading=false is posted.
                    val documentInfo = DocumentEditDataManager.instance.initEditInfoFromPic(file.path, !crop) ?: return@forEach
                    val resultDocumentInfo = documentEditDataManager.processDocInfo(documentInfo)
                    if (resultDocumentInfo != null) {
                        // insertSize counts only pages that processed successfully. Each pair
                        // keeps the photo's original position, so skipped pages do not shift the
                        // others.
                        insertSize++
                        documentInfoList.add(index to resultDocumentInfo)
                        if (isPaperRestore) {
                            // The change flag is consumed before each paper restore, in this loop and in both
                            // replace paths.
                            DocumentFileCacheManager.instance.consumeChanged()
                            // The restore waits up to 30 seconds per page before the loop moves
                            // on, so three restored pages can hold the import for up to 90
                            // seconds.
                            handlePagerRestore(resultDocumentInfo)
                        }
                    } else {
                        DocScannerLog.e(TAG, "document info is null!")
                    }
                } else {
                    DocScannerLog.e(TAG, "input is null!")
                }
            }
            // Pages are inserted only after every URI is processed. Each call gets the original
            // index parameter and the photo position. addPosition ends as the value of the last
            // call and stays 0 if no page succeeded. initEditFiles then reloads the edit files
            // with the new pages.
            withContext(Dispatchers.IO) {
                documentInfoList.forEach {
                    addPosition = documentEditDataManager.insertDocumentAfter(it.second, index, it.first)
                }
                documentEditDataManager.initEditFiles(false)
            }
            // With three URIs where one cannot be opened, count is 2.
            importStatus.postValue(
                ImportStatus(
                    loading = false,
                    count = insertSize,
                    addPos = addPosition,
                    startIndex = startIndex,
                    invalidate = true,
                    isReplace = false,
                    isPaperRestore = false
                )
            )
        }
    }

    /**
     * elapsedRealtime counts from boot and is unaffected by wall clock changes.
     */
    fun startProcessTime() {
        if (processStartTime.value == 0L) {
            DocScannerLog.d(TAG, "startProcessTime, ${processStartTime.value}")
            processStartTime.postValue(SystemClock.elapsedRealtime())
        }
    }

    /**
     * cacheArray must hold at least three paths, ordered original, restored and detect bitmap.
     * Fewer throws ArrayIndexOutOfBoundsException inside the coroutine.
     */
    fun startReplaceImage(cacheArray: Array<String>, sourceArray: IntArray, index: Int, isPaperRestore: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val originalBitmap = BitmapDecoder.get(cacheArray[0])
            val restoredBitmap = BitmapDecoder.get(cacheArray[1])
            val detectBitmap = BitmapDecoder.get(cacheArray[2])
            // If any of the three bitmaps fails to decode, the same failure status is posted:
            // count 0, isReplace false.
            if (originalBitmap == null || restoredBitmap == null || detectBitmap == null) {
                importStatus.postValue(
                    ImportStatus(
                        loading = false,
                        count = 0,
                        addPos = -1,
                        startIndex = -1,
                        invalidate = true,
                        isReplace = false,
                        isPaperRestore = false
                    )
                )
                return@launch
            }
            val detectData = DetectDocumentData(originalBitmap, restoredBitmap, detectBitmap, sourceArray)
            val documentInfo = documentEditDataManager.processDocInfo(detectData)
            if (documentInfo == null) {
                DocScannerLog.e(TAG, "document info is null!")
                importStatus.postValue(
                    ImportStatus(
                        loading = false,
                        count = 0,
                        addPos = -1,
                        startIndex = -1,
                        invalidate = true,
                        isReplace = false,
                        isPaperRestore = false
                    )
                )
                return@launch
            }
            if (isPaperRestore) {
                DocumentFileCacheManager.instance.consumeChanged()
                handlePagerRestore(documentInfo)
            }
            // The new DocumentInfo is set on the selected item and also stored at index through
            // addOrUpdateDocument.
            val selectedItem = documentEditDataManager.getSelectedItem()
            val itemData = selectedItem?.second
            itemData?.let {
                it.documentInfo = documentInfo
            }
            documentEditDataManager.addOrUpdateDocument(documentInfo, index)
            documentEditDataManager.initEditFiles(false)
            // Success is reported as count 1 with isReplace true and no insert position.
            importStatus.postValue(
                ImportStatus(
                    loading = false,
                    count = 1,
                    addPos = -1,
                    startIndex = -1,
                    invalidate = true,
                    isReplace = true,
                    isPaperRestore = false
                )
            )

        }
    }

    /**
     * Fails at one of three points: the bitmap cannot be loaded, no detection data is created, or
     * processDocInfo returns null. Each posts the same failure status as startReplaceImage.
     */
    fun startReplaceImageFromGallery(photoUri: Uri, index: Int, isPaperRestore: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            DocScannerLog.d(TAG, "startReplaceImageFromGallery uri=$photoUri index=$index")
            val detectBitmap = ImageUtils.loadBitmapFromUri(context, photoUri)
            if (detectBitmap == null) {
                DocScannerLog.e(TAG, "detectBitmap is null!")
                importStatus.postValue(
                    ImportStatus(
                        loading = false,
                        count = 0,
                        addPos = -1,
                        startIndex = -1,
                        invalidate = true,
                        isReplace = false,
                        isPaperRestore = false
                    )
                )
                return@launch
            }
            val documentData = DocRectificationHelper().createDetectData(detectBitmap, 0L, null)
            if (documentData == null) {
                DocScannerLog.e(TAG, "documentData is null!")
                importStatus.postValue(
                    ImportStatus(
                        loading = false,
                        count = 0,
                        addPos = -1,
                        startIndex = -1,
                        invalidate = true,
                        isReplace = false,
                        isPaperRestore = false
                    )
                )
                return@launch
            }
            val resultDocumentInfo = documentEditDataManager.processDocInfo(documentData)
            if (resultDocumentInfo == null) {
                DocScannerLog.e(TAG, "document info is null!")
                importStatus.postValue(
                    ImportStatus(
                        loading = false,
                        count = 0,
                        addPos = -1,
                        startIndex = -1,
                        invalidate = true,
                        isReplace = false,
                        isPaperRestore = false
                    )
                )
                return@launch
            }
            if (isPaperRestore) {
                DocumentFileCacheManager.instance.consumeChanged()
                handlePagerRestore(resultDocumentInfo)
            }
            val selectedItem = documentEditDataManager.getSelectedItem()
            val itemData = selectedItem?.second
            itemData?.let {
                it.documentInfo = resultDocumentInfo
            }
            documentEditDataManager.addOrUpdateDocument(resultDocumentInfo, index)
            documentEditDataManager.initEditFiles(false)
            importStatus.postValue(
                ImportStatus(
                    loading = false,
                    count = 1,
                    addPos = -1,
                    startIndex = -1,
                    invalidate = true,
                    isReplace = true,
                    isPaperRestore = false
                )
            )
        }
    }

    fun allowFileSelectionOnce(timeoutMs: Long = 800L) {
        DocScannerLog.d(TAG, "allowFileSelectionOnce timeoutMs=$timeoutMs")
    }

    /**
     * The time is reported in whole seconds with truncation, e.g. 12 900 ms gives 12.
     * processStartTime is not reset, so a later call measures from the same start.
     */
    fun endProcessTime() {
        val startTime = processStartTime.value ?: 0L
        if (startTime == 0L) return
        val processTime = (SystemClock.elapsedRealtime() - startTime) / 1000
        DocScannerLog.d(TAG, "endProcessTime, $processTime")
        ValvoNoBridge.docProcessTime(processTime.toString())
    }

    /**
     * Turns the task manager's callback into a suspending wait. Each callback counts down a latch
     * of 1, and the first one releases the wait.
     */
    private suspend fun handlePagerRestore(documentInfo: DocumentInfo) {
        DocScannerLog.d(TAG, "handlePagerRestore")
        // With no connection this posts NETWORK_ERROR. The task manager's onNoNetwork callback
        // posts it too.
        if (!NetworkUtils.isNetworkConnected(context)) {
            paperRestoreStatus.postValue(ImportPaperRestoreStatus.NETWORK_ERROR)
            return
        }
        DocScannerLog.d(TAG, "start paper restore!")
        TaskTimeLogger.logStart("handlePagerRestore", "handlePagerRestore start")
        val countDownLatch = CountDownLatch(1)
        DocumentPaperRestoreTaskManager.getInstance().submitRestore(documentInfo.preProcessFile, documentInfo, object : DocumentPaperRestoreTaskManager.RestoreCallback {
            override fun onSuccess() {
                countDownLatch.countDown()
            }

            override fun onFailed() {
                // Here the status is posted before the latch is released, while onNoNetwork below
                // releases first and then posts.
                paperRestoreStatus.postValue(ImportPaperRestoreStatus.OTHER_ERROR)
                countDownLatch.countDown()
            }

            override fun onNoNetwork() {
                countDownLatch.countDown()
                paperRestoreStatus.postValue(ImportPaperRestoreStatus.NETWORK_ERROR)
            }
        })
        // The wait runs on IO so the restore blocks a pooled thread. After 30 seconds with no
        // callback it returns without posting any status, and a callback that arrives later can
        // still post one.
        withContext(Dispatchers.IO) {
            countDownLatch.await(30L, TimeUnit.SECONDS)
        }
        DocScannerLog.d(TAG, "finish paper restore!")
        TaskTimeLogger.logEnd("handlePagerRestore", "handlePagerRestore end")
    }

    fun clearImportStatus() {
        // Only acts once some status has been posted and applied, because value still lags any
        // pending postValue. The neutral status has invalidate false, so observers can tell it
        // apart from a real import or replace result.
        if (importStatus.value != null) {
            importStatus.postValue(
                ImportStatus(
                    loading = false,
                    count = 0,
                    addPos = -1,
                    startIndex = -1,
                    invalidate = false,
                    isReplace = false,
                    isPaperRestore = false
                )
            )
        }
    }
}
