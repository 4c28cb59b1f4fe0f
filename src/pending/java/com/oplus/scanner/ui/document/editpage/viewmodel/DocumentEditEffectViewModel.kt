/*
 * Runs the document edit page's image effects (original, black and white, de-moire, de-shadow,
 * de-blur, de-reflection) on one page or on every displayed page. applyAlgo maps a UI tool tag to
 * a filter method, which either calls processEffect for one page or saveAllEditFile /
 * saveAllEditFileForOrigin for all pages. Each path decodes the page's pre-processed image, saves
 * a new image beside the current edit file, and records the old and new files as
 * beforeApplyFile/afterApplyFile. Per-page events go to an unbounded channel, and progress and
 * loading go to LiveData. Files are swapped only when commitApplyFiles or finishApplyAll runs
 * afterwards.
 */
package com.oplus.scanner.ui.document.editpage.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appcontext.AppContextHolder
import cloudconfig.CloudConfigUtils
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditEffectToolData
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

class DocumentEditEffectViewModel : ViewModel() {

    /**
     * Both managers are fetched lazily on first use. Page data (displayItems, currentEditItem) is
     * read from the data manager, so this view model keeps no page list of its own.
     */
    private val documentEditAlgorithmManager by lazy { DocumentEditAlgorithmManager.getInstance() }
    private val documentEditDataManager by lazy { DocumentEditDataManager.getInstanceLazy() }

    // 当前选中的工具类
    private var currentTool: DocumentEditEffectToolData? = null

    /**
     * Maps an algorithm suffix to its numeric algorithm id. Every lookup site falls back to 0 for
     * a suffix not listed here, and 0 is the id that algoIdToTag names "origin".
     */
    private val algoTagToId = mapOf(
        "mono" to 1,
        "de_blur" to 2,
        "de_reflection" to 3,
        "/demoire/infer" to 4,
        "/deshadow/infer" to 5
    )
    /**
     * Reverse of algoTagToId, plus id 0 for the original image. getCurrentAlgoName returns null
     * for any id outside 0–5.
     */
    private val algoIdToTag = mapOf(
        0 to "origin",
        1 to "mono",
        2 to "de_blur",
        3 to "de_reflection",
        4 to "/demoire/infer",
        5 to "/deshadow/infer"
    )
    /**
     * Effect codes returned by getEditFileEffectTag. Id 0 has no entry, so a file with that tag
     * yields 0 there, while the isOrigin flag yields 105. Example: a file whose tag resolves to 5
     * yields 101.
     */
    private val algoIdToEffectCode = mapOf(
        1 to 104,
        2 to 100,
        3 to 102,
        4 to 103,
        5 to 101,
    )

    /**
     * Recomputed on every read from the current edit file's name. A null name is passed through
     * when there is no current item.
     */
    private val currentFileAlgoId: Int
        get() = documentEditAlgorithmManager.getRepairTagFromFileName(
            currentEditData?.documentInfo?.editFile?.name
        )

    /**
     * UNLIMITED capacity lets trySend from worker coroutines succeed without suspending. Events
     * queue until effectEventFlow is collected, and receiveAsFlow hands each event to only one
     * collector.
     */
    private val channelUnlimited = Channel<EditItem>(Channel.UNLIMITED)
    val effectEventFlow: Flow<EditItem> = channelUnlimited.receiveAsFlow()

    private val pageIndexState = MutableLiveData<Int>()
    /**
     * Read by isChangePosition to decide whether currentAlgoPath is passed to the algorithm.
     */
    private val currentPositionState = MutableLiveData<Int>()
    /**
     * Holds (pages processed, total pages), posted from background threads during batch runs.
     */
    private val progressState = MutableLiveData<Pair<Int, Int>>()
    private val loadingState = MutableLiveData<Boolean>()
    private val messageState = MutableLiveData<String>()

    /**
     * The second half of the data manager's current edit pair, or null when no page is current.
     */
    private val currentEditData: DocumentEditFileData?
        get() = documentEditDataManager.currentEditItem?.second

