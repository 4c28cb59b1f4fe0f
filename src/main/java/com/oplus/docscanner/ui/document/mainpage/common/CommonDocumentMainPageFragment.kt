package com.oplus.docscanner.ui.document.mainpage.common

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.core.mainpage.SecondaryMainPageFragment
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.cache.DocumentInfo
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
import com.oplus.docscanner.ui.document.rensalia.DocRectificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import res.IdRes
import res.StringResources
import java.io.File
import java.util.UUID

/**
 * Base of the document tab's sub-pages (scan, excel, paper restore, smart extraction): a photo
 * taken or picked is detected and rectified, added to the page list and shown as a thumbnail
 * strip; a tap on a page opens the editor on the pages taken so far.
 */
abstract class CommonDocumentMainPageFragment : SecondaryMainPageFragment(),
    DocumentListAdapter.OnItemEventListener, ViewTreeObserver.OnWindowAttachListener {

    /** A picked image: its uri and its place in the selection. */
    data class UriInfo(val uri: Uri, val index: Int)

    val appContext: Context = AppContextHolder.getAppContext()

    val documentCacheManager: DocumentFileCacheManager by lazy { DocumentFileCacheManager.getInstance() }

    val docRectificationHelper: DocRectificationHelper by lazy(DocRectificationHelperProvider)

    lateinit var documentRecyclerView: RecyclerView
        private set

    val documentAdapter = DocumentListAdapter(this)

    private val sessionId = UUID.randomUUID().toString()

    /** False while a capture is being processed, so a second shutter press is ignored. */
    var isWaitingShutter = true
        private set

    private var shutterEnabled = true

    private var processing = false

    open fun getTitleResId(): Int = getModeNameResId()

    open fun getModeNameResId(): Int = StringResources.document_main_page_title

    open fun getSubTipsResId(): Int = 0

    open val extraPair: Pair<String?, Boolean?>? get() = null

    override fun getTitleRes(): Int = getTitleResId()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        documentRecyclerView = view.findViewById<RecyclerView>(IdRes.recyclerView)!!
        documentRecyclerView.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        documentRecyclerView.adapter = documentAdapter
        view.viewTreeObserver.addOnWindowAttachListener(this)
        val subTips = getSubTipsResId()
        if (subTips > 0 && getTipsResId() > 0) {
            tipsTextView.text = "${view.context.getString(getTipsResId())}\n${view.context.getString(subTips)}"
        }
        refreshDocumentList(false)
    }

    override fun onWindowAttached() {
        refreshDocumentList(false)
    }

    override fun onWindowDetached() {
    }

    override fun onBitmapReceived(bitmap: Bitmap?, fromCamera: Boolean, originUri: Uri?) {
        onSelectedOrTakePhoto(bitmap, fromCamera, originUri)
    }

    /**
     * Detects the page in [bitmap], adds it to the page list and tells the sub-page through
     * [onDetectDocumentFinished]; a failed detection or a full list takes [shutDocumentEnd].
     */
    open fun onSelectedOrTakePhoto(bitmap: Bitmap?, isFromCamera: Boolean, uri: Uri?) {
        if (bitmap == null || !isWaitingShutter) return
        setWaitingShutterFlag(false)
        updateShutterButtonState(true)
        lifecycleScope.launch(Dispatchers.Default) {
            val data = docRectificationHelper.createDetectDataDefault(bitmap, null)
            if (data == null || isDocumentFull()) {
                DocScannerLog.w(TAG, "document detect error! $data")
                withContext(Dispatchers.Main) {
                    updateShutterButtonState(false)
                    shutDocumentEnd()
                }
                setWaitingShutterFlag(true)
                return@launch
            }
            val info = addDocumentImageToCache(data, true)
            withContext(Dispatchers.Main) {
                refreshDocumentUi(true)
                scrollToLastPosition()
                updateShutterButtonState(false)
            }
            info?.let { onDetectDocumentFinished(data, it) }
            setWaitingShutterFlag(true)
        }
    }

    override fun onUrisSelected(uris: List<Uri>) {
        if (uris.isEmpty()) return
        setShutterEnabled(false)
        updateShutterButtonState(true)
        lifecycleScope.launch(Dispatchers.Default) {
            val semaphore = Semaphore(2)
            val cacheDir = File(appContext.cacheDir, "document_import")
            val infos = uris.mapIndexed { index, uri ->
                async { multiPhotoTask(UriInfo(uri, index), semaphore, cacheDir) }
            }.awaitAll()
            DocScannerLog.debug(TAG, "imported ${infos.count { it != null }} of ${uris.size}")
            withContext(Dispatchers.Main) { multiPhotoSelectionEnd() }
        }
    }

    /** Decodes, detects and caches one picked image; null when it can't be read or detected. */
    suspend fun processOneDocument(task: UriInfo, cacheDir: File?): DocumentInfo? {
        val bitmap = runCatching {
            appContext.contentResolver.openInputStream(task.uri)?.use { BitmapFactory.decodeStream(it) }
        }.getOrNull() ?: return null
        if (isDocumentFull()) return null
        val data = docRectificationHelper.createDetectDataDefault(bitmap, null) ?: return null
        DocScannerLog.debug(TAG, "processOneDocument ${task.index} cache=$cacheDir")
        return addDocumentImageToCache(data, true)?.also { onDetectDocumentFinished(data, it) }
    }

    /** Writes the page's files and appends it to the page list. */
    suspend fun addDocumentImageToCache(data: DetectDocumentData, compress: Boolean): DocumentInfo? {
        val info = runCatching { documentCacheManager.processDocumentImage(data, compress) }
            .onFailure { DocScannerLog.e(TAG, "save page failed $it") }
            .getOrNull() ?: return null
        documentCacheManager.addDocInfoToList(info)
        return info
    }

    /** Called once a detected page has been saved into the list. */
    open fun onDetectDocumentFinished(detectDocumentData: DetectDocumentData, documentInfo: DocumentInfo) {
    }

    fun isDocumentFull(): Boolean = documentCacheManager.isReachedMaxSize()

    /** The whole image as the preset corners: top-left, top-right, bottom-right, bottom-left. */
    fun getPointsFromBitmap(bitmap: Bitmap): IntArray =
        intArrayOf(0, 0, bitmap.width, 0, bitmap.width, bitmap.height, 0, bitmap.height)

    fun isSupportEdgeDetection(): Boolean = DocRectifierHolder.getRectifier() != null

    fun getRequestPackageName(): String? = activity?.intent?.getStringExtra("request_package_name")

    fun isRequestValvoNoInner(): Boolean =
        activity?.intent?.getBooleanExtra("is_request_doc_scan", false) ?: false

    fun getSessionId(): String = sessionId

    fun setWaitingShutterFlag(waiting: Boolean) {
        isWaitingShutter = waiting
    }

    fun setShutterEnabled(enabled: Boolean) {
        shutterEnabled = enabled
        refreshPageState(processing)
    }

    fun updateShutterButtonState(isProcess: Boolean) {
        processing = isProcess
        refreshPageState(isProcess)
    }

    /** While a page is processed the list is not clickable. */
    fun refreshPageState(isProcess: Boolean) {
        if (!this::documentRecyclerView.isInitialized) return
        documentRecyclerView.post {
            documentRecyclerView.isEnabled = !isProcess && shutterEnabled
        }
    }

    fun stopCameraPreview() {
        setWaitingShutterFlag(true)
    }

    fun scrollToLastPosition() {
        if (!this::documentRecyclerView.isInitialized) return
        documentRecyclerView.layoutManager?.scrollToPosition(documentAdapter.itemCount - 1)
    }

    fun refreshDocumentList(showLast: Boolean) {
        documentAdapter.setDocuments(documentCacheManager.getDocumentInfos())
        if (showLast) documentAdapter.refreshLastItem()
    }

    fun refreshDocumentUi(showLast: Boolean = false) {
        refreshDocumentList(showLast)
        onDataChanged()
    }

    override fun onItemClick(position: Int) {
        startEdit(position)
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        documentCacheManager.moveDocument(fromPosition, toPosition)
    }

    override fun onDeleteDocument(document: DocumentInfo) {
        lifecycleScope.launch {
            documentCacheManager.deleteDocument(document)
            refreshDocumentUi()
        }
    }

    /** Opens the editor on the pages taken so far, at [position]. */
    open fun startEdit(position: Int) {
        val intent = Intent(activity ?: return, DocumentEditActivity::class.java).apply {
            putExtra("document_edit_position", position)
            putStringArrayListExtra("pic_list", ArrayList(documentCacheManager.getDocumentPaths()))
            putExtra("request_package_name", getRequestPackageName())
            putExtra("is_document_edit_for_result", isRequestValvoNoInner())
            putExtra("document_edit_id", getSessionId())
            extraPair?.let { putExtra(it.first, it.second ?: false) }
        }
        startActivityForResult(intent, REQUEST_EDIT)
    }

    /**
     * For another app's scan request the editor's pages (or exported file) end the camera with
     * result 1002, which the request's bridge hands to the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_EDIT && data != null && isRequestValvoNoInner()) {
            activity?.run {
                setResult(RESULT_DOC_SCAN, data)
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "CommonDocumentMainPageFragment"
        const val REQUEST_EDIT = 1001
        const val RESULT_DOC_SCAN = 1002
    }
}
