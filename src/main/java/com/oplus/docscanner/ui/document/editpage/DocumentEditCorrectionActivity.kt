/*
 * Reworks the clip step for one page of the document editor: a corrected crop is written back into
 * the shared edit data, caches keyed by the page's source file are dropped, and the page's current
 * effect is run again on the new image. When the pager-restore extra is set, the rectify step
 * instead sends the bitmap to the handwriting-removal request, and no effect is reapplied. Effect
 * results arrive through the view model's event flow, which commits the result, caches a decoded
 * copy, hides the progress dialog and closes the screen. A broadcast carrying the matching
 * second-page key also closes it.
 */
package com.oplus.docscanner.ui.document.editpage

import res.StringResources
import detect.BitmapUtils2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.clip.DocumentClipActivity
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel
import com.oplus.docscanner.ui.document.mainpage.extraction.ExtractionEditDataManager
import dialog.LoadingDialogBuilder
import broadcast.BroadcastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentEditCorrectionActivity: DocumentClipActivity() {

    /**
     * Holds either the extraction manager or the document edit manager, chosen in onCreate; it
     * stays null until then, so the safe calls through it do nothing before that.
     */
    private var dataManager: DocumentEditDataManager? = null
    /**
     * The dialog is built on first use and then reused, so the show in applyCorrectionBitmap and
     * the dismiss in observeEffectAlgo act on the same dialog.
     */
    private val effectDialog by lazy { LoadingDialogBuilder(this, null).createDialog() }
    private val documentEditAlgorithmManager by lazy { DocumentEditAlgorithmManager.instance }

    /**
     * Read once from the launch intent and false when the extra is absent; it controls both
     * rectifyBitmap and whether an effect is reapplied after clipping.
     */
    private val isPagerRestore by lazy {
        intent.getBooleanExtra(
            IS_DOCUMENT_PAGER_RESTORE,
            false
        )
    }

    private val isOnlyExportPdf by lazy {
        intent.extras?.getBoolean(IS_ONLY_EXPORT_PDF, false) ?: false
    }

    private val editEffectViewModel by lazy {
        ViewModelProvider(this)
            .get(DocumentEditEffectViewModel::class.java)
    }

    /**
     * When this is null or empty, the page registers no receiver and cannot be closed by
     * broadcast.
     */
    private val secondPageId by lazy {
        intent.getStringExtra(
            DOCUMENT_SECOND_PAGE_DEPEND_KEY
        )
    }

    /**
     * A broadcast whose key matches this page's secondPageId finishes the screen.
     */
    private val dependReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            DocScannerLog.debug(TAG, "dependReceiver intent=$intent")
            intent?.let {
                DocScannerLog.debug(TAG, "dependReceiver key=${it.getStringExtra(DOCUMENT_SECOND_PAGE_DEPEND_KEY)} secondPageId=$secondPageId")
                // The empty check comes first, so a broadcast without the key, whose value is
                // null, never matches a page that also has no id.
                if (!secondPageId.isNullOrEmpty() &&
                    it.getStringExtra(DOCUMENT_SECOND_PAGE_DEPEND_KEY) == secondPageId
                ) {
                    finish()
                }
            }
        }
    }

    /**
     * Must run before anything uses dataManager; with fromExtractionFlag set, the extraction data
     * is edited instead of the document data.
     */
    private fun initDataManager() {
        dataManager = if (fromExtractionFlag) {
            ExtractionEditDataManager.getInstance()
        } else {
            DocumentEditDataManager.instance
        }
    }

    /**
     * Switches to Main because it touches the dialog and the button; while loading, the complete
     * button is unclickable and dimmed to 0.3 alpha, and false restores both.
     */
    private suspend fun showDeHandWritingDialog(loading: Boolean) = withContext(Dispatchers.Main) {
        if (loading) {
            effectDialog.show()
        } else {
            effectDialog.dismiss()
        }
        completeButton?.isClickable = !loading
        completeButton?.alpha = if (loading) 0.3f else 1.0f
    }

    private suspend fun showToast(messageResId: Int) = withContext(Dispatchers.Main) {
        ToastUtil.showToastRes(baseContext, messageResId)
    }

    override suspend fun applyCorrectionBitmap(
        correctBitmap: Bitmap,
        intArray: IntArray,
        sourceBitmap: Bitmap,
        position: Int
    ) {
        val originBitmap: Bitmap? = sourceBitmap
        val corner: IntArray? = intArray
        val displayBitmap: Bitmap? = correctBitmap
        val effect = editEffectViewModel.getAlgoNameAtPosition(position)
        // Visible items are read before the update; a position outside the list yields null for
        // both uniqueName and originName below.
        val items = dataManager?.getVisibleItems() ?: arrayListOf()
        val currentItem = items.getOrNull(position)
        val uniqueName = currentItem?.second?.documentInfo?.editFile?.name
        // In pager restore the page's existing edit file name is passed as newEditName; otherwise
        // null is passed.
        dataManager?.updateEditItemByPosition(
            position = position,
            bitmap = originBitmap,
            rectifyBitmap = displayBitmap,
            isCorrection = true,
            newEditName = if (isPagerRestore) uniqueName else null,
            sourceArray = corner,
            flag = 1
        )
        val originName = items.getOrNull(position)
            ?.second?.documentInfo?.srcFile?.name
        // Cached algorithm files and extraction info keyed by the source file name are dropped
        // once the crop changes.
        documentEditAlgorithmManager.clearAlgorithmFileByOriginName(originName)
        ExtractInfoCacheManager.lazyInstance.clearExtractCacheByOriginName(originName)
        withContext(Dispatchers.Main) {
            DocScannerLog.debug(TAG, "onClipFinished effect = $effect")
            // No effect recorded at this position means nothing to reapply, and no dialog is
            // shown.
            if (effect == null) return@withContext
            // In pager restore no effect is reapplied here, so no progress dialog is shown.
            if (isPagerRestore) {
                DocScannerLog.debug(TAG, "onClipFinished pager restore")
                return@withContext
            }
            // The dialog stays up until a SaveResultItem reaches observeEffectAlgo, which
            // dismisses it and finishes the screen.
            showDeHandWritingDialog(true)
            // Apply the page's current effect again to the newly clipped image
            when (effect) {
                ALGO_ONE_OPTIMIZATION -> {
                    editEffectViewModel.oneOptimizationEffect(
                        index = position
                    )
                }
                ALGO_GRAYSCALE -> {
                    editEffectViewModel.grayscaleEffect(
                        index = position
                    )
                }
                ALGO_BLACK_AND_WHITE -> {
                    editEffectViewModel.blackAndWhiteEffect(
                        index = position
                    )
                }
                ALGO_ORIGINAL_IMAGE -> {
                    editEffectViewModel.originalImageEffect(
                        index = position
                    )
                }
                ALGO_SAVE_INK -> {
                    editEffectViewModel.saveInkEffect(
                        index = position
                    )
                }
                else -> {
                    DocScannerLog.warn(TAG, "onClipFinished unsupported effect: $effect")
                }
            }
        }
    }

    /**
     * Outside pager restore the bitmap passes through unchanged. For example, in pager restore
     * with no network a toast is shown and the input is returned; with a network, a null reply
     * shows a failure toast and null is returned.
     */
    override suspend fun rectifyBitmap(bitmap: Bitmap): Bitmap? {
        val originBitmap: Bitmap? = bitmap
        if (isPagerRestore) {
            if (!NetworkUtils.isNetworkConnected(baseContext)) {
                showToast(StringResources.network_unavailable)
                return originBitmap
            }
            showDeHandWritingDialog(true)
            // The dialog is shown before this call and dismissed after it, so the complete button
            // stays disabled while the request runs.
            val result = documentEditAlgorithmManager.requestHandWritingAlgorithm(originBitmap)
            if (result == null) showToast(StringResources.remove_handwriting_failed)
            showDeHandWritingDialog(false)
            return result
        }
        return originBitmap
    }

    /**
     * Collection runs only while the screen is at least STARTED and restarts on each start; it is
     * launched from onCreate, so it is active before any effect is reapplied.
     */
    private fun observeEffectAlgo() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                editEffectViewModel.eventFlow.collect { editItem ->
                    DocScannerLog.debug(TAG, "position ${editItem.position}")
                    when (editItem) {
                        is DocumentEditEffectViewModel.SaveResultItem -> {
                            DocScannerLog.debug(TAG, "effect result position ${editItem.position}, success ${editItem.success}")
                            // The result is committed first; then the edit file is decoded as
                            // RGB565 on IO and cached, before the dialog is dismissed and the
                            // screen finishes.
                            editEffectViewModel.commitApplyResult(editItem.fileData)
                            withContext(Dispatchers.IO) {
                                val uri = editItem.fileData?.documentInfo?.editFile
                                BitmapUtils2.cacheBitmap(ImageUtils.decodeRgb565(uri))
                            }
                            showDeHandWritingDialog(false)
                            finish()
                        }
                        is DocumentEditEffectViewModel.SuffixedEditItem -> {
                            DocScannerLog.debug(TAG, "PreEditItemStatus position ${editItem.position}")
                        }
                        else -> {
                            //no op
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The collector is launched before dataManager is set, but both steps happen within the
        // same onCreate call.
        observeEffectAlgo()
        initDataManager()
        // Registration depends on secondPageId, and onDestroy checks the same value, so unregister
        // is only called for a receiver that was registered.
        if (!secondPageId.isNullOrEmpty()) {
            BroadcastHelper.registerReceiver("on_document_second_page_depend", dependReceiver)
        }
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // These flags are set again on every resume.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                //布局位于状态栏下方
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!secondPageId.isNullOrEmpty()) {
            BroadcastHelper.unregisterReceiver(dependReceiver)
        }
    }

    companion object {
        private const val TAG = "DocumentEditCorrectionActivity"
        /**
         * Intent extra keys read by the lazy properties above.
         */
        private const val IS_DOCUMENT_PAGER_RESTORE = "is_document_pager_restore"
        private const val IS_ONLY_EXPORT_PDF = "is_only_export_pdf"
        private const val DOCUMENT_SECOND_PAGE_DEPEND_KEY = "document_second_page_depend_KEY"
        /**
         * Effect names compared against the value from getAlgoNameAtPosition in
         * applyCorrectionBitmap.
         */
        private const val ALGO_ONE_OPTIMIZATION = "one_optimization"
        private const val ALGO_GRAYSCALE = "grayscale"
        private const val ALGO_BLACK_AND_WHITE = "blackAndWhite"
        private const val ALGO_ORIGINAL_IMAGE = "originalImage"
        private const val ALGO_SAVE_INK = "saveInk"
    }
}
