/*
 * Holds the page list, selection and edit-mode state for one scanned document, and runs its
 * database and file work in viewModelScope. Loading, importing, deleting and page updates start on
 * the caller's thread, do their queries on Dispatchers.IO, and switch back to the main dispatcher
 * before touching LiveData or imagePaths. Selection is a SparseArray from a page's index in
 * imagePaths to its path. Because those keys are indices, every reorder or removal of pages must
 * re-key the selection. The import flow and the list load are top-level suspend functions that
 * take the view model and write its fields directly.
 */
package com.oplus.docscanner.ui.document.scandoc.list

import app.log.DocScannerLog

import android.database.Cursor
import android.util.SparseArray

import androidx.core.util.forEach
import androidx.core.util.keyIterator
import androidx.core.util.valueIterator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.scandoc.bean.ImageDBData
import com.oplus.docscanner.ui.document.scandoc.bean.ImportResult

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most database methods do nothing until documentId is set, so the screen must assign it before
 * calling loadData, importDocumentData or deleteImages.
 */
class SydeNiaListViewModel : ViewModel() {
    /**
     * Read into a local before each launch, so a coroutine keeps the id it was started with even
     * if this field changes later.
     */
    var documentId: Long? = null
    var isSelectMode = false
    /**
     * Set only by importDocumentData; the top-level flow clears it on failure or cancellation, and
     * until then every further import request is dropped.
     */
    internal var importing = false
    var documentName = ""
    var position = -1
    internal var imagePaths: MutableList<String> = arrayListOf()
    /**
     * Key is the page's index in imagePaths and value is its path; SparseArray keeps keys sorted,
     * so every read below returns pages in index order.
     */
    private val selectedPaths = SparseArray<String>()
    val selectAllState = MutableLiveData<Boolean>()
    val deleteEnabledState = MutableLiveData<Boolean>()
    val importEnabledState = MutableLiveData<Boolean>()
    /**
     * Starts as RETRY and is put back to RETRY by resetImportResult, so an observer can tell a
     * fresh state from LOADING, DELETED or a failure.
     */
    private val importResult = MutableLiveData<ImportResult>().apply {
        value = ImportResult.RETRY
    }

    private val visibleLiveData = MutableLiveData(true)
    private val editModeLiveData = MutableLiveData(false)
    private val allSelectedLiveData = MutableLiveData<Boolean>()
    private val selectedCountLiveData = MutableLiveData<Int>()

    val visibleState: LiveData<Boolean>
        get() = visibleLiveData
    val editModeState: LiveData<Boolean>
        get() = editModeLiveData
    val allSelectedState: LiveData<Boolean>
        get() = allSelectedLiveData
    val selectedCountState: LiveData<Int>
        get() = selectedCountLiveData
    val importResultState: MutableLiveData<ImportResult>
        get() = importResult
    val selectedCount get() = selectedPaths.size()
    val imageCount get() = imagePaths.size

    /**
     * An empty selection gives null rather than an empty list, and the same holds for the two
     * getters below.
     */
    fun getSelectedPathList(): List<String>? {
        return if (selectedPaths.size() == 0) {
            null
        } else {
            selectedPaths.valueIterator().asSequence().toList()
        }
    }

    /**
     * Returns the live SparseArray itself, so anything the caller changes in it changes the
     * selection too.
     */
    fun getSelectedPaths(): SparseArray<String>? {
        return if (selectedPaths.size() == 0) {
            null
        } else {
            selectedPaths
        }
    }

