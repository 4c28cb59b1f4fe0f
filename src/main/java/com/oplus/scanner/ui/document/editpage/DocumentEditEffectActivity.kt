/*
 * Lets the user pick an image effect for the document pages being edited, preview it, compare it
 * with the original, and then save it or apply it to every page. onCreate runs initView, which
 * finds the views, subscribes to the view model's LiveData, loads the original bitmap and builds
 * the tool list. A tool tap goes through applyEffectModel, which stores the selection in the view
 * model and starts processing. The result comes back through editBitmapData into
 * updateEditBitmapUI, which clears the loading flag. That flag blocks further taps and disables
 * saving in the meantime. Saving either stores one bitmap and finishes, or runs the apply-all
 * variant behind a progress dialog that closes the screen when the count completes.
 */
package com.oplus.scanner.ui.document.editpage

import accessibility.AccessibilityUtils
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.editpage.adapter.EffectToolAdapter
import com.oplus.scanner.ui.document.editpage.base.DocumentEditBaseActivity
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.FeatureFlagStore
import com.oplus.docscanner.ui.document.editpage.manager.setPressEffect
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel
import commonres.R as CommonR
import device.DeviceLevelUtils
import dialog.DialogBuilder
import documentres.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import uires.IdResources
import uires.R as UiR

class DocumentEditEffectActivity : DocumentEditBaseActivity() {

    companion object {
        private const val TAG = "DocumentEditEffectActivity"
    }

    private var backButton: TextView? = null
    private var saveButton: TextView? = null
    private var titleText: TextView? = null
    private var compareLayout: LinearLayout? = null
    private var toolsLayout: LinearLayout? = null
    private var applyAllLayout: LinearLayout? = null
    private var applyAllCheckBox: CheckBox? = null
    private var editBitmapRecyclerView: RecyclerView? = null
    private var loadingStub: ViewStub? = null
    private var editImageView: ImageView? = null
    private var effectImageView: ImageView? = null
    private var loadingDialog: AlertDialog? = null
    private var applyAllProgressBar: COUIHorizontalProgressBar? = null
    /**
     * Becomes true once the tools row has been narrowed, so oneAssignmentApplyAllLayoutWidth
     * measures and resizes at most one time.
     */
    private var layoutWidthApplied = false
    private var editAdapter: EffectToolAdapter? = null
    /**
     * Each launch cancels the job held here and stores its own, so only the latest effect request
     * and the latest save keep running; onDestroy cancels both.
     */
    private var effectJob: Job? = null
    private var saveJob: Job? = null
    /**
     * True while an effect is being computed: list taps are ignored and the save button is
     * disabled until setLoadingState(false).
     */
    private var loading = false

    private val originalImageName by lazy {
        getString(CommonR.string.original_image)
    }

    private val blackAndWhiteName by lazy {
        getString(CommonR.string.black_and_white)
    }

    private val removeScreenLinesName by lazy {
        getString(CommonR.string.remove_screen_lines)
    }

    private val removeShadowsName by lazy {
        getString(CommonR.string.remove_shadows)
    }

    /**
     * List order defines the positions shared by the adapter, selectedPositionData and
     * applyCurrentEffect, and the tags must match the when branches below. originalImage is always
     * index 0; the rest depend on flags and device level. For example, with the black-and-white
     * flag off, de_moire becomes position 1.
     */
    private val editTools: MutableList<DocumentEditEffectToolData> by lazy {
        val list = ArrayList<DocumentEditEffectToolData>()
        list.add(DocumentEditEffectToolData("originalImage", originalImageName, R.drawable.ic_effect_original))
        if (FeatureFlagStore.readFlag("enable_white_black")) {
            list.add(DocumentEditEffectToolData("blackAndWhite", blackAndWhiteName, R.drawable.ic_effect_black_white))
        }
        if (DeviceLevelUtils.getDeviceLevel(this) < 4) {
            if (FeatureFlagStore.readFlag("enable_remove_screen_pattern")) {
                list.add(DocumentEditEffectToolData("de_moire", removeScreenLinesName, R.drawable.ic_effect_remove_screen_lines))
            }
            if (FeatureFlagStore.readFlag("enable_remove_shadows")) {
                list.add(DocumentEditEffectToolData("de_shadow", removeShadowsName, R.drawable.ic_effect_remove_shadows))
            }
        }
        return@lazy list
    }

    /**
     * Obtained through ViewModelProvider, so its LiveData survive activity recreation, which
     * initOriginBitmap and updateCurrentPosition rely on.
     */
    private val editEffectViewModel by lazy {
        ViewModelProvider(this).get(DocumentEditEffectViewModel::class.java)
    }

