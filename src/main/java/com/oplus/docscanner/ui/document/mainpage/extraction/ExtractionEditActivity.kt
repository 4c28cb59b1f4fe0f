/*
 * Hosts an editing screen for a batch of pictures before text extraction: a picture fragment shows
 * the pages, a fixed tool strip offers correction, rotation and reshoot, and save opens
 * DocExtractResultActivity with the edit file path of each visible item. The incoming picture list
 * seeds ExtractionEditViewModel once permissions are held. Its LiveData for loading, selected
 * index and the two enabled flags drive the page indicator and which controls are enabled. The
 * selection is mirrored into the shared ExtractionEditDataManager, whose busy state gates
 * operations and back presses and whose change notifications can close the screen. Receivers and
 * listeners registered during creation are removed again in onDestroy.
 */
package com.oplus.docscanner.ui.document.mainpage.extraction

import rensalia.callback.PermissionChecker
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.graphics.Insets
import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import valvono.bridge.ValvoNoBridge
import com.garberex.appcompat.button.COUIButton
import com.oplus.docscanner.common.utils.ActivityUtils
import com.oplus.docscanner.common.utils.DensityUtil
import com.oplus.docscanner.common.utils.WindowUtils
import com.oplus.docscanner.common.utils.setDescriptionRes
import com.oplus.docscanner.ui.document.DocumentConstants
import com.oplus.docscanner.ui.document.camera.DocumentCameraActivity
import com.oplus.docscanner.ui.document.editpage.adapter.EditToolAdapter
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditOperationToolData
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.FeatureFlagStore
import com.oplus.docscanner.ui.document.editpage.manager.OperationToolsManager
import com.oplus.docscanner.ui.document.editpage.view.StrokeTextView
import com.oplus.docscanner.ui.document.extract.result.DocExtractResultActivity
import app.zaldavan.DocumentEditJumpManager
import document.edit.DocumentEditBaseActivity
import eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.DocScannerLog
import permission.PermissionHelper
import resources.DimenResources
import resources.IdResources
import resources.LayoutResources
import resources.StringResources
import java.util.Locale
import kotlin.math.max

/**
 * Implements PermissionHelper.PermissionCallback for the permission helper's callback, and
 * DocumentEditDataManager.EditDataListener so onEditDataChanged hears changes to any edit session
 * in the shared manager.
 */
