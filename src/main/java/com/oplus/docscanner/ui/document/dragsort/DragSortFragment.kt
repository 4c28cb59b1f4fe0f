/*
 * Shows the pages of the document being edited in a grid, where they can be dragged into a new
 * order, deleted, opened in a viewer, or extended with images from a gallery picker or the in-app
 * camera. The list is loaded from DocumentFileCacheManager when the view is created and again in
 * onEditDataChange. Adapter callbacks for moves and deletions update that cache and are reported
 * over EventBus together with currentEditDataId. New images are turned into DocumentInfo off the
 * main thread by the two cancellableAddItemTask overloads, which keep their continuation in
 * addItemContinuation so cancelAddItemJob can abort the page being added. Progress, toasts and the
 * page count go through the activity-scoped TaskViewModel, and a paper restore runs after each
 * added page when the launching intent asks for it.
 */
package com.oplus.docscanner.ui.document.dragsort

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import app.bitmap.cache.BitmapDecoder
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
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.PackageUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.camera.DocumentCameraActivity
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import com.oplus.docscanner.ui.document.viewpicture.DocumentViewPictureActivity
import eventbus.EventBus
import app.log.DocScannerLog
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import res.R
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.coroutines.resume

// 继承Fragment，实现图片Item增删重排列表的功能
class DragSortFragment : Fragment(), DragSortAdapter.OnItemEventListener {
    companion object {
        private const val TAG = "DragSortFragment"
    }

    private var recyclerView: COUIRecyclerView? = null
    private var photoPickerLauncher: ActivityResultLauncher<Int>? = null
    private var cameraLauncher: ActivityResultLauncher<Int>? = null
    /**
     * Holds the continuation of the most recent add task. Each call to either
     * cancellableAddItemTask overload overwrites it, so cancelAddItemJob reaches only the latest
     * task. Cancelling it fires invokeOnCancellation, which cancels the worker job.
     */
    private var addItemContinuation: CancellableContinuation<JobResult>? = null
    /**
     * Null when no activity is attached in onCreate; every use is null-safe, so loading, count and
     * toast updates are then skipped.
     */
    private var dragViewModel: TaskViewModel? = null
    /**
     * Built at construction with this fragment as its OnItemEventListener, so adapter events land
     * in onItemMoved, onDragEnded, onItemRemoved, onItemDeleted and onItemClick.
     */
    private var adapter = DragSortAdapter(this)
    private val fileCacheManager = DocumentFileCacheManager.instance
    internal val editDataManager: DocumentEditDataManager = DocumentEditDataManager.instance
    /**
     * Last target position from onItemMoved or onItemRemoved; -1 until one of them runs.
     */
    private var dragPosition = -1
    /**
     * Uses the application context. A highlight position of -1 clears the marker, as onDragEnded
     * does.
     */
    private val gapDeco = DragHighlightDecoration(AppContextHolder.getAppContext())
    internal val docRectificationHelper by lazy { DocRectificationHelper() }
    /**
     * Read from the activity's intent rather than from the fragment arguments. Because it is lazy,
     * a first read while no activity is attached caches false for the rest of the fragment's life.
     */
    private val exportPdfOnly by lazy { activity?.intent?.getBooleanExtra("extra_export_pdf", false) ?: false }
    private val isPagerRestore by lazy { activity?.intent?.getBooleanExtra("is_document_pager_restore", false) ?: false }
    /**
     * Both this and aiDocumentId read the "extra_export_source" argument and fall back to an empty
     * string.
     */
    private val fromPackage by lazy { arguments?.getString("extra_export_source") ?: "" }
    private val aiDocumentId by lazy { arguments?.getString("extra_export_source") ?: "" }
    /**
     * Defaults to true only when there are no arguments at all; a Bundle without the key gives
     * false.
     */
    private val fromSelf by lazy { arguments?.getBoolean("document_edit_self", false) ?: true }
    /**
     * Fixed at first access, so every EventBus report from this fragment carries the same id, even
     * when it comes from the timestamp fallback.
     */
    private val currentEditDataId by lazy {
        arguments?.getString("document_edit_id") ?: System.currentTimeMillis().toString()
    }
    /**
     * A single shared instance. GalleryContract changes its package and extras on each launch, so
     * a package set by an earlier launch stays until it is overwritten or cleared.
     */
    private val pickIntent by lazy { Intent(Intent.ACTION_PICK).apply { type = "image/*" } }
    private val cameraContract = CameraContract()
    private val galleryContract = GalleryContract()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the loading and count state is kept in the activity's
        // ViewModelStore rather than the fragment's.
        dragViewModel = activity?.let {
            ViewModelProvider(it).get(TaskViewModel::class.java)
        }
        // Registered on the fragment while it is being created, so results are delivered through
        // the fragment's registry.
        photoPickerLauncher = registerForActivityResult(galleryContract) {
            onPhotosPicked(it)
        }

