/*
 * Keeps one shared set of edit-page items, each a tag paired with a DocumentEditFileData that
 * wraps a cached DocumentInfo, plus a display list that may end with an "add" placeholder. New
 * items come from detection data that DocumentFileCacheManager turns into a DocumentInfo. Each one
 * is inserted at the same index in the cache manager and in editItems, and then displayItems is
 * rebuilt. initEditFilesFromPicList reads image metadata, rotates, rectifies or detects each
 * picture, and appends the results through addEditItem. Callers set currentIndex before
 * updateCurrentEditItem or isAddItemSelected, because both read it.
 */
package com.oplus.scanner.ui.document.editpage.manager

import android.graphics.Bitmap
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import config.CacheSizeConfig
import imagemeta.EffectData
import imagemeta.ImageMetaReader
import imagemeta.VerticesData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vertex.VertexRotateUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 文档数据管理工具类，管理编辑页相关数据
 *
 */
class DocumentEditDataManager private constructor() {

    // 单例实现
    companion object {
        /**
         * preTag marks real document items; addTag is the tag isAddTag compares against, and it
         * equals the literal used by addPlaceholder.
         */
        private const val TAG = "DocumentEditDataManager"
        private const val preTag = "pre"
        private const val addTag = "add"

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still share a single
         * instance.
         */
        private val instanceLazy = lazy { DocumentEditDataManager() }
        val instance: DocumentEditDataManager
            get() = instanceLazy.value
    }

    private val documentFileCacheManager by lazy { DocumentFileCacheManager.instance }

    private val docRectificationHelper by lazy { DocRectificationHelper() }

    // 编辑项列表
    private val editItems = CopyOnWriteArrayList<Pair<String, DocumentEditFileData?>>()
    /**
     * A null second value is how isAddItemSelected recognises this placeholder.
     */
    private val addPlaceholder = "add" to null

    // 显示项列表
    private val displayItems = ArrayList<Pair<String, DocumentEditFileData?>>()

    /**
     * -1 means nothing is selected; getCurrentEditItem reads it as an editItems index, while
     * isAddItemSelected reads it as a displayItems index.
     */
    private var currentIndex = -1

    // 是否通知数据更新
    private var notifyEnabled = true

    /**
     * Only stored and read through setProcessing and isProcessing; this class itself never checks
     * it.
     */
    private var processing = AtomicBoolean(false)

    /**
     * A plain ArrayList, so registration and notification are expected on one thread.
     */
    private val listeners = ArrayList<EditDataChangeListener>()

    /**
     * 设置处理状态
     */
    fun setProcessing(value: Boolean) {
        processing.set(value)
    }

    /**
     * 获取处理状态
     */
    fun isProcessing(): Boolean {
        return processing.get()
    }

    /**
     * 设置当前索引
     */
    fun setCurrentIndex(index: Int) {
        // No bounds check here; an index at or past the end of editItems makes getCurrentEditItem
        // return null.
        currentIndex = index
    }

    /**
     * 设置是否通知数据更新
     */
    fun setNotifyEnabled(enabled: Boolean) {
        notifyEnabled = enabled
    }

    /**
     * 通知数据变化
     */
    fun notifyEditDataChanged(editId: String? = "") {
        LogUtils2.logDebug(TAG, "onEditDataChangeListener editId=$editId")
        // Every registered listener is called in registration order, on the caller's thread.
        for (listener in listeners) {
            listener.onEditDataChanged(editId)
        }
    }