@SuppressLint("UseCompatLoadingForDrawables")
class ExtractionEditActivity : DocumentEditBaseActivity(), PermissionHelper.PermissionCallback,
    DocumentEditDataManager.EditDataListener {
    /**
     * Assigned by initPictureFragment; calls on it use safe calls, so they do nothing before it
     * exists.
     */
    private var pictureFragment: ExtractionEditPictureFragment? = null
    /**
     * Read from the launch intent with a default of false; only a null intent gives true. It is
     * forwarded to the camera, and when false onCreate also registers a platform back callback.
     */
    private val isSelfEdit by lazy { intent?.getBooleanExtra("document_edit_self", false) ?: true }
    /**
     * Created on first use, which is in initToolList.
     */
    private val operationToolsManager by lazy {
        OperationToolsManager(this)
    }
    /**
     * Scoped to this activity through ViewModelProvider, so the instance and its LiveData survive
     * recreation; that is why initData seeds the picture list only without saved state.
     */
    private val editViewModel by lazy {
        ViewModelProvider(this)[ExtractionEditViewModel::class.java]
    }
    private val editDataManager by lazy {
        // Shared instance from getInstance; the busy check, the selected item and the listener
        // callbacks all go through it.
        ExtractionEditDataManager.getInstance()
    }
    private val currentEditDataId by lazy {
        // Id of this edit session; without the extra a timestamp string is used. onEditDataChanged
        // ignores changes tagged with this id, and the id is passed to the fragment and the
        // correction screen.
        intent?.getStringExtra("document_edit_id") ?: System.currentTimeMillis().toString()
    }
    /**
     * -1 means no start page was requested; initPictureFragment applies a real value once and
     * writes -1 back into the intent.
     */
    private val editPosition by lazy { intent.getIntExtra("document_edit_position", -1) }
    /**
     * Used to seed the view model and as the fallback count in editCount; an empty list when the
     * extra is missing.
     */
    private val picList by lazy { intent.getStringArrayListExtra("pic_list") ?: arrayListOf() }
    /**
     * Set after a permission result that left permissions missing; the next requestPermissions
     * call then shows the rationale instead of asking again.
     */
    private var pendingPermissionRequest = false
    /**
     * Result code 10 leads to initData only once this is true.
     */
    private var permissionsRequested = false
    private var permissionFlowReady = true
    private var finishOnResume = false
    private var isRestored = false
    private var headerView: View? = null
    private var backButton: COUIButton? = null
    private var saveButton: COUIButton? = null
    private var pageIndicator: StrokeTextView? = null
    private var picOperateLayout: RelativeLayout? = null
    private var toolRecyclerView: COUIRecyclerView? = null
    private var toolAdapter: EditToolAdapter? = null
    /**
     * Holds the same item objects the adapter shows, so changing isClickable here and refreshing
     * the adapter updates the strip.
     */
    private var operationTools = mutableListOf<DocumentEditOperationToolData>()
    /**
     * Last index handled while loading was true; observeCurrentPosition compares against it to
     * tell a new page from the same index emitted again. Starting at -1 makes the first selection
     * count as a change.
     */
    private var lastPosition = -1
    private var takePhotoLauncher: ActivityResultLauncher<Int>? = null
    /**
     * Shows or hides the loading dialog as broadcast through EventBus; a missing extra hides it.
     */
    private val showAddDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val isShow = intent.getBooleanExtra("is_show_add_dialog", false)
                DocScannerLog.d(TAG, "showAddDialogReceiver $isShow")
                setLoadingDialogShow(isShow)
            }
        }
    }
    /**
     * Rechecks extraction support only when the update code is 0. A null intent gives a null code,
     * which is not 0, so it is ignored.
     */
    private val cfgChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val code = intent?.getIntExtra("document_edit_cfg_update_key", 0)
            DocScannerLog.d(TAG, "rensaliaCfgChangeReceiver type $code")
            if (code == 0) {
                checkExtractionSupport()
            }
        }
    }
    /**
     * Replaced from the launch intent in initData and initPictureFragment, and passed to the
     * fragment as an argument.
     */
    private var exportSource = "com.coloros.ocrscanner"
    /**
     * Starts at -1 so the first configuration change counts as a ui mode change.
     */
    private var lastUiMode = -1
    /**
     * Opens the document camera in replace-photo mode; the Int input is ignored.
     */
    private val takePhotoContract = object : ActivityResultContract<Int, Intent?>() {

        override fun createIntent(context: Context, input: Int): Intent {
            val intent = Intent(context, DocumentCameraActivity::class.java)
            intent.putExtra("document_edit_self", isSelfEdit)
            intent.putExtra("document_camera_replace_photo", true)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            DocScannerLog.d(TAG, "takePhotoResult parseResult: resultCode=$resultCode, intent=$intent")
            // Only result code 1004 passes the data intent on; any other code, a cancel included,
            // becomes null, which onTakePhotoResult drops.
            return if (resultCode == 1004) intent else {
                DocScannerLog.d(TAG, "takePhotoResult parseResult: resultCode mismatch, expected=1004")
                null
            }
        }
    }
    /**
     * Resets the before and after apply files and the loading flag of each item in the shared
     * manager; null entries are skipped by the safe calls. Called from onDestroy.
     */
    private fun clearFileStates() {
        editDataManager.getEditFileDataList().forEach {
            it?.afterApplyFile = null
            it?.beforeApplyFile = null
            it?.loading = false
        }
    }
    /**
     * Example: with three incoming paths, an empty manager and loading not true, the count is 3;
     * once the manager holds two items it is 2, whatever loading says.
     */
    private val editCount: Int
        get() {
            val editDataCount = editDataManager.getEditFileDataList().size
            // Until the data has loaded, an empty manager falls back to the incoming picture
            // list. This keeps onEditDataChanged from finishing the screen during the initial
            // load.
            return if (editDataCount == 0 && editViewModel.loading.value != true) picList.size else editDataCount
        }

    /**
     * Empties the shared edit items, refreshes the fragment so it drops them, then finishes and
     * removes the task. Reached from onResume when finishOnResume is set.
     */
    private fun closeWhenSuccess() {
        DocScannerLog.d(TAG, "closeActivityWhenSuccess")
        editDataManager.clearEditItems()
        pictureFragment?.notifyAdapterDataChanged()
        finishAndRemoveTask()
    }

    private fun initViews() {
        bindBackButton()
        bindSaveButton()
    }

    /**
     * Runs once permissions are held, either from onCreate or from the permission result for code
     * 10. The observer is registered before seeding so it sees the loading changes that seeding
     * causes.
     */
    private fun initData(savedInstanceState: Bundle? = null) {
        editViewModel.loading.observe(this) {
            // A loading value of true is the ready state here: the selection is re-emitted so its
            // observer runs with data present, pages refresh and the dialog is hidden.
            if (it == true) {
                editViewModel.setSelectedIndex(editViewModel.selectedIndex.value)
                pictureFragment?.notifyAdapterDataChanged()
                setLoadingDialogShow(false)
                // The indicator is 1-based: selected index 2 with 5 items reads "3 / 5". A null
                // index counts as 0.
                val currentIndex = (editViewModel.selectedIndex.value ?: 0) + 1
                val currentSize = editDataManager.getEditFileDataList().size

                pageIndicator?.apply {
                    text = String.format(Locale.getDefault(), "%d / %d", currentIndex, currentSize)
                }
                // Called with the item count, which only logs it against
                // DocumentConstants.getMaxSize().
                updateViewVisibility(currentSize)
            } else {
                pictureFragment?.notifyAdapterDataChanged()
                // Waits one second and shows the dialog only if loading is still false, so loads
                // that finish sooner never show it.
                lifecycleScope.launch {
                    delay(1000)
                    if (editViewModel.loading.value == false) {
                        setLoadingDialogShow(true)
                    }
                }
            }
        }
        // Without saved state the list is seeded and lastPosition reset; after recreation the view
        // model already holds the data.
        if (savedInstanceState == null) {
            editViewModel.initEditPicListData(picList, false)
            lastPosition = -1
        }
        isRestored = savedInstanceState != null
        DocScannerLog.d(TAG, "isRestore $isRestored")
        // Registered here rather than in onCreate, so it is only active once data setup has run;
        // onDestroy removes it either way.
        EventBus.registerShowAddDialogReceiver(showAddDialogReceiver)
        editViewModel.startProcessTime()
        exportSource = intent.getStringExtra("extra_export_source") ?: "com.coloros.ocrscanner"
    }

    /**
     * Builds the tools without the "extract_text" entry, wires clicks by tag, and lays out a strip
     * that cannot scroll: vertical on larger screens, horizontal on small ones, each with its own
     * spacing decoration.
     */
    private fun initToolList() {
        operationTools = operationToolsManager.buildTools(false).filter {
            it.toolTag != "extract_text"
        }.toMutableList()
        toolAdapter = EditToolAdapter(LayoutResources.toolItem)
        toolAdapter?.apply {
            setItems(operationTools)
            setClickListener(object : EditToolAdapter.OnToolClickListener {
                override fun onToolClick(item: DocumentEditOperationToolData, position: Int) {
                    when (item.toolTag) {
                        "correction" -> {
                            DocScannerLog.d(TAG, "click crop")
                            handleOperation("correction")
                        }

                        "rotate" -> {
                            DocScannerLog.d(TAG, "click rotation")
                            // The rotate animation is skipped while the fragment is already
                            // rotating, but handleOperation is still called, where the manager's
                            // busy check decides whether rotation starts.
                            if (!isFragmentBusy()) {
                                toolRecyclerView?.let { recyclerView ->
                                    (recyclerView.adapter as? EditToolAdapter)?.startRotateAnimation(recyclerView, position)
                                }
                            }
                            handleOperation("rotation")
                        }

                        "reshoot" -> {
                            DocScannerLog.d(TAG, "click take photo")
                            // The launch input is ignored by takePhotoContract; the result comes
                            // back through onTakePhotoResult.
                            takePhotoLauncher?.launch(0)
                        }
                    }
                }
            })
        }
        toolRecyclerView?.adapter = toolAdapter
        toolRecyclerView?.isNestedScrollingEnabled = false
        toolRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // Larger screens stack the tools vertically beside the pictures; small screens lay them
        // out in a row.
        val orientation =
            if (!WindowUtils.isSmallScreen(this)) LinearLayoutManager.VERTICAL else LinearLayoutManager.HORIZONTAL
        val nonScrollingLayoutManager =
            NonScrollingLayoutManager(this, orientation, reverseLayout = false)
        toolRecyclerView?.layoutManager = nonScrollingLayoutManager
        DocScannerLog.d(TAG, "scrollOrientation ${nonScrollingLayoutManager.orientation}")
        if (WindowUtils.isSmallScreen(this)) {
            toolRecyclerView?.addItemDecoration(SmallScreenItemDecoration(this))
        } else {
            toolRecyclerView?.addItemDecoration(LargeScreenItemDecoration(this))
        }
    }

    private fun initPictureFragment() {
        // A new fragment is created on each call and replaces the container's content, carrying
        // the export source and session id as arguments.
        ActivityUtils.removeFragments(this)
        val fragment = ExtractionEditPictureFragment()
        DocScannerLog.d(TAG, "initSetupFragment, editPosition:$editPosition")
        // Applies the requested start page once, then clears the extra to -1 so later reads of the
        // intent see no start page.
        if (editPosition != -1) {
            editViewModel.selectedIndex.value = editPosition
            intent.putExtra("document_edit_position", -1)
        }
        // Keeps the current value when the intent has no export source extra.
        exportSource = intent.getStringExtra("extra_export_source") ?: exportSource
        val bundle = Bundle()
        bundle.putString("extra_export_source", exportSource)
        bundle.putString("document_edit_id", currentEditDataId)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(IdResources.pictureFragmentContainer, fragment).commit()
        pictureFragment = fragment
    }

    private fun initTakePhotoLauncher() {
        // Called from onCreate through bindViews; the Activity Result API requires registration
        // before the activity is started.
        takePhotoLauncher = registerForActivityResult(takePhotoContract) { onTakePhotoResult(it) }
    }

    /**
     * Gallery URIs take priority and only the first one replaces the selected image; otherwise
     * camera cache keys with their source array replace it. Both replacements run on the IO
     * dispatcher in lifecycleScope. The gallery branch reads the selected index before launching,
     * the camera branch reads it inside the coroutine.
     */
    private fun onTakePhotoResult(intent: Intent?) {
        DocScannerLog.d(TAG, "takePhoto onActivityResult $intent")
        // A null intent means the contract saw a result code other than 1004, so nothing is
        // replaced.
        if (intent == null) return
        val takePhotoGalleryUri = intent.getParcelableArrayListExtra<Uri>("document_camera_gallery_uri_key")
        if (!takePhotoGalleryUri.isNullOrEmpty()) {
            DocScannerLog.d(TAG, "processGalleryImage: ${takePhotoGalleryUri.size} images")
            val currentPosition = editDataManager.selectedIndex
            lifecycleScope.launch(Dispatchers.IO) {
                editViewModel.startReplaceImageFromGallery(takePhotoGalleryUri[0], currentPosition)
            }
        } else {
            val takePhotoArray = intent.getStringArrayExtra("document_camera_bitmap_array_result_key")
            if (takePhotoArray.isNullOrEmpty()) {
                DocScannerLog.d(TAG, "cacheKeyArray is null or empty")
            } else {
                val takePhotoSourceArray = intent.getIntArrayExtra("document_camera_source_array_result_key")
                lifecycleScope.launch(Dispatchers.IO) {
                    editViewModel.startReplaceImage(takePhotoArray, takePhotoSourceArray, editDataManager.selectedIndex)
                }
            }
        }
    }

    /**
     * Order matters: the views are looked up first because the launcher, fragment, tool list and
     * button bindings use them, and the observers come last so their first callbacks find the
     * fragment and tool strip in place.
     */
    private fun bindViews() {
        headerView = findViewById(IdResources.header)
        backButton = findViewById<COUIButton>(IdResources.backButton)?.apply {
            setText(StringResources.backText)
            setDescriptionRes(StringResources.backText)
        }
        saveButton = findViewById<COUIButton>(IdResources.saveButton)?.apply {
            setText(StringResources.saveText)
            setDescriptionRes(StringResources.saveText)
        }
        toolRecyclerView = findViewById<COUIRecyclerView>(IdResources.toolRecyclerView)
        pageIndicator = findViewById<StrokeTextView?>(IdResources.pageIndicator)?.apply {
            // The stroke is black at alpha 77 of 255, roughly 30 percent opacity, with a width
            // read from dimensions.
            setStroke(resources.getDimensionPixelSize(DimenResources.indicatorStrokeWidth).toFloat(), Color.argb(77, 0, 0, 0))
        }
        initTakePhotoLauncher()
        initPictureFragment()
        initToolList()
        initViews()
        observeCurrentPosition()
        observeToolContainerEnabled()
        observeOperateContainerEnabled()
    }


    /**
     * True when the selected slot is the manager's placeholder rather than a picture; it depends
     * on the manager's selected index being current.
     */
    private fun isAddingItem(): Boolean {
        return editDataManager.isSelectedPlaceholder()
    }

    private fun isFragmentBusy(): Boolean {
        return pictureFragment?.isRotating() ?: false
    }

    /**
     * Collects the edit file path of each visible item that has document info, so the list can be
     * shorter than the visible items. Any exception while building the intent or starting the
     * screen is logged and swallowed.
     */
    private fun jumpToExtractResult() {
        runCatching {
            val medianFileList = arrayListOf<String>()
            editDataManager.getVisibleItems().forEach { (_, fileData) ->
                fileData?.documentInfo?.let {
                    medianFileList.add(it.editFile.absolutePath)
                }
            }
            val intent = Intent(this, DocExtractResultActivity::class.java)
            intent.putStringArrayListExtra("document_extract_picture_path_list", medianFileList)
            val currentPosition = editViewModel.selectedIndex.value ?: 0
            // The selected index is passed only if it falls inside the path list: selected 4 with
            // 3 paths opens at 0.
            val showPosition = if (currentPosition < medianFileList.size) {
                currentPosition
            } else {
                0
            }
            intent.putExtra("document_extract_picture_position", showPosition)
            startActivity(intent)
        }.onFailure {
            DocScannerLog.e(TAG, "jumpDocExtractResult onFailure: ${it.message}")
        }
    }

    /**
     * Nothing starts while the shared manager is busy. Correction needs document info on the
     * selected item and otherwise returns silently; it opens the correction screen with the source
     * array, selected index, session id and this activity's extras. Rotation is handed to the
     * fragment.
     */
    private fun handleOperation(operation: String) {
        if (editDataManager.isBusy()) {
            DocScannerLog.w(TAG, "rotate is running, edit fail!")
            return
        }
        when (operation) {
            "correction" -> {
                val documentInfo = editDataManager.getSelectedItem()?.second?.documentInfo ?: return
                val editPosition = editViewModel.selectedIndex.value ?: 0
                DocumentEditJumpManager.jumpToCorrectionActivity(
                    this,
                    documentInfo.sourceArray,
                    editPosition,
                    currentEditDataId,
                    true,
                    intent.extras
                )
            }

            "rotation" -> {
                pictureFragment?.onRotationStarted()
            }
        }
    }

    /**
     * Negative positions are ignored. Selecting the placeholder disables the tools and hides the
     * indicator. For a picture, enabling is recomputed only when loading is true: a new page sets
     * the controls directly from the item's own loading flag, while a repeated index goes through
     * the view model's operate flag and its delayed observer.
     */
    private fun observeCurrentPosition() {
        editViewModel.selectedIndex.observe(this) { position ->
            DocScannerLog.d(TAG, "edit position change $position")
            if (position >= 0) {
                val positionChanged = lastPosition != position
                val displayIndex = position + 1
                // Example: position 0 with four items shows "1 / 4"; with zero items the indicator
                // text is left unchanged.
                val editFileDataList = editDataManager.getEditFileDataList().size
                DocScannerLog.d(TAG, "totalSize: $editFileDataList")
                updateViewVisibility(editFileDataList)
                val visible = displayIndex != 0 && editFileDataList != 0
                if (visible) {
                    pageIndicator?.setText(String.format(Locale.getDefault(), "%d / %d", displayIndex, editFileDataList))
                }
                // Mirrors the selection into the shared manager before isAddingItem reads it,
                // since that check asks the manager about its selected slot.
                editDataManager.setSelectedIndex(position)
                val isAddItem = isAddingItem()
                DocScannerLog.d(TAG, "isAddItem this=$isAddItem")
                if (isAddItem) {
                    editViewModel.setToolContainerEnabled(false)
                    pageIndicator?.visibility = View.INVISIBLE
                } else {
                    pageIndicator?.visibility = View.VISIBLE
                    if (editViewModel.loading.value == true) {
                        lastPosition = position
                        val isBusy = editDataManager.getSelectedItem()?.second?.loading ?: false
                        DocScannerLog.d(TAG, "positionChanged=$positionChanged")
                        if (positionChanged) {
                            setPicOperateEnabled(!isBusy)
                        } else {
                            editViewModel.setOperateContainerEnabled(!isBusy)
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabling applies at once. Disabling waits 500 ms and is dropped if the flag has turned true
     * again, so short busy periods leave the controls alone. While the placeholder is selected no
     * change is applied.
     */
    private fun observeOperateContainerEnabled() {
        editViewModel.operateContainerEnabled.observe(this) {
            lifecycleScope.launch {
                DocScannerLog.d(TAG, "observeOperateContainerEnabled=$it")
                if (!it) {
                    DocScannerLog.d(TAG, "observeOperateContainerEnabled LOADING_DELAY")
                    delay(500)
                    if (editViewModel.operateContainerEnabled.value == true) {
                        return@launch
                    }
                }
                if (isAddingItem()) {
                    DocScannerLog.d(TAG, "getOperateViewEnable isInAddItem return")
                    return@launch
                }
                setPicOperateEnabled(it)
            }
        }
    }

    private fun observeToolContainerEnabled() {
        editViewModel.toolContainerEnabled.observe(this) {
            setToolContainerClickable(it)
        }
    }

    /**
     * Adds top offsets to a vertical tool column, computed once from the screen height when the
     * decoration is created.
     */
    private class LargeScreenItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private var screenHeight =
            DensityUtil.dpToPx(context, context.resources.configuration.screenHeightDp)
        private var itemHeight: Int =
            context.resources.getDimensionPixelOffset(DimenResources.toolItemHeight)
        private var firstItemMarginTop: Int = 0
        private var itemGap: Int =
            context.resources.getDimensionPixelSize(DimenResources.largeScreenItemGap)
        private val headerSize: Int =
            context.resources.getDimensionPixelSize(DimenResources.largeScreenHeaderSize)
        private val footerSize: Int =
            context.resources.getDimensionPixelSize(DimenResources.largeScreenFooterSize)

        /**
         * Half the height left after header and footer, minus half an item, is where a centered
         * item's top would go; subtracting one gap and one more item moves the first item up so
         * the second is centered. Example: height 2000, header and footer 200 each, gap 40, item
         * 100 gives 800 - 40 - 50 - 100 = 610.
         */
        init {
            // Offset of the first item so the tool column sits around the middle of the free height
            firstItemMarginTop =
                (screenHeight - headerSize - footerSize) / 2 - itemGap - itemHeight / 2 - itemHeight
            DocScannerLog.d(TAG, "ItemDecoration largeScreen init screenHeight $screenHeight itemHeight $itemHeight itemGap $itemGap firstItemMarginTop $firstItemMarginTop")
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            // The first item gets the centering offset, every later item only the gap.
            if (itemPosition == 0) {
                outRect.top = firstItemMarginTop
            } else {
                outRect.top = itemGap
            }
        }
    }

    /**
     * Spaces a row of three tools across the screen width, computed once when the decoration is
     * created. The first item's start margin centers it at 19.3 percent of the width, and the
     * width left after both outer margins and three items is split into two gaps, never below 0.
     * Example: width 1080 and item 200 gives a margin of 108 and a gap of (1080 - 216 - 600) / 2 =
     * 132.
     */
    private class SmallScreenItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private var screenWidth =
            DensityUtil.dpToPx(context, context.resources.configuration.screenWidthDp)
        private var itemWidth: Int = context.resources.getDimensionPixelOffset(DimenResources.toolItemWidth)
        private var firstItemMarginStart: Int = (screenWidth * 0.193 - itemWidth / 2).toInt()
        private var itemGap: Int =
            max(0, (screenWidth - firstItemMarginStart * 2 - itemWidth * 3) / 2)

        init {
            DocScannerLog.d(
                TAG,
                "ItemDecoration smallScreen init screenWidth $screenWidth itemWidth $itemWidth " +
                    "itemGap $itemGap firstItemMarginStart $firstItemMarginStart"
            )
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Direction comes from the default locale rather than the view, and in right-to-left
            // mode the same offsets go on the right edge.
            val isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
            val itemPosition = parent.getChildAdapterPosition(view)
            if (!isRtl) {
                if (itemPosition == 0) {
                    outRect.left = firstItemMarginStart
                } else {
                    outRect.left = itemGap
                }
            } else {
                if (itemPosition == 0) {
                    outRect.right = firstItemMarginStart
                } else {
                    outRect.right = itemGap
                }
            }
        }
    }

    /**
     * Lays the tools out linearly while refusing scrolling in both directions, so the strip stays
     * where the decorations place it.
     */
    private class NonScrollingLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
    ) : LinearLayoutManager(context, orientation, reverseLayout) {
        override fun canScrollVertically(): Boolean {
            return false
        }

        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }

    /**
     * Reports the exit click through ValvoNoBridge and goes through onBackPressed, so the busy
     * check there applies to the button as well.
     */
    private fun bindBackButton() {
        backButton?.setOnClickListener {
            ValvoNoBridge.clickDocCommonMenu("exit")
            onBackPressed()
        }
    }

    /**
     * Ends the view model's process timing before opening the result screen.
     */
    private fun bindSaveButton() {
        saveButton?.setOnClickListener { clickedView ->
            ValvoNoBridge.clickDocCommonMenu("save")
            editViewModel.endProcessTime()
            DocScannerLog.d(TAG, "click save btn")
            jumpToExtractResult()
        }
    }

    /**
     * Permissions decide whether data is seeded now or after the permission result. The config
     * receiver and the data listener are registered regardless.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activityExtractionEdit)
        bindViews()
        if (PermissionHelper.hasAllPermissions(this)) {
            initData(savedInstanceState)
        } else {
            requestPermissions()
        }
        EventBus.registerCfgChanged(cfgChangeReceiver)
        editDataManager.addEditDataListener(this)
        // With isSelfEdit false, the platform back callback at default priority also routes back
        // to onBackPressed and its busy check.
        if (!isSelfEdit) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackPressed()
            }
        }
    }

    /**
     * The first call asks for permissions and marks them as requested; after a result that left
     * permissions missing, the rationale is shown instead.
     */
    private fun requestPermissions() {
        if (!pendingPermissionRequest) {
            PermissionHelper.requestPermissions(this)
            permissionsRequested = true
        } else {
            PermissionHelper.showRationale(this, this)
        }
    }

    /**
     * Called back by the permission helper.
     */
    override fun onComplete() {
        permissionFlowReady = true
    }

    /**
     * Changes tagged with this session's id are ignored. For other ids the fragment refreshes; if
     * the count drops to zero, the session id goes to EventBus.secondPageDepend and the screen
     * finishes. Through editCount's fallback, an empty manager during the initial load does not
     * close it.
     */
    override fun onEditDataChanged(editId: String) {
        DocScannerLog.d(TAG, "onChangeEditId=$editId currentEditDataId=$currentEditDataId")
        if (editId != currentEditDataId) {
            pictureFragment?.onEditDataChange()
            val size = editCount
            DocScannerLog.d(TAG, "size=$size")
            if (size == 0) {
                EventBus.secondPageDepend(currentEditDataId)
                finish()
            }
        }
    }

    /**
     * Unregisters both receivers and the data listener, hides the progress dialog, resets per-item
     * apply files and loading flags in the shared manager, and dismisses any permission dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.removeReceiver(showAddDialogReceiver)
        EventBus.removeReceiver(cfgChangeReceiver)
        editDataManager.removeEditDataListener(this)
        DocScannerLog.d(TAG, "onDestroy $this")
        setProgressDialogShow(false)
        clearFileStates()
        PermissionHelper.dismissDialog(this)
    }

    /**
     * Uses the bottom inset as the bottom margin of the tool list and the bottom container;
     * assigning layoutParams again requests a layout so the new margin takes effect.
     */
    override fun onInsetsChanged(insets: Insets) {
        var recyclerView = findViewById<View>(IdResources.toolRecyclerView)
        recyclerView?.let { view ->
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = insets.bottom
                view.layoutParams = this
            }
        }
        recyclerView = findViewById<View>(IdResources.bottomContainer)
        recyclerView?.let { view ->
            (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = insets.bottom
                view.layoutParams = this
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        DocScannerLog.d(TAG, "onNewIntent")
    }

    /**
     * Code 8 only logs whether the first permission was granted. Code 10 is acted on only after
     * this screen asked: with all permissions held data loads, otherwise later requests show the
     * rationale and the helper handles the denial with this activity as callback.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DocScannerLog.d(TAG, "onRequestPermissionsResult requestCode= $requestCode ")
        when (requestCode) {
            8 -> {
                val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                DocScannerLog.d(TAG, "granted= $isGranted ")
            }

            10 -> {
                DocScannerLog.d(TAG, "isPermissionsRequested= $permissionsRequested ")
                if (permissionsRequested) {
                    if (PermissionHelper.hasAllPermissions(this)) {
                        initData()
                    } else {
                        pendingPermissionRequest = true
                        permissionFlowReady = false
                        PermissionHelper.onRequestPermissionsResult(this, permissions, grantResults, this)
                    }
                }
            }

        }
    }

    /**
     * Refreshes the current page, and every page when the selected item asked for it, clearing
     * that flag so the full refresh happens once.
     */
    override fun onResume() {
        super.onResume()
        DocScannerLog.d(TAG, "onResume")
        pictureFragment?.updateCurrentItem()
        val itemData = editDataManager.getSelectedItem()?.second
        if (itemData?.isNeedNotify == true) {
            pictureFragment?.notifyAllItems()
            itemData.isNeedNotify = false
        }
        // closeWhenSuccess runs only when finishOnResume is set.
        if (finishOnResume) {
            closeWhenSuccess()
        }
        updateViewVisibility(editCount)
    }

    /**
     * Syncs the stored extraction flag each time the screen becomes visible.
     */
    override fun onStart() {
        super.onStart()
        checkExtractionSupport()
    }

    override fun onStop() {
        super.onStop()
        DocScannerLog.d(TAG, "onstop")
    }

    /**
     * Back is ignored while the shared manager is busy.
     */
    override fun onBackPressed() {
        DocScannerLog.d(TAG, "onBackPressed")
        if (editDataManager.isBusy()) {
            DocScannerLog.d(TAG, "onBackPressed isRotating return")
            return
        }
        super.onBackPressed()
    }

    /**
     * The progress dialog is dismissed only when uiMode differs from the last one seen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentUiMode = newConfig.uiMode
        if (currentUiMode != lastUiMode) {
            DocScannerLog.d(TAG, "onConfigurationChanged uiMode")
            dismissProgressDialog()
        }
        lastUiMode = currentUiMode
    }

    fun updateViewVisibility(currentEditSize: Int) {
        DocScannerLog.d(TAG, "setViewVisibility currentSize=${currentEditSize >= DocumentConstants.getMaxSize()}")
    }

    /**
     * Dims the strip to 30 percent opacity when disabled and sets each tool's clickable flag; the
     * full adapter refresh rebinds every item with its new flag.
     */
    private fun setOperationToolsClickable(clickable: Boolean) {
        DocScannerLog.d(TAG, "operationToolIsClickable $clickable")
        toolRecyclerView?.alpha = if (clickable) 1.0f else 0.3f
        operationTools.forEach {
            it.isClickable = clickable
        }
        toolAdapter?.notifyDataSetChanged()
    }

    /**
     * Applies to the operate layout and each direct child, then to the tool strip.
     */
    private fun setPicOperateEnabled(enable: Boolean) {
        DocScannerLog.d(TAG, "picOperateIsClickable $enable")
        picOperateLayout?.let { layout ->
            layout.isEnabled = enable
            layout.alpha = if (enable) 1.0f else 0.3f
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                child.isEnabled = enable
                child.isClickable = enable
            }
        }
        setOperationToolsClickable(enable)
    }


    /**
     * With showEnabledState false only enabled and clickable change; opacity and the tool strip
     * stay as they are.
     */
    private fun setToolContainerClickable(enable: Boolean, showEnabledState: Boolean = true) {
        val containers = listOf(
            picOperateLayout,
        )
        containers.forEach { container ->
            container?.apply {
                isEnabled = enable

                if (showEnabledState) {
                    alpha = if (enable) 1.0f else 0.3f
                }
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    child.isEnabled = enable
                    child.isClickable = enable
                }
            }
        }
        if (showEnabledState) {
            setOperationToolsClickable(enable)
        }
    }

    /**
     * Syncs the stored "enable_extraction" flag with the feature check for "ai_super_extraction",
     * writing only when the two differ. Runs on start and when the config receiver gets code 0.
     */
    fun checkExtractionSupport() {
        val extractionSupport = PermissionChecker.isFeatureSupported(this,
            "ai_super_extraction")
        DocScannerLog.d(TAG, "extractionSupport $extractionSupport")
        val featureFlagStore = FeatureFlagStore
        val shouldEnableExtraction = featureFlagStore.readFlag("enable_extraction")
        if (shouldEnableExtraction != extractionSupport) {
            featureFlagStore.writeFlag("enable_extraction", extractionSupport)
        }
    }

    companion object {
        private const val TAG = "ExtractionEditActivityTAG"
    }

    override fun onProgressUpdate(progress: Int) {
        refreshProgress(progress)
    }

    /**
     * Clears the previous progress state and shows the new value; the target moves only when
     * isLastPosition is true and a new position is given, together with the fragment state values.
     */
    override fun updateProgressStep(
        progress: Int,
        isLastPosition: Boolean?,
        newPosition: Int?,
        previousFragmentState: Long?,
        fragmentLifecycleState: Int?
    ) {
        clearProgressState()
        onProgressUpdate(progress)
        if (isLastPosition == true && newPosition != null) {
            updateProgressTarget(newPosition, previousFragmentState, fragmentLifecycleState)
        }
    }

    /**
     * Cancelling only clears the progress state.
     */
    override fun onProgressCancelled() {
        clearProgressState()
    }

}