    /**
     * Observers are bound to this activity's lifecycle: the original bitmap fills editImageView,
     * each processed bitmap goes through updateEditBitmapUI, and (done, total) pairs drive the
     * apply-all dialog.
     */
    private fun initObserve() {
        editEffectViewModel.originBitmapData.observe(this) {
            editImageView?.setImageBitmap(it)
        }
        editEffectViewModel.editBitmapData.observe(this) {
            LogUtils2.logInfo(TAG, "getEditBitmapData, updateEditBitmapUI")
            updateEditBitmapUI(it)
        }
        editEffectViewModel.applyAllProgressData.observe(this) {
            updateApplyAllProgressUI(it!!)
        }
    }

    private fun initOriginBitmap() {
        // The view model already holds the original, for example after recreation, so no second
        // load is started.
        if (editEffectViewModel.originBitmapData.value != null) {
            return
        }
        lifecycleScope.launch {
            editEffectViewModel.loadOriginBitmap()
        }
    }

    private fun initEditBitmapRecyclerView() {
        // The adapter reads thumbnails from the view model; after it is attached,
        // updateCurrentPosition re-applies any selection the view model kept.
        editAdapter = EffectToolAdapter(editEffectViewModel.toolThumbnail, editTools).apply {
            setOnItemClickListener(object : EffectToolAdapter.OnItemClickListener {
                override fun onItemClick(item: DocumentEditEffectToolData, position: Int) {
                    // Dropping taps while loading keeps one effect request at a time coming from
                    // the list.
                    if (loading) {
                        return
                    }
                    editBitmapRecyclerView?.smoothScrollToPosition(position)
                    applyEffectModel(position, item)
                }
            })
        }.also {
            editBitmapRecyclerView?.adapter = it
        }
        updateCurrentPosition()
    }

    private fun initView() {
        backButton = findViewById(R.id.back_button)
        saveButton = findViewById(R.id.save_button)
        titleText = findViewById(R.id.title_text)
        compareLayout = findViewById(R.id.compare_layout)
        // The compare button is shown only when isChineseLocale() returns true.
        findViewById<TextView>(R.id.compare_button).visibility =
            if (isChineseLocale()) View.VISIBLE else View.GONE
        toolsLayout = findViewById(R.id.tools_layout)
        applyAllLayout = findViewById(R.id.apply_all_layout)
        applyAllCheckBox = findViewById(R.id.apply_all_checkbox)
        editBitmapRecyclerView = findViewById(R.id.effect_tool_list)
        editImageView = findViewById(R.id.edit_image)
        effectImageView = findViewById(R.id.effect_image)
        loadingStub = findViewById(R.id.loading_stub)
        AccessibilityUtils.setButtonRole(backButton)
        AccessibilityUtils.setButtonRole(saveButton)
        initObserve()
        initOriginBitmap()
        initEditBitmapRecyclerView()
        backButton?.setOnClickListener {
            finish()
        }
        saveButton?.setOnClickListener {
            // The click is reported before saving starts.
            DI.document.clickDocCommonMenu("complete")
            saveBitmap()
        }
        // While pressed, the original image is shown over the effect result
        compareLayout?.let {
            it.setPressEffect(0, toolBgRes, toolBgPressRes, true, {
                LogUtils2.logInfo(TAG, "initView, comparing")
                editImageView?.visibility = View.VISIBLE
            }) {
                LogUtils2.logInfo(TAG, "initView, cancel compare")
                editImageView?.visibility = View.GONE
            }
        }
    }

    /**
     * After layout, narrows the tools row so its right edge ends at least
     * apply_all_compare_spacing left of the compare layout. Example: tools at x=40 with width 600
     * end at 640; compare at x=620 with spacing 20 gives 600; dx=40, so the width becomes 560. It
     * works only while compare is visible. If no shrink is needed or possible, the flag stays
     * false and later calls try again.
     */
    private fun oneAssignmentApplyAllLayoutWidth() {
        if (layoutWidthApplied) return
        if (compareLayout?.visibility == View.VISIBLE) {
            compareLayout?.post {
                try {
                    LogUtils2.logInfo(TAG, "oneAssignmentApplyAllLayoutWidth")
                    val loc1 = IntArray(2)
                    toolsLayout?.getLocationOnScreen(loc1)
                    val loc2 = IntArray(2)
                    compareLayout?.getLocationOnScreen(loc2)
                    val toolsWidth = toolsLayout?.measuredWidth ?: 0
                    val toolsRight = loc1[0] + toolsWidth
                    val expectedRight =
                        loc2[0] - resources.getDimension(R.dimen.apply_all_compare_spacing)
                            .toInt()
                    // A zero width means the row has not been measured yet, so nothing is changed
                    // and the flag stays unset.
                    if (toolsWidth != 0 && toolsRight != 0) {
                        val dx = toolsRight - expectedRight
                        if (dx <= 0) return@post
                        val targetWidth = toolsWidth - dx
                        if (targetWidth <= 0) return@post
                        toolsLayout?.layoutParams = toolsLayout?.layoutParams?.also {
                            it.width = targetWidth
                        }
                        layoutWidthApplied = true
                    }
                } catch (e: Throwable) {
                    LogUtils2.logError(TAG, "oneAssignmentApplyAllLayoutWidth, e:${e.message}")
                }
            }
        }
    }