    val currentDocumentInfo: DocumentInfo?
        get() = documentEditDataManager.currentEditItem?.second?.documentInfo

    /**
     * Resolves the id from the current edit file's name. Example: an id of 3 returns
     * "de_reflection".
     */
    fun getCurrentAlgoName(): String? {
        val algoId = documentEditAlgorithmManager.getRepairTagFromFileName(currentDocumentInfo?.editFile?.name)
        return algoIdToTag[algoId]
    }

    // 效果的事件
    open class EditItem(open val data: DocumentEditFileData?, open val position: Int)
    /**
     * Sent once per page when its effect finishes or is skipped. success is false when the feature
     * is disabled, a save fails, or every algorithm attempt fails.
     */
    open class EditResult(
        val success: Boolean,
        override val data: DocumentEditFileData?,
        override val position: Int
    ) : EditItem(data, position)

    /**
     * Sent before a page's work starts so the UI can show that page as loading. Batch paths send
     * one per page, and applyAlgo sends one for single-page runs.
     */
    open class LoadingItem(
        override val data: DocumentEditFileData?,
        override val position: Int
    ) : EditItem(data, position)

    /**
     * Returns 105 for the original image without looking at the file. Otherwise the file name is
     * turned into an algorithm id, which is then looked up in algoIdToEffectCode.
     */
    fun getEditFileEffectTag(file: File?, isOrigin: Boolean): Int {
        if (isOrigin) {
            return 105
        }
        val effectTag = documentEditAlgorithmManager.getRepairTagFromFileName(file?.name)
        LogUtils2.logDebug("DocumentEditEffectViewModel","getEditFileEffectTag effectTag=$effectTag map=${algoIdToEffectCode[effectTag]}")
        /**
         * Ids with no mapped code return 0.
         */
        return algoIdToEffectCode[effectTag] ?: return 0
    }

    /**
     * Pure delegations to the algorithm manager.
     */
    fun getToolId(toolTag: String): Int {
        return documentEditAlgorithmManager.getSuffixTag(toolTag)
    }

    fun getAlgoName(algoTag: Int): String {
        return documentEditAlgorithmManager.getToolName(algoTag)
    }

    /**
     * Both accessors return the same loadingState. applyAlgo sets it true before a tool runs and
     * false after.
     */
    fun getLoadingState() = loadingState
    fun getLoadingStatus() = loadingState


    //region 算法编辑

    //region 算法原图

    suspend fun saveAllOriginal(page: Int) {
        // Batch restore to the pre-processed image; it uses its own path because no algorithm call
        // is needed.
        saveAllEditFileForOrigin(page)
    }

    /**
     * Each batch wrapper passes an algorithm suffix, which must be a key of algoTagToId, otherwise
     * choiceAlgo is stored as 0.
     */
    suspend fun saveAllMono(page: Int) {
        val algoSufType = "mono"
        saveAllEditFile(
            algoSufType,
            page
        )
    }

    //endregion

    //region 去摩尔纹

    suspend fun saveAllDeMoire(page: Int) {
        // The de-moire and de-shadow suffixes are path-like strings and are matched verbatim
        // against both maps.
        val algoSufType = "/demoire/infer"
        saveAllEditFile(
            algoSufType,
            page
        )
    }

    //endregion

    //region 去阴影

    suspend fun saveAllDeShadow(page: Int) {
        val algoSufType = "/deshadow/infer"
        saveAllEditFile(
            algoSufType,
            page
        )
    }

    //endregion

    //region 去模糊

    suspend fun saveAllDeBlur(page: Int) {
        val algoSufType = "de_blur"
        saveAllEditFile(
            algoSufType,
            page
        )
    }

    //endregion

    //region 去反光

    suspend fun saveAllDeReflection(page: Int) {
        val algoSufType = "de_reflection"
        saveAllEditFile(
            algoSufType,
            page
        )
    }

    //endregion

    //endregion

