/*
 * Keeps the edit page's list of document pages as a shared instance. editItems pairs a tag with a
 * DocumentEditFileData built from the file cache's DocumentInfo list, and visibleItems mirrors it
 * for the UI with an optional trailing "add" placeholder. Imported pictures and camera bitmaps go
 * through the rectification helper into DetectDocumentData, processDocInfo stores them in the
 * cache, insertDocumentAfter places them, and initEditFiles rebuilds the items from the cache.
 * editPaths holds file signatures taken at each rebuild, and isEdited compares against them.
 * initEditFiles swaps editItems and editPaths under the instance lock, and isEdited reads them
 * under the same lock.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import android.graphics.Bitmap
import app.zaldavan.RotationUtils
import app.file.extensiondata.EffectExtensionData
import app.file.extensiondata.ExtensionDataHelper
import app.file.extensiondata.TrapezoidExtensionData
import com.oplus.docscanner.common.utils.BitmapUtils2
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.mainpage.common.DetectDocumentData
import imaging.verifyBitmap
import app.log.DocScannerLog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class DocumentEditDataManager {

    companion object {
        /**
         * The instance is created lazily on first access; instance, getInstance and
         * getInstanceHolder all return that same object, not the lazy holder.
         */
        private val instanceHolder = lazy { DocumentEditDataManager() }
        val instance: DocumentEditDataManager get() = instanceHolder.value
        @JvmName("instanceOf")
        fun getInstance() = instance
        fun getInstanceHolder() = instance
    }

    /**
     * clearEditItems notifies with an empty editId, since notifyEditDataChanged defaults it to "".
     */
    interface EditDataListener {
        fun onEditDataChanged(editId: String)
    }
    /**
     * The cache manager's DocumentInfo list is the source every rebuild reads from, so the edit
     * list only reflects cache changes after initEditFiles runs.
     */
    private val fileCacheManagerLazy = lazy { DocumentFileCacheManager.getInstance() }
    private val fileCacheManager: DocumentFileCacheManager
        get() = fileCacheManagerLazy.value

    private val rectificationHelperLazy = lazy { DocRectificationHelper() }
    private val rectificationHelper: DocRectificationHelper
        get() = rectificationHelperLazy.value


    /**
     * Entries built by initEditFiles carry the tag "pre" and non-null data; copy-on-write lets
     * readers iterate while another coroutine replaces the list.
     */
    private val editItems = CopyOnWriteArrayList<Pair<String, DocumentEditFileData?>>()
    /**
     * Signatures of each edit file, in editItems order, taken at the last rebuild; "" stands for a
     * file without a signature. deleteEditItem does not touch this list, so after a delete the
     * sizes differ and isEdited reports true.
     */
    private var editPaths = ArrayList<String>()
    /**
     * The only pair with null data that gets into visibleItems; isSelectedPlaceholder detects it
     * through that null, and isAddTag matches its tag.
     */
    private val addPlaceholder = Pair<String, DocumentEditFileData?>("add", null)
    /**
     * Rebuilt only by refreshVisibleItems and emptied by clearEditItems, so it can lag behind
     * editItems between those calls. updateRotatedBitmapFile and isSelectedPlaceholder index this
     * list, while getSelectedItem indexes editItems.
     */
    @get:JvmName("visibleItemsValue")
    val visibleItems = ArrayList<Pair<String, DocumentEditFileData?>>()

    /**
     * -1 means nothing is selected; the setter does no bounds check, so every reader checks the
     * range itself.
     */
    @get:JvmName("selectedIndexValue")
    @set:JvmName("selectedIndexUpdate")
    var selectedIndex = -1

    private var enabled = true

    /**
     * Atomic so any thread can read it; this class only stores it and never sets it.
     */
    private var busy = AtomicBoolean(false)
    private val listeners = ArrayList<EditDataListener>()
    /**
     * Only stored here; clearEditItems sets it back to true after notifying listeners.
     */
    private var notifyEnabled = true

    fun getSelectedIndex(): Int = selectedIndex

    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    fun isBusy(): Boolean = busy.get()

    fun setBusy(value: Boolean) {
        busy.set(value)
    }

    /**
     * Called once a page's turn has been written to its files: the page's version moves on so
     * that it is drawn again from the turned files. Nothing changes when the turn gave no bitmap.
     */
    fun updateRotatedBitmapFile(position: Int, rotatedBitmap: android.graphics.Bitmap?) {
        // position indexes visibleItems, so the placeholder or an index out of range returns
        // without any change.
        val fileData = visibleItems.getOrNull(position)?.second ?: return
        if (rotatedBitmap == null) return
        fileData.documentInfo.incrementFileVersion()
        fileData.isNeedNotify = true
    }

    @get:JvmName("editFileDataListValue")
    val editFileDataList: List<DocumentEditFileData>
        get() = getEditFileDataList()

    /**
     * Builds a new list on each call and skips pairs without data, such as the placeholder.
     */
    fun getEditFileDataList(): List<DocumentEditFileData> {
        return editItems.mapNotNull { it.second }
    }

    fun getEditFiles(): List<File> {
        return editItems.mapNotNull { it.second?.documentInfo?.editFile }
    }

    fun getEditFilePaths(): List<String> {
        return getEditFiles().map { it.absolutePath }
    }

    @get:JvmName("selectedItemValue")
    val selectedItem: Pair<String, DocumentEditFileData?>?
        get() = getSelectedItem()

    /**
     * Checks against editItems, so with 3 pages and the placeholder selected at index 3 this
     * returns null.
     */
    fun getSelectedItem(): Pair<String, DocumentEditFileData?>? {
        return if (selectedIndex != -1 && selectedIndex < editItems.size) editItems[selectedIndex] else null
    }

    fun isNotifyEnabled(): Boolean = notifyEnabled
    fun setNotifyEnabled(enabled: Boolean) { notifyEnabled = enabled }

    fun getVisibleItems(): List<Pair<String, DocumentEditFileData?>> = visibleItems

    /**
     * Example: with 3 pages below the maximum and hasLimitedNum false, the list is the 3 pages
     * plus the placeholder. A null hasLimitedNum is treated as limited, so no placeholder is
     * added.
     */
    private fun refreshVisibleItems(hasLimitedNum: Boolean?) {
        visibleItems.clear()
        visibleItems.addAll(editItems)
        if(visibleItems.size < DocumentConstants.getMaxSize() && hasLimitedNum == false){
            visibleItems.add(addPlaceholder)
        }
    }

    /**
     * Adding a listener that is already registered does nothing, so each listener is called at
     * most once per notification.
     */
    fun addEditDataListener(listener: EditDataListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeEditDataListener(listener: EditDataListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    fun insertDocumentAfter(
        item: DocumentInfo,
        beforeIndex: Int?,
        offset: Int,
    ): Int {
        val documentInfos = fileCacheManager.getDocumentInfos()
        // Clamped to the end of the list. With 10 cached pages, beforeIndex 2 and offset 1 give
        // index 4. With 5 pages, beforeIndex 2 and offset 3 give 5 >= 5, so the page is appended
        // at 5.
        val insertIndex = if (beforeIndex == null || beforeIndex + offset >= documentInfos.size) {
            documentInfos.size
        } else {
            beforeIndex + 1 + offset
        }
        fileCacheManager.addDocInfoToList(item, insertIndex)
        return insertIndex
    }

    fun addOrUpdateDocument(item: DocumentInfo, existingIndex: Int): Int {
        val documentInfos = fileCacheManager.getDocumentInfos()
        // An index outside the cache list, negative included, appends the item; an index inside it
        // replaces the page there in place.
        if (existingIndex < 0 || existingIndex >= documentInfos.size) {
            fileCacheManager.addDocInfoToList(item, documentInfos.size)
            return documentInfos.size
        } else {
            fileCacheManager.replaceDocumentAt(item, existingIndex)
            return existingIndex
        }
    }

    suspend fun updateEditItemByPosition(position: Int, bitmap:Bitmap?, rectifyBitmap:Bitmap?,
                                         isCorrection: Boolean, newEditName:String?,
                                         sourceArray: IntArray?, flag: Int
    ) : Boolean {
        DocScannerLog.d("DocumentEditDataManager", "updateEditItemByPosition, position:$position, bitmap:$bitmap," +
                "newEditName:$newEditName")
        // A null bitmap is rejected before any file work happens.
        if (bitmap == null) {
            return false
        }
        // The result is whether the first save to editFile succeeded; the rename and the rectified
        // save do not change it, but any exception makes it false.
        return withContext(Dispatchers.IO) {
            try {
                // position indexes editItems, not visibleItems.
                val fileData = editItems.getOrNull(position)?.second
                if (fileData != null) {
                    bitmap.verifyBitmap()
                    val ret = ImageUtils.saveBitmap(bitmap, fileData.documentInfo.editFile)
                    if (ret) {
                        val dir = fileData.documentInfo.editFile.parent
                        val newFileName = newEditName ?: fileData.documentInfo.srcFile.name
                        val srcFile = File(fileData.documentInfo.editFile.path)
                        val destFile = File("$dir/$newFileName")
                        // The file is renamed only when the target name differs. If renameTo
                        // fails, the data keeps pointing at the old editFile.
                        if (srcFile.name != destFile.name) {
                            val renameSuccess = srcFile.renameTo(destFile)
                            if (renameSuccess) {
                                // 删除原 editFile;
                                srcFile.delete()
                                // 将修改后的 editFile 赋值给最新的文件;
                                fileData.documentInfo.editFile = destFile
                            }
                        }
                        fileData.isNeedNotify = true
                        // On a correction the rectified bitmap overwrites preProcessFile, and the
                        // stored rotation is cleared together with it.
                        if (isCorrection) {
                            ImageUtils.saveBitmap(rectifyBitmap, fileData.documentInfo.preProcessFile)
                            fileData.rotationDegree = 0
                        }
                        if (sourceArray != null) {
                            fileData.documentInfo.sourceArray = sourceArray
                        }
                        fileData.documentInfo.flag = flag
                        // The version bump, as in updateRotatedBitmapFile, makes the page draw
                        // again from the rewritten files.
                        fileData.documentInfo.incrementFileVersion()
                        fileData.isCompleteCorrection = true
                    }
                    ret
                } else {
                    false
                }
            } catch (e: Throwable) {
                DocScannerLog.e("DocumentEditDataManager", "updateEditItemByPosition, e:$e")
                false
            }
        }
    }

    /**
     * Empties all three lists before listeners are told, so a listener reading the lists sees them
     * empty.
     */
    fun clearEditItems() {
        editItems.clear()
        editPaths.clear()
        visibleItems.clear()
        notifyEditDataChanged()
        notifyEnabled = true
    }

    suspend fun deleteEditItem(position: Int, hasLimitedNum: Boolean): Boolean {
        DocScannerLog.d("DocumentEditDataManager", "deleteEditItem, position:$position, editItems.size:${editItems.size}")
        try {
            // 参数校验
            if (position < 0 || position >= editItems.size) {
                DocScannerLog.e("DocumentEditDataManager", "deleteEditItem, invalid position:$position, size:${editItems.size}")
                return false
            }
            val fileData = editItems[position].second
            val documentInfo = fileData?.documentInfo
            if (documentInfo == null) {
                DocScannerLog.e("DocumentEditDataManager", "deleteEditItem, documentInfo is null at position:$position")
                return false
            }
            val deleted = fileCacheManager.deleteDocument(documentInfo)
            // A failed cache delete is only logged; the method still returns true once the checks
            // above pass.
            if (!deleted) {
                DocScannerLog.w("DocumentEditDataManager", "deleteEditItem, item not found in cache, " +
                        "fileId:${documentInfo.fileId}, still removing from editItems")
            }
            // 从 editItems 中按 fileId 找到并移除对应条目（无论 cache 是否移除成功都执行）
            val removeIndex = editItems.indexOfFirst { it.second?.documentInfo?.fileId == documentInfo.fileId }
            if (removeIndex != -1) {
                editItems.removeAt(removeIndex)
                DocScannerLog.d("DocumentEditDataManager", "deleteEditItem success, fileId:${documentInfo.fileId}, removedAt:$removeIndex")
            } else {
                DocScannerLog.w("DocumentEditDataManager",
                    "deleteEditItem, item already removed from editItems, " +
                            "fileId:${documentInfo.fileId}"
                )
            }
            // editPaths is left as is, so the deleted page counts as an edit in isEdited.
            refreshVisibleItems(hasLimitedNum)
            return true
        } catch (e: Throwable) {
            DocScannerLog.e("DocumentEditDataManager", "deleteEditItem, e:$e")
            return false
        }
    }

    /** Builds the edit items from the pages just imported into the file cache. */
    suspend fun loadEditItems() = initEditFiles(false)

    suspend fun initEditFiles(hasLimitedNum: Boolean? = false) {
        DocScannerLog.d("DocumentEditDataManager", "initEditFiles")
        // Works on a copy of the cache list, so cache changes made during the loop do not affect
        // this rebuild.
        val documentInfos = fileCacheManager.getDocumentInfos().toList()
        
        val oldFileDataList = ArrayList(editItems)
        val newItems = ArrayList<Pair<String, DocumentEditFileData?>>()
        val newPaths = ArrayList<String>()
        
        documentInfos.forEach { documentInfo ->
            val preProcessFileName = documentInfo.preProcessFile.name
            // Pages are matched by preProcessFile name, so existing data and its state survive the
            // rebuild. If two cache pages share a name, both get the same pair. Old items that
            // match no cache page are dropped.
            val existingFileDataPair = oldFileDataList.find { 
                it.second?.documentInfo?.preProcessFile?.name == preProcessFileName 
            }
            if (existingFileDataPair != null) {
                // 如果找到了匹配的数据，复用它
                newItems.add(existingFileDataPair)
                // 更新 editPaths
                val fileData = existingFileDataPair.second
                // The baseline signature is taken from the current edit file, so each rebuild
                // resets what isEdited compares against.
                newPaths.add(fileData?.documentInfo?.editFile?.let { getFileKey(it) } ?: "")
            } else {
                // 如果没找到匹配的数据，创建新的
                val fileData = DocumentEditFileData(documentInfo)
                // -1 means no stored algorithm choice, and the default in the new data is kept.
                documentInfo.dbChoiceAlgo.takeIf { it != -1 }?.let {
                    fileData.choiceAlgo = it
                }
                newItems.add(Pair("pre", fileData))
                newPaths.add(getFileKey(fileData.documentInfo.editFile))
            }
        }
        // The list and its signatures are swapped together under the lock, so isEdited never sees
        // one new and the other old.
        synchronized(this) {
            editItems.clear()
            editItems.addAll(newItems)
            editPaths = newPaths
            refreshVisibleItems(hasLimitedNum)
        }
    }

    /**
     * Runs on the IO dispatcher. Pictures that fail to convert are skipped with a log entry, and
     * any throwable ends the import without reaching the caller. The end time is logged either
     * way.
     */
    suspend fun initEditFilesFromPicList(
        editPicList: ArrayList<String>,
        exportPdfOnly: Boolean
    ) {
        withContext(Dispatchers.IO) {
            TaskTimeLogger.logStart("initEditFilesFromPicList", "start init")
            try {
                val infos : MutableList<Pair<Int, DocumentInfo>> = mutableListOf()
                var documentIndex = 0
                for (editPic in editPicList) {
                    DocScannerLog.d("DocumentEditDataManager", "initEditFilesFromPicList , path:${editPic}")
                    val detectDocumentData = initEditInfoFromPic(editPic, exportPdfOnly)
                    if (detectDocumentData == null) {
                        DocScannerLog.e("DocumentEditDataManager", "detectDocumentData info is null!")
                        continue
                    }
                    val documentInfo = processDocInfo(detectDocumentData)
                    if (documentInfo == null) {
                        DocScannerLog.e("DocumentEditDataManager", "document info is null!")
                        continue
                    }
                    // documentIndex counts only successful pages, so offsets run 0..n-1 without
                    // gaps and end equal to n.
                    infos.add(Pair(documentIndex, documentInfo))
                    documentIndex++
                }
                // Example with 3 new pages: if the cache already holds 2 pages, every insert lands
                // at the end because 3+offset >= size. If it holds 10, they land at indexes 4, 5
                // and 6, keeping their order.
                for (info in infos) {
                    insertDocumentAfter(info.second, documentIndex, info.first)
                }
                initEditFiles(false)
            } catch (e: Throwable) {
                DocScannerLog.e("DocumentEditDataManager", "initEditFilesFromPicList , e:${e.message}")
            }
            TaskTimeLogger.logEnd("initEditFilesFromPicList", "end init")
        }
    }

    /**
     * Reads stored corner points, the original image bytes and effect data from the picture's
     * extension data, then loads the picture through loadScaledBitmap with the limit passed here.
     */
    suspend fun initEditInfoFromPic(editFilePath: String, exportPdfOnly: Boolean): DetectDocumentData? {
        var verticesData : FloatArray? = ExtensionDataHelper.readWithDecoder(editFilePath, TrapezoidExtensionData::class.java) as? FloatArray
        val originData : ByteArray? = ExtensionDataHelper.readData(editFilePath, "supertext.origin.image")
        var originBitmap: Bitmap? = originData?.let {  BitmapUtils2.bytesToBitmap(it) }
        val effectData = ExtensionDataHelper.readWithDecoder(editFilePath, EffectExtensionData::class.java)
        DocScannerLog.d("DocumentEditDataManager", "originBitmap $originBitmap, effectData $effectData, " +
                "verticesData ${verticesData?.contentToString() ?: "null"}")
        var (bitmap, pixels ) = ImageUtils.loadScaledBitmap(editFilePath, 16777216)
        val orientation = ImageUtils.getOrientation(editFilePath)
        DocScannerLog.d("DocumentEditDataManager", "orientation = $orientation")
        // Points are rotated using the original bitmap's unrotated width and height, so this must
        // run before that bitmap is rotated. Without an original bitmap the points become null.
        if(orientation != 0) {
            verticesData = originBitmap?.let{ RotationUtils.rotateFloatPoints(verticesData, orientation, it.width, it.height) }
            originBitmap = originBitmap?.let{ BitmapUtils2.rotateBitmap(it, orientation.toFloat()) }
            bitmap = bitmap?.let{ BitmapUtils2.rotateBitmap(it, orientation.toFloat()) }
        }

        DocScannerLog.d("DocumentEditDataManager", "after rotate, originBitmap $originBitmap, bitmap $bitmap " +
                ", effectData $effectData, verticesData $verticesData")
        // When loadScaledBitmap reports a second value above 1, the stored original is discarded
        // and the page is detected again.
        if (pixels > 1) {
            DocScannerLog.w("DocumentEditDataManager", "bitmap too large, to avoid crash, remove origin data")
            verticesData = null
            originBitmap = null
        }
        // A non-zero effect value also drops the stored original, so the edited picture is
        // detected from scratch.
        if(effectData != null && effectData != 0) {
            DocScannerLog.w("DocumentEditDataManager", "bitmap has use effectData")
            verticesData = null
            originBitmap = null
        }
        val detectData : DetectDocumentData?
        if(originBitmap == null || verticesData == null) {
            val result = rectificationHelper.createDetectData(originBitmap ?: bitmap)
            detectData = result?.let { t ->
                DetectDocumentData(
                    t.sourceBitmap,
                    t.renderIconBitmap,
                    if (exportPdfOnly) t.sourceBitmap else t.rectifyBitmap,
                    t.sourceArray
                )
            }
        } else {
            detectData = rectificationHelper.decodeResultBimap(originBitmap, bitmap,
                verticesData.map { it.toInt() }.toIntArray(), 3L)
        }
        DocScannerLog.i("DocumentEditDataManager", "initEditInfoFromPic return $detectData")
        return detectData
    }

    /**
     * A page taken by the document camera: with isAdjust the corners it hands over are used as
     * they are; otherwise they only seed a fresh detection. As in initEditInfoFromPic, an
     * export-only edit keeps the source picture in place of the rectified one.
     */
    suspend fun initEditInfoFromBitmap(
        bitmap: Bitmap,
        documentRect: IntArray?,
        isAdjust: Boolean,
        exportPdfOnly: Boolean
    ): DetectDocumentData? {
        // Unlike the picture path, no second bitmap is passed when the camera's corners are used
        // directly.
        val result = if (isAdjust && documentRect != null) {
            rectificationHelper.decodeResultBimap(bitmap, null, documentRect, 3L)
        } else {
            rectificationHelper.createDetectDataDefault(bitmap, documentRect)
        }
        return result?.let { t ->
            DetectDocumentData(
                t.sourceBitmap,
                t.renderIconBitmap,
                if (exportPdfOnly) t.sourceBitmap else t.rectifyBitmap,
                t.sourceArray
            )
        }
    }

    suspend fun processDocInfo(detectData: DetectDocumentData) : DocumentInfo? {
        try {
            // Any throwable from the cache becomes null, which initEditFilesFromPicList skips.
            val documentInfo = fileCacheManager.processDocumentImage(detectData, true)
            DocScannerLog.d("DocumentEditDataManager", "addEditItem, documentInfo=$documentInfo")
            return documentInfo
        } catch (e: Throwable) {
            DocScannerLog.e("DocumentEditDataManager", "addEditItem, e:$e")
        }
        return null
    }

    /**
     * Checks against visibleItems, so with 3 pages plus the placeholder, selectedIndex 3 is true
     * here while getSelectedItem returns null.
     */
    fun isSelectedPlaceholder(): Boolean = selectedIndex != -1 && selectedIndex < visibleItems.size && visibleItems[selectedIndex].second == null
    fun isAddTag(tagStr: String): Boolean = tagStr == "add"
    /**
     * True when the count differs or any position's signature differs, so reordering pages also
     * counts as an edit even when no file changed.
     */
    fun isEdited(): Boolean {
        synchronized(this) {
            if (editItems.size != editPaths.size) {
                return true
            }
            val it1 = editItems.iterator()
            val it2 = editPaths.iterator()
            while (it1.hasNext() && it2.hasNext()) {
                val pair1 = it1.next().second?.documentInfo?.editFile?.let { getFileKey(it) }
                val pair2 = it2.next()
                DocScannerLog.d("DocumentEditDataManager", "isEdit, pair1:$pair1 pair2:$pair2")
                if (pair1 != pair2) {
                    return true
                }
            }
            return false
        }
    }
    /**
     * True once the edit file's name differs from the pre-process file's name, for example after
     * updateEditItemByPosition renames it. A null argument compares null with null and gives
     * false.
     */
    fun isFileChanged(fileData: DocumentEditFileData?): Boolean {
        return fileData?.documentInfo?.editFile?.name != fileData?.documentInfo?.preProcessFile?.name
    }

    /**
     * Listeners are called on the calling thread in the order they were added.
     */
    fun notifyEditDataChanged(editId: String = "") {
        DocScannerLog.d("DocumentEditDataManager", "onEditDataChangeListener editId=$editId")
        for (listener in listeners) listener.onEditDataChanged(editId)
    }

    /**
     * A file without a signature maps to "", so two such files compare as equal in isEdited.
     */
    private fun getFileKey(file: File) : String {
       return FilesUtils2.getFileSignature(file) ?: ""
    }
}
