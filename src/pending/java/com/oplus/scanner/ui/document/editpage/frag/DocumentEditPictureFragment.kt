/*
 * Shows the document pages held by the shared DocumentEditDataManager in a paged preview, and lets
 * the user add pages from a photo picker or the camera, delete pages, and open the drag-sort
 * screen. The activity-result launchers behind these actions are registered in onCreate. Picked
 * images are copied into the app's files directory, run through document detection and added to
 * the manager, and the adapter is then notified on the main thread. When the host intent requests
 * paper restore, onCreate sends each edit file to DocumentPaperRestoreTaskManager and counts
 * outstanding tasks. When the count reaches zero, an EventBus event tagged with paperRestoreTaskId
 * is posted, and notifyReceiver picks it up to refresh the pager. The processing dialog is driven
 * through the manager's setProcessing on the main thread, and the EventBus receivers live from
 * onCreate to onDestroy.
 */
package com.oplus.scanner.ui.document.editpage.frag

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.camera.DocumentCameraActivity
import com.oplus.scanner.ui.document.dragsort.DragSortActivity
import com.oplus.scanner.ui.document.editpage.DocumentEditActivity
import com.oplus.scanner.ui.document.editpage.adapter.DocumentEditPicturePreviewAdapter
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import com.oplus.scanner.ui.document.editpage.manager.ViewPagerScaleTransformer
import com.oplus.scanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import com.oplus.scanner.ui.document.mainpage.common.DetectDocumentData
import common.R as CommonR
import document.DocumentPageLimit
import document.R
import events.EventBus
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import res.StringRes

/**
 * 文档导入的图片、拍照等预览、编辑、层叠等交互页
 */
class DocumentEditPictureFragment : Fragment() {

    /**
     * Counts restore tasks started by checkPaperRestore that have not yet called back. Volatile
     * makes changes from the callbacks visible to other threads. The status check runs only in the
     * callback that brings the count to zero.
     */
    @Volatile
    private var paperRestoreTaskCount = 0
    /**
     * Saved in onSaveInstanceState and read back in restorePagerFromBundle. It tags the
     * restore-update event so that notifyReceiver acts only on events carrying the same id. It
     * stays 0 when there is no saved state.
     */
    private var paperRestoreTaskId = 0

    /**
     * Scoped to the host activity, so the selected page index survives view recreation and is
     * shared with the activity. Because it uses requireActivity, first access must happen while
     * the fragment is attached.
     */
    private val editViewModel: DocumentEditViewModel by lazy {
        ViewModelProvider(requireActivity())[DocumentEditViewModel::class.java]
    }

    private var viewPager: COUIViewPager2? = null

    private var previewAdapter: DocumentEditPicturePreviewAdapter? = null

    //当前显示的页
    private var currentPageIndex = -1

    /**
     * Singleton holding the page list. Every page index in this class refers to positions in its
     * lists.
     */
    private val documentEditDataManager: DocumentEditDataManager by lazy {
        DocumentEditDataManager.getInstance()
    }

    private val pageTransformer by lazy {
        ViewPagerScaleTransformer()
    }

    /**
     * When true, onCreate starts checkPaperRestore, and each newly added page waits for
     * handlePagerRestore before the preview is updated.
     */
    private val pagerRestore by lazy {
        activity?.intent?.getBooleanExtra("is_document_pager_restore", false) ?: false
    }

