/*
 * Applies image effects and repair tools to the pages of a document being edited, and keeps each
 * result pending until it is committed or dropped. A request comes in through applyAlgo or the
 * single-page apply helpers and is routed by tool tag. Effects that can cover many pages go
 * through saveAllEditFile, which builds a work list in getResumeList and runs one coroutine per
 * page under one of two three-permit semaphores. Repair tools go through
 * processOperationToolEffect for one page. Every path ends in saveProcessResult or a failure
 * handler, which writes or rejects the result and reports it on eventChannel. A page's
 * before/after file pair stays pending until commitApplyResult, finishApplyAll or cancelApplyAll
 * promotes or deletes it.
 */
package com.oplus.docscanner.ui.document.editpage.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.manager.AlgorithmBatchResultManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.EffectToolsManager
import com.oplus.docscanner.ui.document.editpage.manager.FeatureFlagStore
import com.oplus.docscanner.ui.document.editpage.manager.OperationToolsManager
import valvono.bridge.ValvoNoBridge
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Holds no page data itself: pages, their files and their choiceAlgo live in
 * DocumentEditDataManager's items, and the methods here change them in place.
 */
class DocumentEditEffectViewModel : ViewModel() {
    companion object {
        /**
         * trackToolUsage reads this through FeatureFlagStore; black-and-white runs are uploaded
         * only while it is on.
         */
        private const val FLAG_ENABLE_BW = "enable_black_white"
        private const val TAG = "DocumentEditEffectViewModel"

        /**
         * Tool tags; they are matched against toolTag arguments, clickedEffectTool and the values
         * in pendingToolMap.
         */
        private const val ONE_OPTIMIZATION = "one_optimization"
        private const val DESHADOW_TAG = "/deshadow/infer"
        private const val DEMOIRE_TAG = "/demoire/infer"
        private const val GRAYSCALE_TAG = "grayscale"
        private const val REFLECTION_TAG = "de_reflection"
        private const val BLUR_TAG = "de_blur"
        private const val SAVE_INK_TAG = "saveInk"
        private const val BLACK_AND_WHITE = "blackAndWhite"
        private const val ORIGIN_IMAGE = "originalImage"

        /**
         * Menu names reported to ValvoNoBridge.clickDocProcessMenu after a repair run;
         * DOC_PROCESS_DE_BLUR has the same value as BLUR_TAG.
         */
        private const val DOC_PROCESS_DE_MOIRE = "de_moire"
        private const val DOC_PROCESS_DE_SHADOW = "de_shadow"
        private const val DOC_PROCESS_DE_BLUR = "de_blur"

        /**
         * Bit positions of the repair-tool flags in choiceAlgo, above the low effect byte; for
         * example, deshadow sets 1 shl 8 = 256.
         */
        private const val BIT_SHADOW = 8
        private const val BIT_DEMOIRE = 9
        private const val BIT_REFLECTION = 10
        private const val BIT_BLUR = 11

        /**
         * Switches read through ValvoNoBridge.isEnable that decide whether the one-optimization
         * pre-step runs before black-and-white, save-ink or grayscale.
         */
        private const val FLAG_ENABLE_ONE_OPT_FOR_BLACK_WHITE = "enable_use_one_opt_for_black_white"

        private const val FLAG_ENABLE_ONE_OPT_FOR_SAVE_INK = "enable_use_one_opt_for_save_ink"

        private const val FLAG_ENABLE_USE_ONE_OPT_FOR_GRAY_SCALE = "enable_use_one_opt_for_gray"
    }

    /**
     * Built per page by prepareOneOptInfo: the file name under which a one-optimization result is
     * cached, whether that result already exists (checked for black-and-white only), and whether
     * black-and-white should start from the source file with one optimization.
     */
    private data class OneOptInfo(
        val oneOptFileName: String,
        val isOneOptCached: Boolean,
        val isBlackWhiteWithOneOpt: Boolean
    )

    private val algorithmManager by lazy { DocumentEditAlgorithmManager.instance }

    /**
     * Initialized on first use from the given initializer, as is operationToolsManager below.
     */
    private val effectToolsManager by lazy(EffectToolsManagerProvider)

    private val operationToolsManager by lazy(OperationToolsManagerProvider)

    internal val documentEditDataManager by lazy { DocumentEditDataManager.instance }

    /**
     * Set through setClickedEffectTool or setSelectedTool; isAlgoToolSelected and
     * isNetworkRequired read it, and it stays null until a tool is clicked.
     */
    private var clickedEffectTool: DocumentEditEffectToolData? = null

    /**
     * Holds the repair tool being applied while an applyAlgo job runs, and is null otherwise.
     */
    internal var selectedAlgo: String? = null

    /**
     * Events carried by eventChannel: SuffixedEditItem says a repair run on a page has started,
     * and SaveResultItem gives the outcome for a page.
     */
    open class EditItem(open val fileData: DocumentEditFileData, open val position: Int)
    open class DirectEditItem(private val directFileData: DocumentEditFileData, private val directPosition: Int) :
        EditItem(directFileData, directPosition) {
        override val fileData: DocumentEditFileData
            get() = directFileData
        override val position: Int
            get() = directPosition
    }

    /**
     * processOperationToolEffect fills suffixUri with the repair tool tag being run.
     */
    open class SuffixedEditItem(
        override val fileData: DocumentEditFileData,
        override val position: Int,
        val suffixUri: String
    ) : EditItem(fileData, position)

    /**
     * processOneOptIfNeeded sends position -1 when its pre-step fails, so that event carries no
     * page position.
     */
    open class SaveResultItem(
        val success: Boolean,
        override val fileData: DocumentEditFileData,
        override val position: Int
    ) : EditItem(fileData, position)

    /**
     * Translates the effect tag parsed from an edit file name into the code returned by
     * getEditFileEffectTag; for example, tag 3 gives 102, and a tag not in the map gives 0.
     */
    private val effectTagMap = mapOf(
        1 to 104,
        2 to 100,
        3 to 102,
        4 to 103,
        5 to 101
    )

    /**
     * With unlimited capacity, send never suspends, so a worker never waits for the UI. Through
     * receiveAsFlow, each event reaches only one collector.
     */
    internal val eventChannel = Channel<EditItem>(Channel.UNLIMITED)
    val eventFlow: Flow<EditItem> = eventChannel.receiveAsFlow()

