package com.oplus.docscanner.ui.document.editpage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zaldavan.DocumentEditJumpManager
import resources.LayoutResources
import app.log.DocScannerLog
import app.zaldavan.DocumentReaderJumpUtils
import com.coloros.ocrscanner.R
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.database.SydeNiaDBHelper
import com.oplus.docscanner.ui.document.editpage.adapter.DocumentEditToolAdapter
import com.oplus.docscanner.ui.document.editpage.adapter.EditToolAdapter
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditEffectToolData
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditOperationToolData
import com.oplus.docscanner.ui.document.editpage.manager.EffectToolsManager
import com.oplus.docscanner.ui.document.editpage.manager.OperationToolsManager
import com.oplus.docscanner.ui.document.editpage.bean.DocumentEditFileData
import com.oplus.docscanner.ui.document.editpage.frag.DocumentEditPictureFragment
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditEffectViewModel
import com.oplus.docscanner.ui.document.editpage.viewmodel.DocumentEditViewModel
import com.oplus.docscanner.ui.document.entity.DocumentsRowContent
import com.oplus.docscanner.ui.document.entity.ImagesRowContent
import com.oplus.docscanner.ui.document.preiview.PDFCreate
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider
import com.oplus.docscanner.ui.document.scandoc.list.SydeNiaListActivity
import document.edit.DocumentEditBaseActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The document editor (tag activity_document_edit): the pages of pic_list, or of the saved
 * document document_db_id, are shown by DocumentEditPictureFragment, which crops, filters, rotates,
 * reorders and deletes them. Save writes the pages as a saved document (a new one, or the opened
 * one again) and opens the saved list; for a scan request (is_document_edit_for_result) it hands
 * the pages back instead. Export writes them as one PDF in their current order.
 * With extra_export_pdf the editor only exports. No pages ends the editor with RESULT_CANCELED.
 * The tool rows above the buttons crop (the clip screen) or turn the shown page, give it a filter,
 * and open the reorder screen.
 */
open class DocumentEditActivity : DocumentEditBaseActivity() {

    @get:JvmName("editViewModelValue")
    val editViewModel: DocumentEditViewModel by lazy {
        ViewModelProvider(this)[DocumentEditViewModel::class.java]
    }

    @get:JvmName("effectViewModelValue")
    val effectViewModel: DocumentEditEffectViewModel by lazy {
        ViewModelProvider(this)[DocumentEditEffectViewModel::class.java]
    }

    val dataManager: DocumentEditDataManager
        get() = DocumentEditDataManager.instance

    var pictureFragment: DocumentEditPictureFragment? = null
        private set

    var toolAdapter: DocumentEditToolAdapter? = null

    /** True once the user changed a page here; reports and saved effect tags tell edited pages apart. */
    var isEdited = false

    /** Clicks on the pages and the bottom buttons are taken only while this is true. */
    var picClickable = true

    /** The position value that stands for "no page". */
    val emptyInstance = -1

    val contentView: View?
        get() = findViewById(android.R.id.content)