    /**
     * With apply-all checked, the dialog is shown and the current tool runs on every page; the
     * activity then closes via updateApplyAllProgressUI. Otherwise the current edit is saved and
     * the screen finishes right away.
     */
    private fun saveBitmap() {
        lifecycleScope.launch {
            saveJob?.cancel()
            // The job is stored so the dialog's cancel button can stop this save.
            saveJob = coroutineContext[Job]
            if (applyAllCheckBox?.isChecked == true) {
                showOrCreateLoadingDialog()
                applyCurrentEffect()
            } else {
                editEffectViewModel.saveEditBitmap()
                finish()
            }
        }
    }

    private fun applyEffectModel(position: Int, data: DocumentEditEffectToolData?) {
        // Null comes from getOrNull when a stored position is outside editTools, and nothing is
        // applied.
        data ?: return
        LogUtils2.logInfo(TAG, "setEffectModel, effectTag:${data.toolTag}")
        editEffectViewModel.setSelectedPosition(position)
        editEffectViewModel.setSelectedTool(data)
        // Loading is set before the coroutine starts. The original image clears it at once; other
        // tools stay loading until updateEditBitmapUI receives their result.
        setLoadingState(true)
        lifecycleScope.launch {
            // Cancelling the earlier effect coroutine leaves only the most recently chosen tool
            // being processed.
            effectJob?.cancel()
            effectJob = coroutineContext[Job]
            when (data.toolTag) {
                "originalImage" -> {
                    LogUtils2.logInfo(TAG, "set widget status to false directly")
                    setLoadingState(false)
                    editEffectViewModel.applyOriginalImage()
                }
                "blackAndWhite" -> editEffectViewModel.applyBlackAndWhite()
                "de_moire" -> editEffectViewModel.applyRemoveScreenLines()
                "de_shadow" -> editEffectViewModel.applyRemoveShadows()
            }
        }
    }

    /**
     * The pair is (done, total); 3 of 4 gives 75. When done equals total, after 800 ms the dialog
     * is dismissed, result code 1 is set with isApplyAll=true, and the view model's finishApplyAll
     * runs with finish as its callback.
     */
    private fun updateApplyAllProgressUI(progress: Pair<Int, Int>) {
        val current = progress.first
        val maxCount = progress.second
        val targetProgress = current.toFloat() / maxCount * 100
        LogUtils2.logInfo(TAG, "updateApplyAllProgressUI, targetProgress:$targetProgress")
        applyAllProgressBar?.progress = targetProgress.toInt()
        if (current == maxCount) {
            applyAllProgressBar?.postDelayed({
                loadingDialog?.dismiss()
                val intent = Intent().apply {
                    putExtra("isApplyAll", true)
                }
                setResult(1, intent)
                lifecycleScope.launch {
                    editEffectViewModel.finishApplyAll {
                        finish()
                    }
                }
            }, 800)
        }
    }

    private fun updateCurrentPosition() {
        // Restores the selection kept by the view model and returns when there is none. The apply
        // is posted so it runs after the RecyclerView's pending work.
        val position = editEffectViewModel.selectedPositionData.value ?: return
        LogUtils2.logInfo(TAG, "updateCurrentPosition, position:$position")
        editAdapter?.setSelectedPosition(position)
        editBitmapRecyclerView?.post {
            applyEffectModel(position, editTools.getOrNull(position))
        }
    }