    /**
     * Maps fileId to tool tag for pages whose effect task has started but not finished.
     * getResumeList turns the entries back into work items, and concurrent async tasks write to it
     * at the same time.
     */
    val pendingToolMap = ConcurrentHashMap<String, String>()
    private val selectedPositionLiveData = MutableLiveData<Int>()
    private val editCountLiveData = MutableLiveData<Int>()
    /**
     * Posted by saveAllEditFile as (succeeded, failed) page counts.
     */
    val saveResultLiveData = MutableLiveData<Pair<Int, Int>>()
    val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * The same LiveData object as loadingLiveData, exposed under a second name.
     */
    val effectLoadingLiveData: MutableLiveData<Boolean>
        get() = loadingLiveData
    private val messageLiveData = MutableLiveData<String>()

    /**
     * At most three uncached algorithm runs, plus three cached or original-image runs, proceed at
     * once; getPermission decides which pool a page waits on.
     */
    private val applyPermits = Semaphore(3)
    private val originalPermits = Semaphore(3)

    /**
     * The continuation of the applyAlgo call in flight. Cancelling it also cancels the job it
     * launched, through invokeOnCancellation.
     */
    private var applyJob: CancellableContinuation<Unit>? = null

    fun setClickedEffectTool(click: DocumentEditEffectToolData) {
        this.clickedEffectTool = click
    }

    /**
     * Unlike isAlgoTool, this also counts ONE_OPTIMIZATION. It is false when no tool has been
     * clicked.
     */
    fun isAlgoToolSelected(): Boolean {
        return clickedEffectTool?.toolTag == DEMOIRE_TAG ||
                clickedEffectTool?.toolTag == DESHADOW_TAG ||
                clickedEffectTool?.toolTag == BLUR_TAG ||
                clickedEffectTool?.toolTag == REFLECTION_TAG ||
                clickedEffectTool?.toolTag == ONE_OPTIMIZATION
    }

    /**
     * Returns null for a position outside the visible items. Otherwise it reads the effect tag
     * from the page's edit file name and maps it to a tool tag.
     */
    fun getAlgoNameAtPosition(position: Int): String? {
        val items = documentEditDataManager.getVisibleItems()
        if (position < 0 || position >= items.size) return null

        val fileData = items[position].second
        val choiceEffectTag = algorithmManager.getEffectTagFromFileName(fileData?.documentInfo?.editFile?.name)
        return algorithmManager.getToolTagByCode(choiceEffectTag)
    }

    /**
     * Rebuilds choiceAlgo from a file name: the effect tag goes in the low bits, plus the flag of
     * a repair tool when the name carries a repair tag. For example, tag 2 with the deshadow
     * repair tag gives 2 or 256 = 258. A null file gives 0.
     */
    fun resolveChoiceAlgo(file: File?): Int {
        val file = file ?: return 0
        val fileName = file.name
        val choiceEffectTag = algorithmManager.getEffectTagFromFileName(fileName)
        val toolTag = algorithmManager.getRepairTagFromFileName(fileName).resolveAlgoFromTag()
        return if (toolTag != null) withToolFlag(choiceEffectTag, toolTag, true) else choiceEffectTag
    }

    /**
     * The order of this list fixes the indexes that getToolIndex later returns through
     * getAlgoEditCode.
     */
    fun submitEffectTools(effectTools: List<DocumentEditEffectToolData>) {
        algorithmManager.updateToolIndexes(effectTools)
    }

    /**
     * The four repair tools, which run through processOperationToolEffect on a single page and are
     * recorded as bit flags in choiceAlgo.
     */
    fun isAlgoTool(toolTag: String?): Boolean {
        return toolTag == DEMOIRE_TAG ||
                toolTag == DESHADOW_TAG ||
                toolTag == BLUR_TAG ||
                toolTag == REFLECTION_TAG
    }

    /**
     * Uploads only one-optimization runs, as type 0, and black-and-white runs while FLAG_ENABLE_BW
     * is on, as type 1. It ignores every other tool.
     */
    private fun trackToolUsage(toolTag: String, requestId: String, duration: Long) {
        val isOneOpt = toolTag == ONE_OPTIMIZATION
        val isBlackWhiteEnabled = toolTag == BLACK_AND_WHITE && FeatureFlagStore.readFlag(FLAG_ENABLE_BW)
        if (isOneOpt || isBlackWhiteEnabled) {
            val effectType = if (isOneOpt) 0 else 1
            AlgorithmBatchResultManager.uploadResult(effectType, requestId, duration)
        }
    }

    /**
     * The original image always gives 105, whatever the file is; every other case is looked up
     * through effectTagMap.
     */
    fun getEditFileEffectTag(file: File?, isOrigin: Boolean): Int {
        if (isOrigin) {
            return 105
        }
        val effectTag = algorithmManager.getEffectTagFromFileName(file?.name)
        DocScannerLog.debug(TAG, "getEditFileEffectTag effectTag=$effectTag map=${effectTagMap[effectTag]}")
        return effectTagMap[effectTag] ?: 0
    }

    /**
     * The original image always takes originalPermits. Any other tag checks whether its result for
     * the page's source file is already stored under the name built from the effect code.
     */
    private suspend fun getPermission(
        tag: String,
        pair: Pair<String, DocumentEditFileData?>
    ): Semaphore {
        if (tag == ORIGIN_IMAGE) {
            return originalPermits
        }
        val algoCode = algorithmManager.getEffectCode(tag)
        val originalName = pair.second?.documentInfo?.srcFile?.name
        val name = algorithmManager.createFileName(algoCode, null, originalName)
        // A cached result needs no algorithm run, so it shares the lighter permit pool
        return if (algorithmManager.getEditAlgorithmDocumentImage(name) != null) {
            originalPermits
        } else {
            applyPermits
        }
    }