    //region 特效处理与保存
    private suspend fun processEffect(
        algoSufType: String,
        pointerPosition: Int,
        currentItem: DocumentEditFileData?
    ): Boolean {
        // Only de-blur and de-reflection are gated, by their cloud feature flags. Every other
        // suffix counts as supported.
        val notSupport = when (algoSufType) {
            "de_blur" -> !CloudConfigUtils.isFeatureEnabled(
                AppContextHolder.getInstance().application,
                "cloud_doc_image_deblur"
            )
            "de_reflection" -> !CloudConfigUtils.isFeatureEnabled(
                AppContextHolder.getInstance().application,
                "cloud_doc_image_dereflection"
            )
            else -> false
        }
        // An unsupported effect clears the loading flag and emits a failed result without touching
        // any file, so the UI stops waiting.
        if (notSupport) {
            currentItem?.loading = false
            LogUtils2.logDebug(
                TAG,
                "emit result position $pointerPosition result = false, cause not support"
            )
            val data = EditResult(false, currentItem, pointerPosition)
            channelUnlimited.trySend(data)
            return false
        }
        // Every effect starts from the pre-processed file, not the current edit file, so applying
        // a second effect replaces the first instead of stacking on it.
        val preFile = currentItem?.documentInfo?.preProcessFile
        val preProcessBitmap =
            ImageUtils.decodeFile(
                preFile,
                false
            )
        val editFile = currentItem?.documentInfo?.editFile

        // Returns before any result is sent or any file is written.
        if (preProcessBitmap == null) {
            return false
        }

        // The original image is saved under the pre-processed file's own name in the edit file's
        // directory.
        if (algoSufType == "origin") {
            val oriFilePath = preFile?.name
            val newEditFile = File("${editFile?.parent}/$oriFilePath")
            LogUtils2.logDebug(TAG, "originBitmap = ${preProcessBitmap} newEditFile ${newEditFile.path}")
            val result = ImageUtils.saveBitmap(
                preProcessBitmap,
                newEditFile
            )
            // The before/after pair is set only on success, so a later commit leaves a failed page
            // untouched.
            if (result) {
                currentItem?.beforeApplyFile = editFile
                currentItem?.afterApplyFile = newEditFile
            }
            val data = EditResult(result, currentItem, pointerPosition)
            channelUnlimited.trySend(data)
            return result
        }

        // Clears any pair left by an earlier run, so a page whose algorithm call fails has nothing
        // to commit.
        currentItem?.beforeApplyFile = null
        currentItem?.afterApplyFile = null
        // Up to 5 algorithm attempts, about one second apart.
        val result = retryGetAlgorithmBitmap(
            preFile?.name, preProcessBitmap, algoSufType, 5
        ) { bitmapPair ->
            val newFilePath = bitmapPair.second ?: preFile?.name
            val newEditFile = File("${editFile?.parent}/$newFilePath")

            val saveResult = ImageUtils.saveBitmap(
                bitmapPair.first,
                newEditFile
            )
            if (saveResult) {
                currentItem?.beforeApplyFile = editFile
                currentItem?.afterApplyFile = newEditFile
            }
            LogUtils2.logDebug(
                TAG, "processEffect ${bitmapPair.second} ${saveResult}"
            )
            return@retryGetAlgorithmBitmap saveResult
        }
        // The loading flag is cleared and a result is emitted whether the algorithm succeeded or
        // not.
        currentItem?.loading = false
        LogUtils2.logDebug(
            TAG,
            "emit result position $pointerPosition result = $result"
        )
        val data = EditResult(result, currentItem, pointerPosition)
        channelUnlimited.trySend(data)
        return result
    }

    /**
     * Null when isChangePosition is true. Otherwise it is a name the algorithm manager derives
     * from the current edit file, passed on to getAlgorithmBitmap.
     */
    private val currentAlgoPath: String?
        get() {
            return if (isChangePosition())
                null
            else
                documentEditAlgorithmManager.getDocumentVecName(currentEditData?.documentInfo?.editFile?.name)
        }

