/*
 * Crops a document page, then re-applies the selected enhancement effect to the cropped result
 * before closing. It overrides hooks of the parent crop page. preProcessBimap may request a
 * handwriting repair for the source image. onClipFinished stores the source, the crop and the
 * anchors in the shared edit data manager, then either finishes at once or asks the view model for
 * the current effect. The view model's effectFlow, collected from onCreate, delivers the result
 * that commits files, refreshes DetectTemp and closes the page. A receiver registered on EventBus
 * also closes the page when the page it depends on signals.
 */
package com.oplus.scanner.ui.document.editpage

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
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.clip.DocumentClipActivity
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditAlgorithmManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.scanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel
import com.oplus.scanner.ui.document.mainpage.widget.EffectDialog
import event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resource.StringRes

class DocumentEditCorrectionActivity : DocumentClipActivity() {
    private val effectDialog by lazy {
        EffectDialog(this)
    }

    private val documentEditDataManager by lazy { DocumentEditDataManager.instanceLazy }

    private val documentEditAlgorithmManager by lazy { DocumentEditAlgorithmManager.instance }

    /**
     * Read once from the launch intent. When true, the source gets a handwriting repair and
     * onClipFinished keeps the current item's existing edit file name.
     */
    private val pagerRestore by lazy {
        intent.getBooleanExtra(
            "is_document_pager_restore",
            false
        )
    }

    /**
     * When true, isAnchorsValid no longer requires the anchors to differ from the previous ones.
     */
    private val onlyExportPdf by lazy {
        intent.extras?.getBoolean("is_only_export_pdf", false) ?: false
    }

    private val editEffectViewModel: DocumentEditEffectViewModel
        by lazy { ViewModelProvider(this@DocumentEditCorrectionActivity)[DocumentEditEffectViewModel::class.java] }

