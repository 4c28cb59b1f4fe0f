/*
 * Shows a document page for repair and lets the user turn up to three repair tools (moire, shadow,
 * handwriting) on and off, each gated by a feature flag. Each toggle asks the view model for a new
 * repaired bitmap. The view model's LiveData then drives the loading overlay, the original and
 * result images, and the complete and compare buttons. onCreate must run initView before anything
 * reads toolList, because that list captures the CheckBox fields. The checked states live in the
 * view model as a Triple and are written back onto the tools and CheckBoxes in onResume;
 * completing writes the result bitmap back through the data manager.
 */
package com.oplus.scanner.ui.document.editpage

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.scrollview.COUIHorizontalScrollView
import com.oplus.scanner.R
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.editpage.base.DocumentEditBaseActivity
import com.oplus.scanner.ui.document.editpage.bean.DocumentEditRepairToolData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.setPressEffect
import com.oplus.scanner.ui.document.editpage.viewmodel.DocumentEditRepairViewModel
import com.oplus.docscanner.ui.document.editpage.manager.FeatureFlagStore
import kotlinx.coroutines.launch
import style.TextStyleUtils

class DocumentEditRepairActivity : DocumentEditBaseActivity() {
    /**
     * 配置开关控制 DemoireTool（去摩尔纹），DeshadowTool（去阴影），DeHandWritingTool（去手写字体）是否显示
     */
    private val toolList: List<DocumentEditRepairToolData> by lazy {
        // Built on first read, so it keeps whatever the CheckBox fields hold at that moment and
        // must not be read before initView assigns them. toggleTool and syncCheckBoxStates look
        // tools up through toolAt, whose slots 0, 1 and 2 are moire, shadow and handwriting (order
        // numbers 1, 2 and 3), and a slot is empty when its flag is off.
        mutableListOf<DocumentEditRepairToolData>().apply {
            if (FeatureFlagStore.readFlag("enable_remove_screen_pattern")) {  // 屏幕摩尔纹 开关控制
                val demoireTool = DocumentEditRepairToolData(
                    moireCheckBox,
                    "1",
                    "/demoire/infer",
                    EVENT_REPAIR_DI_MOIRE
                )
                add(demoireTool)
            }
            if (FeatureFlagStore.readFlag("enable_remove_shadows")) {  // 阴影 开关控制
                val deShadowTool = DocumentEditRepairToolData(
                    shadowCheckBox,
                    "2",
                    "/deshadow/infer",
                    EVENT_REPAIR_DE_SHADOW
                )
                add(deShadowTool)
            }
            if (FeatureFlagStore.readFlag("enable_remove_handwriting")) {  // 手写字体 开关控制
                val handWritingTool = DocumentEditRepairToolData(
                    handWritingCheckBox,
                    "3",
                    "/deHandWriting/infer",
                    EVENT_REPAIR_DE_HAND_WRITING
                )
                add(handWritingTool)
            }
        }
    }
    /**
     * Maps a fixed slot (0 moire, 1 shadow, 2 handwriting) to an orderNum string, so lookups still
     * work when a flag removes a tool. For example, with the shadow flag off, toolList holds two
     * entries, toolAt(1) searches for "2" and returns null, and a shadow click does nothing.
     */
    private fun toolAt(i: Int): DocumentEditRepairToolData? = toolList.find { it.orderNum == "${i + 1}" }

    /**
     * Shared document data manager, used only by saveBitmap to write the result back.
     */
    private val dataManager by lazy {
        DocumentEditDataManager.getInstance()
    }
    /**
     * Scoped to this activity through ViewModelProvider, so its LiveData and saved checkbox Triple
     * outlive recreation of the activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[DocumentEditRepairViewModel::class.java]
    }
    /**
     * Every view is assigned in initView, and each use goes through a null-safe call.
     */
    private var backButton: TextView? = null
    private var titleView: TextView? = null
    private var completeButton: TextView? = null
    private var compareLayout: LinearLayout? = null
    private var loadingStub: ViewStub? = null
    private var originImageView: ImageView? = null
    private var editImageView: ImageView? = null
    private var toolScrollView: COUIHorizontalScrollView? = null
    private var toolContainer: LinearLayout? = null
    private var moireCheckBox: CheckBox? = null
    private var shadowCheckBox: CheckBox? = null
    private var handWritingCheckBox: CheckBox? = null

    /**
     * Loads the original bitmap off the click path; the originBitmap observer puts it on screen.
     */
    private fun initData() {
        lifecycleScope.launch {
            viewModel.initOriginBitmapData()
        }
    }

    private fun bindToolClicks() {
        moireCheckBox?.setOnClickListener {
            // 选中去摩尔纹，直接滑动到HorizontalScrollView最左侧位置
            toolScrollView?.fullScroll(View.FOCUS_LEFT)
            toggleTool(0)
        }
        shadowCheckBox?.setOnClickListener {
            toggleTool(1)
        }
        handWritingCheckBox?.setOnClickListener {
            // 选中去字迹，直接滑动到HorizontalScrollView最右侧位置
            toolScrollView?.fullScroll(View.FOCUS_RIGHT)
            toggleTool(2)
        }
    }