    /**
     * True when no position has been posted, or when the posted position differs from the current
     * file's algorithm id. Example: position 2 with a file whose id is 2 gives false.
     */
    private fun isChangePosition(): Boolean {
        val currentPosition = currentPositionState.value
        val algoIndex = currentFileAlgoId
        val res = currentPosition == null || currentPosition != algoIndex
        LogUtils2.logDebug("DocumentEditEffectViewModel","isChangePosition, $res")
        return res
    }

    /**
     * Retries only while the algorithm returns a null bitmap. Once a bitmap arrives, the
     * callback's result is final and a failed save is not retried. Each failure is followed by a
     * one-second delay, including the last, so retryTime 5 can take about five seconds before
     * returning false. A retryTime of 0 returns false at once.
     */
    private suspend fun retryGetAlgorithmBitmap(
        originAlgoPath: String?,
        bitmap: Bitmap,
        algoType: String,
        retryTime: Int,
        callback: (Pair<Bitmap?, String?>) -> Boolean
    ): Boolean {
        var retry = retryTime
        while (retry != 0) {
            // An unknown suffix is sent to the algorithm as id 0.
            val algoId = algoTagToId[algoType] ?: 0
            val algoPairResult =
                documentEditAlgorithmManager.getAlgorithmBitmap(
                    originAlgoPath,
                    bitmap,
                    algoType,
                    algoId,
                    currentAlgoPath
                )
            val isSuccess = algoPairResult.first != null
            LogUtils2.logDebug("DocumentEditEffectViewModel","retryGetAlgorithmBitmap, success:$isSuccess")
            if (isSuccess) {
                val result = callback(algoPairResult)
                return result
            }
            delay(1000L)
            retry--
            LogUtils2.logDebug("DocumentEditEffectViewModel","retryGetAlgorithmBitmap, retryTime:$retry")
        }
        return false
    }



    /**
     * Applies one algorithm suffix to every displayed page, with at most
     * FILE_OPERATION_CONCURRENT_LIMIT pages being processed at once.
     */
    private suspend fun saveAllEditFile(
        suffixUri: String,
        position: Int
    ) {
        withContext(Dispatchers.Default) {
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFile, start")
            // A shared mutable counter captured by every async task.
            val processCount = Ref.IntRef()
            val list = documentEditDataManager.displayItems
            val totalCount = list.size
            progressState.postValue(processCount.element to totalCount)

            // 先处理当前页，再按顺序处理其余页
            val displayItems: List<Int> = if (position > 0 && position < list.size) {
                listOf(position) + (0 until position) + (position + 1 until list.size)
            } else {
                (0 until list.size).toList()
            }

            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFile, requests start -$suffixUri")
            val runList = ArrayList<Deferred<Int>>()
            // All tasks are created up front. The semaphore only limits how many run their body at
            // the same time.
            val semaphore = Semaphore(FILE_OPERATION_CONCURRENT_LIMIT)
            displayItems.forEach { i ->
                val editItem = list[i]
                // Pages without data are skipped with no event, but they still count in
                // totalCount.
                if (editItem.second == null) {
                    LogUtils2.logWarn("DocumentEditEffectViewModel", "editItem.second null")
                    return@forEach
                }

                // The stale pair is cleared, choiceAlgo is set and LoadingItem is sent before the
                // task starts, so loading events arrive in processing order.
                editItem.second?.beforeApplyFile = null
                editItem.second?.afterApplyFile = null
                val tag = algoTagToId[suffixUri] ?: 0
                editItem.second?.choiceAlgo = tag
                channelUnlimited.trySend(LoadingItem(editItem.second, i))

                // async runs in the withContext scope, so these are children that awaitAll and
                // withContext both wait for.
                val task = async {
                    semaphore.acquire()
                    val currentEffectId = getFileEffectId(editItem.second?.documentInfo?.editFile)
                    // A page already showing this effect emits success without being processed.
                    // The counter is incremented, but no progress is posted for this page.
                    if (currentEffectId == getEffectIdFromAlgo(editItem.second?.choiceAlgo ?: 0)) {
                        editItem.second?.loading = false
                        LogUtils2.logDebug(TAG, "is same, emit result position $i result = true")
                        val data = EditResult(true, editItem.second, i)
                        channelUnlimited.trySend(data)
                        processCount.element += 1
                        semaphore.release()
                        return@async 1
                    }
                    // The result is not checked; processEffect emits the page's EditResult itself,
                    // and the page counts as processed either way.
                    processEffect(suffixUri, i, editItem.second)
                    processCount.element += 1
                    progressState.postValue(processCount.element to totalCount)
                    LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFile, process:${processCount.element},$totalCount")
                    semaphore.release()
                    return@async 1
                }
                runList.add(task)
            }
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFile, requests end")
            runList.awaitAll()
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFile, end")
        }
    }

