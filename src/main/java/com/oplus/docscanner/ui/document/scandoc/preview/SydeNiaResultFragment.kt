/*
 * Shows the result of a scan as a stacked image preview with the document title and page count,
 * and offers rename, open in reader and share/export actions. initView reads the fragment
 * arguments and binds views; initData then wires listeners, fills the header and loads the preview
 * from the same fields, so it relies on initView having run first. The title lives in
 * documentTitle and is shared by the header, rename, share, reader launch and the result returned
 * on back or navigation. Configuration changes re-run the preview sizing and loading, and recolour
 * views only when night mode has actually flipped.
 */
package com.oplus.docscanner.ui.document.scandoc.preview

import res.DrawableResources
import res.IdRes
import res.LayoutRes
import res.MenuRes
import res.PluralResources
import res.StringResources
import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.button.e_2
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager
import com.oplus.docscanner.ui.document.export.ExportHelper
import com.oplus.docscanner.ui.document.scandoc.util.DocumentTitleUtil
import com.oplus.docscanner.ui.document.scandoc.util.StackedImageAnimationUtil
import com.oplus.docscanner.ui.document.scandoc.util.ViewSydeNiaHelper
import com.oplus.docscanner.ui.document.viewpicture.DocumentViewPictureActivity
import app.resources3.ColorResIds
import app.log.DocScannerLog
import app.ui.base.BaseVMFragment
import valvono.bridge.ValvoNoBridge
import nightmode.NightModeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 扫译后结果页
 *
 * 功能：
 * 1. 扫译功能入口的结果展示页面
 * 2. 支持预览、重命名、在阅读器中打开、分享导出等操作
 *
 */
class SydeNiaResultFragment : BaseVMFragment(), View.OnApplyWindowInsetsListener {

    /**
     * 底部按钮适配器
     * 在 initView() 中创建，并在 onConfigurationChanged(), onDestroyView() 中使用。
     */
    private var buttonAdapter: e_2? = null

    /** 标记进入页面时的夜间模式状态，用于配置变更时判断是否需要刷新颜色。 */
    private var darkMode = false

    // 扫译结果文档路径
    private var scanResultPaths: List<String>? = null

    // 扫译结果文档标题
    private var documentTitle: String? = null

    // 扫译结果文档数据库id
    private var documentId: Long? = null

    // 扫译结果文档页数
    private var pageCount = 1

    // 扫译结果来源
    private var source = SOURCE_DEFAULT

    // 层叠预览容器
    private var previewContainer: FrameLayout? = null

    // 预览图片列表
    private val stackedImages: MutableList<ImageView> = mutableListOf()

    // 文档标题
    private var titleView: TextView? = null

    // 页数统计
    private var pageCountView: TextView? = null

    // 操作提示
    private var hintView: TextView? = null

    // 打开阅读器按钮
    private var openReaderButton: COUIButton? = null

    // 分享导出按钮
    private var shareButton: COUIButton? = null

    // 获取LayoutRes
    override fun getLayoutId(): Int = LayoutRes.scan_copy_result_view

    /**
     * Both header arguments are null, so updateHeaderText falls back to the documentTitle and
     * pageCount read from the arguments.
     */
    override fun initData(savedInstanceState: Bundle?) {
        DocScannerLog.debug(TAG, "initData")
        setupToolbar()
        setupButtonListeners()
        setupRenameListener()
        updateHeaderText(null, null)
        hintView?.setText(StringResources.STR_SCAN_COPY_RESULT_DESC)
        if (!scanResultPaths.isNullOrEmpty()) {
            // The preview is loaded only when there is at least one path; with a null or empty
            // list the container stays empty.
            loadStackedPreviews(scanResultPaths!!)
        }
        registerBackCallback()
    }

