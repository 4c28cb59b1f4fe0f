/*
 * Shows the pages of a scanned document in a grid that the user can reorder by dragging, remove by
 * swiping, and extend with photos from the camera or a gallery picker. The page list lives in the
 * shared DocumentFileCacheManager. Each reorder, removal or addition updates that cache, the
 * adapter and the activity-scoped view model's count, then posts a fragment result under
 * "on_document_drag_data_changed" that carries currentEditDataId. Picked images are imported one
 * at a time through suspendCancellableCoroutine wrappers, and the current continuation is kept so
 * cancelAddTask can abort it. Import progress and a summary message are reported through the view
 * model. The activity result launchers are set up only in onViewCreated, so takePhoto and
 * addPicsFromAlbum launch nothing before then.
 */
package com.oplus.scanner.ui.document.dragsort

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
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
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PackageUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.common.utils.TraceUtils
import com.oplus.scanner.ui.document.rensalia.DocRectificationHelper
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.cache.DocumentInfo
import com.oplus.scanner.ui.document.camera.DocumentCameraActivity
import com.oplus.scanner.ui.document.editpage.DocumentEditScaleActivity
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentPaperRestoreTaskManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.resume

class DragSortFragment : Fragment(), DragSortApapter.OnItemEventListener {
    companion object {
        private const val TAG = "DragSortFragment"
    }

    /**
     * Outcome of one page import from addBitmapItem or addUriItem; callers act only on SuccessJob
     * and treat any other value as nothing added.
     */
    sealed class JobResult {
        data class SuccessJob(val documentInfo: DocumentInfo) : JobResult()
        data object FailedJob : JobResult()

        data object CancelJob : JobResult()
    }

    private var recyclerView: COUIRecyclerView? = null
    /**
     * Built at construction with this fragment as its listener, so selection, click, move, swipe
     * and removal events from the adapter arrive in the override methods below.
     */
    private var adapter = DragSortApapter(this)
    private val fileCacheManager = DocumentFileCacheManager.instance

    private val editDataManager = DocumentEditDataManager.instance


    /**
     * A value of -1 means no item is selected; it is updated by onItemSelected and onItemMove.
     */
    private var selectedPosition = -1
    /**
     * Receives the highlighted position through setSelectedPosition, with -1 after a swipe, and is
     * redrawn by invalidateItemDecorations.
     */
    private val itemDecoration = SpaceItemDecoration(ApplicationDelegate.instance.application)