    /**
     * Batch restore to the original image. totalCount comes from editFileDataList, while the pages
     * walked come from displayItems.
     */
    private suspend fun saveAllEditFileForOrigin(position: Int) {
        withContext(Dispatchers.Default) {
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFileForOrigin, start")
            val processCount = Ref.IntRef()
            val totalCount = documentEditDataManager.editFileDataList.size
            progressState.postValue(processCount.element to totalCount)

            val runList = ArrayList<Deferred<Int>>()
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFileForOrigin, requests start")
            val list = documentEditDataManager.displayItems

            val displayItems: List<Int> = if (position > 0 && position < list.size) {
                listOf(position) + (0 until position) + (position + 1 until list.size)
            } else {
                (0 until list.size).toList()
            }
            val semaphore = Semaphore(FILE_OPERATION_CONCURRENT_LIMIT)
            displayItems.forEach { i ->
                val editItem = list[i]
                if (editItem.second == null) {
                    LogUtils2.logWarn("DocumentEditEffectViewModel", "editItem.second null")
                    return@forEach
                }

                editItem.second?.beforeApplyFile = null
                editItem.second?.afterApplyFile = null
                // 0 is the origin id in algoIdToTag.
                editItem.second?.choiceAlgo = 0
                // Captured before launch so the task works on the files current at scheduling
                // time.
                val preProcessFile = editItem.second?.documentInfo?.preProcessFile
                val editFile = editItem.second?.documentInfo?.editFile
                channelUnlimited.trySend(LoadingItem(editItem.second, i))
                val task = async {
                    semaphore.acquire()
                    val currentEffectId = getFileEffectId(editFile)
                    // An effect id of 0 is taken as already original, so success is emitted
                    // without writing a file.
                    if (currentEffectId == 0) {
                        val data = EditResult(true, editItem.second, i)
                        channelUnlimited.trySend(data)
                        progressState.postValue(processCount.element to totalCount)
                        LogUtils2.logDebug(
                            "DocumentEditEffectViewModel",
                            "saveAllEditFileForOrigin, process:${processCount.element},$totalCount"
                        )
                        semaphore.release()
                        return@async 1
                    }

                    val preProcessBitmap =
                        ImageUtils.decodeFile(
                            preProcessFile,
                            false
                        )

                    // With no edit file there is no target directory, so no result is emitted, but
                    // the page is still counted.
                    if (editFile != null) {
                        val oriFilePath = preProcessFile?.name
                        val newEditFile = File("${editFile.parent}/$oriFilePath")

                        val result =
                            ImageUtils.saveBitmap(preProcessBitmap, newEditFile)
                        if (result) {
                            editItem.second?.beforeApplyFile = editFile
                            editItem.second?.afterApplyFile = newEditFile
                        }
                        val data = EditResult(result, editItem.second, i)
                        channelUnlimited.trySend(data)
                    }
                    processCount.element += 1
                    progressState.postValue(processCount.element to totalCount)
                    LogUtils2.logDebug(
                        "DocumentEditEffectViewModel",
                        "saveAllEditFileForOrigin, process:${processCount.element},$totalCount"
                    )
                    semaphore.release()
                    return@async 1
                }
                runList.add(task)
            }
            runList.awaitAll()
            LogUtils2.logDebug("DocumentEditEffectViewModel","saveAllEditFileForOrigin, requests end")

        }
    }