    fun getSelectedKeys(): List<Int>? {
        return if (selectedPaths.size() == 0) {
            null
        } else {
            selectedPaths.keyIterator().asSequence().toList()
        }
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach imagePaths.
     */
    fun updateImagePaths(list: List<String>) {
        imagePaths = ArrayList(list)
    }

    /**
     * Loads the saved document's pages into the editor's caches; the result opens the editor at
     * [position] (see the top-level importDocumentData below the class).
     */
    fun importDocumentData(
        dbHelper: SydeNiaDBHelper?, position: Int, result: MutableLiveData<ImportResult>
    ) {
        // A second call while an import runs returns at once; the flow clears the flag.
        if (importing) {
            return
        }
        val docId = documentId
        // With no helper or no documentId the request is dropped quietly and the flag stays false.
        if (dbHelper != null && docId != null) {
            importing = true
            // viewModelScope runs on the main dispatcher, which is what lets the flow call
            // setValue on the result LiveData before it hops to IO.
            viewModelScope.launch {
                importDocumentData(result, this@SydeNiaListViewModel, docId, dbHelper, position)
            }
        }
    }

    /**
     * A LiveData with no value yet counts as false here and in the two checks below.
     */
    fun isEditModeOn() = editModeState.value ?: false
    fun isVisibleStateOn() = visibleState.value ?: false
    fun isAllSelected() = allSelectedState.value ?: false

    /**
     * The whole load runs on IO; the top-level loadData moves to Main only to publish the new
     * list.
     */
    fun loadData(dbHelper: SydeNiaDBHelper?) {
        val docId = documentId
        if (dbHelper == null || docId == null) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            loadData(dbHelper, docId, this@SydeNiaListViewModel)
        }
    }

    /**
     * The count argument is passed on as the target position, and the result goes to this model's
     * own importResult.
     */
    fun importDocumentWithResult(
        dbHelper: SydeNiaDBHelper?, count: Int = 0
    ) {
        importDocumentData(dbHelper, count, importResult)
    }

    fun exitEditMode(): Boolean {
        if (!isEditModeOn()) {
            return false
        }
        setEditMode(false)
        return true
    }

    /**
     * Adding is refused when the path is already selected under any key; such a call then drops
     * whatever is selected at position. Removing a key that is not present changes nothing, but
     * the counters are still published again.
     */
    fun toggleSelection(position: Int, imagePath: String, isAdd: Boolean) {
        if (isAdd && selectedPaths.indexOfValue(imagePath) < 0) {
            selectedPaths.put(position, imagePath)
        } else if (selectedPaths.indexOfKey(position) >= 0) {
            selectedPaths.delete(position)
        }
        val count = selectedPaths.size()
        selectedCountLiveData.setValue(count)
        // With no pages and nothing selected this gives 0 == 0, so allSelected becomes true.
        allSelectedLiveData.setValue(count == imagePaths.size)
        if (count > 0) {
            // Sets true only when it is not already true, which avoids firing observers again on
            // every further addition.
            if (deleteEnabledState.value != true) {
                deleteEnabledState.setValue(true)
            }
        } else {
            deleteEnabledState.setValue(false)
        }
        selectedPaths.forEach { key, value ->
            DocScannerLog.debug(TAG, "key:$key, value:$value")
        }
    }

    fun setEditMode(isOn: Boolean) {
        // The selection is cleared before edit mode is turned off, because setSelectAll does
        // nothing once edit mode is off.
        if (!isOn) {
            setSelectAll(false)
        }
        editModeLiveData.setValue(isOn)
    }

    fun setVisibleState(isOn: Boolean) {
        visibleLiveData.setValue(isOn)
    }

    fun setSelectAll(selected: Boolean) {
        // Outside edit mode both select-all and clear are ignored, so the counters and flags keep
        // their old values.
        if (isEditModeOn().not()) return
        if (selected) {
            selectedPaths.clear()
            imagePaths.forEachIndexed { index, path ->
                selectedPaths[index] = path
            }
            selectedCountLiveData.setValue(selectedPaths.size())
            allSelectedLiveData.setValue(true)
            deleteEnabledState.setValue(true)
        } else {
            selectedPaths.clear()
            selectedCountLiveData.setValue(0)
            allSelectedLiveData.setValue(false)
            deleteEnabledState.setValue(false)
        }
    }