    /**
     * Suspends the caller until the launched IO job finishes. It routes by tool tag: repair tools
     * act only on picPos, while the other effects may cover every page through applyAll and
     * applyAllNew.
     */
    suspend fun applyAlgo(
        applyAll: Boolean = false,
        picPos: Int = 0,
        toolTag: String?,
        applyAllNew: Boolean = false
    ) {
        DocScannerLog.debug(TAG, "applyAlgo start applyAll $applyAll, picPos $picPos,applyAllNew $applyAllNew")

        // Cancelling the previous continuation also cancels its IO job, so the newest request
        // replaces any earlier one.
        applyJob?.cancel()
        // Only repair tools are kept, and it is reset once the job ends.
        selectedAlgo = if (isAlgoTool(toolTag)) toolTag else null

        // The continuation is stored before launching, so a cancelApplyJob or onCleared that
        // arrives during the run reaches it.
        return suspendCancellableCoroutine suspendCancellableCoroutine@ { continuation ->
            applyJob = continuation
            val parentJob = viewModelScope.launch(Dispatchers.IO) {
                // postValue is used because this block runs on an IO thread.
                loadingLiveData.postValue(true)
                DocScannerLog.debug(TAG, "loadingState ${loadingLiveData.value}")
                when (toolTag) {
                    ONE_OPTIMIZATION -> oneOptimization(applyAll, picPos, applyAllNew)
                    GRAYSCALE_TAG -> grayScale(applyAll, picPos, applyAllNew)
                    SAVE_INK_TAG -> saveInk(applyAll, picPos, applyAllNew)
                    REFLECTION_TAG -> deReflectionFilter(picPos)
                    BLACK_AND_WHITE -> blackWhiteFilter(applyAll, picPos, applyAllNew)
                    DESHADOW_TAG -> removeShadows(picPos)
                    DEMOIRE_TAG -> removeScreenLines(picPos)
                    BLUR_TAG -> deBlurFilter(picPos)
                    ORIGIN_IMAGE -> {
                        DocScannerLog.debug(TAG, "set widget status to false directly")
                        originalImage(applyAll, picPos)
                    }

                    else -> DocScannerLog.warn(TAG, "not support $toolTag")
                }
                loadingLiveData.postValue(false)
                DocScannerLog.debug(TAG, "loadingState ${loadingLiveData.value}")
                // Cleared before resuming, so the caller sees no repair tool once applyAlgo
                // returns.
                selectedAlgo = null
                continuation.resume(Unit)
            }
            // If the caller's coroutine is cancelled, the IO job is cancelled with it.
            continuation.invokeOnCancellation {
                parentJob.cancel()
            }
        }
    }

    /**
     * Cancels the continuation, which cancels the running job through invokeOnCancellation.
     */
    fun cancelApplyJob() {
        applyJob?.cancel()
    }

    /**
     * Stops an effect that is still running when the ViewModel goes away.
     */
    override fun onCleared() {
        super.onCleared()
        applyJob?.cancel()
    }

    /**
     * The single-page step used for every non-repair effect. A null item fails without an event. A
     * disabled tool reports failure, and the original image goes to handleOriginImage. Any other
     * effect runs on a chosen source file, then the optional one-optimization pre-step, then the
     * effect, then the recorded repair tool, and finally saveProcessResult.
     */
    private suspend fun processEffectToolEffect(
        toolTag: String, position: Int, editItem: DocumentEditFileData?, uuid: String
    ): Boolean {
        return if (editItem == null) {
            false
        } else if (!effectToolsManager.isEffectEnabled(toolTag) || !operationToolsManager.isToolEnabled(toolTag)) {
            handleErrorResult(editItem, position)
        } else if (toolTag == ORIGIN_IMAGE) {
            handleOriginImage(editItem, position)
        } else {
            val algoCode = algorithmManager.getEffectCode(toolTag)
            val oneOptInfo = prepareOneOptInfo(toolTag, editItem)

            // A page with flag 1 always starts from its preprocessed file. Otherwise, one
            // optimization and black-and-white-with-one-opt start from the source file, and the
            // rest use the preprocessed file.
            val srcFile: File? = when {
                editItem.documentInfo.flag == 1 -> editItem.documentInfo.preProcessFile
                toolTag == ONE_OPTIMIZATION || oneOptInfo.isBlackWhiteWithOneOpt -> editItem.documentInfo.srcFile
                else -> editItem.documentInfo.preProcessFile
            }

            // The repair tool already recorded in choiceAlgo, if any, so that it can be applied
            // again on top of the new effect.
            val repairTag = toolTagFromCode(editItem.choiceAlgo)?.let {
                algorithmManager.getRepairTagByToolTag(it)
            }
            val cached = algorithmManager.isAlgorithmCached(srcFile!!.name, algoCode, repairTag)
            // The loading indicator is shown only when a fresh algorithm run is needed.
            editItem.loading = !cached
            editItem.isOperationToolLoading = false
            // If the file cannot be decoded, saveProcessResult is passed null, and it reports
            // failure for the page.
            val inBitmap = ImageUtils.decodeFileSafely(srcFile, false)
                ?: return saveProcessResult(editItem, srcFile, algoCode, repairTag, null, position)
            // When the pre-step does not apply, the same bitmap comes back. Null means the
            // pre-step failed and its event has already been sent.
            val inBeforeProcessBitmap = processOneOptIfNeeded(
                toolTag,
                editItem,
                oneOptInfo,
                inBitmap,
                uuid
            ) ?: return false

            // This name has no repair tag, so the plain effect result is stored apart from the
            // result with a repair applied.
            val inEditFileName = algorithmManager.createFileName(algoCode, null, srcFile?.name)
            val inToolResult = algorithmManager.getAlgorithmBitmap(
                inEditFileName,
                inBeforeProcessBitmap,
                toolTag,
                editItem.documentInfo.sourceArray,
                editItem.documentInfo.flag,
                oneOptInfo.isBlackWhiteWithOneOpt,
                oneOptInfo.oneOptFileName,
                uuid
            ).first

            // Applies the previously chosen repair tool again, so that switching effects keeps the
            // repair.
            val inOperationResult = applyOperationToolIfNeeded(
                editItem, inToolResult, algoCode, srcFile, uuid
            )
            saveProcessResult(
                editItem,
                srcFile,
                algoCode,
                repairTag,
                inOperationResult,
                position
            )
        }
    }

