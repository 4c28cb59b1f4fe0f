/*
 * Shows the pictures being edited as swipeable pages. Their data comes from the shared
 * ExtractionEditDataManager singleton, and the selected page is kept in the activity-scoped
 * ExtractionEditViewModel. Selecting a page writes its index to the view model. Deletes, drag-sort
 * changes and imports change the data manager's lists, after which the adapter is notified and the
 * host activity is told the new page count. Changes made on the drag-sort screen arrive through a
 * broadcast receiver registered in onCreate and unregistered in onDestroy. Image picking and drag
 * sorting run through two activity result launchers created in onViewCreated, and the host
 * activity calls the public notify and rotation methods.
 */
package com.oplus.docscanner.ui.document.mainpage.extraction

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import valvono.bridge.ValvoNoBridge
import broadcast.BroadcastHelper
import eventbus.EventBus
import dialog.LoadingDialogBuilder
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.ui.document.dragsort.DragSortActivity
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter
import com.oplus.docscanner.ui.document.editpage.manager.CardPageTransformer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import res.R

class ExtractionEditPictureFragment : Fragment() {
    private var viewPager: COUIViewPager2? = null
    private var previewAdapter: DocumentEditPicturePreviewAdapter? = null
    /**
     * Scoped to the activity, so the host activity and this fragment read and write the same
     * selected index and import status.
     */
    private val editViewModel: ExtractionEditViewModel by lazy {
        ViewModelProvider(requireActivity())[ExtractionEditViewModel::class.java]
    }
    private val editDataManager: ExtractionEditDataManager by lazy { ExtractionEditDataManager.getInstance() }
    private val pageTransFormer: CardPageTransformer by lazy { CardPageTransformer() }
    private val fromAppPkg: String by lazy {
        activity?.intent?.getStringExtra("request_package_name") ?: ""
    }
    private val fromSelf: Boolean by lazy {
        // The fallback is true only when there is no activity; an intent without the extra gives
        // false.
        activity?.intent?.getBooleanExtra("document_edit_self", false) ?: true
    }
    private val currentEditDataId: String by lazy {
        // Lazy, so when the argument is missing the timestamp fallback is fixed at first read and
        // stays the same for the fragment's lifetime. It is compared with broadcast ids and handed
        // to the drag-sort screen.
        arguments?.getString("document_edit_id") ?: System.currentTimeMillis().toString()
    }
    /**
     * A single instance is mutated by every createIntent call, so the package and count extra set
     * on one launch stay on the intent until the next launch overwrites them.
     */
    private val pickIntent: Intent by lazy { Intent(Intent.ACTION_PICK).setType("image/*") }
    private var photoPickLauncher: ActivityResultLauncher<Int>? = null
    private var dragSortLauncher: ActivityResultLauncher<Int>? = null
    private val photoPickContract = object : ActivityResultContract<Int, List<Uri>>() {
        // Prefer the system gallery when it is installed and can handle the intent
        override fun createIntent(context: Context, input: Int) = pickIntent.apply {
            // Without an activity, no package is chosen and only the count extra is set.
            activity?.let { ctx ->
                if (PackageUtils.isPackageInstalled(ctx, "com.coloros.gallery3d")) {
                    setPackage("com.coloros.gallery3d")
                }
                // If the chosen package cannot resolve this intent, the package is cleared so any
                // app that handles image picking can answer.
                if (resolveActivity(ctx.packageManager) == null) {
                    setPackage(null)
                }
            }
            // The launcher input is the maximum number of images the picker may return.
            putExtra("max-count-limit", input)
        }

        // A multi-selection arrives in clipData and a single pick in data. The data uri is added
        // only when clipData gave nothing, so a result carrying both yields no duplicate. The
        // result code is not checked, so a cancel with no intent gives an empty list, which the
        // launcher callback skips.
        override fun parseResult(resultCode: Int, intent: Intent?) = mutableListOf<Uri>().apply {
            intent?.clipData?.let { clipData ->
                repeat(clipData.itemCount) { index ->
                    add(clipData.getItemAt(index).uri)
                }
            }
            intent?.data?.let {
                if (isEmpty()) add(it)
            }
        }
    }
    private val dragSortContract = object : ActivityResultContract<Int, Intent?>() {
        override fun createIntent(context: Context, input: Int) =
            Intent(context, DragSortActivity::class.java).apply {
                putExtra("document_edit_self", fromSelf)
                putExtra("document_edit_id", currentEditDataId)
                putExtra("extra_export_source", fromPackage)
            }

        // The intent is passed through unchanged; the launcher callback ignores it and only
        // re-syncs the pager.
        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return intent
        }
    }
    private val dragPageDataChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Index, from, to and count extras default to -1 when missing, and each branch returns
            // early on a negative value before touching the adapter. Adapter work is launched on
            // lifecycleScope, whose default dispatcher is the main thread, and runs only when the
            // broadcast's document id equals currentEditDataId, so changes to other documents are
            // ignored.
            val actionName = intent?.getStringExtra("document_drag_method_key")
            val fileId = intent?.getStringExtra("document_edit_id")
            intent?.let { action ->
                when (actionName) {
                    "document_delete" -> {
                        val index = action.getIntExtra("document_drag_index_key", -1)
                        DocScannerLog.debug(TAG, "drag page notify delete $index")
                        if (index < 0) {
                            return
                        }
                        lifecycleScope.launch {
                            if (fileId == currentEditDataId) {
                                previewAdapter?.notifyItemRemoved(index)
                                // The list size is read after the removal notice, so the activity
                                // updates its views for the new count, for example zero pages.
                                setViewVisibility(editDataManager.editFileDataList.size)
                            }
                        }
                    }

                    "document_swap" -> {
                        val fromIndex = action.getIntExtra("document_drag_from_key", -1)
                        val toIndex = action.getIntExtra("document_drag_to_key", -1)
                        DocScannerLog.debug(TAG, "drag page notify swap $fromIndex $toIndex")
                        if (fromIndex < 0 || toIndex < 0) {
                            return
                        }
                        lifecycleScope.launch {
                            if (fileId == currentEditDataId) {
                                previewAdapter?.notifyItemMoved(fromIndex, toIndex)
                            }
                        }
                    }

                    "document_add" -> {
                        val count = action.getIntExtra("document_drag_count_key", -1)
                        DocScannerLog.debug(TAG, "drag page notify add count $count")
                        if (count < 0) {
                            return
                        }
                        lifecycleScope.launch {
                            if (fileId == currentEditDataId) {
                                // Several pages may have been added, so the whole data set is
                                // refreshed instead of a single insert.
                                previewAdapter?.notifyDataSetChanged()
                                setViewVisibility(editDataManager.editFileDataList.size)
                            }
                        }
                    }

                    else -> Unit
                }
            }
        }
    }
    private val fromPackage by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }
    private val aiDocumentId by lazy {
        arguments?.getString("document_edit_id") ?: ""
    }
    /**
     * Page last reported by onPageSelected. It starts at -1, so the first selection sends no
     * resize payload to a previous page.
     */
    private var currentPosition: Int = -1

    companion object {
        private const val TAG = "ExtractionEditPictureFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view, so drag-sort changes are received even
        // while the view is destroyed; the handlers reach the adapter only through null-safe
        // calls.
        EventBus.registerDragPageReceiver(dragPageDataChangeReceiver)
        // The fragment, not its view, is the lifecycle owner, so the observer lasts until
        // onDestroy.
        observeImportLoadingStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_extraction_edit_picture, container, false)
        viewPager = view.findViewById(R.id.extraction_view_pager)
        return view
    }

    override fun onDestroy() {
        BroadcastHelper.unregisterReceiver(dragPageDataChangeReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DocScannerLog.debug(TAG, "onDestroyView $this")
        // Dropping the adapter and pager lets the destroyed view hierarchy be released. Later
        // calls from the receiver or the public methods become no-ops through the safe calls.
        previewAdapter = null
        viewPager?.adapter = null
        viewPager = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the position restore below, since setCurrentItem needs the adapter
        // attached.
        initViewPager()
        // Registered on the activity's result registry; the callback ignores an empty selection.
        photoPickLauncher = activity?.registerForActivityResult(photoPickContract) {
            if (it.isNotEmpty()) {
                onSelectPhoto(it)
            }
        }
        dragSortLauncher = activity?.registerForActivityResult(dragSortContract) {
            onDragPageReturn()
        }
        // After the view is recreated, the pager returns to the page stored in the view model,
        // without animation.
        val position = editViewModel.selectedIndex.value
        if (position != null) {
            val size = previewAdapter?.itemCount
            DocScannerLog.debug(TAG, "onViewCreated, position:$position size=$size")
            viewPager?.setCurrentItem(position, false)
        }
    }

    private fun initViewPager() {
        previewAdapter = DocumentEditPicturePreviewAdapter(
            context,
            lifecycleScope,
            editDataManager,
            R.layout.item_extraction_edit_preview,
        ).also {
            // Padding is set before the adapter is attached to the pager.
            setPreviewPadding(it)
            it.setActionListener(object : DocumentEditPicturePreviewAdapter.ActionListener {
                override fun onDeleteRequested(position: Int, fileId: String) {
                    deletePositionAndNotify(position, fileId)
                    ValvoNoBridge.clickDocCommonMenu("delete")
                }

                override fun onAddRequested() {
                    // Adding pages is handled by leaving this screen with a back press.
                    requireActivity().onBackPressed()
                }
            })
        }
        viewPager?.apply {
            // A ViewPager2's first child is its internal RecyclerView; nested scrolling is turned
            // off there.
            getChildAt(0).isNestedScrollingEnabled = false
            offscreenPageLimit = 1
            adapter = previewAdapter
            pageTransFormer.setTranslationEffect(false)
            setPageTransformer(pageTransFormer)
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    DocScannerLog.debug(TAG, "initViewpager, onPageSelected:$position")
                    editViewModel.setSelectedIndex(position)
                    previewAdapter?.let { adapter ->
                        if ((currentPosition != position) && (currentPosition >= 0) && (currentPosition < adapter.itemCount)) {
                            previewAdapter?.notifyItemChanged(
                                currentPosition,
                                "pay_load_resize_img",
                            )
                        }
                    }
                    currentPosition = position
                }
            })
        }
    }

    private fun observeImportLoadingStatus() {
        val importStatus = editViewModel.importStatus
        importStatus.observe(this@ExtractionEditPictureFragment) { result ->
            DocScannerLog.debug(TAG, "ImportLoading ${result.loading})")
            // Dialog changes are moved to the main thread.
            lifecycleScope.launch(Dispatchers.Main) {
                postShowDialog(result.loading)
            }
        }
    }

    private fun onSelectPhoto(uris: List<Uri>) {
        DocScannerLog.debug(TAG, "onSelectPhoto, select photos ${uris.size}")
        // Import is placed relative to the current page; currentItem is null when the view is
        // gone.
        editViewModel.startImportImages(
            uris,
            viewPager?.currentItem,
            fromSelf,
        )
    }

    private var importDialog: AlertDialog? = null

    /** While pictures are imported, a loading dialog covers the pages. */
    private fun showPostDialog(loading: Boolean) {
        // Clearing the reference on dismiss means the next loading state builds a new dialog,
        // while a repeated loading state with a dialog already showing adds nothing.
        if (!loading) {
            importDialog?.dismiss()
            importDialog = null
        } else if (importDialog == null) {
            // Without a context no dialog is created.
            importDialog = context?.let { LoadingDialogBuilder(it, null).createDialog() }?.also { it.show() }
        }
    }

    private suspend fun postShowDialog(success: Boolean) {
        withContext(Dispatchers.Main) {
            showPostDialog(success)
        }
    }

    private fun setPreviewPadding(adapter: DocumentEditPicturePreviewAdapter) {
        val padding = Rect().apply {
            // Each side falls back to 0 when there is no context.
            top = context?.resources?.getDimensionPixelSize(R.dimen.preview_padding_top) ?: 0
            left = context?.resources?.getDimensionPixelSize(R.dimen.preview_padding_left) ?: 0
            right = context?.resources?.getDimensionPixelSize(R.dimen.preview_padding_right) ?: 0
            bottom = context?.resources?.getDimensionPixelSize(R.dimen.preview_padding_bottom) ?: 0
        }
        adapter.setPreviewPaddingRect(padding)
    }


    private fun onDragPageReturn() {
        DocScannerLog.debug(TAG, "onDragPageReturn")
        viewPager?.apply {
            // Posted so the clamp runs after the pager's pending work. Example: 5 pages, on page
            // 4, two removed on the drag-sort screen, 3 visible, so the target becomes 2. If all
            // pages are gone the target is -1, and neither the selection nor the page changes.
            post {
                var targetItem = currentItem
                if (targetItem >= editDataManager.visibleItems.size) {
                    targetItem = editDataManager.visibleItems.size - 1
                }
                DocScannerLog.debug(TAG, "onResume setCurrentItem $targetItem")
                if (targetItem >= 0) {
                    editViewModel.setSelectedIndex(targetItem)
                    setCurrentItem(targetItem, false)
                }
                o()
                requestLayout()
            }
        }
    }

    private suspend fun setViewVisibility(currentSize: Int) {
        withContext(Dispatchers.Main) {
            (activity as? ExtractionEditActivity)?.updateViewVisibility(currentSize)
        }
    }

    private fun deletePositionAndNotify(position: Int, fileId: String) {
        // A non-empty calling-app package marks the delete as coming from another app; the flag is
        // passed to deleteEditItem.
        val isFromApp = !fromAppPkg.isEmpty()
        DocScannerLog.debug(
            TAG,
            "deletePositionAndNotify, position:$position, fileId:$fileId"
        )
        lifecycleScope.launch(Dispatchers.Default) {
            // Reported on the Default dispatcher with the list size taken before the deletion.
            ValvoNoBridge.aiDocumentActionDeletePicture(
                fromPackage,
                false,
                editDataManager.editFileDataList.size,
                aiDocumentId
            )
            // The item is found again by fileId rather than by the tapped position, since the list
            // may have changed since the tap; -1 means it is already gone.
            val targetIndex =
                editDataManager.visibleItems.indexOfFirst { (_, item) -> item?.documentInfo?.fileId == fileId }
            if (targetIndex < 0) {
                DocScannerLog.warn(
                    TAG,
                    "deletePositionAndNotify, item already removed, fileId:$fileId"
                )
                return@launch
            }
            if (!editDataManager.deleteEditItem(targetIndex, isFromApp)) {
                DocScannerLog.error(
                    TAG,
                    "deletePositionAndNotify, deleteEditItem failed, fileId:$fileId"
                )
                return@launch
            }
            val currentSize = editDataManager.visibleItems.size
            setViewVisibility(editDataManager.editFileDataList.size)
            withContext(Dispatchers.Main) {
                // With no pages left the screen is closed by a back press; with one left, the
                // selection is reset to index 0 before the refresh.
                when (currentSize) {
                    0 -> {
                        activity?.onBackPressed()
                    }

                    1 -> {
                        editViewModel.setSelectedIndex(0)
                        previewAdapter?.notifyDataSetChanged()
                    }

                    else -> {
                        previewAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Moves the pager without animation only when the data manager's selected index differs from
     * the view model's or the view model has none; the page-selected callback then writes the view
     * model.
     */
    fun updateCurrentItem() {
        val itemIndex = editDataManager.selectedIndex
        val currentPosition = editViewModel.selectedIndex.value
        if (currentPosition == null || itemIndex != currentPosition) {
            DocScannerLog.debug(TAG, "updateCurrentItem, position:$itemIndex")
            viewPager?.setCurrentItem(itemIndex, false)
        }
    }

    fun onRotationStarted() {
        // Flags the selected item as handling a rotation and redraws only that page.
        editViewModel.selectedIndex.value?.let { index ->
            editDataManager.getSelectedItem()?.let { pair ->
                pair.second?.let {
                    it.handleRotationState = true
                }
                previewAdapter?.notifyItemChanged(index)
            }
        }
    }

    fun isRotating(): Boolean {
        // Returns false when nothing is selected, no item is found, or its isRotating is null.
        var res = false
        if (editViewModel.selectedIndex.value != null) {
            editDataManager.getSelectedItem()?.second?.let { docFileData ->
                docFileData.isRotating?.let {
                    res = it
                }
            }
        }
        return res
    }

    fun notifyAllItemsRangeChanged() {
        // The range uses the visible-item count, not the adapter's itemCount.
        previewAdapter?.notifyItemRangeChanged(0, editDataManager.visibleItems.size)
    }

    fun notifyAllItems() {
        // Does nothing when the adapter is missing or empty.
        val count = previewAdapter?.itemCount ?: 0
        if (count > 0) {
            DocScannerLog.debug(TAG, "notifyAllItems, itemCount:$count")
            previewAdapter?.notifyItemRangeChanged(
                0,
                count,
            )
        }
    }

    fun notifyCurrentItemChanged() {
        editViewModel.selectedIndex.value?.let {
            previewAdapter?.notifyItemChanged(it)
        }
    }

    fun notifyAdapterDataChanged() {
        previewAdapter?.notifyDataSetChanged()
    }

    fun onEditDataChange() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Clamps the stored selection to the visible items. Example: selection 4 with 3
            // visible becomes 2, and an empty list gives 0.
            var currentPos = editViewModel.selectedIndex.value ?: 0
            if (currentPos >= editDataManager.visibleItems.size) {
                currentPos = maxOf(editDataManager.visibleItems.size - 1, 0)
            }
            DocScannerLog.debug(TAG, "onEditDataChange currentPos=$currentPos")
            previewAdapter?.notifyDataSetChanged()
            viewPager?.setCurrentItem(currentPos, false)
            // Layout is requested in a post, so it runs after the data-set change and page jump
            // above.
            viewPager?.post {
                viewPager?.requestLayout()
                viewPager?.o()
            }
            editViewModel.setSelectedIndex(currentPos)
        }
    }
}
