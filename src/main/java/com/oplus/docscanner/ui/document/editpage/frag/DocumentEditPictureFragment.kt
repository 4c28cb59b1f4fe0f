/*
 * Shows the pages of a document being edited in a horizontal pager backed by
 * DocumentEditPicturePreviewAdapter. It keeps three things in step: the pager, the selected
 * position held by the shared DocumentEditViewModel, and the DocumentEditDataManager singleton.
 * The page list comes from the data manager, and the view model's selected position decides which
 * page is shown; swipes, deletions, imports and returns from the reorder screen all update that
 * position. Photo picking and the reorder screen run through activity result launchers registered
 * in onViewCreated. Reorder edits and paper-restore notices also arrive as EventBus broadcasts,
 * registered in onCreate and removed in onDestroy. Paper restore counts the tasks it submits, and
 * when the count falls back to zero it hides the progress dialog and then refreshes the pages or
 * shows an error toast.
 */
package com.oplus.docscanner.ui.document.editpage.frag

import android.annotation.SuppressLint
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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.dragsort.DragSortActivity
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter
import com.oplus.docscanner.ui.document.editpage.manager.CardPageTransformer
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import com.oplus.docscanner.ui.document.mainpage.extraction.ExtractionEditActivity
import valvono.bridge.ValvoNoBridge
import eventbus.EventBus
import app.log.DocScannerLog
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentEditPictureFragment : Fragment() {

    /**
     * Scoped to the host activity, so the selection and import status it holds are shared with the
     * activity and survive this fragment's view being rebuilt.
     */
    private val editViewModel: DocumentEditViewModel by lazy {
        ViewModelProvider(requireActivity()).get(DocumentEditViewModel::class.java)
    }
    /**
     * A process-wide instance; visibleItems, editFileDataList, selectedItem and selectedIndex used
     * throughout this fragment are read from it, so changes made elsewhere show up here on the
     * next adapter refresh.
     */
    private val documentEditDataManager: DocumentEditDataManager by lazy { DocumentEditDataManager.getInstance() }
    private val pageTransformer: CardPageTransformer by lazy { CardPageTransformer() }
    /**
     * Like the other intent-backed flags below, this is read once on first access and frozen; it
     * is false when the extra is absent or when there is no activity at that moment.
     */
    private val isPagerRestore: Boolean by lazy {
        activity?.intent?.getBooleanExtra("is_document_pager_restore", false) ?: false
    }
    private val exportPdf: Boolean by lazy {
        activity?.intent?.getBooleanExtra("extra_export_pdf", false) ?: false
    }
    /**
     * Empty when no requesting package was sent; deletePositionAndNotifyItem passes whether it is
     * non-empty to deleteEditItem.
     */
    private val fromAppPkg: String by lazy {
        activity?.intent?.getStringExtra("request_package_name") ?: ""
    }
    /**
     * False when the intent lacks the extra, but true when there is no activity or intent at all.
     */
    private val fromSelf: Boolean by lazy {
        activity?.intent?.getBooleanExtra("document_edit_self", false) ?: true
    }
    private val isFromCamera: Boolean by lazy {
        activity?.intent?.getBooleanExtra(
            "is_edit_page_from_camera",
            false
        ) ?: false
    }
    /**
     * Fixed at first access, so every comparison with a broadcast's document_edit_id uses the same
     * value; without the argument it becomes the current time in milliseconds as a string.
     */
    private val currentEditDataId: String by lazy {
        arguments?.getString("document_edit_id") ?: System.currentTimeMillis()
            .toString()
    }
    private val pickIntent: Intent by lazy {
        Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
        }
    }
    /**
     * Forwarded to DragSortActivity and to the delete analytics call.
     */
    private val fromPackage by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }
    private val aiDocumentId by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }

    /**
     * This field and the adapter and callback fields below are set up for each view and nulled in
     * onDestroyView; every use goes through a safe call, so calls that arrive after the view is
     * gone do nothing.
     */
    private var viewPager: COUIViewPager2? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    private var previewAdapter: DocumentEditPicturePreviewAdapter? = null
    /**
     * Both launchers are registered on the activity rather than the fragment; the Int input is the
     * picker's maximum count, while dragPageContract ignores it.
     */
    private var pickPhotoLauncher: ActivityResultLauncher<Int>? = null
    private var dragPageLauncher: ActivityResultLauncher<Int>? = null

    /**
     * Counts restore tasks that checkPaperRestore has submitted and whose callback has not yet
     * run; each callback decrements it, and the callback that brings it to zero reports the final
     * status.
     */
    @Volatile
    private var paperRestoreTaskCount: Int = 0
    /**
     * Only assigned when restored from saved state in onCreate, so it stays 0 otherwise; it is
     * sent with sendPaperRestoreNotify, and notifyReceiver ignores broadcasts whose task key
     * differs from it.
     */
    private var paperRestoreTaskId = 0

    /**
     * Page that was shown before the latest selection. It starts at NO_POSITION (-1), so the first
     * onPageSelected sends no payloads for a previous page.
     */
    private var currentPosition = RecyclerView.NO_POSITION

    companion object {
        private const val TAG = "DocumentEditPictureFragment"
    }

    private val pickPhotoContract = object : ActivityResultContract<Int, List<Uri>>() {
        override fun createIntent(context: Context, input: Int): Intent {
            // Uses the gallery package when it is installed, but clears the package again if
            // nothing resolves the intent, so the picker falls back to any app that handles
            // ACTION_PICK.
            val intent = pickIntent
            val act = activity
            if (act != null) {
                if (PackageUtils.isPackageInstalled(act, "com.coloros.gallery3d")) {
                    intent.setPackage("com.coloros.gallery3d")
                }
                if (intent.resolveActivity(act.packageManager) == null) {
                    intent.setPackage(null)
                }
            }
            // input is the maximum number of images the picker is asked to allow, as passed to
            // pickPhotoLauncher.launch.
            intent.putExtra("max-count-limit", input)
            return intent
        }

        // Multiple picks arrive in clipData; data is added only when clipData gave nothing, so a
        // single pick is not counted twice. A null intent, or one with neither field, yields an
        // empty list, which the launcher callback ignores; resultCode is not checked.
        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            val files = mutableListOf<Uri>()
            intent?.let {
                it.clipData?.let { clipData ->
                    for (i in 0 until clipData.itemCount) {
                        files.add(clipData.getItemAt(i).uri)
                    }
                }
                it.data?.let { data ->
                    if (files.isEmpty()) {
                        files.add(data)
                    }
                }
            }
            return files
        }
    }

    /**
     * Opens DragSortActivity with the same session extras this screen received, so the reorder
     * screen works on the same edit id and mode. parseResult hands the returned intent through
     * unchanged, but the launcher callback does not read it.
     */
    private val dragPageContract = object : ActivityResultContract<Int, Intent?>() {
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(context, DragSortActivity::class.java).apply {
                // The export flag is forwarded only when this screen was not opened by the app
                // itself.
                putExtra(
                    "extra_export_pdf",
                    exportPdf && !fromSelf
                )
                putExtra("is_document_pager_restore", isPagerRestore)
                putExtra(
                    "document_edit_self",
                    fromSelf
                )
                putExtra(
                    "document_edit_id",
                    currentEditDataId
                )
                putExtra(
                    "extra_export_source",
                    fromPackage
                )
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return intent
        }
    }

    /**
     * Receivers and observers are tied to the fragment, not its view, so they can fire while no
     * view exists; their handlers reach the view only through the nullable previewAdapter and
     * viewPager.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPagerRestore) {
            // Runs on an IO dispatcher; the saved task id is read back before checkPaperRestore,
            // so its completion broadcast carries the same id that notifyReceiver compares
            // against.
            lifecycleScope.launch(Dispatchers.IO) {
                savedInstanceState?.let {
                    paperRestoreTaskId = it.getInt("paperRestoreTaskId")
                }
                checkPaperRestore()
            }
        }
        EventBus.registerPaperRestoreUpdate(notifyReceiver)
        EventBus.registerDragPageReceiver(dragPageDataChangeReceiver)
        observeImportLoadingStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(res.LayoutRes.documentEditPictureFragment, container, false)
        viewPager = view.findViewById(res.IdRes.viewPager)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built and attached before the selection restore below reads its item
        // count and moves the pager.
        initViewPager()
        // A new registration on the activity happens each time the view is created; an empty
        // selection, such as a cancelled picker, triggers nothing.
        pickPhotoLauncher = activity?.registerForActivityResult(pickPhotoContract) { files ->
            if (files.isNotEmpty()) {
                onSelectPhoto(files)
            }
        }
        // Any return from the reorder screen, whatever its result, re-syncs the pager with the
        // data manager.
        dragPageLauncher = activity?.registerForActivityResult(dragPageContract) {
            onDragPageReturn()
        }

        // 显示当前选中的页面
        editViewModel.selectedPositionLiveData.value?.let { pos ->
            val size = previewAdapter?.itemCount
            DocScannerLog.debug(
                TAG,
                "onViewCreated, position:$pos size=$size"
            )
            // The position kept in the view model outlives this view, so a recreated view passes
            // it and false to the pager's q once the adapter is attached.
            viewPager?.q(pos, false)
        }
    }

    /**
     * Teardown order: clear the rotation state, release the views held by the adapter through the
     * pager's inner RecyclerView, pass the page callback to the pager's v, then detach the adapter
     * and drop all view references so the next onCreateView starts fresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DocScannerLog.debug(TAG, "onDestroyView $this")
        resetRotatingState()
        viewPager?.let { vp ->
            try {
                // Reads the declared field named e through reflection. If that field is not a
                // RecyclerView, the safe cast yields null and releaseAllCoeViews receives null.
                // Each of the three caught exceptions is only logged, and teardown continues.
                val loopField = COUIViewPager2::class.java.getDeclaredField("e")
                loopField.isAccessible = true
                val internalRv = loopField.get(vp) as? RecyclerView
                previewAdapter?.releaseAllCoeViews(internalRv)
            } catch (e: NoSuchFieldException) {
                DocScannerLog.error(
                    TAG,
                    "onDestroyView: Failed to release COE views: ${e.message}"
                )
            } catch (e: IllegalAccessException) {
                DocScannerLog.error(
                    TAG,
                    "onDestroyView: Failed to release COE views: ${e.message}"
                )
            } catch (e: ClassCastException) {
                DocScannerLog.error(
                    TAG,
                    "onDestroyView: Failed to release COE views: ${e.message}"
                )
            }
        }
        previewAdapter = null
        pageChangeCallback?.let { callback ->
            viewPager?.v(callback)
        }
        pageChangeCallback = null
        viewPager?.setAdapter(null)
        viewPager = null
    }

    override fun onDestroy() {
        EventBus.removeReceiver(notifyReceiver)
        EventBus.removeReceiver(dragPageDataChangeReceiver)
        super.onDestroy()
    }

    /**
     * Only the task id is saved; onCreate reads it back before re-checking restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt(
            "paperRestoreTaskId",
            paperRestoreTaskId
        )
    }

    /**
     * Builds a new adapter for each view and wires its delete, add and animation callbacks. It
     * then installs the page change callback, which keeps the view model's selection and the
     * per-page loading payloads in step.
     */
    private fun initViewPager() {
        val layoutRes = res.LayoutRes.documentEditPicturePreviewItem
        previewAdapter = DocumentEditPicturePreviewAdapter(
            context, lifecycleScope, documentEditDataManager, layoutRes
        ).apply { setPreviewPadding(this) }

        previewAdapter?.setActionListener(object :
            DocumentEditPicturePreviewAdapter.ActionListener {
            // The tapped position is not used for deletion; the page is looked up again by fileId.
            override fun onDeleteRequested(position: Int, fileId: String) {
                deletePositionAndNotifyItem(position, fileId)
                ValvoNoBridge.clickDocCommonMenu("delete")
            }

            // The activity finishes in both cases; the scanner camera is opened first only when
            // this screen was not launched from the camera, and document_db_id is passed on as -1
            // when the intent lacks it.
            override fun onAddRequested() {
                if (!isFromCamera) {
                    val jumpExtras = bundleOf(
                        "document_db_id" to requireActivity().intent.getLongExtra(
                            "document_db_id",
                            -1L
                        )
                    )
                    ValvoNoBridge.jumpToCamera(
                        requireActivity(),
                        "coloros.intent.action.HQ_DOC_SCANNER",
                        jumpExtras,
                        false,
                        true
                    )
                }
                requireActivity().finish()
            }
        })

        previewAdapter?.setAnimationCallback(object :
            DocumentEditPicturePreviewAdapter.AnimationCallback {
            // Both animation hooks are forwarded only when the host is a DocumentEditActivity;
            // requireActivity throws if the adapter calls back while the fragment is detached.
            override fun onAnimationStart() {
                val activity = requireActivity()
                if (activity is DocumentEditActivity) {
                    activity.onPreviewAnimationStart()
                }
            }

            override fun onAnimationEnd() {
                val activity = requireActivity()
                if (activity is DocumentEditActivity) {
                    activity.onPreviewAnimationEnd()
                }
            }

        })

        viewPager?.apply {
            getChildAt(0).isNestedScrollingEnabled =
                false
            // Keeps one page bound on each side of the current one.
            setOffscreenPageLimit(1)
            setAdapter(previewAdapter)
            DocScannerLog.debug(TAG, "exportPdf $exportPdf")
            // The shared transformer has its translation effect turned off before it is installed
            // on the pager.
            pageTransformer.apply {
                setTranslationEffect(false)
            }.also { setPageTransformer(it) }

            pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
                // The view model is updated at once, while the adapter payloads wait for the next
                // animation frame through postOnAnimation.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    DocScannerLog.debug(TAG, "initViewpager, onPageSelected:$position")
                    editViewModel.setSelectedPosition(position)

                    // Inside the posted block, the previous page, if still in range, gets the
                    // force-hide-loading and resize payloads, and the new page gets the
                    // refresh-loading payload. Each notify has its own try, so one failure does
                    // not skip the others. Example: swiping from page 2 to page 3 with 5 items
                    // sends the first two payloads to item 2 and the third to item 3, then
                    // currentPosition becomes 3.
                    viewPager?.postOnAnimation {
                        previewAdapter?.let { adapter ->
                            if (currentPosition != position) {
                                // The bounds check is needed because the previous page may have
                                // been deleted since it was shown.
                                if (currentPosition >= 0 && currentPosition < adapter.itemCount) {
                                    try {
                                        previewAdapter?.notifyItemChanged(
                                            currentPosition,
                                            "pay_load_force_hide_loading"
                                        )
                                    } catch (th: Throwable) {
                                        DocScannerLog.error(
                                            TAG,
                                            "force hide loading notifyItemChanged error ${th.message}"
                                        )
                                    }
                                    try {
                                        previewAdapter?.notifyItemChanged(
                                            currentPosition,
                                            "pay_load_resize_img"
                                        )
                                    } catch (th: Throwable) {
                                        DocScannerLog.error(
                                            TAG,
                                            "resize notifyItemChanged error ${th.message}"
                                        )
                                    }
                                }
                            }
                            if (position in 0 until adapter.itemCount) {
                                try {
                                    previewAdapter?.notifyItemChanged(
                                        position,
                                        "pay_load_refresh_loading"
                                    )
                                } catch (th: Throwable) {
                                    DocScannerLog.error(
                                        TAG,
                                        "loading notifyItemChanged error ${th.message}"
                                    )
                                }
                            }
                        }
                        // Updated even when the adapter is gone, so the next selection compares
                        // against this page.
                        currentPosition = position
                    }
                }
            }.also { n(it) }
        }
    }

    private fun observeImportLoadingStatus() {
        // Observed with the fragment as owner, so this stays active until onDestroy, even while no
        // view exists.
        editViewModel.importStatusLiveData.observe(this) { status: DocumentEditViewModel.ImportStatus? ->
            status ?: return@observe
            DocScannerLog.debug(TAG, "ImportLoading ${status.loading})")
            lifecycleScope.launch(Dispatchers.Main) {
                // Only the end of an import, with loading false, triggers a refresh; the start of
                // an import is only logged.
                if (!status.loading) {
                    onEditDataChange()
                }
            }
        }

        // Any restore status update, whatever it contains, re-runs checkPaperRestore on
        // lifecycleScope's main dispatcher.
        editViewModel.paperRestoreStatusLiveData.observe(this) { _: DocumentEditViewModel.ImportPaperRestoreStatus? ->
            lifecycleScope.launch {
                checkPaperRestore()
            }
        }
    }

    private fun onDragPageReturn() {
        DocScannerLog.debug(TAG, "onDragPageReturn")

        // Posted so that restoreCurrentItem runs after pending work on the pager's message queue;
        // nothing happens if the view is already gone.
        viewPager?.let { pager ->
            pager.post { restoreCurrentItem(pager) }
        }
    }

    /**
     * Clamps the pager's current item to the last visible page. Example: current item 4 with 3
     * visible items gives 2. With no items, maxAvailableIndex is -1, so the selection is left
     * alone and only o and requestLayout run.
     */
    private fun restoreCurrentItem(pager: COUIViewPager2) {
        val maxAvailableIndex = documentEditDataManager.visibleItems.size - 1
        val itemPosition = pager.currentItem.let {
            if (it < documentEditDataManager.visibleItems.size) it else maxAvailableIndex
        }

        DocScannerLog.debug(TAG, "onResume setCurrentItem $itemPosition")

        if (itemPosition >= 0) {
            editViewModel.setSelectedPosition(itemPosition)
            pager.q(itemPosition, false)
        }

        pager.o()
        pager.requestLayout()
    }

    private fun onSelectPhoto(files: List<Uri>) {
        DocScannerLog.debug(TAG, "onSelectPhoto, select photos ${files.size}")
        // The toast is suppressed only for an export request that did not come from the app
        // itself, the same condition as the export flag sent to the reorder screen.
        val showToast = !exportPdf || fromSelf
        // The import is anchored at the pager's current item, which is null when the view is gone.
        editViewModel.startImportImages(
            files,
            viewPager?.currentItem,
            showToast,
            isPagerRestore
        )
    }

    /**
     * This helper and postShowDialog switch to the main dispatcher before posting, so callers
     * running on IO can use them.
     */
    private suspend fun postFileChanged() = withContext(Dispatchers.Main) {
        EventBus.postFileChanged()
    }

    private suspend fun postShowDialog(show: Boolean) = withContext(Dispatchers.Main) {
        EventBus.postShowDialog(show)
    }

    /**
     * Clears the manager's busy flag and, when a selection exists, the selected item's isRotating
     * flag, so isRotating reports false after the view is torn down.
     */
    private fun resetRotatingState() {
        DocumentEditDataManager.getInstance().setBusy(false)
        editViewModel.selectedPositionLiveData.value?.let {
            documentEditDataManager.selectedItem?.second?.isRotating = false
        }
    }

    /**
     * Each side falls back to 0 when the fragment has no context.
     */
    private fun setPreviewPadding(adapter: DocumentEditPicturePreviewAdapter) {
        val paddingRect = Rect().apply {
            top = context?.resources?.getDimensionPixelSize(res.DimenResources.previewPaddingTop)
                ?: 0
            left = context?.resources?.getDimensionPixelSize(res.DimenResources.previewPaddingLeft)
                ?: 0
            right = context?.resources?.getDimensionPixelSize(res.DimenResources.previewPaddingRight)
                ?: 0
            bottom = context?.resources?.getDimensionPixelSize(res.DimenResources.previewPaddingBottom)
                ?: 0
        }
        adapter.setPreviewPaddingRect(paddingRect)
    }

    /**
     * Passes the page count to whichever of the two known host activity types is present; any
     * other host is ignored.
     */
    private suspend fun setViewVisibility(currentSize: Int) = withContext(Dispatchers.Main) {
        activity?.let { activity ->
            when (activity) {
                is DocumentEditActivity -> activity.updateViewVisibility(currentSize)
                is ExtractionEditActivity -> activity.updateViewVisibility(currentSize)
            }
        }
    }

    /**
     * Shows nothing when the fragment has no context.
     */
    private suspend fun showErrorToast() = withContext(Dispatchers.Main) {
        context?.let {
            ToastUtil.showToastText(it, it.getString(res.StringResources.errorToast))
        }
    }

    private suspend fun showNetWorkToast() = withContext(Dispatchers.Main) {
        ToastUtil.showToastRes(context, res.StringResources.networkErrorToast)
    }

    private suspend fun checkPaperRestore() {
        // The running flag is cleared first and set again only when at least one page is submitted
        // below.
        DocumentPaperRestoreTaskManager.getInstance().setRunning(false)
        for (item in documentEditDataManager.visibleItems) {
            // Visible entries without edit data are skipped.
            val editItem = item.second ?: continue
            val file = editItem.documentInfo.editFile
            DocScannerLog.debug(TAG, "editFileName=${file.absoluteFile.name}")
            val name = file.absoluteFile.name
            // files whose name has no "_" have not been restored yet
            if (!name.contains("_")) {
                DocumentPaperRestoreTaskManager.getInstance().setRunning(true)
                // The count rises before submitRestore is called, so the decrement in any
                // callback always follows its own increment.
                paperRestoreTaskCount++
                DocumentPaperRestoreTaskManager.getInstance().submitRestore(
                    file,
                    editItem.documentInfo,
                    object : DocumentPaperRestoreTaskManager.RestoreCallback {
                        // Every outcome decrements the count, but only the callback that reaches
                        // zero reports. With mixed outcomes, the status shown is therefore the one
                        // from the last task to finish. Example: with two tasks, the first
                        // succeeds (count 1, no report) and the second reports no network (count
                        // 0), so the network toast is shown.
                        override fun onFailed() {
                            paperRestoreTaskCount -= 1
                            if (paperRestoreTaskCount == 0) {
                                checkPaperRestoreStatus(false, false)
                            }
                        }

                        override fun onNoNetwork() {
                            paperRestoreTaskCount -= 1
                            if (paperRestoreTaskCount == 0) {
                                checkPaperRestoreStatus(false, true)
                            }
                        }

                        override fun onSuccess() {
                            paperRestoreTaskCount -= 1
                            DocScannerLog.debug(
                                TAG,
                                "onTaskFinished paperRestoreTaskCount = $paperRestoreTaskCount"
                            )
                            if (paperRestoreTaskCount == 0) {
                                checkPaperRestoreStatus(true, false)
                            }
                        }
                    }
                )
            }
        }
        // While tasks are running the dialog stays up until checkPaperRestoreStatus hides it; the
        // change-flag check's result is not used on this path.
        if (paperRestoreTaskCount > 0) {
            // The timer started here is ended in checkPaperRestoreStatus when the last task
            // reports.
            TaskTimeLogger.logStart("checkPaperRestore", "checkPaperRestore start")
            DocumentFileCacheManager.getInstance().consumeChanged()
            postShowDialog(true)
            return
        }
        // With no task started, the dialog is shown for one second, and only when the change flag
        // returns true.
        if (DocumentFileCacheManager.getInstance().consumeChanged()) {
            withContext(Dispatchers.Main) {
                postShowDialog(true)
                delay(1000L)
                postShowDialog(false)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun checkPaperRestoreStatus(isSuccess: Boolean, isNetworkError: Boolean) {
        EventBus.sendPaperRestoreNotify(paperRestoreTaskId)
        DocScannerLog.debug(
            TAG,
            "checkPaperRestoreStatus isSuccess=$isSuccess isNetworkError=$isNetworkError"
        )
        TaskTimeLogger.logEnd("checkPaperRestore", "checkPaperRestore end")
        lifecycleScope.launch(Dispatchers.Main) {
            postShowDialog(false)
            if (isSuccess) {
                postFileChanged()
                previewAdapter?.notifyDataSetChanged()
            } else if (isNetworkError) {
                showNetWorkToast()
            } else {
                showErrorToast()
            }
        }
    }

    private val notifyReceiver = object : BroadcastReceiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing key or intent gives 0, the same as the default paperRestoreTaskId, so such
            // a broadcast passes the id check.
            val taskId = intent?.getIntExtra(
                "document_paper_restore_task_key",
                0
            ) ?: 0
            DocScannerLog.debug(
                TAG,
                "notifyReceiver taskId $taskId $paperRestoreTaskId"
            )
            if (taskId != paperRestoreTaskId) return
            // On a match, clears the running flag and rebinds the selected page, or page 0 when
            // nothing is selected.
            DocumentPaperRestoreTaskManager.getInstance().setRunning(false)
            val pos = editViewModel.selectedPositionLiveData.value ?: 0
            lifecycleScope.launch(Dispatchers.Main) {
                previewAdapter?.notifyItemChanged(pos)
            }
        }
    }

    private val dragPageDataChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Mirrors edits made in the reorder screen while it is open. Each branch acts only on
            // non-negative values and only for this edit id.
            val drayMethodKey =
                intent?.getStringExtra("document_drag_method_key")
            val editId = intent?.getStringExtra("document_edit_id")
            // An intent with no method key is ignored, and an unknown key matches no branch.
            if (intent == null || drayMethodKey == null) return
            when (drayMethodKey) {
                "document_swap" -> {
                    val fromIndex = intent.getIntExtra("document_drag_from_key", -1)
                    val toIndex = intent.getIntExtra("document_drag_to_key", -1)
                    DocScannerLog.debug(
                        TAG,
                        "drag page notify swap $fromIndex $toIndex"
                    )
                    if (fromIndex >= 0 && toIndex >= 0) {
                        lifecycleScope.launch {
                            if (editId == currentEditDataId) {
                                // The pages are read again in the reorder screen's order first.
                                documentEditDataManager.initEditFiles(false)
                                previewAdapter?.notifyItemMoved(fromIndex, toIndex)
                            }
                        }
                    }
                }

                "document_delete" -> {
                    val index = intent.getIntExtra("document_drag_index_key", -1)
                    DocScannerLog.debug(TAG, "drag page notify delete $index")
                    if (index >= 0) {
                        lifecycleScope.launch {
                            if (editId == currentEditDataId) {
                                documentEditDataManager.initEditFiles(false)
                                previewAdapter?.notifyItemRemoved(index)
                            }
                        }
                    }
                }

                "document_add" -> {
                    // Only a count is sent for added pages, not their positions, so the whole list
                    // is refreshed through onEditDataChange.
                    val count = intent.getIntExtra("document_drag_count_key", -1)
                    DocScannerLog.debug(TAG, "drag page notify add count $count")
                    if (count >= 0) {
                        lifecycleScope.launch {
                            if (editId == currentEditDataId) {
                                onEditDataChange()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun deletePositionAndNotifyItem(position: Int, fileId: String) {
        val fromApp = fromAppPkg.isNotEmpty()
        DocScannerLog.debug(
            TAG,
            "deletePositionAndNotify, position:$position, fileId:$fileId"
        )
        // Runs on IO. The page is located again by fileId, so a second request for a page that has
        // already been removed only logs a warning.
        lifecycleScope.launch(Dispatchers.IO) {
            // The count sent is the edit file list size before the deletion below.
            ValvoNoBridge.aiDocumentActionDeletePicture(
                fromPackage,
                isPagerRestore,
                documentEditDataManager.editFileDataList.size,
                aiDocumentId
            )
            val visibleItems = documentEditDataManager.visibleItems
            val realPos = visibleItems.indexOfFirst { it.second?.documentInfo?.fileId == fileId }
            if (realPos < 0) {
                DocScannerLog.warn(
                    TAG,
                    "deletePositionAndNotify, item already removed, fileId:$fileId"
                )
                return@launch
            }
            val deleted = documentEditDataManager.deleteEditItem(realPos, fromApp)
            if (!deleted) {
                DocScannerLog.error(
                    TAG,
                    "deletePositionAndNotify, deleteEditItem failed, fileId:$fileId"
                )
                return@launch
            }
            // The visible count decides the new selection, while the full edit file count drives
            // the host's view visibility.
            val size = documentEditDataManager.visibleItems.size
            val realSize = documentEditDataManager.editFileDataList.size
            setViewVisibility(realSize)
            withContext(Dispatchers.Main) {
                previewAdapter?.notifyItemRemoved(realPos)
                if (size > 0) {
                    // The selection stays at the same index or moves to the new last page.
                    // Example: deleting index 4 of 5 leaves 4 pages, so the selection becomes 3.
                    // When no pages are left, the selection is not changed.
                    editViewModel.setSelectedPosition(minOf(realPos, size - 1))
                }
            }
        }
    }

    fun updateRotationState() {
        // Needs both a stored position and a selected item in the manager; it sets
        // handleRotationState, rebinds that page and clears the extract cache stored under the
        // item's source file name, which may be null.
        editViewModel.selectedPositionLiveData.value?.let { position ->
            documentEditDataManager.selectedItem?.let { (_, editItem) ->
                editItem?.handleRotationState = true
                previewAdapter?.notifyItemChanged(position)
                val fileName = editItem?.documentInfo?.srcFile?.name
                ExtractInfoCacheManager.lazyInstance.clearExtractCacheByOriginName(
                    fileName
                )
            }
        }
    }

    fun isRotating(): Boolean {
        // Returns false when no position is stored or the manager has no selected item.
        editViewModel.selectedPositionLiveData.value?.let {
            documentEditDataManager.selectedItem?.second?.let {
                return it.isRotating
            }
        }
        return false
    }

    fun notifyAllItemsChanged() {
        // With no visible pages, a full data set change is used; otherwise pages 0 to size-1 are
        // rebound in place.
        if (documentEditDataManager.visibleItems.size == 0) {
            previewAdapter?.notifyDataSetChanged()
        } else {
            previewAdapter?.notifyItemRangeChanged(
                0, documentEditDataManager.visibleItems.size
            )
        }
    }

    fun notifyItemRangeRefreshed() {
        // Uses the adapter's own count rather than the manager's, and does nothing when that count
        // is zero or the adapter is gone.
        val itemCount = previewAdapter?.itemCount ?: 0
        if (itemCount > 0) {
            DocScannerLog.debug(TAG, "notifyAllItems, itemCount:$itemCount")
            previewAdapter?.notifyItemRangeChanged(0, itemCount)
        }
    }

    fun notifyCurrentItemChanged() {
        editViewModel.selectedPositionLiveData.value?.let {
            previewAdapter?.notifyItemChanged(it)
        }
    }

    fun notifyDataSetRefreshed() {
        previewAdapter?.notifyDataSetChanged()
    }

    /**
     * A null payload makes RecyclerView rebind the whole item instead of a partial update.
     */
    fun notifyItemWithPayload(position: Int, payload: String?) {
        previewAdapter?.notifyItemChanged(position, payload)
    }

    /**
     * Clamps the stored selection into the visible range, rebuilds the adapter, passes the
     * position to the pager's q, re-lays out the pager on a later post and stores the clamped
     * position back. Example: selection 5 with 3 pages becomes 2; with 0 pages it becomes 0.
     */
    fun onEditDataChange() {
        lifecycleScope.launch(Dispatchers.Main) {
            val pos = editViewModel.selectedPositionLiveData.value ?: 0
            val currentPos = if (pos < documentEditDataManager.visibleItems.size) pos else max(
                documentEditDataManager.visibleItems.size - 1, 0
            )
            DocScannerLog.debug(
                TAG,
                "onEditDataChange currentPos=$currentPos"
            )
            previewAdapter?.notifyDataSetChanged()
            viewPager?.q(
                currentPos,
                false
            )
            viewPager?.post {
                refreshPagerLayout()
            }
            editViewModel.setSelectedPosition(
                currentPos
            )
        }
    }

    private fun refreshPagerLayout() {
        viewPager?.requestLayout()
        viewPager?.o()
    }

    fun releaseAdapterViews() {
        previewAdapter?.refreshDialog()
    }

    fun setUserInputEnabled(enable: Boolean) {
        viewPager?.setUserInputEnabled(enable)
    }

    fun openDragSortPage() {
        // The input value is ignored by dragPageContract; before onViewCreated has registered the
        // launcher, nothing happens.
        dragPageLauncher?.launch(0)
    }

    fun updateCurrentItem() {
        // Hands the manager's selectedIndex to the pager only when it differs from the view
        // model's position or no position is stored.
        val curPos = documentEditDataManager.selectedIndex
        val curViewPos = editViewModel.selectedPositionLiveData.value
        if (curViewPos == null || curPos != curViewPos) {
            DocScannerLog.debug(TAG, "updateCurrentItem, position:$curPos")
            viewPager?.q(curPos, false)
        }
    }

    /**
     * Returns null at the first step that cannot be resolved: no view, a view detached from the
     * window, no stored selection, no pager, a first child that is not a RecyclerView, or a
     * selected page that is not currently bound.
     */
    fun getCurrentImageView(): View? {
        val root = view ?: return null
        if (!root.isAttachedToWindow) return null
        val pos = editViewModel.selectedPositionLiveData.value ?: return null
        val vp = viewPager ?: return null
        val rv = vp.getChildAt(0) as? androidx.recyclerview.widget.RecyclerView ?: return null
        val vh = rv.findViewHolderForAdapterPosition(pos) ?: return null
        val iv = vh.itemView.findViewById<android.view.View>(res.IdRes.imageView)!!
        if (iv == null) {
            DocScannerLog.warn(TAG, "getCurrentImageView: ImageView not found at position=$pos")
        }
        return iv
    }
}