    /**
     * Null input gives null, and a page with no repair flag gets its input back. The repair result
     * is stored under a name that includes the repair tag; if the repair returns null, the
     * unrepaired input is used, so the effect is still saved.
     */
    private suspend fun applyOperationToolIfNeeded(
        editItem: DocumentEditFileData,
        input: Bitmap?,
        algoCode: Int,
        srcFile: File?,
        uuid: String
    ): Bitmap? {
        if (input == null) {
            return null
        }
        val toolTag = toolTagFromCode(editItem.choiceAlgo) ?: return input
        val repairTag = algorithmManager.getRepairTagByToolTag(toolTag) ?: return input
        val name = algorithmManager.createFileName(algoCode, repairTag, srcFile?.name)
        return algorithmManager
            .getAlgorithmBitmap(
                name,
                input,
                toolTag,
                editItem.documentInfo.sourceArray,
                editItem.documentInfo.flag,
                false,
                null,
                uuid
            )
            .first ?: input
    }

    /**
     * fastAlgo requires the clarify switch. It then holds for any tool other than one optimization
     * and black-and-white; for black-and-white when the one-opt result is cached; or for
     * black-and-white when the black-and-white switch is off.
     */
    private suspend fun processOneOptIfNeeded(
        toolTag: String,
        editItem: DocumentEditFileData,
        oneOptInfo: OneOptInfo,
        input: Bitmap,
        uuid: String
    ): Bitmap? {
        val fastAlgo = effectToolsManager.isClarifyEnabled() &&
                (toolTag != ONE_OPTIMIZATION && toolTag != BLACK_AND_WHITE ||
                        (toolTag == BLACK_AND_WHITE && oneOptInfo.isOneOptCached) ||
                        (!effectToolsManager.isBlackWhiteEnabled() && toolTag == BLACK_AND_WHITE))
        val networkReady = NetworkUtils.isNetworkReady(AppContextHolder.getAppContext())
        val oneOptFileCached = algorithmManager.isAlgorithmFileCached(oneOptInfo.oneOptFileName)
        // && binds tighter than ||, so the pre-step is skipped when fastAlgo is false, or when
        // there is no network and no cached one-opt file.
        if (!fastAlgo || !networkReady && !oneOptFileCached) {
            return input
        }

        // The per-tool remote switches can still turn the pre-step off, each for its own tool.
        if (toolTag == BLACK_AND_WHITE &&
            !effectToolsManager.isBlackWhiteEnabled() &&
            !ValvoNoBridge.isEnable(FLAG_ENABLE_ONE_OPT_FOR_BLACK_WHITE)
        ) {
            DocScannerLog.debug(
                TAG,
                "processOneOptIfNeeded blackAndWhite not use one opt"
            )
            return input
        }

        if (toolTag == GRAYSCALE_TAG &&
            !ValvoNoBridge.isEnable(FLAG_ENABLE_USE_ONE_OPT_FOR_GRAY_SCALE)
        ) {
            DocScannerLog.debug(
                TAG,
                "processOneOptIfNeeded grayscale not use one opt"
            )
            return input
        }

        if (toolTag == SAVE_INK_TAG &&
            !ValvoNoBridge.isEnable(FLAG_ENABLE_ONE_OPT_FOR_SAVE_INK)
        ) {
            DocScannerLog.debug(
                TAG,
                "processOneOptIfNeeded saveInk not use one opt"
            )
            return input
        }

        // Decodes the page again instead of reusing input, taking the preprocessed file for flag-1
        // pages and the source file for the rest.
        val oneOptInput = if (editItem.documentInfo.flag == 1) {
            ImageUtils.decodeFileSafely(editItem.documentInfo.preProcessFile, false)
        } else {
            ImageUtils.decodeFileSafely(editItem.documentInfo.srcFile, false)
        } ?: run {
            DocScannerLog.debug(TAG, "processOneOptIfNeeded srcBitmap is null")
            return null
        }
        // Runs under oneOptFileName, the same name that prepareOneOptInfo checks for a cached
        // one-opt result.
        val oneOptResult = algorithmManager.getAlgorithmBitmap(
            oneOptInfo.oneOptFileName,
            oneOptInput,
            ONE_OPTIMIZATION,
            editItem.documentInfo.sourceArray,
            editItem.documentInfo.flag,
            false,
            null,
            uuid
        ).first ?: run {
            DocScannerLog.debug(TAG, "oneOptEnable but get null")
            editItem.loading = false
            withContext(Dispatchers.IO) {
                eventChannel.send(SaveResultItem(false, editItem, -1))
            }
            return null
        }
        return oneOptResult
    }

    /**
     * Returns the tool's index in the list passed to submitEffectTools.
     */
    fun getAlgoEditCode(option: Int): Int {
        return algorithmManager.getToolIndex(option)
    }

    /**
     * Maps a file name to its effect tag, and then to that tool's index.
     */
    fun getFileEditCode(file: File?): Int {
        val option = algorithmManager.getEffectTagFromFileName(file?.name)
        return getAlgoEditCode(option)
    }

    /**
     * Reads one repair flag; for example, 258 with DESHADOW_TAG gives 258 and 256, which is not 0,
     * so the result is true. Tags that are not repair tools always give false.
     */
    fun hasToolFlag(tag: Int, toolTag: String): Boolean {
        val bit = when (toolTag) {
            DESHADOW_TAG -> BIT_SHADOW
            DEMOIRE_TAG -> BIT_DEMOIRE
            REFLECTION_TAG -> BIT_REFLECTION
            BLUR_TAG -> BIT_BLUR
            else -> return false
        }
        return (tag and (1 shl bit)) != 0
    }

    /**
     * Sets or clears one repair bit; for example, 258 with DESHADOW_TAG and false gives 2. Tags
     * that are not repair tools return the flags unchanged.
     */
    fun withToolFlag(flags: Int, toolTag: String, value: Boolean): Int {
        val bit = when (toolTag) {
            DESHADOW_TAG -> BIT_SHADOW
            DEMOIRE_TAG -> BIT_DEMOIRE
            REFLECTION_TAG -> BIT_REFLECTION
            BLUR_TAG -> BIT_BLUR
            else -> return flags
        }
        return if (value) flags or (1 shl bit) else flags and (1 shl bit).inv()
    }