    /**
     * Moves one page and re-keys the selection; any out-of-range index or a move onto itself
     * leaves both untouched.
     */
    fun moveImage(fromPosition: Int, toPosition: Int) {
        if (fromPosition != toPosition && !isIndexInvalid(fromPosition) && !isIndexInvalid(toPosition)) {
            val path = imagePaths[fromPosition]
            imagePaths.remove(path)
            imagePaths.add(toPosition, path)
            // Selected keys are shifted to follow their paths to the new indices.
            val moved = SparseArray<String>()
            // The new keys go into a separate array, so a shifted key cannot overwrite a key that
            // has not been read yet.
            selectedPaths.forEach { key, value ->
                val newKey = when {
                    key == fromPosition -> toPosition
                    fromPosition < toPosition && key in (fromPosition + 1)..toPosition -> key - 1
                    fromPosition > toPosition && key in toPosition until fromPosition -> key + 1
                    else -> key
                }
                moved.put(newKey, value)
            }
            selectedPaths.clear()
            moved.forEach { key, value -> selectedPaths.put(key, value) }
        }
    }

    fun toggleSelectAll() {
        val setSelect = !isAllSelected()
        setSelectAll(setSelect)
    }

    fun updateDocumentDB(dbHelper: SydeNiaDBHelper?, name: String?, page: Int = 0) {
        val docId = documentId
        // && binds tighter than ||, so the call is skipped only when the name is null and the page
        // is 0 or less; a null name with page 3 still updates, writing a null cover.
        if (dbHelper == null || docId == null || name == null && page <= 0) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // documentId is read again inside the coroutine, so the value current when the IO work
            // runs is the one written.
            val id = documentId ?: return@launch
            dbHelper.updateDocument(
                documentId = id, coverPath = name, pageNumber = page
            )
        }
    }

    fun updateImagePage(
        dbHelper: SydeNiaDBHelper?, pathList: SparseArray<String>?
    ) {
        // A null or empty map of paths is ignored; the record update itself runs on IO.
        if (dbHelper == null || pathList == null || pathList.size() == 0) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            updateImagePageRecords(dbHelper, pathList)
        }
    }

    fun resetImportResult() {
        importResult.setValue(ImportResult.RETRY)
    }

    fun refreshDeleteEnabled() {
        deleteEnabledState.setValue(selectedPaths.size() != 0)
    }

    /**
     * Finds the image rows for the given paths, deletes those rows and their files, then updates
     * the document as a whole delete or a partial one.
     */
    fun deleteImages(
        dbHelper: SydeNiaDBHelper?, deleteList: SparseArray<String>?
    ) {
        val documentIdLocal = documentId
        if (dbHelper == null || documentIdLocal == null || deleteList == null) {
            return
        }
        if (deleteList.size() == 0) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // When the count of pages to delete equals the page count, this is a delete-all, and
            // the rows are found by document id instead of by path.
            val isDeleteAll = deleteList.size() == imageCount
            coroutineScope {
                // Look up the database rows of the images to delete
                val deleteListAsync = async {
                    val cursor = if (isDeleteAll) {
                        val selectionArgs = arrayOf(documentIdLocal.toString())
                        dbHelper.query("images", null, "document_id = ?", selectionArgs, null)
                    } else {
                        val typeArray = deleteList.valueIterator().asSequence().toList().toTypedArray()
                        typeArray.forEach {
                            DocScannerLog.debug(TAG, "deleteImages: typeArray=$it")
                        }
                        // One placeholder per path, so three paths give "_data IN (?,?,?)", with
                        // the paths bound as arguments.
                        val placeholders = typeArray.joinToString(",") { "?" }
                        dbHelper.query("images", null, "_data IN ($placeholders)", typeArray, null)
                    }
                    // queryImageList closes the cursor; a null cursor or a null result becomes an
                    // empty list, so both deletes below then do nothing.
                    cursor?.let { queryImageList(it) } ?: emptyList()
                }
                val deleteDBList = deleteListAsync.await()
                // The row delete and the file delete run at the same time as children of
                // coroutineScope, which returns only after both are done.
                val deleteDBDataLaunch = launch {
                    val deleteResult = dbHelper.deleteImagesByIds(deleteDBList.map { it.id })
                    DocScannerLog.debug(TAG, "deleteImages: deleteImageById=$deleteResult")
                }
                val deleteFileLaunch = launch {
                    deleteDBList.forEach {
                        FilesUtils2.deleteFilePath(it.data)
                        FilesUtils2.deleteFilePath(it.rawData)
                        it.rectifyData?.let { path -> FilesUtils2.deleteFilePath(path) }
                        it.clarityData?.let { path -> FilesUtils2.deleteFilePath(path) }
                    }
                }
                // Both joins finish before the follow-up step, so the document row is updated only
                // after its rows and files are gone.
                deleteDBDataLaunch.join()
                deleteFileLaunch.join()
            }
            if (isDeleteAll) {
                onDeleteAll(dbHelper, documentIdLocal)
            } else {
                deleteSelectedImages(deleteList, this@SydeNiaListViewModel, dbHelper)
            }
        }
    }

    fun copyImagePaths(): List<String> = ArrayList(imagePaths)

    /**
     * Gives the pages between two indices, both included and in either order: start 4 and end 2
     * give keys 2, 3 and 4 with their paths. An out-of-range index gives null.
     */
    fun getIntervalImages(start: Int, end: Int): SparseArray<String>? {
        if (isIndexInvalid(start) || isIndexInvalid(end)) {
            return null
        }
        val path = SparseArray<String>()
        if (start == end) {
            path.put(start, imagePaths[start])
        }
        if (start < end && start <= end) {
            for (index in start..end) {
                path.put(index, imagePaths[index])
            }
        }
        if (start > end && end <= start) {
            for (index in end..start) {
                path.put(index, imagePaths[index])
            }
        }
        if (path.size() == 0) {
            DocScannerLog.debug(TAG, "getIntervalImageList: list is empty")
            return null
        }
        path.forEach { index, value ->
            DocScannerLog.debug(TAG, "getIntervalImageList: $index $value")
        }
        return path
    }

    /**
     * Checks against the current page count, so it changes as imagePaths grows or shrinks.
     */
    private fun isIndexInvalid(index: Int) = index < 0 || index >= imageCount

    /**
     * Marks the document as having no cover and zero pages, empties imagePaths on the main thread,
     * and then posts DELETED.
     */
    private fun onDeleteAll(dbHelper: SydeNiaDBHelper, documentId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            dbHelper.updateDocument(documentId = documentId, coverPath = null, pageNumber = 0)
            withContext(Dispatchers.Main) { imagePaths.clear() }
            importResultState.postValue(ImportResult.DELETED)
        }
    }

    private fun onDeleteSelected(
        dbHelper: SydeNiaDBHelper, deleteList: SparseArray<String>
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val remaining = withContext(Dispatchers.Main) {
                deleteList.forEach { _, path ->
                    imagePaths.remove(path)
                }
                imagePaths.size
            }
            val id = documentId ?: return@launch
            dbHelper.updateDocument(documentId = id, coverPath = null, pageNumber = remaining)
            importResultState.postValue(ImportResult.DELETED)
        }
    }

    /**
     * Reads every row into ImageDBData, turning SQL NULL columns into null fields; the cursor is
     * closed when the loop ends.
     */
    internal fun queryImageList(cursor: Cursor?): List<ImageDBData>? {
        if (cursor == null) {
            return null
        }
        val images = arrayListOf<ImageDBData>()
        cursor.use {
            while (it.moveToNext()) {
                val idIndex = it.getColumnIndex("_id")
                val id = if (it.isNull(idIndex)) null else it.getLong(idIndex)
                val dataIndex = it.getColumnIndex("_data")
                val data = if (it.isNull(dataIndex)) null else it.getString(dataIndex)
                val rawDataIndex = it.getColumnIndex("raw_data")
                val rawData = if (it.isNull(rawDataIndex)) null else it.getString(rawDataIndex)
                val rectifyIndex = it.getColumnIndex("rectify_data")
                val rectifyData = if (it.isNull(rectifyIndex)) null else it.getString(rectifyIndex)
                val anchorIndex = it.getColumnIndex("anchor_data")
                val anchorData = if (it.isNull(anchorIndex)) null else it.getString(anchorIndex)
                val clarityIndex = it.getColumnIndex("clarity_data")
                val clarityData = if (it.isNull(clarityIndex)) null else it.getString(clarityIndex)
                val modifyTagIndex = it.getColumnIndex("modify_tag")
                val modifyTag = if (it.isNull(modifyTagIndex)) null else it.getInt(modifyTagIndex)
                // Rows without id, data or raw data are skipped
                if (id == null || data == null || rawData == null) {
                    continue
                }
                images.add(
                    ImageDBData(
                        id, data, rawData, rectifyData, anchorData, clarityData, modifyTag
                    )
                )
            }
        }
        return images
    }

    companion object {
        private const val TAG = "SydeNiaListViewModel"
    }
}