    /**
     * Arguments must be read here, before initData, because every later step uses these fields.
     */
    override fun initView(view: View) {
        arguments?.let {
            scanResultPaths = it.getStringArrayList(ARG_SCAN_RESULT_PATHS)
            documentTitle = it.getString(ARG_DOCUMENT_TITLE, "")
            // Bundle.getLong returns 0 when the key is absent, so documentId is 0 rather than null
            // whenever arguments exist.
            documentId = it.getLong(ARG_DOCUMENT_ID)
            pageCount = it.getInt(ARG_PAGE_COUNT, 1)
            source = it.getInt(ARG_SOURCE, SOURCE_DEFAULT)
        }

        scanResultPaths?.forEach {
            DocScannerLog.debug(TAG, "initView scanResultPath=$it")
        }
        DocScannerLog.debug(
            TAG,
            "initView documentId=$documentId, documentTitle=$documentTitle, pageCount=$pageCount"
        )

        toolbar = view.findViewById(IdRes.scan_copy_toolbar)
        openReaderButton = view.findViewById(IdRes.open_reader_btn)
        shareButton = view.findViewById(IdRes.share_btn)
        previewContainer = view.findViewById(IdRes.preview_container)

        titleView = view.findViewById(IdRes.title_tv)
        pageCountView = view.findViewById(IdRes.page_tv)
        hintView = view.findViewById(IdRes.hint_tv)

        // 底部按钮适配
        val buttonAdapter = e_2()
        openReaderButton?.text = getString(StringResources.STR_SCAN_COPY_OPEN_IN_READER)
        shareButton?.text = getString(StringResources.STR_COM_SHARE)
        buttonAdapter.v(shareButton)
        buttonAdapter.v(openReaderButton)
        this.buttonAdapter = buttonAdapter

        // The fragment is installed on the activity's decor view, so onDestroyView must remove it
        // again.
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(this)
        adjustPreviewHeight()
        darkMode = NightModeUtils.isNightMode(requireContext())
    }