    /**
     * Checks the bits in the order shadow, moire, reflection, blur. If several are set, only the
     * first one found is returned.
     */
    fun toolTagFromCode(code: Int): String? {
        return when {
            hasToolFlag(code, DESHADOW_TAG) -> DESHADOW_TAG
            hasToolFlag(code, DEMOIRE_TAG) -> DEMOIRE_TAG
            hasToolFlag(code, REFLECTION_TAG) -> REFLECTION_TAG
            hasToolFlag(code, BLUR_TAG) -> BLUR_TAG
            else -> null
        }
    }

    /**
     * Keeps bits 8 to 15 of upper and bits 0 to 7 of lower; for example, 0x103 and 5 give 0x105.
     * Any bits above 15 are dropped.
     */
    fun combineEffectBits(upper: Int, lower: Int): Int = (upper and 0xFF00) or (lower and 0xFF)

    fun lowByteOf(value: Int): Int = value and 0xFF

    /**
     * Removes the repair flags and leaves the effect code, the same as lowByteOf; for example, 258
     * gives 2.
     */
    fun algoCodeOf(code: Int): Int = code and 0xFF

    fun resolveAlgoName(choiceAlgo: Int): String? {
        return algorithmManager.getToolTagByCode(algoCodeOf(choiceAlgo))
    }

    /**
     * A null or empty repair tag gives null without calling the manager.
     */
    private fun String?.resolveAlgoFromTag(): String? {
        return if (this.isNullOrEmpty()) null else algorithmManager.getToolTagByRepairTag(this)
    }

    /**
     * Clears both loading flags and sends a failure event for the page. It always returns false.
     */
    private suspend fun handleErrorResult(currentItem: DocumentEditFileData, position: Int): Boolean {
        DocScannerLog.debug(TAG, "emit result position $position result = false, cause not support")
        currentItem.loading = false
        currentItem.isOperationToolLoading = false
        withContext(Dispatchers.IO) {
            eventChannel.send(SaveResultItem(false, currentItem, position))
        }
        return false
    }

    /**
     * If a repair tool is recorded, that tool is re-run instead of a plain copy. It runs on the
     * preprocessed file under the original image code.
     */
    private suspend fun handleOriginImage(currentItem: DocumentEditFileData, position: Int): Boolean {
        val originFile = currentItem.documentInfo.preProcessFile
        val editFile = currentItem.documentInfo.editFile
        val choiceToolTag = toolTagFromCode(currentItem.choiceAlgo)
        // Temporarily sets the low byte to the original image's code, so that
        // processOperationToolEffect resolves ORIGIN_IMAGE and reads the preprocessed file. The
        // finally block restores the previous value even if the run fails or is cancelled.
        if (choiceToolTag != null) {
            val choiceAlgo = currentItem.choiceAlgo
            currentItem.choiceAlgo = combineEffectBits(choiceAlgo, algorithmManager.getEffectCode(ORIGIN_IMAGE))
            try {
                return processOperationToolEffect(choiceToolTag, position)
            } finally {
                currentItem.choiceAlgo = choiceAlgo
            }
        }

        // The copy takes the preprocessed file's name and sits in the edit file's directory. Like
        // any other result, it stays pending until committed.
        val newEditFile = File(editFile.parent + "/" + originFile.name)
        DocScannerLog.debug(TAG, "newEditFile ${newEditFile.path}")
        FilesUtils2.copyFile(originFile.absolutePath, newEditFile.absolutePath)
        DocScannerLog.debug(TAG, "copy newEditFile end")
        currentItem.beforeApplyFile = editFile
        currentItem.afterApplyFile = newEditFile
        currentItem.loading = false
        currentItem.isOperationToolLoading = false
        withContext(Dispatchers.IO) {
            eventChannel.send(SaveResultItem(true, currentItem, position))
        }
        return true
    }

    /**
     * The cached check runs only for black-and-white; other tools always get false. The
     * ValvoNoBridge switch below can force blackWhiteWithOneOpt to false whatever the other checks
     * say.
     */
    private suspend fun prepareOneOptInfo(
        toolTag: String,
        editItem: DocumentEditFileData
    ): OneOptInfo {
        val oneOptCode = algorithmManager.getEffectCode(ONE_OPTIMIZATION)
        val oneOptEditFileName =
            algorithmManager.createFileName(oneOptCode, null, editItem.documentInfo.srcFile?.name)
        val oneOptCached =
            if (toolTag == BLACK_AND_WHITE) {
                algorithmManager.isAlgorithmFileCached(oneOptEditFileName)
            } else false
        var blackWhiteWithOneOpt =
            effectToolsManager.isBlackWhiteEnabled() &&
                    effectToolsManager.isClarifyEnabled() &&
                    toolTag == BLACK_AND_WHITE &&
                    !oneOptCached

        if (!ValvoNoBridge.isEnable(FLAG_ENABLE_ONE_OPT_FOR_BLACK_WHITE)) {
            DocScannerLog.debug(
                TAG,
                "prepareOneOptInfo blackAndWhite not use one opt"
            )

            blackWhiteWithOneOpt = false
        }
        return OneOptInfo(oneOptEditFileName, oneOptCached, blackWhiteWithOneOpt)
    }

    /**
     * index is the requested page. singlePicture limits the run to that page plus any unfinished
     * pages, while applyAllNew adds every page that has never been committed (see getResumeList).
     */
    suspend fun grayscaleEffect(
        index: Int = 0,
        applyAllNew: Boolean = false,
        singlePicture: Boolean = false
    ): Pair<Int, Int> {
        return saveAllEditFile(GRAYSCALE_TAG, index, applyAllNew, singlePicture)
    }

    suspend fun saveInkEffect(
        index: Int = 0,
        applyAllNew: Boolean = false,
        singlePicture: Boolean = false
    ): Pair<Int, Int> {
        return saveAllEditFile(SAVE_INK_TAG, index, applyAllNew, singlePicture)
    }

    suspend fun oneOptimizationEffect(
        index: Int = 0,
        applyAllNew: Boolean = false,
        singlePicture: Boolean = false
    ): Pair<Int, Int> {
        return saveAllEditFile(ONE_OPTIMIZATION, index, applyAllNew, singlePicture)
    }

    suspend fun blackAndWhiteEffect(
        index: Int = 0,
        applyAllNew: Boolean = false,
        singlePicture: Boolean = false
    ): Pair<Int, Int> {
        return saveAllEditFile(BLACK_AND_WHITE, index, applyAllNew, singlePicture)
    }