    /**
     * Collection runs only while the activity is at least STARTED and restarts on each return to
     * STARTED. LoadingItem is only logged.
     */
    private fun observeEffectAlgo() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                editEffectViewModel.effectFlow.collect { item ->
                    LogUtils2.logDebug(TAG, "position ${item.position}")
                    when (item) {
                        is DocumentEditEffectViewModel.LoadingItem -> {
                            LogUtils2.logDebug(TAG, "PreEditItemStatus position ${item.position}")
                        }

                        is DocumentEditEffectViewModel.EditResult -> {
                            LogUtils2.logDebug(TAG, "effect result position ${item.position}, success ${item.isSuccess()}")
                            // Files are committed first, then the edited file is decoded on the IO
                            // dispatcher so DetectTemp receives the bitmap of the result.
                            editEffectViewModel.commitApplyFiles(item.data)
                            withContext(Dispatchers.IO){
                                val file = item.data?.documentInfo?.editFile
                                val bitmap = ImageUtils.decodeBitmap(file)
                                DetectTemp.updateBitmap(bitmap)
                            }
                            showDeHandWritingDialog(false)
                            // The page closes once any EditResult arrives; isSuccess() is only
                            // logged.
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Switches to Main so IO-side suspend code can call it. While shown, the confirm button is not
     * clickable and is dimmed to 0.3 alpha; hiding restores 1.0.
     */
    private suspend fun showDeHandWritingDialog(isShow: Boolean) {
        withContext(Dispatchers.Main) {
            if (isShow) {
                effectDialog.show()
            } else {
                effectDialog.dismiss()
            }
            confirmButton?.isClickable = !isShow
            confirmButton?.alpha = if (isShow) 0.3f else 1.0f
        }
    }


    override suspend fun onClipFinished(
        adjustSource: Bitmap,
        anchors: IntArray,
        clipped: Bitmap,
    ) {
        val effect = editEffectViewModel.getCurrentAlgoName()
        // Only for a restored pager page is the current item's edit file name passed on; otherwise
        // null goes to updateCurrentEditItem.
        val defaultUri = documentEditDataManager.getCurrentEditItem()?.second?.let {
            if (pagerRestore) it.documentInfo?.editFile?.name else null
        }
        documentEditDataManager.updateCurrentEditItem(adjustSource, clipped, true, defaultUri, anchors)
        // The source image file name is the key whose algorithm files are cleared before any
        // effect is re-applied below.
        val key = getImageFile()?.name
        documentEditAlgorithmManager.clearAlgorithmFileByOriginName(key)
        withContext(Dispatchers.Main) {
            LogUtils2.logDebug(TAG, "onClipFinished effect = $effect")
            when (effect) {
                // No effect name, or "origin", means there is nothing to re-run, so the page
                // closes without showing the dialog.
                null, "origin" -> {
                    finish()
                }

                else -> {
                    showDeHandWritingDialog(true)
                    // Each of the five listed names calls its matching view model method with
                    // false and sourcePos; the result returns through effectFlow.
                    when (effect) {
                        "mono" -> {
                            editEffectViewModel.applyMono(false, sourcePos)
                        }

                        "de_reflection" -> {
                            editEffectViewModel.applyDeReflection(false, sourcePos)
                        }

                        "/deshadow/infer" -> {
                            editEffectViewModel.applyDeShadow(false, sourcePos)
                        }

                        "/demoire/infer" -> {
                            editEffectViewModel.applyDeMoire(false, sourcePos)
                        }

                        "de_blur" -> {
                            editEffectViewModel.applyDeBlur(false, sourcePos)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns origin unchanged when not restoring a pager page, or after a toast when the network
     * is unavailable. Otherwise it returns the repair result, which is null after a failure toast.
     */
    override suspend fun preProcessBimap(origin: Bitmap): Bitmap? {
        if (!pagerRestore) {
            return origin
        }
        if (!ContextUtils.isNetworkAvailable(baseContext)) {
            showToast(StringRes.checkFailedTip)
            return origin
        } else {
            showDeHandWritingDialog(true)
            val result = documentEditAlgorithmManager.requestHandWritingRepair(origin)
            if (result == null) {
                showToast(StringRes.repairFailedTip)
            }
            showDeHandWritingDialog(false)
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The effect observer starts here, before any clip can finish and emit a result.
        observeEffectAlgo()
        if (!secondPageId.isNullOrEmpty()) {
            // Registration happens only when a second page id was supplied. onDestroy checks the
            // same condition, so the receiver is unregistered only if it was registered.
            EventBus.register("on_document_second_page_depend", dependReceiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!secondPageId.isNullOrEmpty()) {
            EventBus.unregister(dependReceiver)
        }
    }

    private suspend fun showToast(content: Int) {
        withContext(Dispatchers.Main) {
            ToastUtils.show(
                baseContext,
                content
            )
        }
    }

    // Anchors count as changed unless they match the previous ones or, after a completed correction, the stored source anchors.
    override fun isAnchorsValid(
        correctViewAnchorArray: FloatArray,
        newAnchors: FloatArray?,
        bitmap: Bitmap,
    ): Boolean {
        // Example: with onlyExportPdf false, equal old and new anchors return false. If they
        // differ but the item is a completed correction and the view anchors equal the normalized
        // source anchors, the result is still false.
        val currentItem = DocumentEditDataManager.instanceLazy.getCurrentEditItem()
        val isCompleteCorrection = currentItem?.second?.isCompleteCorrection ?: false
        val sourceArray = currentItem?.second?.documentInfo?.sourceArray
        // Null when the item has no source array. A non-null array never equals null, so the
        // second condition then holds.
        val isFirstAdjustPhoto = sourceArray?.toNormalizedAnchors(bitmap)
        return (onlyExportPdf || !correctViewAnchorArray.contentEquals(newAnchors)) &&
                (!isCompleteCorrection || !correctViewAnchorArray.contentEquals(isFirstAdjustPhoto))
    }

    private val secondPageId by lazy {
        // Same extra key that dependReceiver logs from incoming intents.
        intent.getStringExtra("document_second_page_depend_KEY")
    }

    // Closes this page when the second page it depends on sends its event.
    private val dependReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils2.logDebug(TAG, "dependReceiver intent=$intent")
            intent?.let {
                LogUtils2.logDebug(TAG, "dependReceiver key=${it.getStringExtra("document_second_page_depend_KEY")} secondPageId=${secondPageId}")
                // Any non-null intent closes the page while secondPageId is set; the key carried
                // in the intent is only logged, never compared.
                if (!secondPageId.isNullOrEmpty()) {
                    finish()
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, so the full-screen, hidden-navigation layout is set again each
        // time the page comes back to the front.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    companion object {
        private const val TAG = "DocumentEditCorrectionActivity"
    }
}