    private fun updateEditBitmapUI(outBitmap: Bitmap?) {
        // When offline and the view model reports that a network is required, loading ends without
        // touching the preview.
        if (!checkNetworkAvailable()) {
            setLoadingState(false)
            return
        }
        if (outBitmap == null) {
            ToastUtils.show(this, CommonR.string.effect_process_failed)
            setLoadingState(false)
            return
        }
        // resultPositionData (0 if unset) becomes the applied and highlighted position, and the
        // effect image replaces the original.
        val position = editEffectViewModel.resultPositionData.value ?: 0
        editEffectViewModel.setAppliedPosition(position)
        editAdapter?.setSelectedPosition(position)
        effectImageView?.setImageBitmap(outBitmap)
        editImageView?.visibility = View.GONE
        effectImageView?.visibility = View.VISIBLE
        setLoadingState(false)
    }

    /**
     * While loading, the stub shows, compare is hidden, apply-all is invisible, and save is
     * unclickable at 0.3 alpha. Afterwards, apply-all appears only when the edit file list size is
     * not 1. For example, 3 pages show it and a single page hides it. Compare appears only if
     * isCompareEnabled.
     */
    private fun setLoadingState(state: Boolean) {
        loading = state
        val applyAllEnable: Boolean
        val saveEnable: Boolean
        if (state) {
            loadingStub?.visibility = View.VISIBLE
            applyAllEnable = false
            saveEnable = false
        } else {
            loadingStub?.visibility = View.GONE
            applyAllEnable = DocumentEditDataManager.getInstance().getEditFileDataList().size != 1
            saveEnable = true
        }
        compareLayout?.visibility = if (!state && editEffectViewModel.isCompareEnabled()) View.VISIBLE else View.GONE
        // INVISIBLE keeps the row's space, so the surrounding layout does not shift when apply-all
        // toggles.
        applyAllLayout?.visibility = if (applyAllEnable) View.VISIBLE else View.INVISIBLE
        // Called on every state change, so the width adjustment is retried until it succeeds once.
        oneAssignmentApplyAllLayoutWidth()
        saveButton?.run {
            isClickable = saveEnable
            alpha = if (saveEnable) 1.0f else 0.3f
        }
    }

    /**
     * Uses the selected position, not the applied one, to pick the matching apply-all call, and
     * does nothing when no selection is stored.
     */
    private suspend fun applyCurrentEffect() {
        val position = editEffectViewModel.selectedPositionData.value ?: return
        when (editTools[position].toolTag) {
            "originalImage" -> {
                editEffectViewModel.applyAllOriginalImage()
            }
            "blackAndWhite" -> {
                editEffectViewModel.applyAllBlackAndWhite()
            }
            "de_moire" -> {
                editEffectViewModel.applyAllRemoveScreenLines()
            }
            "de_shadow" -> {
                editEffectViewModel.applyAllRemoveShadows()
            }
        }
    }

    private fun checkNetworkAvailable(): Boolean {
        // This fails only when both conditions hold; offline use is allowed when the view model
        // reports that no network is required.
        if (!NetworkUtils.isNetworkAvailable(baseContext) && editEffectViewModel.isNetworkRequired()) {
            ToastUtils.show(baseContext, CommonR.string.network_unavailable)
            return false
        }
        return true
    }

    private fun showOrCreateLoadingDialog() {
        // show() returns Unit when a dialog exists, so the builder runs only on the first call.
        // The progress bar is looked up again after either path.
        loadingDialog?.show() ?: run {
            loadingDialog = DialogBuilder(this, UiR.style.LoadingDialog).apply {
                setTitle(CommonR.string.apply_all_loading)
                setShowProgress(true)
                // Cancel stops the save job first, then lets the view model cancel apply-all, and
                // dismisses the dialog in its callback.
                setNegativeButton(getString(CommonR.string.cancel), { dialog, _ ->
                    saveJob?.cancel()
                    lifecycleScope.launch {
                        editEffectViewModel.cancelApplyAll {
                            dialog.dismiss()
                        }
                    }
                }, false)
            }.show()
        }
        applyAllProgressBar = loadingDialog?.findViewById(IdResources.progress_bar)
    }

    /**
     * Pairs every finish with the closing animation; the opening one is set in onCreate before
     * super.onCreate.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(CommonR.anim.activity_hold, CommonR.anim.activity_close_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(CommonR.anim.activity_open_enter, CommonR.anim.activity_hold)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_edit_effect)
        initView()
        titleText?.text = getString(CommonR.string.edit_effect_title)
        saveButton?.text = getString(CommonR.string.complete)
    }

    /**
     * Cancelling both jobs and dismissing the dialog keeps no coroutine or dialog window alive
     * past this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        effectJob?.cancel()
        saveJob?.cancel()
        effectJob = null
        saveJob = null
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