    private fun observeViewModel() {
        // A null value is ignored; true shows the loading stub and makes the CheckBoxes
        // unclickable, so no further toggles start until it turns false.
        viewModel.repairingState.observe(this) { isLoadState ->
            LogUtils2.logDebug(TAG, "initObserve, isLoadState:$isLoadState")
            isLoadState?.let { applyLoadingState(it) }
        }
        viewModel.originBitmap.observe(this) { originBitmapData ->
            LogUtils2.logDebug(TAG, "initObserve, originBitmapData:$originBitmapData")
            originImageView?.setImageBitmap(originBitmapData)
        }
        viewModel.resultBitmap.observe(this) { editBitmapData ->
            LogUtils2.logDebug(TAG, "initObserve, editBitmapData:$editBitmapData")
            val editImageView = editImageView
            // Stays false when the result is null or the result view is missing, which leads to
            // one of the toasts below.
            var handled = false
            if (editBitmapData != null && editImageView != null) {
                editImageView.setImageBitmap(editBitmapData) // 图像修复结果
                handled = true
            }
            if (handled.not()) {
                // If the context is unavailable, the unavailable tip is shown. Otherwise the
                // failure toast is skipped only when checkedList has exactly zero entries, where a
                // null result is expected after unchecking everything. A null checkedList gives
                // null != 0 and still shows the toast.
                if (ContextUtils.isAvailable(baseContext).not()) {
                    ToastUtils.show(baseContext, R.string.repair_unavailable_tip)
                } else {
                    val repairTags = viewModel.checkedList.value
                    if (repairTags?.size != 0) {
                        ToastUtils.show(this, R.string.repair_failed_tip)
                    }
                }
            }
            // Runs for every result, success or not, and resets the buttons to the non-loading
            // state.
            updateButtonState(false)
        }
    }

    private fun initView() {
        backButton = findViewById(R.id.back_button)
        completeButton = findViewById(R.id.complete_button)
        titleView = findViewById(R.id.title_text)
        compareLayout = findViewById(R.id.compare_layout)
        // The compare label is visible only when isChineseLocale() returns true.
        findViewById<TextView>(R.id.compare_text).visibility =
            if (isChineseLocale()) View.VISIBLE else View.GONE
        loadingStub = findViewById(R.id.loading_stub)
        originImageView = findViewById(R.id.origin_image)
        editImageView = findViewById(R.id.edit_image)
        toolScrollView = findViewById(R.id.tool_scroll_view)
        toolContainer = findViewById(R.id.tool_container)
        moireCheckBox = findViewById(R.id.moire_check_box)
        shadowCheckBox = findViewById(R.id.shadow_check_box)
        handWritingCheckBox = findViewById(R.id.hand_writing_check_box)
        // Registers a one-shot layout listener; the gravity is decided only once the views have
        // measured widths.
        adjustCheckBoxGravity()// 布局完成后更新CheckBox对齐方式
        titleView?.text = getString(R.string.repair_title)
        completeButton?.text = getString(R.string.complete)
        // 返回、完成 按钮
        TextStyleUtils.applyStyle(backButton)
        TextStyleUtils.applyStyle(completeButton)
        backButton?.setOnClickListener { finish() }
        // Reports the click through DI.document before saving.
        completeButton?.setOnClickListener {
            DI.document.clickDocCommonMenu("complete")
            saveBitmap()
        }
        compareLayout?.let {
            // While pressed, the original image is made visible; on release it is hidden again,
            // returning to the result view set by updateButtonState.
            it.setPressEffect(
                0,
                toolBgRes,
                toolBgPressRes,
                consumeTouch = true,
                onPress = {
                    LogUtils2.logDebug(TAG, "initView, comparing")
                    originImageView?.visibility = View.VISIBLE
                },
                onRelease = {
                    LogUtils2.logDebug(TAG, "initView, cancel compare")
                    originImageView?.visibility = View.GONE
                }
            )
        }
        bindToolClicks()
        // Starting state: the complete button is enabled, and the compare layout stays hidden
        // because no result exists yet.
        updateButtonState(false)
    }

    private fun applyLoadingState(isLoadState: Boolean) {
        loadingStub?.visibility = if (isLoadState) View.VISIBLE else View.GONE
        moireCheckBox?.isClickable = !isLoadState
        shadowCheckBox?.isClickable = !isLoadState
        handWritingCheckBox?.isClickable = !isLoadState
        updateButtonState(isLoadState) // 更新完成按钮、比较按钮
    }

    private fun toggleTool(i: Int) {
        val tool = toolAt(i) ?: return
        // The tool is flipped before the request, so getAlgorithmBitmap sees the new checked
        // state.
        tool.isChecked = !tool.isChecked
        // 请求算法 获得修复结果
        viewModel.getAlgorithmBitmap(tool)
        // Stores states in slot order, with false for any tool its flag removed;
        // syncCheckBoxStates reads this Triple back on resume.
        viewModel.setCheckBoxStates(
            Triple(toolAt(0)?.isChecked ?: false, toolAt(1)?.isChecked ?: false, toolAt(2)?.isChecked ?: false)
        )
    }