    private fun registerBackCallback() {
        // Passing true enables the callback at once, so every back press goes through
        // setResultAndFinish instead of the default pop.
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setResultAndFinish()
            }
        }

        // Registering against viewLifecycleOwner removes the callback automatically when the view
        // is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    /**
     * 加载层叠预览图
     * @param imagePaths 预览图路径
     */
    private fun loadStackedPreviews(imagePaths: List<String>) {
        // Without a container there is nowhere to draw, and an empty list gives nothing to draw.
        val container = previewContainer ?: return
        if (imagePaths.isEmpty()) return
        // Clearing first means a reload, for example after a rotation, replaces the old previews
        // instead of piling new ones on top.
        clearPreviews()

        // 如果view还没有测量，延迟执行
        if (container.width == 0 || container.height == 0) {
            // Before the first layout pass the container measures 0×0. Posting retries after
            // layout, and the check repeats until both sizes are non-zero.
            container.post { loadStackedPreviews(imagePaths) }
            return
        }

        // Tapping the stacked preview opens the full picture viewer.
        StackedImageAnimationUtil.load(container, imagePaths, this) {
            openDocumentViewer()
        }
    }

    override fun setupListeners() {
        DocScannerLog.debug(TAG, "startObserve")
    }

    private fun clearPreviews() {
        val container: ViewGroup = previewContainer ?: return
        // Glide requests on tracked images are cancelled before the views are dropped, so no
        // pending load writes into a detached ImageView.
        stackedImages.forEach { Glide.with(this).clear(it) }
        stackedImages.clear()
        container.removeAllViews()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        DocScannerLog.debug(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        // 1. 刷新按钮适配
        buttonAdapter?.r(newConfig)
        // 2. 刷新预览区域高度/内容
        adjustPreviewHeight()
        // Reloading lets StackedImageAnimationUtil lay out the stack against the container's new
        // size.
        if (!scanResultPaths.isNullOrEmpty()) {
            loadStackedPreviews(scanResultPaths!!)
        }

        // 3. 刷新导出相关状态
        activity?.let { ExportHelper.refreshOnStateChange(it) }

        // 4. 刷新主题相关颜色
        refreshThemeColors()
    }

    /**
     * The toolbar takes the status bar's height as its top padding; the decor view then handles
     * the insets as it would without this listener.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // Converting to the compat type allows the status and navigation bar insets to be read in
        // one call on every API level.
        val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, v)
            .getInsets(WindowInsetsCompat.Type.systemBars())
        toolbar?.let { it.setPadding(it.paddingLeft, bars.top, it.paddingRight, it.paddingBottom) }
        return v.onApplyWindowInsets(insets)
    }

    override fun onDestroyView() {
        DocScannerLog.debug(TAG, "onDestroyView")
        super.onDestroyView()
        // The decor view outlives the fragment's view, so the listener is removed here to stop
        // insets from reaching a destroyed toolbar.
        requireActivity().window?.decorView?.setOnApplyWindowInsetsListener(null)
        buttonAdapter?.x()
        // clearPreviews is still safe after super.onDestroyView, because previewContainer keeps
        // its reference and the method only returns early when that reference is null.
        clearPreviews()
    }

    /**
     * 初始化Toolbar
     */
    private fun setupToolbar() {
        toolbar?.apply {
            // The menu is cleared before inflating, so running setup again does not duplicate the
            // menu items.
            menu.clear()
            title = getString(StringResources.STR_SCAN_COPY_RESULT_TITLE)
            setIsTitleCenterStyle(false)
            setNavigationIcon(DrawableResources.ic_navigation_back)
            setNavigationOnClickListener {
                DocScannerLog.debug(TAG, "Navigation icon clicked")
                setResultAndFinish()
            }
            inflateMenu(MenuRes.base_toolbar_menu)
            setOnMenuItemClickListener { item ->
                if (item.itemId == IdRes.item_finish) {
                    DocScannerLog.debug(TAG, "Scan finish clicked")
                    // The finish item returns result 1010 with no extras, unlike back and
                    // navigation, which return 1011 with the id and title.
                    activity?.let {
                        it.setResult(1010)
                        it.finish()
                    }
                    true
                } else false
            }
        }
    }

    private fun setResultAndFinish() {
        activity?.apply {
            setResult(
                1011,
                Intent().apply {
                    // documentTitle is read at the moment of finishing, so a title changed by
                    // renaming is what gets returned.
                    putExtra("document_db_id", documentId)
                    putExtra("document_db_title", documentTitle)
                }
            )
            finish()
        }
    }

    /**
     * 设置按钮事件监听器
     */
    private fun setupButtonListeners() {
        openReaderButton?.setOnClickListener {
            openDocumentReader()
            // The event is reported after the reader launch has been requested, with the page's
            // source and page count.
            ValvoNoBridge.sydeNiaSavePageClick(
                source,
                3,
                pageCount
            )
        }
        shareButton?.setOnClickListener { shareDocument() }
    }

    private fun setupRenameListener() {
        titleView?.setOnClickListener {
            DocScannerLog.debug(TAG, "Rename button clicked")
            showRenameDialog()
        }
    }

    /** 分享导出 */
    fun shareDocument() {
        DocScannerLog.debug(TAG, "onShareAndExport")
        val activity = activity
        // When scanResultPaths is null, both the first path and the list passed here are null.
        ExportHelper.showExportDialog(
            activity,
            documentTitle,
            scanResultPaths?.firstOrNull(),
            scanResultPaths
        )
        ExportHelper.setSourceType(3)
        ValvoNoBridge.enterSydeNiaSharePage(3)
    }

    private fun openDocumentReader() {
        DocScannerLog.debug(TAG, "startDocumentReader")
        val activity = activity
        if (activity != null) {
            // The launch runs only inside the callback given to ensureDocumentAppThen, not
            // directly in this method.
            ViewSydeNiaHelper.ensureDocumentAppThen(activity) {
                // runCatching turns any exception from the launch, such as a missing activity,
                // into a log line and leaves this page open.
                runCatching {
                    val packageManager = activity.packageManager
                    val intent = packageManager?.getLaunchIntentForPackage("andes.oplus.documentsreader")
                    // When the package has no launch intent nothing happens, and the caches below
                    // stay untouched.
                    if (intent != null) {
                        DocumentFileCacheManager.getInstance().clearAllCache()
                        DocumentEditDataManager.getInstance().clearEditItems()
                        intent.action = "andes.oplus.documentsreader.HIGHLIGHT_FILE"
                        // The document title, not a file path, is sent under the "path" key.
                        intent.putExtra("path", documentTitle)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.startActivity(intent)
                        activity.setResult(1010)
                        // The activity finishes with result 1010 only after startActivity has
                        // returned without throwing.
                        activity.finish()
                    }
                }.onFailure { e ->
                    DocScannerLog.error(TAG, "startDocumentReader error=$e")
                }
            }
        }
    }

    private fun openDocumentViewer() {
        DocScannerLog.debug(TAG, "startView")
        DocumentViewPictureActivity.launch(
            activity,
            0,
            DocumentEditDataManager.getInstance().getEditFilePaths()
        )
    }

    @SuppressLint("ResourceType")
    private fun updateHeaderText(title: String? = null, pages: Int? = null) {
        // Null arguments fall back to the fields. For example, updateHeaderText(null, null) with
        // pageCount 3 shows the stored title and the plural string formatted with 3.
        val titleText = title ?: documentTitle
        val pageNum = pages ?: pageCount
        DocScannerLog.debug(TAG, "title: $titleText, count: $pageNum")
        titleView?.text = titleText
        // The page count is passed twice: once to pick the plural form and once as the format
        // argument.
        pageCountView?.text = resources.getQuantityString(
            PluralResources.PLURAL_PAGES_DETAIL,
            pageNum,
            pageNum
        )
    }

    private fun showRenameDialog() {
        // A null title is shown as an empty string in the dialog.
        val currentTitle = documentTitle ?: ""
        DocScannerLog.debug(TAG, "onScanDocumentRename currentTitle=$currentTitle")
        context?.let { ctx ->
            ScanDocumentRenameDialog(
                context = ctx,
                currentTitle = currentTitle,
                onRenameResult = { success, newTitle ->
                    if (success && !newTitle.isNullOrEmpty()) {
                        DocScannerLog.debug(
                            TAG,
                            "Rename success: $currentTitle -> $newTitle"
                        )
                        val oldTitle = documentTitle
                        // The field, header and stored title change only when there was a previous
                        // title; the click event below is reported in either case.
                        if (oldTitle != null) {
                            documentTitle = newTitle
                            updateHeaderText(newTitle, pageCount)
                            // The stored title is updated off the main thread with both the new
                            // and old titles, while the header has already changed.
                            CoroutineScope(Dispatchers.IO).launch {
                                DocumentTitleUtil.updateDocumentTitle(ctx, newTitle, oldTitle)
                            }
                        }
                        ValvoNoBridge.sydeNiaSavePageClick(
                            source,
                            2,
                            pageCount
                        )
                    } else {
                        DocScannerLog.debug(TAG, "Rename cancelled or failed")
                    }
                },
                duplicateChecker = { newTitle, callBack ->
                    val scope = viewLifecycleOwner.lifecycleScope
                    DocumentTitleUtil.checkTitleDuplicateAsync(scope, ctx, newTitle) { isDuplicate ->
                        DocScannerLog.debug(TAG, "asyncDuplicateChecker result duplicateChecker=$isDuplicate for '$newTitle'")
                        callBack(isDuplicate)
                    }
                }
            ).show()
        }
    }

    /**
     * 调整预览区域的高度（固定高度）
     *
     * 说明：
     * - 根据屏幕类型设置固定的dp高度，再转换为px应用到容器上。
     */
    private fun adjustPreviewHeight() {
        val container = previewContainer ?: return
        val ctx = context ?: return

        val screenLayoutColumns = ScreenUtils2.getLayoutColumns(ctx)
        // 根据屏幕类型选择预览区域高度（dp）
        val heightDp = when (screenLayoutColumns) {
            // Height follows the column count reported by ScreenUtils2, and any other count falls
            // back to the 1-column height.
            1 -> 350
            2 -> 384
            3 -> 417
            else -> 350
        }
        // The dp value is scaled by density and truncated. For example, 2 columns at density 2.75
        // gives 384 × 2.75 = 1056 px, and 350 at 2.75 gives 962.5, which becomes 962.
        val heightPx = (heightDp * ctx.resources.displayMetrics.density).toInt()
        container.layoutParams?.apply {
            height = heightPx
        }
        // Assigning the same params back is what triggers a relayout; mutating the height alone
        // would not.
        container.layoutParams = container.layoutParams
        DocScannerLog.debug(
            TAG,
            "adjustPreviewContainerHeight: screenType=$screenLayoutColumns, heightDp=$heightDp, heightPx=$heightPx"
        )
    }

    /**
     * 刷新颜色
     */
    private fun refreshThemeColors() {
        val isDarkModeNow = NightModeUtils.isNightMode(requireContext())
        // With night mode unchanged since the last check, nothing is recoloured. After a flip, the
        // stored value is updated so the next configuration change compares against the new mode.
        if (darkMode == isDarkModeNow) return
        darkMode = isDarkModeNow

        toolbar?.refresh()
        shareButton?.t()
        openReaderButton?.t()
        // The sub-text colour is re-resolved from the current resources, so it picks up the active
        // theme's value.
        pageCountView?.setTextColor(resources.getColor(ColorResIds.sub_text_color))
        hintView?.setTextColor(resources.getColor(ColorResIds.sub_text_color))
    }

    companion object {
        private const val TAG = "SydeNiaResultFragment"

        // region Constants
        private const val ARG_SCAN_RESULT_PATHS = "arg_scan_result_paths"
        private const val ARG_DOCUMENT_TITLE = "arg_document_title"
        private const val ARG_DOCUMENT_ID = "arg_document_id"
        private const val ARG_PAGE_COUNT = "arg_page_count"
        private const val ARG_SOURCE = "arg_source"
        private const val SOURCE_DEFAULT = 1
        // endregion

        /**
         * 创建 Fragment 实例
         * @param paths 扫译结果图片路径列表
         */
        fun newInstance(
            paths: ArrayList<String>,
            documentTitle: String,
            pageCount: Int,
            documentId: Long,
            source: Int
        ): SydeNiaResultFragment {
            return SydeNiaResultFragment().apply {
                arguments = Bundle().apply {
                    // The list is copied into a new ArrayList before being put in the bundle.
                    putStringArrayList(ARG_SCAN_RESULT_PATHS, ArrayList(paths))
                    putString(ARG_DOCUMENT_TITLE, documentTitle)
                    putInt(ARG_PAGE_COUNT, pageCount)
                    putLong(ARG_DOCUMENT_ID, documentId)
                    putInt(ARG_SOURCE, source)
                }
            }
        }
    }
}