    /**
     * 添加监听器
     */
    fun addListener(listener: EditDataChangeListener) {
        // Adding a listener twice has no effect, so each notification reaches it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * 移除监听器
     */
    fun removeListener(listener: EditDataChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * 更新当前编辑项的数据
     */
    suspend fun updateCurrentEditItem(
        bitmap: Bitmap?,
        rectifyBitmap: Bitmap? = null,
        isCorrection: Boolean = false,
        newEditName: String? = null,
        sourceArray: IntArray? = null,
    ): Boolean {
        LogUtils2.logDebug(
            TAG,
            "updateCurrentEditItem, bitmap:$bitmap,newEditName:$newEditName"
        )
        // A null bitmap fails at once, before any thread switch or file write.
        if (bitmap == null) {
            return false
        }
        return withContext(Dispatchers.IO) {
            return@withContext try {
                val editInfo = getCurrentEditItem()
                editInfo?.second?.let {
                    DetectTemp.setTempBitmap(bitmap)
                    // The result of saving becomes the return value, and the follow-up steps run
                    // only when the save succeeded.
                    ImageUtils.saveBitmap(bitmap, it.documentInfo.getImageFile()).also { result ->
                        if (result) {
                            val parentPath = it.documentInfo.getImageFile().parent
                            // With no new name, the target file's name is used; if it matches the
                            // current image name, no rename happens.
                            val fileName = newEditName ?: it.documentInfo.getTargetFile().name
                            val oldFile = File(it.documentInfo.getImageFile().path)
                            val newFile = File("$parentPath/$fileName")
                            if (oldFile.name != newFile.name) {
                                // If the rename fails, the image keeps its old name and reference,
                                // but the method still returns true.
                                if (oldFile.renameTo(newFile)) {
                                    oldFile.delete()
                                    // Later getImageFile calls, such as in getEditFileList and
                                    // isFileNameChanged, then see the renamed file.
                                    it.documentInfo.updateImageFile(newFile) // 更新文件引用
                                }
                            }
                            it.needNotify = true
                            if (isCorrection) {
                                // On correction the rectified bitmap replaces the source file, and
                                // the rotation is reset to 0, since the new source already
                                // reflects it.
                                ImageUtils.saveBitmap(rectifyBitmap, it.documentInfo.getSourceFile())
                                it.rotationDegree = 0
                            }
                            if (sourceArray != null) {
                                it.documentInfo.updateSourceArray(sourceArray)
                            }
                            it.documentInfo.markModified()
                            it.isCompleteCorrection = true
                        }
                    }
                } ?: run {
                    // Reached when nothing is selected or the selected item has no data.
                    false
                }
            } catch (e: Throwable) {
                LogUtils2.logError(TAG, "updateCurrentEditItem, e:$e")
                false
            }
        }
    }


    /**
     * 缓存文档到指定索引
     */
    fun cacheDocumentAt(
        documentInfo: DocumentInfo,
        selectIndex: Int?,
        count: Int,
    ) {
        // Example: with 5 items, selectIndex 1 and count 2, 3 < 5 gives index 4; with selectIndex
        // 2 and count 3, 5 >= 5 appends at 5.
        val index = if (selectIndex == null || selectIndex + count >= editItems.size) editItems.size else (selectIndex + count + 1)
        documentFileCacheManager.addDocument(documentInfo, index)
    }

    /**
     * 添加新的编辑项
     */
    suspend fun addEditItem(
        detectData: DetectDocumentData?,
        isHideAddPage: Boolean = false,
        selectIndex: Int? = null,
        count: Int = 0,
    ): Pair<Int?, DocumentInfo?> {
        // Uses the same formula as cacheDocumentAt, so both place a document at the same position.
        val index = if (selectIndex == null || selectIndex + count >= editItems.size) {
            editItems.size
        } else {
            selectIndex + count + 1
        }
        if (documentFileCacheManager.isReachedMaxSize()) {
            // At the cache limit nothing is inserted; callers see the failure as a null
            // DocumentInfo.
            return index to null
        }
        LogUtils2.logDebug(TAG, "addEditItem $index")
        return try {
            documentFileCacheManager.processDocumentImage(detectData, true)
                .let { documentInfo ->
                    documentFileCacheManager.addDocument(documentInfo, index)
                    editItems.add(index, preTag to DocumentEditFileData(documentInfo))
                    rebuildDisplayItems(isHideAddPage)
                    LogUtils2.logDebug(TAG, "addEditItem, documentInfo=$documentInfo")
                    index to documentInfo
                }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "addEditItem, e:$e")
            // The computed index is returned even on failure, and only the null second value marks
            // it.
            return index to null
        }
    }

    /**
     * Runs the same processing as addEditItem but inserts into neither list; any failure returns
     * null.
     */
    suspend fun processDocInfo(detectData: DetectDocumentData?): DocumentInfo? {
        return try {
            documentFileCacheManager.processDocumentImage(detectData, true).also { documentInfo ->
                LogUtils2.logDebug(TAG, "addEditItem, documentInfo=$documentInfo")
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "addEditItem, e:$e")
            return null
        }
    }

    /**
     * Leaves the cache manager and currentIndex unchanged, then notifies listeners with the
     * default empty editId.
     */
    fun clearEditItems() {
        editItems.clear()
        displayItems.clear()
        notifyEditDataChanged()
    }

    /**
     * 删除编辑项
     */
    suspend fun deleteEditItem(position: Int, isHideAddPage: Boolean) {
        LogUtils2.logDebug(TAG, "deleteEditItem, position:$position")
        try {
            // Only items with a DocumentInfo are handled; a position out of range throws and is
            // caught below.
            editItems[position].second?.documentInfo?.let {
                // The item leaves editItems only if the cache delete succeeds, but the display
                // list is rebuilt either way; currentIndex is not adjusted.
                if (documentFileCacheManager.deleteDocument(it)) editItems.removeAt(position)
                rebuildDisplayItems(isHideAddPage)
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "deleteEditItem, e:$e")
        }
    }

    /**
     * 获取当前编辑项
     */
    fun getCurrentEditItem(): Pair<String, DocumentEditFileData?>? {
        // Returns null for -1 or for an index past the end, for example after a delete has
        // shortened the list.
        return when {
            currentIndex == -1 -> {
                null
            }

            currentIndex >= editItems.size -> {
                null
            }

            else -> {
                editItems[currentIndex]
            }
        }
    }

    /**
     * 获取当前编辑项的索引
     */
    fun getCurrentIndex(): Int {
        return currentIndex
    }


    /**
     * 获取编辑文件数据列表
     */
    fun getEditFileDataList(): List<DocumentEditFileData> {
        val documentEditFileDataList = ArrayList<DocumentEditFileData>()
        editItems.forEach {
            // Entries without data are skipped, so the result can be shorter than editItems.
            if (it.second != null) {
                documentEditFileDataList.add(it.second!!)
            }
        }
        return documentEditFileDataList
    }

    fun getEditFileList(): List<File> {
        val files = ArrayList<File>()
        // Image files are listed in editItems order, one per item that has a DocumentInfo.
        editItems.forEach { editInfo ->
            editInfo.second?.documentInfo?.let { documentInfo ->
                files.add(documentInfo.getImageFile())
            }
        }
        return files.toList()
    }

    /**
     * 刷新显示项列表
     */
    private fun rebuildDisplayItems(isHideAddPage: Boolean?) {
        displayItems.clear()
        displayItems.addAll(editItems) // 添加实际编辑项
        // Example: with a limit of N, N items show no placeholder, while N-1 items show it only
        // when isHideAddPage is exactly false; null also hides it.
        if (displayItems.size >= CacheSizeConfig.getMaxEditCount()) return
        // 如果超过最大编辑张数，则不显示添加按钮
        if (isHideAddPage == false) {
            displayItems.add(addPlaceholder) // 添加占位项
        }
    }

    /**
     * 获取显示项列表，包括编辑项和添加按钮
     */
    fun getDisplayItems(): List<Pair<String, DocumentEditFileData?>> {
        // Returns the internal list itself, so holders see later rebuilds.
        return displayItems
    }

    /**
     * 根据缓存文档列表初始化编辑项
     */
    suspend fun initEditFiles(isHideAddPage: Boolean?) {
        LogUtils2.logDebug(TAG, "initEditFiles")
        val documentList = documentFileCacheManager.getDocumentInfoList().toMutableList()
        // A snapshot of the old items is taken before clearing, so their data objects can be
        // reused below.
        val oldEditItems = ArrayList(editItems)
        editItems.clear()
        for (documentInfo in documentList) {
            var existingItem: Pair<String, DocumentEditFileData?>? = null
            for (item in oldEditItems) {
                // Matching is by source file name; a match keeps the old DocumentEditFileData with
                // state such as rotationDegree and needNotify, while cached documents without a
                // match get fresh entries and old items absent from the cache are dropped.
                if (documentInfo.getSourceFile().name == item.second?.documentInfo?.getSourceFile()?.name) {
                    existingItem = item
                    break
                }
            }
            if (existingItem != null) {
                editItems.add(existingItem)
            } else {
                editItems.add(preTag to DocumentEditFileData(documentInfo))
            }
        }
        rebuildDisplayItems(isHideAddPage)
    }

    /**
     * 从图片路径列表获取编辑文件数据
     */
    suspend fun initEditFilesFromPicList(
        editPicList: ArrayList<String>,
        isHideAddPage: Boolean,
    ) {
        withContext(Dispatchers.IO) {
            try {
                // Clearing notifies listeners before any picture is processed.
                clearEditItems()
                for (path in editPicList) {
                    LogUtils2.logDebug(TAG, "initEditFilesFromApp , path:$path")
                    // 根据 path 获取检测数据
                    val documentInfo = initEditInfoFromPic(path, !isHideAddPage)
                    if (documentInfo != null) {
                        // A null selectIndex appends, so the pictures keep the list's order; an
                        // exception from any path ends the loop, so later paths are not added.
                        addEditItem(documentInfo, isHideAddPage)
                    }
                }
            } catch (e: Throwable) {
                LogUtils2.logError(
                    TAG,
                    "initEditFilesFromApp , e:${e.message}"
                )
            }
        }
    }

    suspend fun initEditInfoFromPic(path: String, isCorrection: Boolean): DetectDocumentData? {
        var verticesData: FloatArray? = ImageMetaReader.readData(path, VerticesData::class.java) as? FloatArray
        // The original image is decoded only when the metadata holds bytes under this key.
        val originBytes = ImageMetaReader.readBytes(path, "supertext.origin.image")
        var originBitmap: Bitmap? = if (originBytes != null) {
            BitmapUtils.decodeByteArray(originBytes)
        } else {
            null
        }
        val effectData = ImageMetaReader.readData(path, EffectData::class.java)
        LogUtils2.logDebug(
            TAG,
            "originBitmap $originBitmap, effectData $effectData, verticesData ${verticesData.contentToString()}"
        )
        // A sampleSize above 1 means the decoded bitmap was downsampled.
        var (bitmap, sampleSize) = ImageUtils.decodeSampledBitmap(path, 16777216)
        val orientation = ImageUtils.getOrientation(path)
        LogUtils2.logDebug(TAG, "orientation = $orientation")
        if (orientation != 0) {
            // Vertices are rotated using the original's unrotated width and height, so this must
            // come before originBitmap is rotated; without an original the vertices are dropped.
            verticesData = if (originBitmap != null) {
                VertexRotateUtils.rotateVertices(verticesData, orientation, originBitmap.width, originBitmap.height)
            } else {
                null
            }
            originBitmap = if (originBitmap != null) BitmapUtils.rotate(originBitmap, orientation) else null
            bitmap = if (bitmap != null) BitmapUtils.rotate(bitmap, orientation) else null
        }
        LogUtils2.logDebug(
            TAG,
            "after rotate, originBitmap $originBitmap, bitmap $bitmap , effectData $effectData, verticesData $verticesData"
        )
        // 图片过大时丢弃原图数据，避免崩溃
        if (sampleSize > 1) {
            LogUtils2.logWarn(TAG, "bitmap too large, to avoid crash, remove origin data")
            // Clearing both vertices and original sends the code to the detection branch below.
            verticesData = null
            originBitmap = null
        }
        // 已应用效果的图片不使用原图数据
        if (effectData != null && effectData != 0) {
            LogUtils2.logWarn(TAG, "bitmap has use effectData")
            verticesData = null
            originBitmap = null
        }
        val result: DetectDocumentData?
        if (originBitmap != null && verticesData != null) {
            // Rectification runs only when both the original and the vertices survive; float
            // vertices are truncated to ints, so 12.9 becomes 12.
            result = docRectificationHelper.rectifyByVertices(
                originBitmap,
                bitmap,
                verticesData.map { it.toInt() }.toIntArray(),
                3L
            )
        } else {
            // Detection falls back to the decoded bitmap when there is no original; a null
            // detection gives a null result, which the caller skips.
            val detected = docRectificationHelper.detectDocument(originBitmap ?: bitmap, 3L)
            result = detected?.let {
                DetectDocumentData(
                    it.correctedBitmap,
                    it.points,
                    if (isCorrection) it.correctedBitmap else it.originBitmap,
                    it.extraData
                )
            }
        }
        return result.also {
            LogUtils2.logInfo(
                TAG,
                "initEditInfoFromPic return $it"
            )
        }
    }

    /**
     * 检查是否选中添加项
     */
    fun isAddItemSelected(): Boolean {
        // Example: 3 items plus a placeholder with currentIndex 3 gives true, because the
        // placeholder's data is null.
        return currentIndex != -1 && currentIndex < displayItems.size && displayItems[currentIndex].second == null
    }

    /**
     * 检查是否添加占位项
     */
    fun isAddTag(tagStr: String): Boolean {
        return tagStr == addTag
    }

    fun isFileNameChanged(editInfo: DocumentEditFileData?): Boolean {
        val newFile = editInfo?.documentInfo?.getImageFile()
        val oldFile = editInfo?.documentInfo?.getSourceFile()
        // A null editInfo makes both names null and returns false; after updateCurrentEditItem
        // renames the image, this returns true.
        return newFile?.name != oldFile?.name
    }

    interface EditDataChangeListener {
        /**
         * Called by notifyEditDataChanged with the editId passed there, or an empty string by
         * default.
         */
        fun onEditDataChanged(editId: String?)
    }
}