    private fun saveBitmap() {
        // With no result there is nothing to save, so the page just closes.
        val bitmap = viewModel.resultBitmap.value ?: run {
            finish()
            return
        }
        lifecycleScope.launch {
            LogUtils2.logDebug(TAG, "saveBitmap, repairTags:${viewModel.checkedList.value}")
            // Overwrites the selected item with the result bitmap and the view model's file name,
            // keeping the item's documentInfo flag, or 0 when it is absent.
            val isSuccess = dataManager.updateEditItemByPosition(
                dataManager.getSelectedIndex(), bitmap, null, false,
                viewModel.resultFileName.value, null,
                dataManager.getSelectedItem()?.second?.documentInfo?.flag ?: 0
            )
            // On failure the activity stays open so the user can retry.
            if (isSuccess) {
                finish()
            }
        }
    }

    /**
     * 控制 完成and对比 按钮
     */
    private fun updateButtonState(isLoad: Boolean) {
        var isEnableClick = true
        // 有 算法修复结果 Bitmap
        val isResultBitmap = viewModel.resultBitmap.value != null
        // Checked in order: loading, then a missing result, then an unchanged selection. For
        // example, if a result exists and loading is false but isChangeChecked() returns false,
        // the compare layout is hidden.
        isEnableClick = when {
            isLoad -> false
            !isResultBitmap -> false
            // 只有修复内容 发生了变化时才显示对比按钮
            !viewModel.isChangeChecked() -> false
            else -> true
        }
        // The original and result images are shown one at a time, chosen by whether a result
        // bitmap exists.
        originImageView?.visibility = if (isResultBitmap) View.GONE else View.VISIBLE
        editImageView?.visibility = if (isResultBitmap) View.VISIBLE else View.GONE
        // Complete depends only on loading, so it stays clickable without a result; saveBitmap
        // then just finishes.
        completeButton?.isClickable = isLoad.not()
        completeButton?.alpha = if (isLoad) 0.3f else 1.0f
        compareLayout?.visibility = if (isEnableClick) View.VISIBLE else View.GONE
    }

    companion object {
        private const val TAG = "DocumentEditRepairActivity"
        // 图像修复各业务对应标签
        const val EVENT_REPAIR_DI_MOIRE = "de_moire" // 去摩尔纹
        const val EVENT_REPAIR_DE_SHADOW = "de_shadow" // 去阴影
        const val EVENT_REPAIR_DE_HAND_WRITING = "de_hand_writing" // 去手写
    }

    /**
     * 布局完成后，根据内容宽度更新CheckBox对齐方式
     */
    private fun adjustCheckBoxGravity() {
        toolScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so this runs once, not on every later layout pass.
                toolScrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                val scrollViewWidth = toolScrollView?.width ?: 0
                val actualContentWidth = toolContainer?.width ?: 0
                LogUtils2.logDebug(TAG, "setCheckBoxToolStyle, $scrollViewWidth, $actualContentWidth")
                val params = toolContainer?.layoutParams as FrameLayout.LayoutParams
                // Content wider than the scroll view is pinned to START, so it scrolls from its
                // left edge; narrower content is centered.
                if (actualContentWidth > scrollViewWidth) {
                    // 左对齐
                    params.gravity = Gravity.START
                } else {
                    // 居中
                    params.gravity = Gravity.CENTER_HORIZONTAL
                }
                // Reassigning layoutParams makes the gravity change take effect in a new layout.
                toolContainer?.layoutParams = params
            }
        })
    }

    /**
     * 同步ViewModel保存的勾选状态和CheckBox状态
     */
    private fun syncCheckBoxStates() {
        // A null Triple (nothing saved yet) leaves the tools and CheckBoxes untouched.
        viewModel.checkBoxStates.value?.let { triple ->
            toolAt(0)?.isChecked = triple.first
            toolAt(1)?.isChecked = triple.second
            toolAt(2)?.isChecked = triple.third
            moireCheckBox?.isChecked = triple.first
            shadowCheckBox?.isChecked = triple.second
            handWritingCheckBox?.isChecked = triple.third
        }
    }

    /**
     * The exit animation is set after super.finish(), so it applies to this close.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.page_stay,
            R.anim.page_exit
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter animation is set before super.onCreate(), so it applies to opening this page.
        overridePendingTransition(
            R.anim.page_enter,
            R.anim.page_stay
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_edit_repair)
        // Must come first: it assigns the CheckBoxes, the observers below use the views, and
        // toolList must not be built before this.
        initView()
        observeViewModel()
        initData()
    }

    /**
     * Runs after onCreate on every resume, so the first toolAt call here already sees the assigned
     * CheckBoxes.
     */
    override fun onResume() {
        super.onResume()
        // CheckBox勾选根据ViewModel保存的状态 重新进行勾选
        syncCheckBoxStates()
    }
}