    private val picList by lazy { intent.getStringArrayListExtra(EXTRA_PIC_LIST) ?: arrayListOf() }
    private val exportPdfOnly by lazy { intent.getBooleanExtra(EXTRA_EXPORT_PDF, false) }
    private val editForResult by lazy { intent.getBooleanExtra(EXTRA_EDIT_FOR_RESULT, false) }
    private val existingDocumentId: Long? by lazy {
        intent.getLongExtra(EXTRA_DOCUMENT_DB_ID, -1L).takeIf { it >= 0 }
    }
    private var editDataId: String? = null
    private var autoApplying = false
    private var loading = false
    private val dbHelper by lazy { SydeNiaDBHelper(applicationContext) }
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(buildContentView())
        if (savedInstanceState == null) {
            editViewModel.initEditPicListData(picList, exportPdfOnly)
            // The page tapped on the document tab is the one shown and edited first.
            editViewModel.setSelectedPosition(intent.getIntExtra(EXTRA_EDIT_POSITION, -1).takeIf { it >= 0 })
            val fragment = DocumentEditPictureFragment()
            fragment.arguments = Bundle().apply {
                putString("extra_export_source", intent.getStringExtra("extra_export_source") ?: packageName)
            }
            supportFragmentManager.beginTransaction().replace(CONTAINER_ID, fragment).commitNow()
            pictureFragment = fragment
        } else {
            editViewModel.restoreAfterActivityRecreated(picList, exportPdfOnly)
            pictureFragment = supportFragmentManager.findFragmentById(CONTAINER_ID) as? DocumentEditPictureFragment
        }
        // The pager shows the pages once the view model has rebuilt their list.
        editViewModel.refreshingLiveData.observe(this) { if (it == true) pictureFragment?.onEditDataChange() }
        observeEffectResults()
    }

    override fun onResume() {
        super.onResume()
        // A page cropped on the clip screen is drawn again from its new files.
        pictureFragment?.notifyAllItemsChanged()
    }

    private fun selectedPosition(): Int = editViewModel.selectedPositionLiveData.value ?: 0

    private fun buildToolRows(root: LinearLayout) {
        val operationTools = OperationToolsManager(this).buildTools(exportPdfOnly)
            .filter { it.toolTag == "correction" || it.toolTag == "rotate" }
        root.addView(toolRow(EditToolAdapter(LayoutResources.toolItem).apply {
            setItems(operationTools)
            setClickListener(object : EditToolAdapter.OnToolClickListener {
                override fun onToolClick(item: DocumentEditOperationToolData, position: Int) {
                    onOperationTool(item.toolTag)
                }
            })
        }))
        val effectTools = EffectToolsManager(this).effectTools()
        effectViewModel.submitEffectTools(effectTools)
        toolAdapter = DocumentEditToolAdapter().apply {
            setItems(effectTools)
            setOnToolClickListener(object : DocumentEditToolAdapter.OnToolClickListener {
                override fun onToolClick(data: DocumentEditEffectToolData, position: Int) {
                    onEffectTool(data, position)
                }
            })
        }
        root.addView(toolRow(toolAdapter!!))
    }

    private fun toolRow(adapter: RecyclerView.Adapter<*>): View = RecyclerView(this).apply {
        layoutManager = LinearLayoutManager(this@DocumentEditActivity, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun onOperationTool(toolTag: String) {
        if (!picClickable || dataManager.isBusy()) return
        when (toolTag) {
            "correction" -> {
                val position = selectedPosition()
                val info = dataManager.getVisibleItems().getOrNull(position)?.second?.documentInfo ?: return
                DocumentEditJumpManager.jumpToCorrectionActivity(
                    this, info.sourceArray, position, editDataId ?: "", false, intent.extras
                )
            }
            "rotate" -> if (pictureFragment?.isRotating() != true) pictureFragment?.updateRotationState()
        }
    }

    /** Applies the filter to the shown page; the result is taken in by [observeEffectResults]. */
    private fun onEffectTool(data: DocumentEditEffectToolData, position: Int) {
        if (!picClickable) return
        toolAdapter?.setSelectedPosition(position)
        effectViewModel.setClickedEffectTool(data)
        lifecycleScope.launch { effectViewModel.applyAlgo(picPos = selectedPosition(), toolTag = data.toolTag) }
    }

    private fun observeEffectResults() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                effectViewModel.eventFlow.collect { item ->
                    if (item is DocumentEditEffectViewModel.SaveResultItem) {
                        if (item.success) {
                            effectViewModel.commitApplyResult(item.fileData)
                            isEdited = true
                        }
                        pictureFragment?.notifyItemWithPayload(item.position, null)
                    }
                }
            }
        }
    }

    private fun buildContentView(): View {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val container = FrameLayout(this).apply { id = CONTAINER_ID }
        root.addView(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        buildToolRows(root)
        val bar = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        if (!exportPdfOnly) {
            bar.addView(Button(this).apply {
                id = SAVE_ID
                setText(R.string.document_edit_save)
                setOnClickListener { if (picClickable) saveDocument() }
            })
        }
        bar.addView(Button(this).apply {
            id = EXPORT_ID
            setText(R.string.document_edit_export_pdf)
            setOnClickListener { if (picClickable) exportPdf() }
        })
        if (!exportPdfOnly) {
            bar.addView(Button(this).apply {
                setText(R.string.document_edit_reorder)
                setOnClickListener { if (picClickable) pictureFragment?.openDragSortPage() }
            })
        }
        root.addView(bar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    /** The pages in their current order, as the edit files that carry the crop and the filter. */
    fun getPagePaths(): List<String> =
        dataManager.getEditFileDataList().map { it.documentInfo.editFile.absolutePath }

    /** Writes the pages as one PDF and opens it; the file goes back to the caller as the result. */
    fun exportPdf() {
        val pages = getPagePaths()
        picClickable = false
        scope.launch {
            val pdf = PDFCreate.convertSydeNiaToPdf(pages, null, getDocumentName())
            saveFile(pdf, "application/pdf")
            picClickable = true
            pdf?.let { DocumentReaderJumpUtils.scanFileAndOpen(this@DocumentEditActivity, it, "application/pdf") }
            if (exportPdfOnly) finish()
        }
    }

    /**
     * Saves the pages as a saved document and opens the saved list on it; for a scan request the
     * pages go back to the caller as content uris (result 1001, docImageUris).
     */
    fun saveDocument() {
        val pages = dataManager.getEditFileDataList()
        if (pages.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        picClickable = false
        scope.launch {
            if (editForResult) {
                setSaveResultIntent(this@DocumentEditActivity, DocumentFileCacheManager.instance.getSelectedDocumentUris(
                    this@DocumentEditActivity, intent.getStringExtra("request_package_name") ?: "",
                    ArrayList(pages.map { it.documentInfo })))
                finish()
                return@launch
            }
            val documentId = withContext(Dispatchers.IO) {
                val existing = existingDocumentId
                if (existing != null) saveFileList(pages, existing) else saveNewDocument(pages, getDocumentName())
            }
            picClickable = true
            SydeNiaListActivity.start(this@DocumentEditActivity, documentId, pages.size, 3)
            setResult(RESULT_SAVED)
            finish()
        }
    }

    /** A new row in documents with one row per page in images; returns the new document's id. */
    private fun saveNewDocument(pages: List<DocumentEditFileData>, title: String): Long {
        val now = System.currentTimeMillis()
        val cover = savedFile(pages.first().documentInfo.editFile, EDIT_FILES).absolutePath
        val documentId = dbHelper.insertDocument(
            DocumentsRowContent(title, cover, pages.size, now, now, "document_edit", false, false, null)
        )
        insertPages(pages, documentId, now)
        return documentId
    }

    /** Replaces the pages of an opened document with the edited ones, in their new order. */
    private suspend fun saveFileList(pages: List<DocumentEditFileData>, documentId: Long): Long {
        val now = System.currentTimeMillis()
        dbHelper.deleteByQuery("images", "document_id = ?", arrayOf(documentId.toString()))
        insertPages(pages, documentId, now)
        val values = android.content.ContentValues().apply {
            put("cover_path", savedFile(pages.first().documentInfo.editFile, EDIT_FILES).absolutePath)
            put("pages", pages.size)
            put("modified", now)
        }
        dbHelper.updateRows("documents", "_id = ?", arrayOf(documentId.toString()), values)
        return documentId
    }

    /**
     * A saved page's file: under the external Documents folder (edit_files/, src_files/), which
     * backup and restore read and the scan cache's clearing doesn't reach. The rectified page
     * shares the source's name, so it carries [prefix].
     */
    private fun savedFile(file: File, dir: String, prefix: String = ""): File =
        File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), dir + prefix + file.name.removePrefix(prefix))

    private fun keep(file: File, dir: String, prefix: String = ""): String =
        savedFile(file, dir, prefix).also { if (it != file) file.copyTo(it, overwrite = true) }.absolutePath

    /** One row a page, its files copied out of the scan cache, which the next scan clears. */
    private fun insertPages(pages: List<DocumentEditFileData>, documentId: Long, now: Long) {
        pages.forEachIndexed { index, page ->
            val info = page.documentInfo
            // The corners are kept as a JSON array, the form that importDocumentDB reads back.
            dbHelper.insertImage(
                ImagesRowContent(
                    keep(info.editFile, EDIT_FILES), keep(info.srcFile, SRC_FILES),
                    keep(info.preProcessFile, SRC_FILES, "rectify_"),
                    info.sourceArray?.joinToString(",", "[", "]") ?: "", "", documentId, index, "", now,
                    effectViewModel.getFileEditCode(info.editFile), ""
                )
            )
        }
    }

    fun getDocumentName(): String =
        intent.getStringExtra(EXTRA_DOCUMENT_NAME)
            ?: SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    /**
     * Hands an exported file back to the caller as a content uri of the document file provider,
     * which the caller may read; a null file is a failed export.
     */
    fun saveFile(file: File?, mimeType: String) {
        DocScannerLog.debug(TAG, "saveFile $file $mimeType")
        if (file == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val uri = FileProvider.getUriForFile(this, SydeNiaProvider.AUTHORITY_FILE_PROVIDER, file)
            setResult(Activity.RESULT_OK, Intent().setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        }
    }

    @JvmName("updatePicClickable")
    fun setPicClickable(clickable: Boolean) {
        picClickable = clickable
    }

    @get:JvmName("isEditedBridgeValue")
    val isEditedBridge: Boolean
        get() = isEdited

    fun isEditedBridge(): Boolean = isEdited

    fun isEditFlagSet(): Boolean = isEdited

    fun isPageSelected(position: Int): Boolean = !isFinishing && position >= 0 &&
        position < dataManager.getVisibleItems().size

    fun isPageSelectedBridge(position: Int): Boolean = isPageSelected(position)

    fun setEditDataId(id: String?) {
        editDataId = id
    }

    fun getCurrentFileName(): String? = editDataId

    fun getEditViewModel(): DocumentEditViewModel = editViewModel

    fun getEffectViewModel(): DocumentEditEffectViewModel = effectViewModel

    fun updateViewVisibility(currentEditSize: Int) {
        findViewById<View>(SAVE_ID)?.isEnabled = currentEditSize > 0
        findViewById<View>(EXPORT_ID)?.isEnabled = currentEditSize > 0
    }

    fun onPreviewAnimationStart() {
        picClickable = false
    }

    fun onPreviewAnimationEnd() {
        picClickable = true
    }

    fun enableFragmentContainer(enable: Boolean) {
        findViewById<View>(CONTAINER_ID)?.isEnabled = enable
    }

    fun dismissDialogsBridge() {
        clearProgressState()
    }

    fun dismissPopup() {
        autoApplying = false
    }

    fun notifyExportResult(name: String, pageCount: Int, code: Int) {
        DocScannerLog.debug(TAG, "export $name pages=$pageCount code=$code")
        picClickable = true
        dismissDialogsBridge()
    }

    fun onExportResultCallback(name: String, pageCount: Int, code: Int) = notifyExportResult(name, pageCount, code)

    override fun onProgressUpdate(progress: Int) {
        refreshProgress(progress)
    }

    override fun updateProgressStep(progress: Int, cancelable: Boolean?, duration: Int?, timestamp: Long?, type: Int?) {
        clearProgressState()
        onProgressUpdate(progress)
        // The target moves only for a cancelable step that names one; other steps just refresh.
        if (cancelable == true && duration != null) {
            updateProgressTarget(duration, timestamp, type)
        }
    }

    override fun onProgressCancelled() {
        clearProgressState()
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    fun showProgress(progress: Int, cancelable: Boolean, target: Int) {
        updateProgressStep(progress, cancelable, target, null, null)
    }

    companion object {
        private const val TAG = "DocumentEditActivity"
        const val EXTRA_PIC_LIST = "pic_list"
        const val EXTRA_EXPORT_PDF = "extra_export_pdf"
        const val EXTRA_EDIT_FOR_RESULT = "is_document_edit_for_result"
        const val EXTRA_EDIT_POSITION = "document_edit_position"
        const val EXTRA_DOCUMENT_DB_ID = "document_db_id"
        const val EXTRA_DOCUMENT_NAME = "document_name"
        const val RESULT_SAVED = 1010
        private const val SRC_FILES = "src_files/"
        private const val EDIT_FILES = "edit_files/"
        private const val CONTAINER_ID = 0x0d0c0001
        private const val SAVE_ID = 0x0d0c0002
        private const val EXPORT_ID = 0x0d0c0003

        @JvmStatic
        fun getEffectViewModel(activity: DocumentEditActivity) = activity.effectViewModel

        @JvmStatic
        fun getPictureFragment(activity: DocumentEditActivity) = activity.pictureFragment

        @JvmStatic
        fun isEditedBridge(activity: DocumentEditActivity) = activity.isEdited

        @JvmStatic
        fun getExistingDocumentId(activity: DocumentEditActivity) = activity.existingDocumentId

        @JvmStatic
        fun getDocumentNameBridge(activity: DocumentEditActivity) = activity.getDocumentName()

        @JvmStatic
        fun getPageCount(activity: DocumentEditActivity) = activity.dataManager.getEditFileDataList().size

        @JvmStatic
        fun setAutoApplying(activity: DocumentEditActivity, applying: Boolean) {
            activity.autoApplying = applying
        }

        @JvmStatic
        fun setLoading(activity: DocumentEditActivity, isLoading: Boolean) {
            activity.loading = isLoading
        }

        @JvmStatic
        fun isBusyBridge(activity: DocumentEditActivity) = activity.loading || activity.autoApplying

        @JvmStatic
        fun dismissPopup(activity: DocumentEditActivity) = activity.dismissPopup()
    }
}