    /**
     * The original image never takes the never-committed-pages path, because applyAllNew is always
     * false here.
     */
    suspend fun originalImageEffect(
        index: Int = 0,
        singlePicture: Boolean = false
    ): Pair<Int, Int> {
        return saveAllEditFile(ORIGIN_IMAGE, index, false, singlePicture)
    }

    /**
     * Reports SUCCESS or FAIL_OTHER from the single-page result; the three repair wrappers below
     * do the same.
     */
    suspend fun removeScreenLines(index: Int) {
        val isSuccess = processOperationToolEffect(DEMOIRE_TAG, index)
        ValvoNoBridge.clickDocProcessMenu(DOC_PROCESS_DE_MOIRE, if (isSuccess) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun removeShadows(index: Int) {
        val isSuccess = processOperationToolEffect(DESHADOW_TAG, index)
        ValvoNoBridge.clickDocProcessMenu(DOC_PROCESS_DE_SHADOW, if (isSuccess) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun deReflectionFilter(index: Int) {
        val isSuccess = processOperationToolEffect(REFLECTION_TAG, index)
        ValvoNoBridge.clickDocProcessMenu("de_reflection", if (isSuccess) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun deBlurFilter(index: Int) {
        val isSuccess = processOperationToolEffect(BLUR_TAG, index)
        ValvoNoBridge.clickDocProcessMenu(DOC_PROCESS_DE_BLUR, if (isSuccess) "SUCCESS" else "FAIL_OTHER")
    }

    /**
     * When applyAll is false, the run is limited to picPos and unfinished pages. It counts as
     * SUCCESS when at least one page succeeded; the wrappers below follow the same pattern.
     */
    suspend fun oneOptimization(applyAll: Boolean = false, picPos: Int = 0, applyAllNew: Boolean = false) {
        val pair = if (applyAll) {
            oneOptimizationEffect(picPos, applyAllNew)
        } else {
            oneOptimizationEffect(picPos, applyAllNew, true)
        }
        ValvoNoBridge.clickDocProcessMenu(ONE_OPTIMIZATION, if (pair.first > 0) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun grayScale(applyAll: Boolean = false, picPos: Int = 0, applyAllNew: Boolean = false) {
        val pair = if (applyAll) {
            grayscaleEffect(picPos, applyAllNew)
        } else {
            grayscaleEffect(picPos, applyAllNew, true)
        }
        ValvoNoBridge.clickDocProcessMenu("gray_scale", if (pair.first > 0) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun saveInk(applyAll: Boolean = false, picPos: Int = 0, applyAllNew: Boolean = false) {
        val pair = if (applyAll) {
            saveInkEffect(picPos, applyAllNew)
        } else {
            saveInkEffect(picPos, applyAllNew, true)
        }
        ValvoNoBridge.clickDocProcessMenu("save_ink", if (pair.first > 0) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun blackWhiteFilter(applyAll: Boolean = false, picPos: Int = 0, applyAllNew: Boolean = false) {
        val pair = if (applyAll) {
            blackAndWhiteEffect(picPos, applyAllNew)
        } else {
            blackAndWhiteEffect(picPos, applyAllNew, true)
        }
        ValvoNoBridge.clickDocProcessMenu("black_and_white", if (pair.first > 0) "SUCCESS" else "FAIL_OTHER")
    }

    suspend fun originalImage(applyAll: Boolean = false, picPos: Int = 0) {
        val pair = if (applyAll) {
            originalImageEffect(picPos)
        } else {
            originalImageEffect(picPos, true)
        }
        ValvoNoBridge.clickDocProcessMenu("original_image", if (pair.first > 0) "SUCCESS" else "FAIL_OTHER")
    }

    /**
     * Increments the page's file version, which takes it out of getResumeList's never-committed
     * set, and recomputes choiceAlgo.
     */
    fun commitApplyResult(documentFileData: DocumentEditFileData?) {
        documentFileData?.documentInfo?.incrementFileVersion()
        if (documentFileData != null) {
            documentFileData.choiceAlgo = resolveChoiceAlgo(documentFileData.documentInfo?.editFile)
        }
        // The old file is deleted only when its name differs from the result's name; both sit in
        // the same directory, so the same name means the same file. choiceAlgo is recomputed again
        // after editFile changes, so that it matches the new file.
        documentFileData?.beforeApplyFile?.let { origin ->
            documentFileData.afterApplyFile?.let { target ->
                if (origin.name != target.name) {
                    FilesUtils2.deleteFilePath(origin.path)
                }
                documentFileData.documentInfo.editFile = target
                documentFileData.beforeApplyFile = null
                documentFileData.afterApplyFile = null
                documentFileData.choiceAlgo = resolveChoiceAlgo(documentFileData.documentInfo.editFile)
            }
        }
    }

    /**
     * Promotes the pending result on every visible page. Unlike commitApplyResult, it neither
     * increments fileVersion nor recomputes choiceAlgo. onFinish runs on the main thread.
     */
    suspend fun finishApplyAll(onFinish: () -> Unit) {
        withContext(Dispatchers.IO) {
            documentEditDataManager.getVisibleItems().forEach {
                val origin = it.second?.beforeApplyFile ?: return@forEach
                val target = it.second?.afterApplyFile ?: return@forEach
                if (origin.name != target.name) {
                    FilesUtils2.deleteFilePath(origin.path)
                }
                it.second?.documentInfo?.editFile = target
                it.second?.beforeApplyFile = null
                it.second?.afterApplyFile = null
            }
            withContext(Dispatchers.Main) {
                onFinish()
            }
        }
    }

    // The older single-page effect screen (com.oplus.scanner…DocumentEditEffectActivity) works on
    // the selected page through these; its tool positions index that screen's own tool list.
    val originBitmapData = MutableLiveData<Bitmap?>()
    /**
     * Holds the bitmap of the pending result from applyPage, or null when the effect failed.
     */
    val editBitmapData = MutableLiveData<Bitmap?>()
    /**
     * Holds (pages done, total) while applyAll runs.
     */
    val applyAllProgressData = MutableLiveData<Pair<Int, Int>?>()
    /**
     * Holds the tool position that was selected when applyPage ran.
     */
    val resultPositionData = MutableLiveData<Int>()
    val selectedPositionData: LiveData<Int> get() = selectedPositionLiveData
    /**
     * The same LiveData object as originBitmapData.
     */
    val toolThumbnail: LiveData<Bitmap?> get() = originBitmapData
    /**
     * Set through setAppliedPosition; it decides isCompareEnabled.
     */
    private var appliedPosition = 0

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun setSelectedPosition(position: Int) = selectedPositionLiveData.setValue(position)
    fun setSelectedTool(tool: DocumentEditEffectToolData) = setClickedEffectTool(tool)
    fun setAppliedPosition(position: Int) { appliedPosition = position }

    /** Comparing is offered once an effect other than the original image (position 0) shows. */
    fun isCompareEnabled() = appliedPosition != 0

    /** Screen lines and shadows are removed by the cloud algorithms. */
    fun isNetworkRequired() = clickedEffectTool?.toolTag.let { it == DEMOIRE_TAG || it == DESHADOW_TAG }

    /**
     * Decodes the selected page's current edit file, or posts null if nothing is selected.
     */
    suspend fun loadOriginBitmap() = withContext(Dispatchers.IO) {
        originBitmapData.postValue(ImageUtils.decodeFileSafely(documentEditDataManager.getSelectedItem()?.second?.documentInfo?.editFile))
    }

    /**
     * An effect counts as successful on a page when its count of succeeded pages is above zero;
     * the repair variants use their Boolean result directly.
     */
    suspend fun applyOriginalImage() = applyPage { originalImageEffect(it, true).first > 0 }
    suspend fun applyBlackAndWhite() = applyPage { blackAndWhiteEffect(it, singlePicture = true).first > 0 }
    suspend fun applyRemoveScreenLines() = applyPage { processOperationToolEffect(DEMOIRE_TAG, it) }
    suspend fun applyRemoveShadows() = applyPage { processOperationToolEffect(DESHADOW_TAG, it) }
    /**
     * Each call is a single-picture run for one index, so unfinished pages from pendingToolMap can
     * be picked up along the way.
     */
    suspend fun applyAllOriginalImage() = applyAll { originalImageEffect(it, true) }
    suspend fun applyAllBlackAndWhite() = applyAll { blackAndWhiteEffect(it, singlePicture = true) }
    suspend fun applyAllRemoveScreenLines() = applyAll { processOperationToolEffect(DEMOIRE_TAG, it) }
    suspend fun applyAllRemoveShadows() = applyAll { processOperationToolEffect(DESHADOW_TAG, it) }

    /** Runs the effect on the selected page; its pending result file, or null on failure, is shown. */
    private suspend fun applyPage(effect: suspend (Int) -> Boolean) = withContext(Dispatchers.IO) {
        // The tool position is read before the effect runs, so the posted position matches the
        // request even if the selection changes during the run.
        val tool = selectedPositionLiveData.value
        val index = documentEditDataManager.selectedIndex
        // A result file is shown only if the effect succeeded and the page still exists at that
        // index.
        val result = if (effect(index)) documentEditDataManager.getVisibleItems().getOrNull(index)?.second?.afterApplyFile else null
        resultPositionData.postValue(tool)
        editBitmapData.postValue(ImageUtils.decodeFileSafely(result))
    }

    /** Runs the effect page by page, posting (done, total); finishApplyAll commits the results. */
    private suspend fun applyAll(effect: suspend (Int) -> Unit) = withContext(Dispatchers.IO) {
        val total = documentEditDataManager.getEditFileDataList().size
        applyAllProgressData.postValue(0 to total)
        // Pages run one after another, and progress is posted after each one; for example, 3 pages
        // post 0, 1, 2 and 3 out of 3.
        repeat(total) {
            effect(it)
            applyAllProgressData.postValue(it + 1 to total)
        }
    }

    /**
     * Commits only the selected page.
     */
    suspend fun saveEditBitmap() = withContext(Dispatchers.IO) {
        commitApplyResult(documentEditDataManager.getSelectedItem()?.second)
    }

    /** Drops the results a cancelled apply-all left on the other pages, then calls back. */
    suspend fun cancelApplyAll(onCancel: () -> Unit) {
        withContext(Dispatchers.IO) {
            documentEditDataManager.getEditFileDataList().forEachIndexed { index, data ->
                if (index == documentEditDataManager.selectedIndex) return@forEachIndexed
                // A result file is deleted only when its name differs from the before file's name,
                // so the current edit file is never removed.
                data.afterApplyFile?.takeIf { it.name != data.beforeApplyFile?.name }?.let { FilesUtils2.deleteFilePath(it.path) }
                data.beforeApplyFile = null
                data.afterApplyFile = null
            }
        }
        onCancel()
    }

    /**
     * Runs a repair tool on one visible page. A missing page or item returns false without an
     * event, and a disabled tool reports failure. Otherwise it announces the run, picks its input,
     * runs the repair, and saves the result through saveProcessResult.
     */
    private suspend fun processOperationToolEffect(toolTag: String, position: Int): Boolean {
        val editPair = documentEditDataManager.getVisibleItems().getOrNull(position)
        if (editPair == null) {
            DocScannerLog.error(TAG, "processOperationToolEffect: editItem is null at position $position")
            return false
        }
        val editItem = editPair.second ?: return false
        return if (!effectToolsManager.isEffectEnabled(toolTag) || !operationToolsManager.isToolEnabled(toolTag)) {
            handleErrorResult(editItem, position)
        } else {
            val srcFile = editItem.documentInfo.editFile
            val processFile = editItem.documentInfo.preProcessFile
            val choiceToolTag = resolveAlgoName(editItem.choiceAlgo)
            // code comes from the page's current effect, while suffixTag comes from the repair
            // tool being applied.
            val code = algorithmManager.getEffectCode(choiceToolTag)
            val suffixTag = algorithmManager.getRepairTagByToolTag(toolTag)
            val cached = algorithmManager.isAlgorithmCached(srcFile.name, code, suffixTag)
            editItem.loading = false
            // The operation-tool indicator is shown only when the result has to be computed.
            editItem.isOperationToolLoading = !cached
            withContext(Dispatchers.IO) {
                // Sent before the run so the UI can show which repair is in progress.
                eventChannel.send(SuffixedEditItem(editItem, position, toolTag))
            }
            // On the original image the repair starts from the preprocessed file; otherwise it
            // starts from the current edit file, so the repair stacks on the applied effect.
            val inputFile =
                if (resolveAlgoName(editItem.choiceAlgo) == ORIGIN_IMAGE) processFile else srcFile
            val srcBitmap = ImageUtils.decodeFileSafely(inputFile, false)
                ?: return saveProcessResult(editItem, processFile, code, suffixTag, null, position)
            // Built from the preprocessed file's name; saveProcessResult gets processFile too, so
            // the saved result gets the same name.
            val inputName = algorithmManager.createFileName(code, suffixTag, processFile.name)
            val requestId = UUID.randomUUID().toString()
            val resultBitmap = algorithmManager.getAlgorithmBitmap(
                inputName,
                srcBitmap,
                toolTag,
                editItem.documentInfo.sourceArray,
                editItem.documentInfo.flag,
                false,
                null,
                requestId
            ).first
            saveProcessResult(editItem, processFile, code, suffixTag, resultBitmap, position)
        }
    }

    private suspend fun saveAllEditFile(
        toolTag: String,
        position: Int,
        applyAllNew: Boolean,
        singlePicture: Boolean
    ): Pair<Int, Int> {
        // Returns (succeeded, failed) over every task in the work list.
        return withContext(Dispatchers.IO) {
            val visibleItems = documentEditDataManager.getVisibleItems()
            val tasks = getResumeList(toolTag, position, applyAllNew, singlePicture)
            // All tasks start at once, and the semaphore chosen by getPermission limits how many
            // run at the same time.
            val results = tasks.map { (index, tag) ->
                async {
                    val pair = visibleItems.getOrNull(index) ?: return@async false
                    val currentItem = pair.second ?: return@async false
                    val fileId = currentItem.documentInfo.fileId
                    // Recorded before waiting for a permit. If the task is cancelled, withPermit
                    // throws before the removal below runs, so the entry remains and a later
                    // getResumeList picks the page up again.
                    pendingToolMap[fileId] = tag
                    val success = getPermission(tag, pair).withPermit {
                        val requestId = UUID.randomUUID().toString()
                        val startTime = System.currentTimeMillis()
                        val result = processEffectToolEffect(tag, index, currentItem, requestId)
                        // The measured duration covers only the work done while holding the
                        // permit, not the wait for it.
                        trackToolUsage(tag, requestId, System.currentTimeMillis() - startTime)
                        result
                    }
                    pendingToolMap.remove(fileId)
                    success
                }
            }.awaitAll()
            // Tasks whose index had no page count as failures; for example, results true, false,
            // true give (2, 1).
            val result = Pair(results.count { it }, results.count { !it })
            saveResultLiveData.postValue(result)
            result
        }
    }

    // Builds the (position, toolTag) work list: unfinished tasks first, then the requested pictures
    private fun getResumeList(
        toolTag: String,
        position: Int,
        applyAllNew: Boolean,
        singlePicture: Boolean
    ): List<Pair<Int, String>> {
        // Builds the task list as (index, tag) pairs.
        val visibleItems = documentEditDataManager.getVisibleItems()
        // Pages whose fileVersion is 0 have never been committed, because commitApplyResult
        // increments it.
        val newItems = visibleItems.withIndex()
            .filter { it.value.second?.documentInfo?.fileVersion == 0 }
            .map { Pair(it.index, toolTag) }

        // Each unfinished fileId is mapped back to its current index, and ids that are no longer
        // visible are dropped.
        var resumeList = pendingToolMap.mapNotNull { (fileId, tag) ->
            val idx = visibleItems.indexOfFirst { it.second?.documentInfo?.fileId == fileId }
            if (idx >= 0) Pair(idx, tag) else null
        }
        // The requested position is removed from the resume entries, so the new request is the one
        // that runs on that page.
        if (position >= 0) {
            resumeList = resumeList.filter { it.first != position }
        }
        DocScannerLog.debug(TAG, "resumeList $resumeList size = ${resumeList.size}")

        // applyAllNew gives resume tasks, then never-committed pages. singlePicture gives the
        // requested page, then resume tasks. A position from 1 to size-1 gives that page first,
        // then the rest in order; for example, position 2 with 4 pages gives 2, 0, 1, 3. Otherwise
        // every page runs in order. The last two cases do not include resume tasks.
        val tasks = when {
            applyAllNew -> resumeList + newItems
            singlePicture -> listOf(Pair(position, toolTag)) + resumeList
            position > 0 && position < visibleItems.size -> {
                (listOf(position) + (0 until position) + (position + 1 until visibleItems.size))
                    .associateWith { toolTag }.toList()
            }
            else -> {
                (0 until visibleItems.size).associateWith { toolTag }.toList()
            }
        }

        // Keeps the first entry for each position; with applyAllNew, a page that is both
        // unfinished and never committed keeps its resumed tag.
        return tasks.distinctBy { it.first }
    }

    /**
     * A null result clears both loading flags and reports failure. Otherwise the bitmap is saved
     * in the edit file's directory under a name built from the effect code, the repair tag and
     * processFile's name.
     */
    private suspend fun saveProcessResult(
        currentItem: DocumentEditFileData,
        processFile: File?,
        algoCode: Int,
        repairTag: String?,
        inAlgoResult: Bitmap?,
        position: Int
    ): Boolean {
        val editFile = currentItem.documentInfo.editFile
        if (inAlgoResult == null) {
            currentItem.loading = false
            currentItem.isOperationToolLoading = false
            withContext(Dispatchers.IO) {
                eventChannel.send(SaveResultItem(false, currentItem, position))
            }
            return false
        }

        val newEditFile =
            File(editFile.parent + "/" + algorithmManager.createFileName(algoCode, repairTag, processFile?.name))
        val success = ImageUtils.saveBitmap(inAlgoResult, newEditFile)
        // The before/after pair is set only when the write succeeds; the loading flags are cleared
        // and an event is sent either way.
        if (success) {
            currentItem.beforeApplyFile = editFile
            currentItem.afterApplyFile = newEditFile
        }
        currentItem.loading = false
        currentItem.isOperationToolLoading = false
        DocScannerLog.debug(TAG, "processEffect success=$success, position=$position")
        withContext(Dispatchers.IO) {
            eventChannel.send(SaveResultItem(success, currentItem, position))
        }
        return success
    }

}