    private val exportSource by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }

    private val aiDocumentId by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }

    private val exportPdf by lazy {
        activity?.intent?.getBooleanExtra("extra_export_pdf", false) ?: false
    }

    private val docRectificationHelper: DocRectificationHelper by lazy {
        DocRectificationHelper()
    }

    private val fromAppPkg by lazy {
        activity?.intent?.getStringExtra("request_package_name") ?: ""
    }

    /**
     * The fallback true applies only when there is no activity or intent. A missing extra yields
     * false from getBooleanExtra.
     */
    private val fromSelf by lazy {
        activity?.intent?.getBooleanExtra("document_edit_self", false)
            ?: true
    }

    /**
     * Without an argument, the current time in milliseconds becomes the id. Because the property
     * is lazy, the id is computed once and then stays fixed for this fragment instance.
     */
    private val currentEditDataId by lazy {
        arguments?.getString("document_edit_id") ?: System.currentTimeMillis()
            .toString()
    }


    /**
     * These stay null until onCreate registers them, so launch calls made earlier are skipped by
     * the safe calls.
     */
    private var photoPickerLauncher: ActivityResultLauncher<Int>? = null
    private var cameraLauncher: ActivityResultLauncher<Int>? = null
    private var dragSortLauncher: ActivityResultLauncher<Int>? = null

    /**
     * Built once and reused by every createIntent call, so the package and extras set during one
     * launch remain on the same Intent object for the next one.
     */
    private val pickIntent: Intent by lazy { Intent(Intent.ACTION_PICK).apply { type = "image/*" } }

    /**
     * Input is the maximum number of images the picker may return. Output is the list of chosen
     * URIs, which may be empty.
     */
    private val pickPhotoContract = object : ActivityResultContract<Int, List<Uri>>() {
        override fun createIntent(context: Context, input: Int): Intent {
            val intent = pickIntent
            activity?.let {
                // The gallery package is preferred when installed. If nothing then resolves the
                // intent, the package is cleared so any ACTION_PICK handler can answer.
                if (NetworkUtils.isAppInstalled(it, PHOTO_PACKAGE_NAME)) {
                    intent.setPackage(PHOTO_PACKAGE_NAME)
                }
                if (intent.resolveActivity(it.packageManager) == null) {
                    intent.setPackage(null)
                }
            }
            intent.putExtra("max-count-limit", input)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            val uris = mutableListOf<Uri>()
            if (intent != null) {
                // A multi-selection arrives in clipData. The single data URI is used only when
                // clipData added nothing. The result code is not checked, and a null intent gives
                // an empty list.
                intent.clipData?.let { clip ->
                    uris.addAll((0 until clip.itemCount).map { clip.getItemAt(it).uri })
                }

                if (intent.data != null && uris.isEmpty()) {
                    intent.data?.let { data -> uris.add(data) }
                }
            }
            return uris
        }
    }

    private val cameraContract = object : ActivityResultContract<Int, Intent?>() {

        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(
                context,
                DocumentCameraActivity::class.java
            ).apply {
                putExtra(
                    "document_edit_self",
                    fromSelf
                )
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Only result code 1004 yields the returned intent. Any other code gives null, which
            // onTakePhotoResult ignores.
            return if (resultCode == 1004) {
                intent
            } else {
                null
            }
        }
    }

    private val dragSortContract = object : ActivityResultContract<Int, Intent?>() {
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(
                context,
                DragSortActivity::class.java
            ).apply {
                // The export-PDF flag is forwarded as true only when the edit did not start from
                // this app itself (fromSelf false).
                putExtra("extra_export_pdf", exportPdf && !fromSelf)
                putExtra("is_document_pager_restore", pagerRestore)
                putExtra("document_edit_self", fromSelf)
                putExtra("document_edit_id", currentEditDataId)
                putExtra("extra_export_source", exportSource)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return intent
        }
    }

    /**
     * The launchers must be registered here, before the fragment reaches STARTED, as the Activity
     * Result API requires. The callbacks route results to onPhotosPicked, onTakePhotoResult and
     * onDragPageReturnResult.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoPickerLauncher =
            registerForActivityResult(pickPhotoContract) { result ->
                onPhotosPicked(result)
            }
        cameraLauncher = registerForActivityResult(cameraContract) { result ->
            onTakePhotoResult(result)
        }
        dragSortLauncher = registerForActivityResult(dragSortContract) { result ->
            onDragPageReturnResult(result)
        }

        // Runs on the IO dispatcher because checkPaperRestore walks the whole edit list and queues
        // restore tasks. The saved bundle is passed so the task id is restored first.
        if (isPagerRestore()) {
            lifecycleScope.launch(Dispatchers.IO) {
                restorePagerFromBundle(savedInstanceState)
            }
        }
        // These receivers are removed only in onDestroy. They therefore stay active while the view
        // is destroyed, and view-related calls inside them rely on null-safe access to viewPager
        // and previewAdapter.
        EventBus.register("on_document_edit_add_photo", selectPhotoReceiver)
        EventBus.register(
            "on_document_edit_paper_restore_update",
            notifyReceiver
        )
        EventBus.register("on_document_drag_data_changed", dragPageDataChangeReceiver)

    }

    private fun isPagerRestore(): Boolean {
        return pagerRestore
    }

    /**
     * Returns false when no page is selected or the manager has no current item. Otherwise the
     * current item's own rotation state decides.
     */
    fun isCurrentPageRotating(): Boolean {
        editViewModel.selectedIndex.value ?: return false
        return documentEditDataManager.getCurrentEditItem()?.second?.isRotating() ?: false
    }


    private suspend inline fun showErrorToast() {
        withContext(Dispatchers.Main) {
            context?.let {
                ToastUtils.showToast(it, it.getString(CommonR.string.document_process_error))
            }
        }
    }

    /**
     * Runs on the main thread so the toast can be shown. Returns false after toasting when no
     * network is available, which makes handlePagerRestore skip the restore.
     */
    private suspend fun checkNetWorkAndToast(): Boolean {
        return withContext(Dispatchers.Main) {
            if (!ContextUtils.isNetworkAvailable(context)) {
                ToastUtils.showToastRes(
                    context,
                    CommonR.string.network_unavailable
                )
                return@withContext false
            }
            return@withContext true
        }

    }

    /**
     * The id must be read before checkPaperRestore, because the events posted when tasks finish
     * carry it and notifyReceiver compares against it.
     */
    private suspend fun restorePagerFromBundle(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            paperRestoreTaskId = it.getInt("paperRestoreTaskId")
        }
        checkPaperRestore()
    }

    /**
     * Suspends until the restore manager reports success, failure or skip for this one file. The
     * bitmap passed in is returned unchanged; null is returned without restoring when offline.
     */
    private suspend fun handlePagerRestore(bitmap: Bitmap?, info: DocumentInfo): Bitmap? {
        LogUtils2.logDebug(TAG, "handlePagerRestore")
        if (!checkNetWorkAndToast()) {
            return null
        }
        LogUtils2.logDebug(TAG, "start paper restore!")
        TraceUtils.beginTrace("handlePagerRestore", "handlePagerRestore start")
        // A count of one means whichever callback fires first releases the waiting coroutine.
        val latch = CountDownLatch(1)
        DocumentPaperRestoreTaskManager.getInstance()
            .restore(info.originFile, info, object : DocumentPaperRestoreTaskManager.RestoreListener {
                override fun onRestoreSucceeded() {
                    latch.countDown()
                }

                override fun onRestoreFailed() {
                    latch.countDown()
                }

                override fun onRestoreSkipped() {
                    latch.countDown()
                }
            })
        // Waiting on the IO dispatcher keeps the blocking await off the main thread.
        withContext(Dispatchers.IO) {
            latch.await()
        }
        LogUtils2.logDebug(TAG, "finish paper restore!")
        TraceUtils.endTrace("handlePagerRestore", "handlePagerRestore end")
        return bitmap
    }

    private suspend fun checkPaperRestore() {
        //取消已有恢复任务
        DocumentPaperRestoreTaskManager.getInstance().setRunning(false)
        val list = documentEditDataManager.getEditFileDataList()
        for (data in list) {
            val documentInfo = data.second ?: continue
            val file: File = documentInfo.documentInfo.editFile
            LogUtils2.logDebug(TAG, "editFileName=" + file.absoluteFile.name)
            // Only edit files whose name contains no underscore are restored. For example, a.jpg
            // is queued and a_1.jpg is skipped.
            if (!file.absoluteFile.name.contains("_")) {
                val taskManager = DocumentPaperRestoreTaskManager.getInstance()
                taskManager.setRunning(true)
                // Incremented before restore is called, so a callback that runs immediately still
                // finds its own task counted.
                paperRestoreTaskCount++
                taskManager.restore(file, documentInfo.documentInfo, object :
                    DocumentPaperRestoreTaskManager.RestoreListener {
                    override fun onRestoreSucceeded() {
                        paperRestoreTaskCount--
                        LogUtils2.logDebug(
                            TAG, "onTaskFinished paperRestoreTaskCount ="
                                    + " $paperRestoreTaskCount"
                        );
                        // Only the last task to finish triggers the status check, and its own
                        // outcome supplies the flags. For example, with two tasks where the first
                        // fails and the second succeeds, the call is checkPaperRestoreStatus(true,
                        // false).
                        if (paperRestoreTaskCount == 0) {
                            checkPaperRestoreStatus(true, false)
                        }
                    }

                    override fun onRestoreFailed() {
                        paperRestoreTaskCount--
                        if (paperRestoreTaskCount == 0) {
                            checkPaperRestoreStatus(false, false)
                        }

                    }

                    override fun onRestoreSkipped() {
                        paperRestoreTaskCount--
                        if (paperRestoreTaskCount == 0) {
                            // A skipped task is reported with isNetworkError set to true.
                            checkPaperRestoreStatus(false, true)
                        }
                    }

                })
            }
        }
        // When tasks are pending, the pending-save flag is consumed and the dialog stays up until
        // checkPaperRestoreStatus hides it. With no tasks, the dialog flashes for one second only
        // if a pending save was consumed.
        if (paperRestoreTaskCount > 0) {
            TraceUtils.beginTrace("checkPaperRestore", "checkPaperRestore start")
            DocumentFileCacheManager.getInstance().consumePendingSave()
            postShowDialog(true)
        } else {
            if (DocumentFileCacheManager.getInstance().consumePendingSave()) {
                withContext(Dispatchers.Main) {
                    postShowDialog(true)
                    delay(1000L)
                    postShowDialog(false)
                }
            }
        }
    }

    /**
     * 恢复任务状态监听。
     *
     * @param isSuccess       恢复任务是否完成
     * @param isNetworkError  是否网络错误
     */
    private fun checkPaperRestoreStatus(isSuccess: Boolean, isNetworkError: Boolean,) {
        // The bundle carries paperRestoreTaskId so that notifyReceiver in this fragment accepts
        // the event, which is posted on the same EventBus action it listens to.
        val bundle = Bundle()

        bundle.putInt("document_paper_restore_task_key", paperRestoreTaskId)
        EventBus.post("on_document_edit_paper_restore_update", bundle)
        LogUtils2.logDebug(
            TAG,
            "checkPaperRestoreStatus isSuccess=$isSuccess isNetworkError=$isNetworkError",
        )
        TraceUtils.endTrace("checkPaperRestore", "checkPaperRestore end")
        // Callbacks are plain functions while postShowDialog suspends, so hiding the dialog is
        // launched on the lifecycle scope.
        lifecycleScope.launch(Dispatchers.Main) {
            postShowDialog(false)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun deletePositionAndNotify(position: Int) {
        // A non-empty requesting package marks the deletion as coming from another app. That is
        // passed to deleteEditItem as the boolean from == 1.
        val from = if (fromAppPkg.isNotEmpty()) 1 else 0
        LogUtils2.logDebug(TAG, "deletePositionAndNotify, position:$position")
        lifecycleScope.launch(Dispatchers.IO) {
            // The statistics report carries the page count read before the deletion.
            DI.getStatistics().reportDeletePage(
                exportSource, pagerRestore,
                documentEditDataManager.getDisplayItems().size, aiDocumentId
            )
            // Deletion and the visibility update run on the IO dispatcher; only the pager relayout
            // switches back to main.
            documentEditDataManager.deleteEditItem(position, from == 1)
            val size = documentEditDataManager.getDisplayItems().size
            setViewVisibility(size)
            withContext(Dispatchers.Main) {
                relayoutPager()
            }
        }
    }

    private fun notifyPositionDeleted(position: Int, isFromApp: Boolean) {
        previewAdapter?.notifyItemRangeChanged(position,
            documentEditDataManager.getDisplayItems().size - position)

        // Step back one page when the deletion came from the app or removed the last page
        val isLastItem = position >= 1 && position == documentEditDataManager.getDisplayItems().size - 1
        val selectIndex = if (!isFromApp && !isLastItem) position else position - 1
        viewPager?.m(selectIndex, false)
        viewPager?.post { relayoutPager() }
        editViewModel.o(selectIndex)

        // When an app-originated deletion leaves no pages, the host activity is closed.
        if (isFromApp && documentEditDataManager.getDisplayItems().size == 0) {
            activity?.finish()
        }
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun removeItemAndNotify(index: Int, currentEditDataId: String) {
        // Each of these three helpers reloads the edit files with the same flag, notifies the
        // adapter of the specific change, then broadcasts the data change for the given edit id.
        documentEditDataManager.initEditFiles(!fromSelf && !exportPdf)
        previewAdapter?.notifyItemRemoved(index)
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun insertItemsAndNotify(count: Int, currentEditDataId: String) {
        documentEditDataManager.initEditFiles(!fromSelf && !exportPdf)
        previewAdapter?.let {
            val itemCount: Int =
                documentEditDataManager.editFileDataList.size
            // New items are assumed to sit at the end of the list. For example, with a size of 5
            // after insertion and a count of 2, positions 3 and 4 are notified.
            it.notifyItemRangeInserted(itemCount - count, count)
        }
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun moveItemAndNotify(fromPos: Int, toPos: Int, currentEditDataId: String) {
        documentEditDataManager.initEditFiles(!fromSelf && !exportPdf)
        previewAdapter?.notifyItemMoved(fromPos, toPos)
        documentEditDataManager.notifyEditDataChanged(currentEditDataId)
    }

    private suspend fun checkPaperRestoreStatusBody(isSuccess: Boolean, isNetworkError: Boolean) {
        // Failure shows either the network-error or the restore-failed toast, chosen by
        // isNetworkError. Success only posts a file-changed notification.
        if (!isSuccess) {
            context?.let {
                ToastUtils.showToast(
                    it, it.getString(if (isNetworkError) {
                        StringRes.networkErrorTip
                    } else {
                        StringRes.restoreFailedTip
                    })
                )
            }
        } else {
            postFileChanged()
        }
    }

    private fun relayoutPager() {
        viewPager?.requestLayout()
        viewPager?.k()
    }

    private fun setupViewPager() {
        // A new adapter is built on each view creation, because onDestroyView drops the previous
        // one. The delete button is hidden when neither exportPdf nor fromSelf is set.
        previewAdapter = DocumentEditPicturePreviewAdapter(context, lifecycleScope).apply {
            if (!exportPdf && !fromSelf) {
                hideDeleteButton()
            }

            setActionListener(object : DocumentEditPicturePreviewAdapter.PicturePreviewActionListener {
                override fun onAddBefore() {
                    // The adapter's add-before action opens the photo picker, and add-after opens
                    // the camera.
                    launchPhotoPicker()
                }

                override fun onAddAfter() {
                    launchCamera()
                }

                override fun onDelete(position: Int) {
                    deletePositionAndNotify(position)
                    DI.getStatistics().reportClick("delete")
                }

            })
        }

        viewPager?.run {
            // Child 0 of a ViewPager2 is its internal RecyclerView. Nested scrolling is turned off
            // on it.
            getChildAt(0).isNestedScrollingEnabled = false
            // Keeps one page on each side of the visible one laid out, so neighbouring pages are
            // ready during swipes.
            offscreenPageLimit = 1
            adapter = previewAdapter
            LogUtils2.logDebug(TAG, "exportPdf $exportPdf")

            // Page scaling is enabled under the opposite condition to hiding the delete button.
            pageTransformer.setScaleEnabled(exportPdf || fromSelf)
            setPageTransformer(pageTransformer)
            j(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    LogUtils2.logDebug(TAG, "initViewpager, onPageSelected:$position")
                    editViewModel.setSelectedIndex(position)
                    previewAdapter?.apply {
                        // The zoom of the page being left is reset. The bounds check covers the
                        // first selection (currentPageIndex is -1) and lists that shrank. Failures
                        // while casting or resetting are logged instead of thrown.
                        if (currentPageIndex != position && currentPageIndex >= 0 && currentPageIndex < itemCount) {
                            getHolderReference(currentPageIndex)?.get()?.run {
                                kotlin.runCatching {
                                    val holder =
                                        this as? DocumentEditPicturePreviewAdapter.PicturePreViewHolder
                                    LogUtils2.logDebug(
                                        TAG,
                                        "initViewpager resizeImageViewIfNeed"
                                    )
                                    holder?.resetScale()
                                }.onFailure {
                                    LogUtils2.logError(TAG, "initViewpager error " + it.message)
                                }

                            }
                        }
                    }
                    currentPageIndex = position
                }
            })
        }
    }


    private suspend fun notifyAddedItem(
        srcBitmap: Bitmap?,
        index: Int? = null,
        defaultRect: IntArray? = null,
        exportRestore: Boolean = true
    ) {
        LogUtils2.logDebug(
            TAG,
            "notifyAddedItem, srcBitmap: $srcBitmap defaultRect=$defaultRect"
        )
        // A null bitmap adds nothing and shows no dialog.
        if (srcBitmap == null) return
        postShowDialog(true)
        // When exportRestore is false, the source bitmap is used as the third field in place of
        // the crop. A failed detection hides the dialog and returns.
        val resultPair =
            docRectificationHelper.detectDocument(srcBitmap, defaultRect = defaultRect)
                ?.let {
                    DetectDocumentData(
                        it.srcBitmap,
                        it.cornerPoints,
                        if (exportRestore) it.cropBitmap else it.srcBitmap,
                        it.rectifyInfo
                    )
                }
                ?: run {
                    postShowDialog(false)
                    return
                }
        val info =
            documentEditDataManager.addEditItem(resultPair, false, index)
        // A null document info means the manager did not create the page. The dialog is hidden and
        // nothing is notified.
        if (info.second == null) {
            LogUtils2.logError(TAG, "document info is null!")
            postShowDialog(false)
            return
        }
        val size = documentEditDataManager.getDisplayItems().size
        setViewVisibility(size)
        // In restore mode, the pending save is consumed and the coroutine waits for the paper
        // restore before the preview is updated.
        val previewBitmap: Bitmap? = if (!isPagerRestore()) {
            resultPair.cropBitmap
        } else {
            DocumentFileCacheManager.getInstance().consumePendingSave()
            val bitmap: Bitmap = resultPair.restoreBitmap
            handlePagerRestore(bitmap, info.second!!)
        }

        // info.first holds the position the manager inserted at. It is converted to Int for the
        // adapter call on the main thread.
        val insertIndex = info.first.toInt()
        withContext(Dispatchers.Main) {
            scrollToAddedItem(insertIndex, previewBitmap)
        }
        postShowDialog(false)
    }

    /** 批量添加 URI 列表：每项复制为文件并生成编辑数据 */
    private suspend fun notifyAddedItems(
        uris: List<Uri>,
        insertIndex: Int?,
        exportRestore: Boolean
    ) {
        var lastAddedIndex = 0
        LogUtils2.logDebug(TAG, "notifyAddedItems index $insertIndex crop $exportRestore")
        // The folder is emptied at the start of every batch, so copies from an earlier batch are
        // deleted before the new ones are written. It is recreated if it is missing.
        val destDir = File(activity?.filesDir, "image_to_doc/")
        FileUtils.cleanDir(destDir)
        if (!destDir.exists()) {
            destDir.mkdirs()
        }
        // 新增页的起始位置：插在当前页之后，当前页为末尾时按原位置
        val startIndex = if (insertIndex != null) {
            // For example, with 5 pages, current item 2 gives startIndex 3, current item 5 gives
            // 5, and no current item gives 5.
            val size = documentEditDataManager.getEditFileDataList().size
            if (insertIndex == size) insertIndex else insertIndex + 1
        } else {
            documentEditDataManager.getEditFileDataList().size
        }
        var addedCount = 0
        for ((position, srcUri) in uris.withIndex()) {
            LogUtils2.logDebug(TAG, "notifyAddedItem, srcBitmap uri: $srcUri")
            // A URI that cannot be opened is logged and skipped. The rest of the batch continues.
            val inputStream = kotlin.runCatching {
                activity?.contentResolver?.openInputStream(srcUri)
            }.onFailure {
                LogUtils2.logError(TAG, "openInputStream srcBitmap uri error: " + it.message)
            }.getOrNull()
            if (inputStream == null) {
                LogUtils2.logError(TAG, "input is null!")
                continue
            }
            // A random UUID name keeps copies within one batch from overwriting each other.
            val destFilePath = File(destDir, "${UUID.randomUUID()}.jpg")
            val outputStream = withContext(Dispatchers.IO) {
                FileOutputStream(destFilePath)
            }
            FileUtils.copy(inputStream, outputStream)
            val sourcePath = destFilePath.path
            // Detection reads the copied file, not the URI. A null result skips that image.
            val detectDocumentData =
                DocumentEditDataManager.getInstance().detectDocumentData(sourcePath, exportPdf)
                    ?: continue
            // The batch position is passed along with insertIndex so the manager can place each
            // image in order.
            val info =
                documentEditDataManager.addEditItem(detectDocumentData, false, insertIndex, position)
            if (info.second == null) {
                LogUtils2.logError(TAG, "document info is null!")
                continue
            }
            // Only pages that were actually added are counted, so the range notified after the
            // loop covers them alone.
            addedCount++
            val size = documentEditDataManager.getDisplayItems().size
            setViewVisibility(size)
            if (isPagerRestore()) {
                DocumentFileCacheManager.getInstance().consumePendingSave()
                val bitmap: Bitmap = detectDocumentData.restoreBitmap
                handlePagerRestore(bitmap, info.second!!)
            } else {
                detectDocumentData.cropBitmap
            }
            // Holds the manager's index for the most recently added page. The pager moves there
            // after the loop.
            lastAddedIndex = info.first.toInt()
        }
        withContext(Dispatchers.Main) {
            // The adapter is notified once for the whole batch, on the main thread. Nothing is
            // notified when every URI failed.
            if (addedCount > 0) {
                previewAdapter?.notifyItemRangeInserted(startIndex, addedCount)
                viewPager?.m(lastAddedIndex, false)
            }
        }
    }

    private suspend fun setViewVisibility(currentSize: Int) {
        withContext(Dispatchers.Main) {
            // The host must be DocumentEditActivity; the unchecked cast throws otherwise.
            activity?.let {
                (it as DocumentEditActivity).setViewVisibility(currentSize)
            }
        }
    }

    private fun onDragPageReturn() {
        LogUtils2.logDebug(TAG, "onDragPageReturn")
        // Posting defers the scroll until the pager has handled pending layout after returning
        // from drag sort.
        viewPager?.let { vp ->
            vp.post {
                scrollToCurrentItem(vp, this@DocumentEditPictureFragment)
            }
        }

    }

    private fun scrollToCurrentItem(pager: COUIViewPager2, fragment: DocumentEditPictureFragment) {
        var currentItem = pager.currentItem
        // Clamps the pager position to the list. For example, item 4 with 3 pages becomes 2. An
        // empty list gives -1, so the selection is left unchanged.
        if (currentItem >= fragment.documentEditDataManager.getEditFileDataList().size) {
            currentItem = fragment.documentEditDataManager.getEditFileDataList().size - 1
        }
        LogUtils2.logDebug(TAG, "onResume setCurrentItem $currentItem")
        if (currentItem >= 0) {
            fragment.editViewModel.setSelectedIndex(currentItem)
            pager.m(currentItem, false)
        }
        pager.k()
        pager.requestLayout()
    }

    private fun onDragPageSwap(from: Int, to: Int, editId: String?) {

    }

    private fun onDragPageDelete(index: Int, editId: String?) {

    }

    private fun onDragPageAdd(count: Int, editId: String?) {

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshPagerLayout(position: Int) {
        // Rebinds every page, then jumps to the position without animation.
        previewAdapter?.notifyDataSetChanged()
        viewPager?.m(position, false)
    }

    /// -------------------------------- BroadcastReceiver --------------------------------------------

    /**
     * 调用多媒体相册后收到Uri回调，处理返回事件
     */
    private val selectPhotoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only a non-null intent is handled. The URI is read with the typed getParcelableExtra
            // overload, which needs API level 33.
            if (intent != null) {
                onSelectPhoto(
                    intent.getParcelableExtra(
                        "select_photo_uri", Uri::class.java
                    )
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private val notifyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing task id reads as 0 and is then compared with paperRestoreTaskId. Events
            // from another id return early.
            val taskId = intent?.getIntExtra("document_paper_restore_task_key", 0) ?: 0
            LogUtils2.logDebug(TAG, "notifyReceiver taskId $taskId $paperRestoreTaskId")
            if (taskId != paperRestoreTaskId) {
                return
            }
            // Marks the restore manager as no longer running, then rebinds the pager at the
            // selected page, or at page 0 when none is selected.
            DocumentPaperRestoreTaskManager.getInstance().setRunning(false)
            val pos = editViewModel.selectedIndex.value ?: 0
            lifecycleScope.launch(Dispatchers.Main) {
                refreshPagerLayout(pos)
            }
        }

    }

    private val dragPageDataChangeReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Events without a method key are ignored. The edit id may be null and is passed on as
            // is.
            val str = intent?.getStringExtra("document_drag_method_key") ?: return
            val editId = intent.getStringExtra("document_edit_id")
            when (str) {
                "document_swap" -> {
                    val from = intent.getIntExtra("document_drag_from_key", -1)
                    val to = intent.getIntExtra("document_drag_to_key", -1)
                    LogUtils2.logDebug(TAG, "drag page notify swap $from $to")
                    // A -1 default marks a missing extra, so any negative value drops the event
                    // before a coroutine is launched.
                    if (from < 0 || to < 0) return
                    lifecycleScope.launch {
                        onDragPageSwap(from, to, editId)
                    }
                }

                "document_delete" -> {
                    val index = intent.getIntExtra("document_drag_index_key", -1)
                    LogUtils2.logDebug(TAG, "drag page notify delete $index")
                    if (index < 0) return
                    lifecycleScope.launch {
                        onDragPageDelete(index, editId)
                    }
                }

                "document_add" -> {
                    val count = intent.getIntExtra("document_drag_count_key", -1)
                    LogUtils2.logDebug(TAG, "drag page notify add count $count")
                    if (count < 0) return
                    lifecycleScope.launch {
                        onDragPageAdd(count, editId)
                    }
                }
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Only the pager is looked up here. Its adapter and page callback are attached in
        // onViewCreated through setupViewPager.
        val view = inflater.inflate(R.layout.fragment_document_edit_picture, container, false)
        viewPager = view.findViewById(R.id.view_pager)
        return view
    }

    override fun onDestroy() {
        // Pairs with the registrations in onCreate.
        EventBus.unregister(selectPhotoReceiver)
        EventBus.unregister(notifyReceiver)
        EventBus.unregister(dragPageDataChangeReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtils2.logDebug(TAG, "onDestroyView $this")
        // The cached holders and both references are dropped, so the destroyed view tree is not
        // retained while the fragment lives on. Later calls through previewAdapter or viewPager do
        // nothing until the view is created again.
        previewAdapter?.clearHolderCache()
        previewAdapter = null
        viewPager?.adapter = null
        viewPager = null
    }

    /**
     * 标记当前页旋转已处理并刷新
     */
    fun markRotationHandled() {
        // Does nothing unless a page is selected and the manager has a current item. Only the
        // selected page is rebound.
        editViewModel.selectedIndex.value?.let { curPos ->
            documentEditDataManager.getCurrentEditItem()?.run {
                second?.setHandleRotationState(true)
                previewAdapter?.notifyItemChanged(curPos)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back by restorePagerFromBundle when the fragment is recreated.
        outState.putInt("paperRestoreTaskId", paperRestoreTaskId)
    }

    /**
     * 刷新当前页
     */
    fun notifyCurrentItemChanged() {
        editViewModel.selectedIndex.value?.let { curPos ->
            previewAdapter?.notifyItemChanged(curPos)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        // Restores the selected page from the ViewModel after view recreation. With no selection,
        // the pager keeps its default position.
        val curPos = editViewModel.selectedIndex.value ?: return
        val adapterSize = previewAdapter?.itemCount
        LogUtils2.logDebug(TAG, "onViewCreated, position:$curPos size=$adapterSize")
        viewPager?.m(curPos, false)
    }

    /**
     * 全部页刷新数据
     */
    fun notifyAllPagesChanged() {
        // Covers positions 0 up to the current list size.
        previewAdapter?.notifyItemRangeChanged(0, documentEditDataManager.getEditFileDataList().size)
    }

    /**
     * 刷新全部数据
     */
    fun notifyAdapterDataChanged() {
        previewAdapter?.notifyDataSetChanged()
    }

    /**
     * 指定页刷新载荷。
     */
    fun notifyItemPayloadChanged(position: Int, payload: String) {
        previewAdapter?.notifyItemChanged(position, payload)
    }

    private fun onSelectPhoto(uri: Uri?) {
        LogUtils2.logDebug(
            TAG, ("onSelectPhoto, select photo path: " + uri?.path
                    + ", context: " + context)
        )
        if (uri == null) return
        if (this.previewAdapter != null) {
            // The adapter's add popup is disabled before the selected photo is processed.
            this.previewAdapter!!.setAllowAddPopup(false)
        }
        val ctx = context ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            onSelectPhotoFile(ctx, uri)
        }

    }


    private fun onSelectPhotos(uris: List<Uri>) {
        LogUtils2.logDebug(
            TAG, ("onSelectPhoto, select photos ${uris.size}, context: $context")
        )
        // Returns without doing anything when the fragment is detached.
        context ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            postShowDialog(true)
            var exportRestore = true
            // Page restore is turned off only when exporting a PDF for another app, that is when
            // exportPdf is true and fromSelf is false.
            exportRestore = !(exportPdf && !fromSelf)
            // The current pager item sets the insertion point, and notifyAddedItems places new
            // pages after it.
            val currentItem = viewPager?.currentItem
            notifyAddedItems(uris, currentItem, exportRestore)
            // The posted count is the number of picked URIs, not the number of pages
            // notifyAddedItems actually added.
            EventBus.post(
                "on_document_edit_add_pic_finish",
                Bundle().apply {
                    putInt("document_edit_add_pic_count_key", uris.size)
                })
            postShowDialog(false)
        }
    }

    private fun onSelectPhotoFile(context: Context, uri: Uri) {

    }

    private fun onViewCreatedPhoto(cacheKey: String?, defaultRect: IntArray?, exportRestore: Boolean) {

    }

    private suspend fun postFileChanged() {
        withContext(Dispatchers.Main) {
            // Runs on the main thread and calls notifyEditDataChanged without an edit id.
            DocumentEditDataManager.getInstance().notifyEditDataChanged()
        }

    }

    private suspend fun postShowDialog(show: Boolean) {
        // The processing flag drives the dialog and is set on the main thread. Callers pair a true
        // call with a later false call.
        withContext(Dispatchers.Main) {
            DocumentEditDataManager.getInstance().setProcessing(show)
        }
    }

    fun setEditMode(show: Boolean) {
        previewAdapter?.also {
            it.setEditMode(show)
        }
    }

    fun setUserInputEnabled(enabled: Boolean) {
        viewPager?.isUserInputEnabled = enabled
    }

    private fun scrollToAddedItem(position: Int, previewBitmap: Bitmap?) {
        previewAdapter?.notifyItemChanged(position)
    }

    /**
     * 编辑数据变化后刷新页面并校正当前页
     */
    fun onEditDataChange() {
        lifecycleScope.launch(Dispatchers.Main) {
            var currentPos = editViewModel.selectedIndex.value ?: 0
            // Clamps the selection to the list. For example, selection 5 with 3 pages becomes 2,
            // and an empty list gives 0.
            if (currentPos >= documentEditDataManager.getEditFileDataList().size) {
                currentPos = maxOf(documentEditDataManager.getEditFileDataList().size - 1, 0)
            }
            LogUtils2.logDebug(TAG, "onEditDataChange currentPos=$currentPos")
            previewAdapter?.notifyDataSetChanged()
            viewPager?.m(currentPos, false)
            viewPager?.run {
                post {
                    relayoutPager()
                }
            }
            // The ViewModel is updated after the pager jump so the stored selection matches the
            // shown page.
            editViewModel.setSelectedIndex(currentPos)
        }

    }


    fun launchPhotoPicker() {
        // The picker limit is getMaxCount() + 1 minus the current page count. For example, if
        // getMaxCount() returns 9 and there are 4 pages, the picker allows 6.
        photoPickerLauncher?.launch(DocumentPageLimit.getMaxCount() + 1 - documentEditDataManager.getEditFileDataList().size)
        DI.getStatistics().reportClick("continue_add")
        DI.getStatistics()
            .reportAddPage(exportSource, isPagerRestore(), documentEditDataManager.getEditFileDataList().size, aiDocumentId)
    }

    fun launchCamera() {
        // The processing flag is cleared before the camera screen opens.
        documentEditDataManager.setProcessing(false)
        cameraLauncher?.launch(0)
        DI.getStatistics().reportClick("continue_add")
    }

    fun launchDragSort() {
        dragSortLauncher?.launch(0)
    }
    private fun onPhotosPicked(result: List<Uri>) {
        // An empty pick result, which includes a null result intent, adds nothing.
        if (result.isEmpty()){
            return
        }
       onSelectPhotos(result)
    }

    /**
     *  拖动退出
     */
    private fun onDragPageReturnResult(result: Intent?) {
        onDragPageReturn()
    }


    /**
     * 拍照添加完成
     */
    private fun onTakePhotoResult(result: Intent?) {
        LogUtils2.logDebug(TAG, "takePhoto onActivityResult $result")
        if (result == null) {
            return
        }
        val cacheKey = result.getStringExtra("document_camera_bitmap_result_key")
        val cropResult = result.getIntArrayExtra("document_camera_rect_result_key")
        LogUtils2.logDebug(TAG, "takePhoto onActivityResult cacheKey $cacheKey")
        // This is the same rule as in onSelectPhotos written another way: it is false only for
        // exportPdf with fromSelf false.
        val exportRestore = !exportPdf || fromSelf
        lifecycleScope.launch(Dispatchers.IO) {
            onViewCreatedPhoto(cacheKey, cropResult, exportRestore)
        }
        // The event is posted right after the coroutine is launched, not after the photo has been
        // processed.
        EventBus.post(
            "on_document_edit_add_pic_finish",
            Bundle().apply {
                putInt("document_edit_add_pic_count_key", 1)
            })
    }


    companion object {
        /**
         * The package that the photo-pick contract prefers when it is installed.
         */
        private const val PHOTO_PACKAGE_NAME = "com.coloros.gallery3d"

        private const val TAG = "DocumentEditPictureFragment"

    }
}