        cameraLauncher = registerForActivityResult(cameraContract) {
            onCameraResult(it)
        }
        DocScannerLog.debug(TAG, "onCreate dragViewModel $dragViewModel")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // 加载DragSortFragment的布局
        val rootView = inflater.inflate(R.layout.fragment_document_drag_sort, container, false)
        recyclerView = rootView.findViewById(R.id.recycler_view)
        // The span count comes from a resource that can differ by configuration;
        // onConfigurationChanged reapplies it.
        recyclerView?.layoutManager = ExtraSpaceGridLayoutManager(rootView.context, getSpanCount()).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // 设置RecyclerView的装饰，用于标记拖动位置
        recyclerView?.addItemDecoration(gapDeco)
        // Adapter inserts and removals do not resize the RecyclerView itself, so it skips a full
        // relayout of its own bounds.
        recyclerView?.setHasFixedSize(true)
        // 设置拖动和滑动的回调
        val callback = DragSwipeCallback(adapter)
        // Attaches drag and swipe gesture handling for the adapter; its outcomes reach this
        // fragment through the listener methods below.
        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
        // 设置RecyclerView的适配器
        recyclerView?.adapter = adapter

        // Recomputes on every scroll, so the activity's top view alpha follows the list position.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                updateActivityScrollState()
            }
        })
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The size of the initial list becomes the base count that incrementLoading and
        // decrementLoading adjust later.
        val newList = fileCacheManager.getDocumentInfos()
        adapter.setDocuments(newList)
        dragViewModel?.setLoadingCount(newList.size)
        // Deferred until after the first layout pass. Before layout, findFirstVisibleItemPosition
        // returns -1 and findViewByPosition returns null, so the state would always read as not
        // scrolled.
        recyclerView?.post {
            onLayoutReady()
        }
    }

    // -------------------------------------------------------------------------
    // 相机/相册 回调分离
    // -------------------------------------------------------------------------
    private fun onLayoutReady() {
        updateActivityScrollState()
    }

    /**
     * GalleryContract returns an empty list when the picker is cancelled, so nothing is processed
     * and no toast is shown.
     */
    private fun onPhotosPicked(photos: List<Uri>) {
        if (photos.isEmpty()) {
            return
        }
        onSelectPhotos(photos)
    }

    private fun onSelectPhotos(photoUris: List<Uri>) {
        DocScannerLog.debug(TAG, "onSelectPhoto, select photos ${photoUris.size}, context: $context")
        if (context != null) {
            // The whole import runs on Dispatchers.IO. The dialog is shown at 0%, the pages are
            // added one by one, the dialog is closed with the final count, and then the count
            // toast is posted.
            lifecycleScope.launch(Dispatchers.IO) {
                dragViewModel?.setLoading(false)
                updateProcessDialog(true, 0, photoUris.size)
                val successCount = notifyAddedItems(photoUris)
                // Only successfully added pages are counted; images that failed are not reported.
                EventBus.addPhotos(successCount)
                updateProcessDialog(false, successCount, photoUris.size)
                dragViewModel?.setLoading(false)
                showCountText(successCount)
            }
        }
    }

    /**
     * CameraContract yields null unless the camera returned result code 1004, so other results are
     * ignored.
     */
    private fun onCameraResult(documentCameraResult: Intent?) {
        DocScannerLog.debug(TAG, "takePhoto onActivityResult $documentCameraResult")
        documentCameraResult?.let {
            // The camera hands back a key into BitmapDecoder rather than the bitmap itself, plus
            // an optional int array describing the document rect.
            val cacheKey = it.getStringExtra("document_camera_bitmap_result_key")
            val documentRect = it.getIntArrayExtra("document_camera_rect_result_key")
            DocScannerLog.debug(TAG, "takePhoto onActivityResult cacheKey $cacheKey")
            lifecycleScope.launch(Dispatchers.IO) {
                handleCameraResult(cacheKey, documentRect)
            }
        }
    }

    private suspend fun handleCameraResult(cacheKey: String?, documentRect: IntArray?) {
        // A null key and a missing cache entry both end in the error toast, with no page added.
        val bitmap = cacheKey?.let { BitmapDecoder.get(it) }
        if (bitmap == null) {
            showErrorToast()
            return
        }
        // Camera pages are built with isAdjust false and are appended to the adapter only. Unlike
        // the gallery path, insertDocumentAfter is not called here.
        val jobResult = cancellableAddItemTask(bitmap, documentRect, false)
        if (jobResult is JobResult.SuccessJob) {
            adapter.addDocument(jobResult.documentInfo)
            dragViewModel?.incrementLoading()
            reportItemAdded(1)
        }
    }

    // -------------------------------------------------------------------------
    // 进度/Toast
    // -------------------------------------------------------------------------
    private fun isTaskCancelled(): Boolean {
        // The add loop treats true as a request to stop. Returns false when there is no ViewModel.
        return dragViewModel?.isLoading() ?: false
    }

    /**
     * Converts progress to a whole percentage, truncated. For example, 2 of 3 gives 66. A count of
     * 0 gives 0 instead of dividing by zero.
     */
    private fun updateProcessDialog(isShow: Boolean, process: Int, count: Int) {
        val pro = if (count == 0) {
            0
        } else {
            (process * 100f / count).toInt()
        }

        val canceled = isTaskCancelled()
        DocScannerLog.debug(TAG, "postShowProcessDialog isShow $isShow canceled $canceled process = $pro")
        // The dialog stays visible only while isShow is true and no cancel is reported.
        dragViewModel?.showLoading(pro, isShow && !canceled)
    }

    private fun showCountText(count: Int, isUpdate: Boolean = true) {
        // With a positive count the plural string uses count both to pick the form and as its
        // argument. For example, 3 gives the plural text for three pictures. A count of 0, or
        // isUpdate false, shows no_picture_added.
        val text: String = if (isUpdate && count > 0) {
            resources.getQuantityString(
                R.plurals.added_pictures_count,
                count,
                count
            )
        } else {
            resources.getString(R.string.no_picture_added)
        }
        dragViewModel?.showToast(text)
    }

    private suspend fun showErrorToast() {
        // Callers run on IO, so the toast is posted on Main. It is skipped if the fragment has
        // lost its context.
        withContext(Dispatchers.Main) {
            context?.let {
                ToastUtil.showToastText(
                    it,
                    it.getString(R.string.error_toast_text)
                )
            }
        }
    }

    /**
     * Runs on Main. When offline it shows a toast and returns false, so no restore is submitted.
     */
    private suspend fun checkNetWorkAndToast(): Boolean {
        return withContext(Dispatchers.Main) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtil.showToastRes(context, R.string.network_unavailable)
                return@withContext false
            }
            return@withContext true
        }
    }

    // -------------------------------------------------------------------------
    // RecyclerView 的 LayoutManager & SpanCount
    // -------------------------------------------------------------------------
    class ExtraSpaceGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

        /**
         * Keeps the context passed in, which onCreateView supplies from the root view.
         */
        private val appContext = context

        /**
         * Replaces both values computed by super with the same dimension, whatever the scroll
         * state, so items that far beyond each edge are laid out ahead of time.
         */
        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace)
            // 设置上下的预布局距离
            extraLayoutSpace[0] = appContext.resources.getDimensionPixelSize(R.dimen.extra_layout_space)
            extraLayoutSpace[1] = appContext.resources.getDimensionPixelSize(R.dimen.extra_layout_space)
        }
    }

    private fun getSpanCount(): Int {
        return resources.getInteger(R.integer.drag_sort_span_count)
    }

    /**
     * Reloads the full list from the cache on Main, resets the base count, closes any adapter
     * dialog, and invalidates decorations so the gap highlight is redrawn against the new list.
     */
    fun onEditDataChange() {
        lifecycleScope.launch(Dispatchers.Main) {
            val newList = fileCacheManager.getDocumentInfos()
            adapter.setDocuments(newList)
            dragViewModel?.setLoadingCount(newList.size)
            adapter.dismissDialog()
            recyclerView?.invalidateItemDecorations()
        }
    }

    fun resetSelection() {
        adapter.refreshUi()
    }

    /**
     * Returns the bitmap it was given (which may be null) once the restore has reported any
     * outcome. Returns null, without submitting anything, when the network check fails.
     */
    private suspend fun handlePagerRestore(
        bitmap: Bitmap?,
        documentInfo: DocumentInfo
    ): Bitmap? {
        DocScannerLog.debug(TAG, "handlePagerRestore")
        return if (checkNetWorkAndToast()) {
            DocScannerLog.debug(TAG, "start paper restore!")
            TaskTimeLogger.logStart("handlePagerRestore", "handlePagerRestore start")
            // Each of the three callbacks counts down once. The await blocks an IO thread rather
            // than the caller's thread, so this function returns only after the restore has
            // finished one way or the other.
            val latch = java.util.concurrent.CountDownLatch(1)
            DocumentPaperRestoreTaskManager.instance.submitRestore(
                documentInfo.preProcessFile,
                documentInfo,
                object : DocumentPaperRestoreTaskManager.RestoreCallback {
                    override fun onNoNetwork() = latch.countDown()
                    override fun onSuccess() = latch.countDown()
                    override fun onFailed() = latch.countDown()
                }
            )
            withContext(Dispatchers.IO) {
                latch.await()
            }
            DocScannerLog.debug(TAG, "finish paper restore!")
            TaskTimeLogger.logEnd("handlePagerRestore", "handlePagerRestore end")
            bitmap
        } else {
            null
        }
    }

    private suspend fun notifyAddedItems(uriList: List<Uri>): Int {
        DocScannerLog.debug(TAG, "notifyAddedItems")
        var count = 0
        // The image_to_doc folder under filesDir is deleted and recreated on every import, so
        // copies from an earlier import are removed before new ones are written.
        val tampFile: File? = activity?.filesDir
        val srcBitmapDir = File(tampFile, "image_to_doc/")
        FilesUtils2.deleteRecursively(srcBitmapDir)
        if (!srcBitmapDir.exists()) {
            srcBitmapDir.mkdirs()
        }
        // Captured once before the loop. Each picked image is inserted relative to the starting
        // page count, using its index in the picked list. For example, with 5 existing pages and 3
        // picks the calls are (info, 5, 0), (info, 5, 1) and (info, 5, 2); a failed pick leaves
        // its index unused.
        val editPosition = editDataManager.getEditFileDataList().size
        for (index in uriList.indices) {
            // Checked before each image. A stop returns the number of pages added so far.
            val isCancel = isTaskCancelled()
            DocScannerLog.debug(TAG, "isCancel ? $isCancel")
            if (isCancel) {
                DocScannerLog.warn(TAG, "task cancel return successCount = $count")
                return count
            }
            var jobResult: JobResult? = null
            // Each image gets its own IO coroutine and is joined before the next one starts, so
            // images are processed one at a time in picked order. If the continuation is
            // cancelled, jobResult stays null and the loop moves on.
            val job = CoroutineScope(Dispatchers.IO).launch {
                jobResult = cancellableAddItemTask(uriList[index], srcBitmapDir)
            }
            job.join()
            DocScannerLog.debug(TAG, "notifyAddedItems $jobResult")
            if (jobResult is JobResult.SuccessJob) {
                val documentInfo = (jobResult as JobResult.SuccessJob).documentInfo
                editDataManager.insertDocumentAfter(documentInfo, editPosition, index)
                adapter.addDocument(documentInfo)
                ++count
                dragViewModel?.incrementLoading()
                reportItemAdded(1)
                // Progress counts successes against the total picked. For example, 1 success out
                // of 4 gives 25%.
                updateProcessDialog(true, count, uriList.size)
            }
        }
        return count
    }

    /**
     * Suspends until the worker job resumes the continuation. Every failure branch resumes with
     * FailedJob and returns, so each path resumes the continuation exactly once. The worker runs
     * in its own CoroutineScope rather than lifecycleScope.
     */
    private suspend fun cancellableAddItemTask(srcUri: Uri, srcBitmapDir: File): JobResult {
        val jobResult = suspendCancellableCoroutine<JobResult> { continuation ->
            addItemContinuation = continuation
            val job = CoroutineScope(Dispatchers.IO).launch {
                // The cache size limit is checked first, so no file is copied once the limit is
                // reached.
                val isReachedMaxSize = fileCacheManager.isReachedMaxSize()
                if (isReachedMaxSize) {
                    DocScannerLog.error(TAG, "continuation.resume 1 isReachedMaxSize")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }
                // 打开Uri的输入流
                DocScannerLog.debug(TAG, "notifyAddedItem, srcBitmap uri: $srcUri")
                val activity1 = activity
                // An exception while opening the stream is handled the same way as a null stream:
                // the result is FailedJob.
                val input = try {
                    activity1?.contentResolver?.openInputStream(srcUri)
                } catch (e: Throwable) {
                    DocScannerLog.error(
                        TAG,
                        "openInputStream srcBitmap uri error: ${e.message}"
                    )
                    null
                }
                if (input == null) {
                    DocScannerLog.error(TAG, "continuation.resume 1 input is null")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }

                // 输入流写入文件
                val file = File(srcBitmapDir, "${UUID.randomUUID()}.jpg")
                val output = withContext(Dispatchers.IO) {
                    val output = FileOutputStream(file)
                    output
                }
                // The picked content is copied into a local file first, because
                // initEditInfoFromPic works from a file path.
                FilesUtils2.copyStream(input, output)

                val newDocumentInfo =
                    DocumentEditDataManager.instance.initEditInfoFromPic(file.path, exportPdfOnly)
                if (newDocumentInfo == null) {
                    DocScannerLog.debug(TAG, "continuation.resume 1")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }
                val documentInfo = withContext(Dispatchers.IO) {
                    editDataManager.processDocInfo(newDocumentInfo)
                }
                if (documentInfo == null) {
                    DocScannerLog.error(TAG, "document info is null!")
                    DocScannerLog.debug(TAG, "continuation.resume 2")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }
                if (isPagerRestore) {
                    // The cache's change flag is consumed before the restore request reads
                    // documentInfo.
                    DocumentFileCacheManager.instance.consumeChanged()
                    withContext(Dispatchers.IO) {
                        // Called with a null bitmap and its return value is discarded. The result
                        // is SuccessJob whether the restore succeeded, failed, or was skipped for
                        // lack of network.
                        handlePagerRestore(null, documentInfo)
                    }
                }
                DocScannerLog.debug(TAG, "continuation.resume 3")
                continuation.resume(JobResult.SuccessJob(documentInfo))
            }
            continuation.invokeOnCancellation {
                job.cancel()
            }
        }
        return jobResult
    }

    /**
     * GridLayoutManager is a LinearLayoutManager, so the cast succeeds for this grid. The list
     * counts as scrolled when the first visible position is past 0, or when item 0's top is above
     * the list. For example, position 0 with a top of -12 gives true.
     */
    private fun updateActivityScrollState() {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        val firstVisibleItemPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val firstView = layoutManager?.findViewByPosition(firstVisibleItemPosition)
        val isScrolled = firstVisibleItemPosition > 0 || (firstView != null && firstView.top < 0)
        (activity as? DragSortActivity)?.setTopViewAlpha(isScrolled)
    }

    inner class CameraContract : ActivityResultContract<Int, Intent?>() {
        /**
         * The Int input is not used; only fromSelf is passed to the camera.
         */
        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(context, DocumentCameraActivity::class.java).apply {
                putExtra("document_edit_self", fromSelf)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            return when (resultCode) {
                // Only this result code passes the returned intent on; any other code gives null.
                1004 -> {
                    intent
                }

                else -> {
                    null
                }
            }
        }
    }

    inner class GalleryContract : ActivityResultContract<Int, List<Uri>>() {
        /**
         * The named gallery package is preferred when it is installed. If the intent restricted to
         * that package cannot be resolved, the package is cleared so any picker may handle it.
         */
        override fun createIntent(context: Context, maxCount: Int): Intent {
            val photoPickerIntent = pickIntent
            activity?.let {
                if (PackageUtils.isPackageInstalled(it, "com.coloros.gallery3d")) {
                    photoPickerIntent.setPackage("com.coloros.gallery3d")
                }
                if (photoPickerIntent.resolveActivity(it.packageManager) == null) {
                    photoPickerIntent.setPackage(null)
                }
            }
            // The requested maxCount is passed as "max-count-limit".
            photoPickerIntent.putExtra("max-count-limit", maxCount)
            return photoPickerIntent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            val list: MutableList<Uri> = mutableListOf()
            if (intent != null) {
                val clipData: ClipData? = intent.clipData
                // Multi-select results arrive in clipData. intent.data is used only when clipData
                // gave nothing, so a single pick is not added twice.
                if (clipData != null) {
                    for (index in 0 until clipData.itemCount) {
                        val uri = clipData.getItemAt(index).uri
                        list.add(uri)
                    }
                }
                val data: Uri? = intent.data
                if (data != null && list.isEmpty()) {
                    list.add(data)
                }
            }
            return list
        }
    }

    private fun reportItemRemoved(position: Int) {
        EventBus.dragDelete(position, currentEditDataId)
    }

    private fun reportItemAdded(count: Int) {
        EventBus.dragAdd(
            count,
            currentEditDataId
        )
    }

    private fun reportItemMoved(fromPosition: Int, toPosition: Int) {
        EventBus.dragSwap(
            fromPosition,
            toPosition,
            currentEditDataId
        )
    }

    /**
     * Highlights the target slot, applies the move to the file cache, and reports the swap with
     * the same from and to positions the adapter supplied.
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        dragPosition = toPosition
        gapDeco.setHighlightPosition(toPosition)
        recyclerView?.invalidateItemDecorations()
        fileCacheManager.moveDocument(fromPosition, toPosition)
        DocScannerLog.debug(TAG, "onItemSwapped currentEditDataId=$currentEditDataId")
        reportItemMoved(fromPosition, toPosition)
    }

    /**
     * A position of -1 clears the gap highlight once the drag ends.
     */
    override fun onDragEnded(position: Int) {
        gapDeco.setHighlightPosition(-1)
        recyclerView?.invalidateItemDecorations()
        DocScannerLog.debug(TAG, "onItemCleared currentEditDataId=$currentEditDataId")
    }

    /**
     * Only highlights the slot. The actual removal from the cache happens in onItemDeleted.
     */
    override fun onItemRemoved(position: Int) {
        dragPosition = position
        gapDeco.setHighlightPosition(position)
        recyclerView?.invalidateItemDecorations()
    }

    override fun onItemDeleted(position: Int) {
        // Removes the page from the cache, lowers the page count by one and reports the removed
        // position, in that order.
        lifecycleScope.launch {
            fileCacheManager.removeDocumentAt(position)
            dragViewModel?.decrementLoading()
            reportItemRemoved(position)
        }
    }

    override fun onItemClick(position: Int) {
        DocScannerLog.debug(TAG, "onItemClick $position")
        // Opens the viewer at the tapped position, passing every edit file path so it can page
        // through all of them.
        DocumentViewPictureActivity.launch(activity, position, editDataManager.getEditFilePaths())
    }

    fun cancelAddItemJob() {
        // The suspended caller resumes with a CancellationException. In the gallery loop this
        // leaves jobResult null for the current image only.
        addItemContinuation?.cancel()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        (recyclerView?.layoutManager as GridLayoutManager).spanCount = getSpanCount()
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    /**
     * Same flow as the Uri overload, for an in-memory bitmap. The work is delegated to
     * runAddItemTask, which resumes the stored continuation.
     */
    private suspend fun cancellableAddItemTask(bitmap: Bitmap, documentRect: IntArray?, isAdjust: Boolean): JobResult {
        return suspendCancellableCoroutine { continuation ->
            addItemContinuation = continuation
            val job = CoroutineScope(Dispatchers.IO).launch {
                runAddItemTask(bitmap, continuation, documentRect, isAdjust)
            }
            continuation.invokeOnCancellation {
                job.cancel()
            }
        }
    }

    private suspend fun runAddItemTask(
        bitmap: Bitmap,
        continuation: CancellableContinuation<JobResult>,
        documentRect: IntArray?,
        isAdjust: Boolean
    ) {
        // Steps run in this order: cache limit check, building the DocumentInfo from the bitmap
        // and rect, processing on IO, an optional restore, then success. Each failure resumes with
        // FailedJob and stops there.
        if (fileCacheManager.isReachedMaxSize()) {
            continuation.resume(JobResult.FailedJob)
            return
        }
        val newDocumentInfo = editDataManager.initEditInfoFromBitmap(bitmap, documentRect, isAdjust, exportPdfOnly)
        val documentInfo = newDocumentInfo?.let {
            withContext(Dispatchers.IO) {
                editDataManager.processDocInfo(it)
            }
        }
        if (documentInfo == null) {
            continuation.resume(JobResult.FailedJob)
            return
        }
        if (isPagerRestore) {
            // The restore result is not checked; the page counts as added even when the restore
            // was skipped because there was no network.
            handlePagerRestore(bitmap, documentInfo)
        }
        continuation.resume(JobResult.SuccessJob(documentInfo))
    }

    // 添加图片任务的结果
    sealed class JobResult {
        /**
         * SuccessJob carries the processed DocumentInfo. FailedJob covers the cache limit, an
         * unreadable input, and a failed build or processing step.
         */
        data class SuccessJob(val documentInfo: DocumentInfo) : JobResult()
        data object FailedJob : JobResult()
        data object CancelJob : JobResult()
    }
}