/**
 * 导入文档数据的流程函数
 * 该函数负责从数据库查询数据、加载数据并应用文档编辑设置
 *
 * @param liveData 用于通知导入结果的LiveData对象
 * @param model SydeNiaListViewModel 实例，提供查询与状态设置接口
 * @param documentIdLocal 本地文档ID
 * @param dbHelper 数据库帮助类，用于查询文档与页面数据
 * @param position 导入位置下标
 */
internal suspend fun CoroutineScope.importDocumentData(
    liveData: MutableLiveData<ImportResult>?,
    model: SydeNiaListViewModel,
    documentIdLocal: Long,
    dbHelper: SydeNiaDBHelper,
    position: Int
) {
    // setValue here runs on the scope's main dispatcher; only the async, launch and withContext
    // blocks leave it.
    try {
        // 1. 通知开始导入
        liveData?.setValue(ImportResult.loading())

        // 2. 查询数据库，获取列表
        val dbList = async(Dispatchers.IO) {
            // A null result stops the import with a failure; the caches below are cleared only
            // after this check passes.
            queryDbList(documentIdLocal, dbHelper, model)
        }.await()
        if (dbList == null) {
            DocScannerLog.error("SydeNiaListViewModel", "importDocumentData: dbList is null")
            // The flag is cleared before failure is reported, so the screen can start a new import
            // at once.
            model.importing = false
            liveData?.setValue(ImportResult.failure())
            return
        }

        // 3. 清空编辑缓存与页面缓存，准备加载新数据
        DocumentEditDataManager.getInstance().clearEditItems()
        // Both caches are emptied before the new pages are saved into them, so no page from an
        // earlier import is left behind.
        DocumentFileCacheManager.getInstance().clearAllCache()

        // 4. 加载列表中的数据
        launch(Dispatchers.IO) {
            // join waits until the save is done, so the apply-all flag below is set only once the
            // new pages are in place.
            saveImportedDocuments(dbList)
        }.join()

        // 5. 读取“应用所有”状态
        val applyAllAsync = async(Dispatchers.IO) {
            // The flag is read from the database on IO and passed to setNotifyEnabled on the edit
            // manager.
            queryIsApplyAll(documentIdLocal, dbHelper)
        }
        DocumentEditDataManager.getInstance().setNotifyEnabled(applyAllAsync.await())

        // 6. 回到主线程通知导入结果
        withContext(Dispatchers.Main) {
            // The result and the position go to finishImport on the main thread.
            finishImport(model, liveData, position)
        }
    } catch (t: Throwable) {
        // Coroutine cancellation is passed on rather than reported as a failure.
        if (t is CancellationException) {
            // The flag is cleared and the exception is thrown again, so viewModelScope's
            // cancellation carries on and no failure is posted.
            model.importing = false
            throw t
        }
        // Any other error is logged, the flag is cleared and failure is reported, so the screen
        // can retry.
        DocScannerLog.errorWithCause("SydeNiaListViewModel", "importDocumentData: ", t)
        model.importing = false
        liveData?.setValue(ImportResult.failure())
    }
}