    /**
     * The single-page path reports a statistic. The batch path reports none, and the same holds
     * for every filter method below.
     */
    private suspend fun origin(applyAll: Boolean, pointerPosition: Int) {
        if (applyAll) {
            saveAllOriginal(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val editData = editItem?.second
            val success = processEffect("origin", pointerPosition, editData)
            DI.getStatisticsManager().reportResult("original_image", if(success) SUCCESS else FAIL_OTHER)
        }
    }

    /**
     * Out-of-range positions give null page data through getOrNull, and processEffect then returns
     * false, which is reported as FAIL_OTHER.
     */
    suspend fun deBlurFilter(applyAll: Boolean = false, pointerPosition: Int = 0) {
        if (applyAll) {
            saveAllDeBlur(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val result = processEffect("de_blur", pointerPosition, editItem?.second)
            DI.getStatisticsManager().reportResult("de_blur", if(result) SUCCESS else FAIL_OTHER)
        }
    }

    suspend fun deReflectionFilter(applyAll: Boolean = false, pointerPosition: Int = 0) {
        if (applyAll) {
            saveAllDeReflection(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val result = processEffect("de_reflection", pointerPosition, editItem?.second)
            DI.getStatisticsManager().reportResult("de_reflection", if(result) SUCCESS else FAIL_OTHER)
        }
    }

    suspend fun monoFilter(applyAll: Boolean = false, pointerPosition: Int = 0) {
        if (applyAll) {
            saveAllMono(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val result = processEffect("mono", pointerPosition, editItem?.second)
            DI.getStatisticsManager().reportResult("black_and_white", if(result) SUCCESS else FAIL_OTHER)
        }
    }

    suspend fun removeScreenLines(applyAll: Boolean = false, pointerPosition: Int = 0) {
        if (applyAll) {
            saveAllDeMoire(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val result = processEffect("/demoire/infer", pointerPosition, editItem?.second)
            DI.getStatisticsManager().reportResult("de_moire", if(result) SUCCESS else FAIL_OTHER)
        }
    }

    suspend fun removeShadows(applyAll: Boolean = false, pointerPosition: Int = 0) {
        if (applyAll) {
            saveAllDeShadow(pointerPosition)
        } else {
            val editItem = documentEditDataManager.displayItems.getOrNull(pointerPosition)
            val result = processEffect("/deshadow/infer", pointerPosition, editItem?.second)
            DI.getStatisticsManager().reportResult("de_shadow", if(result) SUCCESS else FAIL_OTHER)
        }
    }

    /**
     * Turns the file name into an algorithm tag, then into the tool index the manager keeps. Batch
     * paths compare this with getEffectIdFromAlgo to skip pages that already carry the effect.
     */
    fun getFileEffectId(file: File?): Int {
        val effectTag = documentEditAlgorithmManager.getRepairTagFromFileName(file?.name)
        return documentEditAlgorithmManager.getEffectToolIndex(effectTag)
    }

    fun getEffectIdFromAlgo(algoId: Int): Int {
        return documentEditAlgorithmManager.getEffectToolIndex(algoId)
    }

    /**
     * True only for the four removal tools. Black and white, the original image, or no selected
     * tool gives false.
     */
    fun isDeEffectTool(): Boolean {
        val algoTag = currentTool?.toolTag
        return algoTag == "de_moire" || algoTag == "de_shadow" || algoTag == "de_blur" || algoTag == "de_reflection"
    }

    fun setCurrentTool(click: DocumentEditEffectToolData) {
        currentTool = click
    }

    /**
     * Launches in viewModelScope on Dispatchers.Default and returns right away, so the caller does
     * not wait for the effect. UI tool tags differ from algorithm suffixes, for example
     * "blackAndWhite" leads to "mono" and "de_moire" leads to "/demoire/infer".
     */
    suspend fun applyAlgo(applyAll: Boolean, picPos: Int, toolTag: String) {
        viewModelScope.launch(Dispatchers.Default) {
            loadingState.postValue(true)
            LogUtils2.logDebug("DocumentEditEffectViewModel", "loadingState ${loadingState.value}")
            // Batch runs send their own LoadingItem per page, so only the single-page case sends
            // one here.
            if (!applyAll) {
                channelUnlimited.trySend(
                    LoadingItem(documentEditDataManager.displayItems.getOrNull(picPos)?.second, picPos)
                )
            }
            when (toolTag) {
                "de_moire" -> removeScreenLines(applyAll, picPos)
                "de_reflection" -> deReflectionFilter(applyAll, picPos)
                "blackAndWhite" -> monoFilter(applyAll, picPos)
                "de_shadow" -> removeShadows(applyAll, picPos)
                "de_blur" -> deBlurFilter(applyAll, picPos)
                "originalImage" -> {
                    LogUtils2.logDebug(
                        "DocumentEditEffectViewModel",
                        "set widget status to false directly"
                    )
                    origin(applyAll, picPos)
                }

                else -> {
                    LogUtils2.logWarn("DocumentEditEffectViewModel", "not support $toolTag")
                }
            }
            // Posted after the tool method returns, which for batch runs is after every page task
            // has finished. An unknown tag also ends here.
            loadingState.postValue(false)
            LogUtils2.logDebug("DocumentEditEffectViewModel", "loadingState ${loadingState.value}")
        }
    }

    /**
     * The tool indexes set here are what getFileEffectId and getEffectIdFromAlgo read back.
     */
    fun setEffectTools(effectTools: List<DocumentEditEffectToolData>) {
        documentEditAlgorithmManager.updateEffectToolIndexes(effectTools)
    }

    /**
     * Makes a finished effect permanent for one page. A page without both files is left as it is.
     */
    fun commitApplyFiles(editData: DocumentEditFileData?) {
        if (editData == null) return
        val befApply = editData.beforeApplyFile ?: return
        val aftApply = editData.afterApplyFile ?: return
        // When the names match, saveBitmap wrote over the old file in place, so deleting it would
        // remove the new image.
        if (befApply.name != aftApply.name)
            FileUtils.deleteFile(befApply.path)
        editData.documentInfo.editFile = aftApply
        editData.beforeApplyFile = null
        editData.afterApplyFile = null
    }

    /**
     * Commits every displayed page's pending before/after pair on a background thread, using the
     * same rules as commitApplyFiles. onFinish then runs on the main thread after all pages are
     * done.
     */
    suspend fun finishApplyAll(onFinish: () -> Unit) {
        withContext(Dispatchers.Default) {
            documentEditDataManager.displayItems.forEach {
                val beforeApplyFile = it.second?.beforeApplyFile
                val afterApplyFile = it.second?.afterApplyFile
                if (beforeApplyFile == null || afterApplyFile == null) return@forEach
                if (beforeApplyFile.name != afterApplyFile.name)
                    FileUtils.deleteFile(beforeApplyFile.path)
                it.second?.documentInfo?.editFile = afterApplyFile
                it.second?.beforeApplyFile = null
                it.second?.afterApplyFile = null
            }
            withContext(Dispatchers.Main) {
                onFinish()
            }
        }
    }

    /**
     * Observers receive (processed, total) pairs during batch runs.
     */
    fun getProgressLiveData() = progressState

    companion object {
        private const val TAG = "DocumentEditEffectViewModel"
        private const val SUCCESS = "SUCCESS"
        private const val FAIL_OTHER = "FAIL_OTHER"
        /**
         * The most page tasks a batch run lets decode, process and save at the same time.
         */
        private const val FILE_OPERATION_CONCURRENT_LIMIT = 3
    }
}