    private val docRectificationHelper: DocRectificationHelper by lazy {
        DocRectificationHelper()
    }
    /**
     * Read once from the host activity's intent; passed to createEditData for every imported uri.
     */
    private val exportPdfOnly: Boolean by lazy {
        activity?.intent?.getBooleanExtra("extra_export_pdf", false) ?: false
    }
    /**
     * When true, each gallery import resets the cache's restore state and waits for a
     * paper-restore task before it reports success.
     */
    private val isPagerRestore by lazy {


        activity?.intent?.getBooleanExtra("is_document_pager_restore", false) ?: false
    }
    private val fromPackage by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }
    private val aiDocumentId by lazy {
        arguments?.getString("extra_export_source") ?: ""
    }
    /**
     * Yields true only when the fragment has no arguments at all; if arguments exist but lack the
     * key, it is false. The value is forwarded to the camera activity.
     */
    private val fromSelf: Boolean by lazy {
        arguments?.getBoolean("document_edit_self", false) ?: true
    }

    /**
     * Falls back to the current time in milliseconds when no id argument is given; because it is
     * lazy, the value stays fixed for the fragment's lifetime and every change notification
     * carries it.
     */
    private val currentEditDataId: String by lazy {
        arguments?.getString("document_edit_id") ?: System.currentTimeMillis().toString()
    }
    private var dragViewModel: DragSortViewModel? = null

    private var takePhotoLauncher: ActivityResultLauncher<Int>? = null
    private var pickPhotoLauncher: ActivityResultLauncher<Int>? = null


    /**
     * Read from resources on each access, so onConfigurationChanged gets the value for the new
     * configuration.
     */
    private val spanCount: Int
        get() = resources.getInteger(R.integer.layout_document_drag_span_count)

    /**
     * One Intent instance is reused for every launch; createIntent rewrites its package and the
     * max-count extra each time, so values left by an earlier launch are replaced.
     */
    private val pickIntent by lazy {
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
    }



    /**
     * The input is how many more images may be picked; the output is the list of chosen uris,
     * which may be empty.
     */
    private val galleryContract = object : ActivityResultContract<Int, List<Uri>>() {

        override fun createIntent(context: Context, input: Int): Intent {
            val intent = pickIntent
            activity?.run {
                if (PackageUtils.isAppInstalled(this, "com.coloros.gallery3d")) {
                    intent.setPackage("com.coloros.gallery3d")
                }
                // 如果 gallery 不存在，默认启动其他图库软件
                if (intent.resolveActivity(packageManager) == null) {
                    intent.setPackage(null)
                }
            }

            // 图库选择限制张数
            intent.putExtra("max-count-limit", input)
            return intent
        }

        // Multi-select results come in clipData. The single data uri is used only when clipData
        // gave nothing, so a picker that fills both does not add a duplicate; for example, three
        // clip items plus data give three uris.
        override fun parseResult(resultCode: Int, intent: Intent?): List<Uri> {
            val uris = mutableListOf<Uri>()
            if (intent != null) {
                intent.clipData?.run {
                    val count = itemCount
                    for (i in 0 until count) {
                        uris.add(getItemAt(i).uri)
                    }
                }
                val uri = intent.data
                if (uri != null && uris.isEmpty()) {
                    uris.add(uri)
                }
            }
            return uris
        }
    }

    /**
     * The launch input is ignored. The result intent is passed on only for result code 1004; any
     * other code maps to null, which handleTakePhotoResult drops.
     */
    private val cameraContract = object : ActivityResultContract<Int, Intent?>() {

        override fun createIntent(context: Context, input: Int): Intent {
            return Intent(context, DocumentCameraActivity::class.java).apply {
                putExtra("document_edit_self", fromSelf)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            if (resultCode == 1004) {
                return intent
            }
            return null
        }
    }

    /**
     * Holds the most recent import continuation. Each addBitmapItem or addUriItem call overwrites
     * it, so cancelAddTask reaches only the import currently suspended.
     */
    private var addItemContinuation: CancellableContinuation<JobResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to the activity so the host and this fragment share the count, progress, message
        // and cancel flag; it is null when the fragment has no activity.
        dragViewModel = activity?.let { ViewModelProvider(it).get(DragSortViewModel::class.java) }
        LogUtils2.logInfo(TAG, "onCreate dragViewModel $dragViewModel")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.layout_document_drag_sort, container, false)
        recyclerView = view.findViewById(R.id.rv_list)
        recyclerView?.run {
            // A vertical grid whose span count comes from resources.
            layoutManager = ExtraSpaceGridLayoutManager(view.context, spanCount).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        recyclerView?.addItemDecoration(itemDecoration)

        // 设置 RecyclerView 属性
        recyclerView?.setHasFixedSize(true)
        // Drag and swipe gestures are handled by a touch callback built on this same adapter
        // instance.
        val callback = DragSortItemTouchHelperCallback(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        recyclerView?.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model's count starts at the list size, so later increaseCount and decreaseCount
        // calls stay in step with the list.
        fileCacheManager.getDocumentList().let {
            adapter.setData(it)
            dragViewModel?.setCount(it.size)
        }


        // Both launchers are registered on the activity rather than the fragment; their results
        // arrive in handlePickedPhotos and handleTakePhotoResult.
        pickPhotoLauncher = activity?.registerForActivityResult(
            galleryContract
        ) { uris -> handlePickedPhotos(uris) }

        takePhotoLauncher = activity?.registerForActivityResult(cameraContract) { uris ->
            handleTakePhotoResult(uris)
        }
    }

    /**
     * An empty list, for example from a dismissed picker, starts no import and shows no progress
     * dialog.
     */
    private fun handlePickedPhotos(uriList: List<Uri>) {
        if (uriList.isEmpty()) return
        onSelectPhotos(uriList)
    }

    private fun handleTakePhotoResult(intent: Intent?) {
        LogUtils2.logInfo(TAG, "takePhoto onActivityResult $intent")
        if (intent == null) return
        // The camera activity returns a cache key instead of the bitmap; the bitmap is fetched
        // from DocumentCameraActivity's cache on an IO thread.
        val cacheKey = intent.getStringExtra("document_camera_bitmap_result_key")

        // The optional crop rectangle is passed through together with isNeedCutBitmap set to true.
        val rectArr: IntArray? = intent.getIntArrayExtra("document_camera_rect_result_key")
        LogUtils2.logInfo(TAG, "takePhoto onActivityResult cacheKey $cacheKey")
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmap = cacheKey?.let { DocumentCameraActivity.getBitmapFromCache(it) }
            // A missing key or a cache miss gives a null bitmap, which addBitmapItem turns into
            // FailedJob, so no page is added.
            val jobResult = addBitmapItem(bitmap, rectArr, true)
            if (jobResult is JobResult.SuccessJob) {
                adapter.addDocument(jobResult.documentInfo)
                dragViewModel?.increaseCount()
                notifyDocumentAdded(1)
            }
        }
    }

    /**
     * Turns a separate IO job into a suspending call. Each path in the job resumes the
     * continuation once and returns, and cancelling the continuation cancels the job. The result
     * is FailedJob when the bitmap is null, the cache has reached its maximum size, or addBitmap
     * returns null.
     */
    private suspend fun addBitmapItem(originBitmap: Bitmap?, rectArr: IntArray?, isNeedCutBitmap: Boolean):
            JobResult = suspendCancellableCoroutine { continuation ->
        addItemContinuation = continuation

        // The job runs in its own CoroutineScope, not lifecycleScope, so only cancelling the
        // continuation stops it.
        val job = CoroutineScope(Dispatchers.IO).launch {
            if (originBitmap == null || fileCacheManager.isReachedMaxSize()) {
                continuation.resume(JobResult.FailedJob)
                return@launch
            }
            val documentInfo = editDataManager.addBitmap(originBitmap, rectArr, isNeedCutBitmap)
            if (documentInfo == null) {
                continuation.resume(JobResult.FailedJob)
                return@launch
            }
            continuation.resume(JobResult.SuccessJob(documentInfo))
        }

        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

    /**
     * Copies the image behind uri into a .jpg inside cacheFile, builds edit data from that copy,
     * registers it with the file cache, optionally runs paper restore, and then resumes with
     * SuccessJob. Every failing step resumes with FailedJob and returns.
     */
    private suspend fun addUriItem(uri: Uri, cacheFile: File): JobResult =
        suspendCancellableCoroutine { continuation ->
            addItemContinuation = continuation

            val job = CoroutineScope(Dispatchers.IO).launch {

                if (fileCacheManager.isReachedMaxSize()) {
                    LogUtils2.logError(TAG, "continuation.resume 1 isReachedMaxSize")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }
                LogUtils2.logInfo(TAG, "notifyAddedItem, srcBitmap uri: $uri")
                // openInputStream can throw for an unreadable uri; any Throwable is logged and
                // handled the same way as a null stream.
                val inputStream = try {
                    activity?.contentResolver?.openInputStream(uri)
                } catch (t: Throwable) {
                    LogUtils2.logError(TAG, "openInputStream srcBitmap uri error: ${t.message}")
                    null
                }
                if (inputStream == null) {
                    LogUtils2.logError(TAG, "continuation.resume 1 input is null")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }
                // A random UUID name stops files from colliding inside the directory that
                // notifyAddedItems empties before each batch.
                val destFile = File(cacheFile, "${UUID.randomUUID()}.jpg")
                val outputStream = withContext(Dispatchers.IO) {
                    FileOutputStream(destFile)
                }
                FileUtils.copy(inputStream, outputStream)
                // Edit data is built from the local copy's path, not from the content uri.
                val editInfo = editDataManager.createEditData(
                    destFile.path, exportPdfOnly
                )
                if (editInfo == null) {
                    LogUtils2.logInfo(TAG, "continuation.resume 1")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }


                // The page joins the cache list only at this step; a null result means the cache
                // did not add it.
                val documentInfo = withContext(Dispatchers.IO) {
                    fileCacheManager.addDocument(editInfo)
                }

                if (documentInfo == null) {
                    LogUtils2.logError(TAG, "document info is null!")
                    LogUtils2.logInfo(TAG, "continuation.resume 2")
                    continuation.resume(JobResult.FailedJob)
                    return@launch
                }

                // Restore runs before the continuation resumes, so the job.join in
                // notifyAddedItems also waits for the restore.
                if (isPagerRestore) {
                    DocumentFileCacheManager.instance.resetRestoreState()
                    withContext(Dispatchers.IO) {
                        handlePagerRestore(editInfo.bitmap, documentInfo)
                    }
                }


                LogUtils2.logInfo(TAG, "continuation.resume 3")


                continuation.resume(JobResult.SuccessJob(documentInfo))

            }

            continuation.invokeOnCancellation {
                job.cancel()
            }
        }

    /**
     * Checks the network on the main thread. When offline it shows a toast and returns false.
     */
    private suspend fun checkNetWorkAndToast(): Boolean {
        return withContext(Dispatchers.Main) {
            if (!ContextUtils.isNetworkAvailable(context)) {
                ToastUtils.showToast(
                    context, R.string.pdf_creation_no_net_work_for_convert_tips
                )
                false
            } else {
                true
            }
        }
    }


    /**
     * Returns null without starting anything when offline. Otherwise it starts a restore task for
     * the document and blocks an IO thread on a one-count latch until the task's completion
     * callback counts it down, then returns the given bitmap unchanged.
     */
    private suspend fun handlePagerRestore(
        originBitmap: Bitmap?, documentInfo: DocumentInfo
    ): Bitmap? {
        LogUtils2.logInfo(TAG, "handlePagerRestore")
        if (!checkNetWorkAndToast()) return null
        LogUtils2.logInfo(TAG, "start paper restore!")
        TraceUtils.beginTrace("handlePagerRestore", "handlePagerRestore start")
        val latch = CountDownLatch(1)
        DocumentPaperRestoreTaskManager.instance.startRestore(documentInfo.id, documentInfo) {
            latch.countDown()
        }
        // 等待纸张修复任务结束
        withContext(Dispatchers.IO) {
            latch.await()
        }
        LogUtils2.logInfo(TAG, "finish paper restore!")
        TraceUtils.endTrace("handlePagerRestore", "handlePagerRestore end")
        return originBitmap
    }

    /**
     * Imports the uris one after another. Before each uri it checks the view model's cancel flag,
     * and if the flag is set it returns the number of successes so far; for example, with 5 uris,
     * 2 successes and then a cancel, it returns 2.
     */
    private suspend fun notifyAddedItems(uris: List<Uri>): Int {
        LogUtils2.logInfo(TAG, "notifyAddedItems")
        // Deletes and recreates the image_to_doc directory, so each batch copies into an empty
        // directory.
        val curFileCacheDir = File(activity?.filesDir, "image_to_doc/")
        FileUtils.delete(curFileCacheDir)
        if (!curFileCacheDir.exists()) {
            curFileCacheDir.mkdirs()
        }
        // curSize is read once before the loop, so insertDocument always gets the same base plus
        // the uri's index in the input list. With 4 existing pages, successes at indices 0 and 2
        // give (4, 0) and (4, 2), and the failed index 1 leaves a gap.
        val curSize = editDataManager.getEditDataList().size
        var successCount = 0
        repeat(uris.size) { index ->
            val isCancel: Boolean = dragViewModel?.isCanceled() == true
            LogUtils2.logInfo(TAG, "isCancel ? $isCancel")
            if (isCancel) {

                LogUtils2.logWarn(TAG, "task cancel return successCount = $successCount")


                return successCount

            } else {
                var jobResult: JobResult? = null
                // Each import runs in a new IO job that is joined at once, so imports never
                // overlap and addItemContinuation always refers to the current uri.
                val job = CoroutineScope(Dispatchers.IO).launch {
                    jobResult = addUriItem(uris[index], curFileCacheDir)
                }
                job.join()
                val result = jobResult
                LogUtils2.logInfo(TAG, "notifyAddedItems $result")


                // Each success updates the adapter, the count, the listeners and the progress, so
                // progress follows successes rather than attempts; 3 successes out of 4 uris end
                // at 75 percent.
                if (result is JobResult.SuccessJob) {
                    editDataManager.insertDocument(
                        result.documentInfo, curSize, index
                    )
                    adapter.addDocument(result.documentInfo)
                    dragViewModel?.increaseCount()
                    notifyDocumentAdded(1)
                    successCount++
                    updateProcessDialog(true, successCount, uris.size)
                }
            }
        }
        return successCount

    }

    /**
     * All three change notifications share one result key, tell the change type apart by
     * "document_drag_method_key", and carry currentEditDataId.
     */
    private fun notifyDocumentAdded(
        count: Int
    ) {
        FragmentProviderDelegate
            .setFragmentResult(
                "on_document_drag_data_changed", Bundle().apply {
                    putString(
                        "document_drag_method_key",
                        "document_add"
                    )
                    putInt("document_drag_count_key", count)
                    putString("document_edit_id", currentEditDataId)

                })
    }

    private fun notifyDocumentDeleted(
        index: Int
    ) {
        FragmentProviderDelegate
            .setFragmentResult(
                "on_document_drag_data_changed", Bundle().apply {
                    putString(
                        "document_drag_method_key",
                        "document_delete"
                    )
                    putInt("document_drag_index_key", index)
                    putString("document_edit_id", currentEditDataId)

                })
    }

    private fun notifyDocumentSwapped(from: Int, to: Int) {
        FragmentProviderDelegate
            .setFragmentResult(
                "on_document_drag_data_changed", Bundle().apply {
                    putString(
                        "document_drag_method_key", "document_swap"
                    )
                    putInt("document_drag_from_key", from)
                    putInt("document_drag_to_key", to)
                    putString("document_edit_id", currentEditDataId)

                })
    }

    /**
     * Runs the whole batch on IO in lifecycleScope, so the batch stops when the fragment's
     * lifecycle ends. The cancel flag is cleared before the batch, so a cancel from an earlier
     * batch cannot stop this one, and cleared again afterwards so it does not linger.
     */
    private fun onSelectPhotos(photoUris: List<Uri>) {
        LogUtils2.logInfo(
            TAG, "onSelectPhoto, select photos ${photoUris.size}, context: $context"
        )
        if (context != null) {
            lifecycleScope.launch(Dispatchers.IO) {
                dragViewModel?.setCanceled(false)
                updateProcessDialog(true, 0, photoUris.size)

                val curImageCount = notifyAddedItems(photoUris)


                // Reports the number of added images under "on_document_edit_add_pic_finish", even
                // when that number is zero.
                Bundle().also {
                    it.putInt(
                        "document_edit_add_pic_count_key", curImageCount
                    )
                    FragmentProviderDelegate
                        .setFragmentResult(
                            "on_document_edit_add_pic_finish", it
                        )
                }
                // Hides the dialog and passes the final progress.
                updateProcessDialog(false, curImageCount, photoUris.size)
                dragViewModel?.setCanceled(false)
                // Shows the failure message when nothing was added, including when the batch was
                // cancelled before any success.
                setProcessMessage(curImageCount, true)


            }
        }
    }

    /**
     * A success with count above zero uses the plural string formatted with the count, so 3 gives
     * the "3 pictures" form; zero or a failure uses the failed string.
     */
    fun setProcessMessage(count: Int, isSuccess: Boolean = true) {
        val message = if (isSuccess && count > 0) {
            resources.getQuantityString(R.plurals.document_add_pictures_count, count, count)
        } else {
            resources.getString(R.string.document_add_pictures_failed)
        }
        dragViewModel?.updateMessage(message)
    }

    /**
     * Stores the position and redraws the decorations so the highlight moves to the new item.
     */
    override fun onItemSelected(curSelectPos: Int) {
        selectedPosition = curSelectPos
        itemDecoration.setSelectedPosition(curSelectPos)

        recyclerView?.invalidateItemDecorations()
    }

    /**
     * Opens the scale editor at the tapped position without waiting for a result.
     */
    override fun onItemClick(position: Int) {
        LogUtils2.logInfo(TAG, "onItemClick $position")

        val intent = Intent(activity, DocumentEditScaleActivity::class.java)
        intent.putExtra("document_edit_position", position)
        startActivity(intent)

    }

    /**
     * Setting the decoration's position to -1 removes the highlight once an item is swiped.
     */
    override fun onItemSwiped(curItemIndex: Int) {
        itemDecoration.setSelectedPosition(-1)

        recyclerView?.invalidateItemDecorations()
        LogUtils2.logInfo(TAG, "onItemCleared currentEditDataId=$currentEditDataId")
    }

    /**
     * The highlight follows the dragged item to its new slot. The cache is swapped first, then
     * listeners get the same from and to pair.
     */
    override fun onItemMove(form: Int, to: Int) {
        selectedPosition = to
        itemDecoration.setSelectedPosition(to)
        recyclerView?.invalidateItemDecorations()

        fileCacheManager.swapDocument(form, to)
        LogUtils2.logInfo(TAG, "onItemSwapped currentEditDataId=$currentEditDataId")
        notifyDocumentSwapped(form, to)
    }

    /**
     * Removes the page from the cache inside a lifecycleScope coroutine, then lowers the count and
     * notifies listeners with the removed index.
     */
    override fun onItemRemoved(index: Int) {
        lifecycleScope.launch {
            fileCacheManager.removeDocument(index)
            dragViewModel?.decreaseCount()
            notifyDocumentDeleted(index)
        }
    }

    /**
     * Applies the span count for the new configuration. The cast relies on the
     * ExtraSpaceGridLayoutManager set in onCreateView, and every item is then rebound.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val curSpanCount = spanCount
        ((recyclerView?.layoutManager) as GridLayoutManager).spanCount = curSpanCount
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    /**
     * Shows the toast on the main thread, and only while the fragment is attached to a context.
     */
    private suspend fun showErrorToast() {
        withContext(Dispatchers.Main) {
            context?.run {
                ToastUtils.showToastText(
                    this, this.getString(R.string.pdf_generate_fail)
                )
            }
        }
    }

    /**
     * 启动相机添加图片
     */
    fun takePhoto() {
        // Edit mode is switched off before the camera opens; the launch input 0 is ignored by
        // cameraContract.
        LogUtils2.logInfo(TAG, "takePhoto")
        editDataManager.setEditMode(
            false
        )
        takePhotoLauncher?.launch(0)
        DI.getStatistics().trackEvent(
            "continue_add"
        )
    }

    /**
     * Reloads the full list from the cache on the main thread and resyncs the count and
     * decorations, for edits made outside this fragment.
     */
    fun onEditDataChange() {

        lifecycleScope.launch(Dispatchers.Main) {
            fileCacheManager.getDocumentList().let {
                adapter.setData(it)
                dragViewModel?.setCount(it.size)
                adapter.notifyDataChanged()
                recyclerView?.invalidateItemDecorations()
            }

        }
    }

    fun refreshAdapter() {
        adapter.refresh()
    }

    /**
     * Progress is a whole percentage: progress times 100 divided by count in float, then
     * truncated, so 2 of 3 gives 66 and a count of 0 gives 0. The dialog stays visible only while
     * isShow is true and the batch is not cancelled.
     */
    private fun updateProcessDialog(isShow: Boolean, progess: Int, count: Int) {
        val process = if (count == 0) 0 else (progess * 100f / count).toInt()
        val isCanCel = dragViewModel?.isCanceled() == true
        LogUtils2.logInfo(
            TAG, "postShowProcessDialog isShow $isShow canceled $isCanCel process = $process"
        )
        dragViewModel?.updateProgress(
            process, isShow && !isCanCel
        )
    }

    /**
     * Cancels only the suspended import. notifyAddedItems goes on to the next uri unless the view
     * model's cancel flag is also set.
     */
    fun cancelAddTask() {
        addItemContinuation?.cancel()
    }


    /**
     * 从相册选择图片添加
     */
    fun addPicsFromAlbum() {
        LogUtils2.logInfo(TAG, "addPicsFromAlbum")
        // The picker limit is the remaining room: CacheSizeConfig.getQuantity() minus the pages
        // shown, so 20 with 12 pages allows 8.
        pickPhotoLauncher?.launch(CacheSizeConfig.getQuantity() - adapter.itemCount)
        DI.getStatistics().trackEvent(
            "continue_add"
        )
        // Records the source package, whether the source is the camera (false here), the current
        // page count and the document id.
        DI.getStatistics().trackAddPictures(
            fromPackage, false, editDataManager.getEditDataList().size, aiDocumentId
        )
    }


    // 自定义的 GridLayoutManager，重写 calculateExtraLayoutSpace 方法
    class ExtraSpaceGridLayoutManager(private val context: Context, spanCount: Int) :
        GridLayoutManager(context, spanCount) {

        /**
         * After super runs, both the leading and trailing extra space are replaced with the same
         * preloading dimension, so items just beyond the visible area are laid out early in both
         * directions.
         */
        override fun calculateExtraLayoutSpace(
            state: RecyclerView.State,
            extraLayoutSpace: IntArray
        ) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace)

            // 设置预加载空间
            extraLayoutSpace[0] =
                context.resources.getDimensionPixelSize(R.dimen.layout_document_drag_preloading)
            extraLayoutSpace[1] =
                context.resources.getDimensionPixelSize(R.dimen.layout_document_drag_preloading)
        }
    }

}