/**
 * 加载文档的核心逻辑
 * 该函数负责从数据库加载图片数据并更新视图模型的状态
 *
 * @param dbHelper 数据库帮助类实例
 * @param documentIdLocal 本地文档ID
 * @param model SydeNiaListViewModel 实例，用于更新视图模型的状态
 */
internal suspend fun CoroutineScope.loadData(
    dbHelper: SydeNiaDBHelper,
    documentIdLocal: Long,
    model: SydeNiaListViewModel
) {
    // 异步加载新的图片列表数据
    val newList = async {
        // Runs on the caller's dispatcher; when called from the view model's loadData, that is IO.
        loadNewList(dbHelper, documentIdLocal)
    }.await()

    // 如果新列表为空，则记录日志、更新选择状态并返回
    if (newList.isEmpty()) {
        // An empty list leaves documentName and imagePaths as they were and only sets
        // selectAllState to false.
        DocScannerLog.debug("SydeNiaListViewModel", "loadData: newList = null")
        withContext(Dispatchers.Main) {
            hideLoading(model)
        }
        return
    }

    newList.forEach { path ->
        DocScannerLog.debug("SydeNiaListViewModel", "loadData: newList=$path")
    }

    // 加载新的文档名称
    val title = dbHelper.getDocumentTitle(documentIdLocal)
    // A missing title becomes an empty name rather than null.
    val newTitle = title ?: ""

    // The name, paths and flag are set together on Main, so observers see the new list only after
    // the name is in place.
    withContext(Dispatchers.Main) {
        applyNewList(model, newTitle, newList)
    }
}

/**
 * 将全选状态置为 false
 *
 * @param model ViewModel 实例，用于更新选择状态
 */
internal fun hideLoading(model: SydeNiaListViewModel) {
    // Sets selectAllState to false; loadData calls this when the page list comes back empty.
    model.selectAllState.setValue(false)
}

/**
 * 将加载结果应用到ViewModel状态
 *
 * @param model ViewModel 实例，用于更新名称、列表与选择状态
 * @param newTitle 文档名称
 * @param newList 图片/页面路径列表
 */
internal fun applyNewList(model: SydeNiaListViewModel, newTitle: String, newList: List<String>) {
    // updateImagePaths copies newList, so the model does not share the list it was given.
    model.documentName = newTitle
    model.updateImagePaths(newList)
    // Set to true only when at least one page was loaded; the empty case sets it to false through
    // hideLoading.
    model.selectAllState.setValue(true)
}

/**
 * 从数据库加载图片路径列表
 *
 * @param helper 数据库帮助类，用于查询图片路径
 * @param documentIdLocal 本地文档ID
 * @return 图片路径列表
 */
internal suspend fun CoroutineScope.loadNewList(helper: SydeNiaDBHelper, documentIdLocal: Long): List<String> = helper.getSortedPagePaths(documentIdLocal).filterNotNull()

/**
 * 将导入可用状态置为 false
 *
 * @param model ViewModel 实例，用于更新操作状态
 */
internal fun resetDeleteAll(model: SydeNiaListViewModel) {
    // Sets only importEnabledState to false and leaves the selection and delete flags unchanged.
    model.importEnabledState.setValue(false)
}
