/*
 * Shows extraction results for a list of picture paths inside a web view, and lets the user page
 * through them, copy, export, translate and compare them with the source pictures. loadData reads
 * the paths and the start position from the intent and configures the web view's texts and JS
 * bridge. It then renders the current page and its neighbours from the cache while the view model
 * extracts all paths; results come back through resultFlow, which initListeners collects.
 * pageStateMap, keyed by picture path, and currentPosition, which the JS bridge moves, are shared
 * by the loading, navigation and retry methods. A network callback is registered in initListeners
 * and unregistered in onDestroy; it retries the current page once connectivity returns after a
 * no-network failure.
 */
package com.oplus.docscanner.ui.document.extract.result

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.graphics.Insets
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import appcontext.AppContextHolder
import app.ui.base.TemplateActivity
import app.clipboard.ClipboardData
import app.clipboard.extractImageUris
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.button.COUILoadingButton
import com.garberex.appcompat.button.e_2
import com.garberex.appcompat.poplist.j_2
import com.garberex.appcompat.poplist.y_2
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.oplus.docscanner.common.clipboard.ClipboardHelper
import com.oplus.docscanner.common.utils.DimensionUtils
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.common.utils.ToastUtil
import com.oplus.docscanner.extract.webview.DocExtractWebview
import com.oplus.docscanner.extract.webview.WebViewJsBridge
import com.oplus.docscanner.ui.document.cache.ExtractInfo
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.compare.CompareActivity
import com.oplus.docscanner.ui.document.editpage.manager.ViewPressEffectHelper
import com.oplus.docscanner.ui.document.extract.export.SmartExtractionExportHelper
import com.oplus.docscanner.ui.document.provider.SydeNiaProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.DocScannerLog
import resources.R
import loading.R as LoadingR
import app.formula.TranslateUtils

/**
 * 抽取结果页面
 */
class DocExtractResultActivity : TemplateActivity() {

    companion object {

        private const val TAG = "DocExtractResultActivityTAG"

        // 抽取结果状态
        private const val STATUS_SUCCESS = 1
        /**
         * Any item status that is neither STATUS_SUCCESS nor STATUS_NETWORK_ERROR falls through to
         * the service-error page in initListeners.
         */
        private const val STATUS_NETWORK_ERROR = -1

        // 页面加载状态
        private const val PAGE_STATE_LOADED = 2
        /**
         * A path with no entry in pageStateMap has not been handled yet; either value makes
         * loadCurrentPageData and the neighbour preloaders skip that page.
         */
        private const val PAGE_STATE_FAILED = 3
    }

    private var backButton: View? = null
    private var webView: DocExtractWebview? = null
    private var copyButton: COUIButton? = null
    private lateinit var clipboardHelper: ClipboardHelper
    private var pageIndicator: TextView? = null
    private var compareButton: ImageView? = null
    private var effectLoadingView: View? = null
    private var loadingButton: COUILoadingButton? = null
    private var contentContainer: LinearLayout? = null
    private var bottomContainer: RelativeLayout? = null
    private var footerContainer: LinearLayout? = null
    /**
     * Receives both bottom buttons in initViews, each new configuration in onConfigurationChanged
     * and a final call in onDestroy.
     */
    private var buttonStyleHelper: e_2? = null
    /**
     * Equals picturePaths.size after loadData; it is the upper bound for currentPosition and the
     * total page count passed to the web view.
     */
    private var pageCount = 0
    /**
     * Zero-based index of the displayed page; the web view and the indicator get it plus one, and
     * the JS bridge's previousPage and nextPage clamp it to 0..pageCount-1.
     */
    private var currentPosition = 0
    private var exportButton: COUIButton? = null
    /**
     * Set when a no-network page is shown and cleared after the network callback retries, so a
     * network change triggers a retry only after such a failure.
     */
    private var pendingNetworkRetry = false
    /**
     * Paths from the launching intent; they are the keys into the extraction cache and into
     * pageStateMap.
     */
    private var picturePaths: ArrayList<String> = arrayListOf()
    // 记录页面加载状态，避免重复加载
    private var pageStateMap = ConcurrentHashMap<String, Int>()
    /**
     * Shared by copyHtmlToClipboard and onClickTranslate to parse JSON strings sent by the web
     * page; created on first use.
     */
    private val gsonForClipboard by lazy { GsonBuilder().disableHtmlEscaping().create() }
    /**
     * Cache of extraction results keyed by picture path, read for rendering, copying, comparing
     * and counting loaded pages.
     */
    private val extractInfoCacheManager by lazy { ExtractInfoCacheManager.getLazyInstance() }
    /**
     * Activity-scoped view model; its resultFlow feeds initListeners and applyAllExtractAlgorithm
     * starts extraction.
     */
    private val extractViewModel by lazy {
        ViewModelProvider(this).get(DocExtractViewModel::class.java)
    }

    /**
     * Keeps the content root's left, top and right padding and replaces only its bottom padding
     * with the bottom inset; the other three values are read only for the log.
     */
    override fun onInsetsChanged(insets: Insets) {
        val view: ViewGroup? = findViewById<ViewGroup>(android.R.id.content)
        view?.let {
            val paddingLeft = it.paddingLeft
            val paddingTop = it.paddingTop
            val paddingRight = it.paddingRight
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, insets.bottom)
            view.requestLayout()
            DocScannerLog.debug(
                TAG,
                "onSystemBarsMeasured $paddingLeft, $paddingTop, $paddingRight, ${insets.bottom}"
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.oplusscan_doc_extract_result_activity
    }

    /**
     * An empty or missing path list finishes the activity before any web view setup. The position
     * extra defaults to 0 and is used as given.
     */
    override fun loadData() {
        picturePaths = intent.getStringArrayListExtra("document_extract_picture_path_list") ?: arrayListOf()
        currentPosition =
            intent.getIntExtra("document_extract_picture_position", 0)
        DocScannerLog.debug(TAG, "initData picturePathList size: ${picturePaths.size}; currentPicturePosition: $currentPosition")
        pageCount = picturePaths.size
        if (pageCount < 1) {
            DocScannerLog.debug(TAG, "no picture, finish!")
            finish()
            return
        }
        // One-based display, e.g. position 2 with 5 paths reads "3 / 5".
        pageIndicator?.text = String.format(Locale.getDefault(), "%d / %d", currentPosition + 1, pageCount)

        // Texts and the JS bridge are configured before loadWebviewData, so the page loaded there
        // already has them.
        applyWebViewLabels()
        setupJsInterface()
        loadWebviewData()
        exportButton?.setOnClickListener {
            onExportClick(it)
        }
    }

    /**
     * Finds the views, wires click handlers and creates the hidden loading view; loadData and the
     * loading helpers rely on the references stored here.
     */
    override fun initViews() {
        backButton = findViewById(R.id.back)
        webView = findViewById<DocExtractWebview>(R.id.web_view)
        copyButton = findViewById(R.id.bottom_btn_copy)
        // Assigned only here; the copy paths use this lateinit field directly, so a copy before
        // initViews would throw UninitializedPropertyAccessException.
        clipboardHelper = ClipboardHelper(this)
        webView = findViewById<DocExtractWebview>(R.id.web_view)
        pageIndicator = findViewById(R.id.page_indicator)
        exportButton = findViewById(R.id.bottom_btn_export)
        backButton?.setOnClickListener {
            onBackClick(it)
        }
        copyButton?.setOnClickListener {
            onCopyClick(it)
        }
        compareButton = findViewById<ImageView>(R.id.image_compare)?.apply {
            setOnClickListener { onCompareClick(it) }
        }
        contentContainer = findViewById(R.id.content_container)
        bottomContainer = findViewById(R.id.screenRelativeLayout)
        footerContainer = findViewById(R.id.footer_container)
        // The same instance later gets configuration changes and a final call on destroy.
        buttonStyleHelper = e_2().apply {
            v(copyButton)
            v(exportButton)
        }
        styleImageButton()
        // Adds the loading view to the bottom RelativeLayout, hidden until
        // startEffectLoadingAnimation.
        initLoadingButton()
    }

    /**
     * Converts the contentPadding dimension from pixels to dp by dividing by the display density,
     * e.g. 48 px at density 3.0 gives 16, and truncates it to an Int for the web view. The
     * remaining calls pass localized strings for the selection menu, the no-network page and the
     * service-error page.
     */
    private fun applyWebViewLabels() {
        val paddingDimension = resources.getDimension(R.dimen.contentPadding)
        val paddingDp = paddingDimension / resources.displayMetrics.density
        webView?.setContentPadding(paddingDp.toInt())
        webView?.setMenuTexts(
            getString(R.string.extract_menu_copy),
            getString(R.string.extract_menu_translate),
            getString(R.string.extract_menu_select_all)
        )
        webView?.setNoNetworkTexts(
            getString(R.string.extract_no_network_title),
            getString(R.string.extract_no_network_description),
            getString(R.string.extract_no_network_go_settings)
        )
        webView?.setServiceErrorTexts(
            getString(R.string.extract_service_error_title),
            getString(R.string.extract_service_error_description),
            getString(R.string.extract_service_error_retry)
        )
    }

    /**
     * Collection runs only while the activity is at least STARTED; repeatOnLifecycle cancels it on
     * stop and restarts it on the next start.
     */
    override fun initListeners() {
        DocScannerLog.debug(TAG, "startObserve")
        registerNetworkCallback()
        // 订阅抽取结果变化
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Items for the displayed page also stop the animation and set the tool state,
                // while items for other pages only update that page in the web view. A network
                // failure on any page arms pendingNetworkRetry, but retry reloads only the current
                // page.
                extractViewModel.resultFlow.collect { item ->
                    if (item.index == currentPosition) {
                        // 更新UI
                        when (item.status) {
                            //处理完成
                            STATUS_SUCCESS -> {
                                // A success item with null extractInfo leaves the current page
                                // unrendered and unrecorded, so the loading animation keeps
                                // running.
                                item.extractInfo?.let {
                                    // 加载数据到Web中
                                    webView?.loadNewPageData(it.renderHtmlContent, pageCount, currentPosition + 1, false)
                                    // Tools are enabled only after the current page's content is
                                    // pushed to the web view.
                                    stopEffectLoadingAnimation()
                                    updateOperationToolsClickable(true)
                                    pageStateMap[item.picturePath] = PAGE_STATE_LOADED
                                }
                            }
                            //处理失败
                            else -> {
                                // Failure stops the animation without calling
                                // updateOperationToolsClickable, so tools that the loading start
                                // disabled stay disabled.
                                stopEffectLoadingAnimation()
                                when (item.status) {
                                    //没有网络
                                    STATUS_NETWORK_ERROR -> showFailedPage(currentPosition + 1, false)
                                    //服务异常
                                    else -> showEmptyPage(currentPosition + 1, false)
                                }
                                // Marking FAILED means returning to this page will not request it
                                // again; only retry removes the mark.
                                pageStateMap[item.picturePath] = PAGE_STATE_FAILED
                            }
                        }

                    } else {
                        //不是当前页, 只更新对应页面的内容并记录状态
                        when (item.status) {
                            // A page other than the current one gets its one-based number, e.g.
                            // index 3 is sent as page 4, and is marked LOADED even when
                            // extractInfo is null.
                            STATUS_SUCCESS -> {
                                item.extractInfo?.let {
                                    // 加载数据到Web中
                                    webView?.loadNewPageData(it.renderHtmlContent, pageCount, item.index + 1, false)
                                }
                                pageStateMap[item.picturePath] = PAGE_STATE_LOADED
                            }
                            //没有网络
                            STATUS_NETWORK_ERROR -> showFailedPage(item.index + 1, false)
                                .also { pageStateMap[item.picturePath] = PAGE_STATE_FAILED }
                            else -> showEmptyPage(item.index + 1, false)
                                .also { pageStateMap[item.picturePath] = PAGE_STATE_FAILED }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reapplies horizontal padding from resources, which may resolve to a different value under
     * the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        DocScannerLog.debug(TAG, "onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
        buttonStyleHelper?.r(newConfig)
        applyContentPadding()
    }

    /**
     * Unregisters the callback registered in initListeners so the system stops calling into this
     * activity after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterNetworkCallback()
        buttonStyleHelper?.x()
    }


    /**
     * 获取已经加载完成的页数
     */
    private fun countLoadedPages(): Int {
        // Counts paths that have a cache entry, not pageStateMap marks, so failed pages are not
        // counted; e.g. 5 paths with 3 cached results returns 3.
        var loadedCount = 0
        for (path in picturePaths) {
            val extractInfo = extractInfoCacheManager.getExtractInfo(path)
            if (extractInfo != null) {
                loadedCount++
            }
        }
        return loadedCount
    }

    /**
     * Gives the content, bottom and footer containers the same left and right padding and keeps
     * their top and bottom padding; any container that is absent is skipped.
     */
    private fun applyContentPadding() {
        val padding = resources.getDimensionPixelSize(R.dimen.extract_result_content_padding)
        contentContainer?.let {
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            it.requestLayout()
        }
        bottomContainer?.let {
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            it.requestLayout()
        }
        footerContainer?.let {
            it.setPadding(padding, it.paddingTop, padding, it.paddingBottom)
            it.requestLayout()
        }
    }


    /**
     * 复制当前页或者全部页的内容到剪贴板
     *
     * @param isAllPages 是否复制全部页
     */
    private fun copyPagesToClipboard(isAllPages: Boolean) {
        // Copies every path or only the current one. The cache returns a pair of HTML first and
        // plain text second; a null pair ends the copy with only a log.
        val pages = if (isAllPages) {
            picturePaths
        } else {
            listOf(picturePaths[currentPosition])
        }
        // 获取复制的内容
        val copy = extractInfoCacheManager.getCopyInfo(pages)
        if (copy == null) {
            DocScannerLog.debug(TAG, "handleBottomCopyClick copyInfo is null")
            return
        }
        val copyHtmlContent = copy.first
        val copyTxtContent = copy.second
        DocScannerLog.debug(TAG, "handleBottomCopyClick copyHtmlContent: $copyHtmlContent")
        // 提取 HTML 中的图片 URI 列表
        val uriList = extractImageUris(copyHtmlContent, this, SydeNiaProvider.AUTHORITY_FILE_PROVIDER)
        // The image URIs found in the HTML go along with both text forms. Toasts are posted
        // through runOnUiThread, so they show on the UI thread whichever thread runs the callback.
        clipboardHelper.copyToClipboard(
            copyHtmlContent,
            copyTxtContent,
            uriList,
            onSuccess = { clipData ->
                runOnUiThread { Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show() }
            },
            onError = { e ->
                DocScannerLog.errorWithCause(TAG, "handleBottomCopyClick: copy error: ${e.message}", e)
                runOnUiThread { Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show() }
            }
        )
    }

    /**
     * Handles copy requests from the web page. The data is JSON parsed into ClipboardData, and a
     * missing htmlText or plainText becomes an empty string. Relative image paths become content
     * URIs, which are attached to the clip. Nothing is copied once the activity is finishing or
     * destroyed, and malformed JSON only logs and shows a failure toast.
     */
    private fun copyHtmlToClipboard(data: String, source: String) {
        if (!isFinishing && !isDestroyed) {
            try {
                val clipboardData = gsonForClipboard.fromJson(
                    data,
                    ClipboardData::class.java
                )
                val htmlText = clipboardData.htmlText ?: ""
                val plainText = clipboardData.plainText ?: ""
                val contentUri = convertRelativePathsToContentUri(htmlText)
                val uriList = extractImageUris(contentUri, this, SydeNiaProvider.AUTHORITY_FILE_PROVIDER)
                clipboardHelper.copyToClipboard(
                    contentUri,
                    plainText,
                    uriList,
                    onSuccess = { clipData ->
                        runOnUiThread { Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show() }
                    },
                    onError = { e ->
                        DocScannerLog.errorWithCause("DocExtractResultActivityTAG", "handleCopyToClipboard error: source=$source, ${e.message}", e)
                        runOnUiThread { Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show() }
                    }
                )
            } catch (e: JsonSyntaxException) {
                DocScannerLog.errorWithCause("DocExtractResultActivityTAG", "handleCopyToClipboard error: JSON syntax error - ${e.message}", e)
                runOnUiThread { showCopyFailedToast() }
            }
        } else {
            DocScannerLog.warn("DocExtractResultActivityTAG", "handleCopyToClipboard: Activity is finishing or destroyed, skip copy operation")
        }
    }

    private fun showCopyFailedToast() {
        Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 将 HTML 中相对于 filesDir 的路径转换为 content:// Uri 字符串，
     *
     * @param htmlContent 原始 HTML 字符串，可能包含 img src 相对路径
     * @return 处理后的 HTML 字符串，相对路径替换为 content://… Uri
     */
    private fun convertRelativePathsToContentUri(htmlContent: String): String {
        // An empty string is returned as is, without running the regex.
        if (htmlContent.isEmpty()) return htmlContent
        if (isFinishing || isDestroyed) {
            DocScannerLog.warn("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: Activity is finishing or destroyed, skip conversion")
            return htmlContent
        }
        // Captures the first quoted src of each img tag. For example, src="/a//b.jpg" resolves to
        // a/b.jpg under filesDir; if that file exists, the path text in the tag is replaced by the
        // FileProvider URI and the rest of the tag is kept.
        return htmlContent.replace(Regex("""<img[^>]+src=['"]([^'"]+)['"][^>]*>""")) { matchResult ->
            val srcPath = matchResult.groupValues[1]
            // Sources that already contain a content URI are left untouched.
            if (srcPath.contains("content://")) return@replace matchResult.value
            // Checked again for each match, because the replacement lambda runs once per tag.
            if (isFinishing || isDestroyed) {
                DocScannerLog.warn("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: Activity destroyed during conversion")
                return@replace matchResult.value
            }
            // Any failure keeps that tag's original text, so one bad image does not stop the
            // others; FileProvider throws IllegalArgumentException for files outside its
            // configured roots.
            try {
                val normalizedPath = srcPath.removePrefix("/").replace("//", "/")
                val file = File(filesDir, normalizedPath)
                if (file.exists() && file.isFile) {
                    val uri = FileProvider.getUriForFile(this, SydeNiaProvider.AUTHORITY_FILE_PROVIDER, file)
                    matchResult.value.replace(srcPath, uri.toString())
                } else {
                    DocScannerLog.warn("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: file not found: ${file.absolutePath}")
                    matchResult.value
                }
            } catch (e: IllegalArgumentException) {
                DocScannerLog.errorWithCause("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: file not covered by FileProvider: $srcPath", e)
                matchResult.value
            } catch (e: SecurityException) {
                DocScannerLog.errorWithCause("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: security error for $srcPath", e)
                matchResult.value
            } catch (e: Exception) {
                DocScannerLog.errorWithCause("DocExtractResultActivityTAG", "convertRelativePathsToContentUri: unexpected error converting $srcPath: ${e.message}", e)
                matchResult.value
            }
        }
    }

    /**
     * A single page goes straight to the export dialog as the current page. Otherwise the popup's
     * choice reaches the dialog only if the all-pages readiness check passes.
     */
    private fun showExportOptions(anchor: View) {
        val paths = picturePaths
        if (paths.size == 1) {
            showShareAndExportDialog(false)
            return
        }
        showPageSelectionPopup(anchor) { isAllPages ->
            showShareAndExportDialog(isAllPages)
        }
    }

    /**
     * Applies the press effect to the compare icon with the default colour and no callbacks; it is
     * skipped when the icon is missing.
     */
    private fun styleImageButton() {
        val button = compareButton ?: return
        ViewPressEffectHelper.applyOnButton(
            button,
            pressedColor = null,
            isCircle = false,
            onPressed = null,
            onReleased = null
        )
    }

    private fun onExportClick(view: View) {
        DocScannerLog.debug(TAG, "exportBtn onClick, picturePathList.size=${picturePaths.size}")
        showExportOptions(view)
    }

    /**
     * Inflates with the bottom RelativeLayout as parent for layout params but attaches only after
     * configuring; the view starts hidden and the start and stop helpers toggle it.
     */
    private fun initLoadingButton() {
        val root = findViewById<RelativeLayout>(R.id.screenRelativeLayout) ?: return
        effectLoadingView = LayoutInflater.from(this).inflate(
            R.layout.oplusscan_layout_pdf_loading_animator,
            root,
            false
        )
        effectLoadingView?.visibility = View.GONE
        loadingButton = effectLoadingView?.findViewById(R.id.loading_button)
        loadingButton?.apply {
            setShowLoadingText(true)
            background = null
        }
        root.addView(effectLoadingView)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * With a single page there is no popup, and the current page is copied.
     */
    private fun onCopyClick(view: View) {
        DocScannerLog.debug(TAG, "copyBtn onClick")
        if (picturePaths.size == 1) {
            copyPagesToClipboard(false)
            return
        }
        showPageSelectionPopup(view) { isAllPages ->
            DocScannerLog.debug(TAG, "copyBtn isAllPages: $isAllPages")
            copyPagesToClipboard(isAllPages)
        }
    }

    private fun onCompareClick(view: View) {
        openCompareActivity()
    }

    /**
     * Builds parallel lists only for pages with non-empty cached HTML, so their indices differ
     * from picturePaths. If the current page is not cached, selectedIndex stays 0, and nothing
     * launches when no page is cached.
     */
    private fun openCompareActivity() {
        val total = picturePaths.size
        if (currentPosition < 0 || currentPosition >= total) {
            return
        }
        val htmlContents = arrayListOf<String>()
        val picturePathList = arrayListOf<String>()
        val pdfPagePathList = arrayListOf<String>()
        val pdfPageBoxesList = arrayListOf<String>()
        var selectedIndex = 0
        // selectedIndex is remapped to the current page's slot in the filtered lists; e.g. with
        // pages 0 and 2 cached and current page 2, it becomes 1.
        picturePaths.forEachIndexed { index, pdfPagePath ->
            val item = extractInfoCacheManager.getExtractInfo(pdfPagePath)
            if (item != null && item.renderHtmlContent.isNotEmpty()) {
                if (index == currentPosition) {
                    selectedIndex = picturePathList.size
                }
                picturePathList.add(item.picturePath)
                pdfPagePathList.add(pdfPagePath)
                htmlContents.add(item.renderHtmlContent)
                // Each page's bounding boxes are flattened into one string separated by
                // semicolons.
                pdfPageBoxesList.add(item.blockBboxList.joinToString(";"))
            }
        }
        if (picturePathList.isEmpty()) {
            return
        }
        CompareActivity.launch(this, picturePathList, pdfPagePathList, htmlContents, pdfPageBoxesList, selectedIndex)
    }

    /**
     * A failed start of the settings screen, such as no activity to handle the intent, is only
     * logged.
     */
    private fun openSettings() {
        DocScannerLog.debug(TAG, "jumpToSetting")
        kotlin.runCatching {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }.onFailure { throwable ->
            DocScannerLog.warn("DocExtractResultActivityTAG", "jumpToSetting onFailure:" + throwable.message)
        }
    }

    /**
     * Pages already marked just stop the animation and enable the tools. A cached result is
     * rendered and marked LOADED, and any other page goes to loadCurrentPage until the result flow
     * delivers. The rendered number comes from currentPosition, and every caller passes
     * currentPosition as position.
     */
    private fun loadCurrentPageData(position: Int, isShowLoadingPage: Boolean) {
        val requiredPath = picturePaths[position]
        val statue = pageStateMap[requiredPath]
        // Failed pages also count as handled, so revisiting one enables the tools without a new
        // request.
        if (statue == PAGE_STATE_LOADED || statue == PAGE_STATE_FAILED) {
            // 说明当前页面已经加载过，不需要再加载
            DocScannerLog.debug(TAG, "loadCurrentPageData page has data type $statue" + ", position $position")
            stopEffectLoadingAnimation()
            updateOperationToolsClickable(true)
            return
        }
        val pdfExtractItem = extractInfoCacheManager.getExtractInfo(requiredPath)
        // 更新UI
        if (pdfExtractItem != null) {
            webView?.loadNewPageData(pdfExtractItem.renderHtmlContent, pageCount, currentPosition + 1)
            stopEffectLoadingAnimation()
            updateOperationToolsClickable(true)
            pageStateMap[requiredPath] = PAGE_STATE_LOADED
        } else {
            loadCurrentPage(isShowLoadingPage)
        }
    }

    /**
     * The indicator update is posted to the view's message queue, so it runs after this load call
     * has returned.
     */
    private fun showPageAt(position: Int) {
        loadCurrentPageData(position, false)
        pageIndicator?.post {
            updatePageIndicator(position)
        }
    }

    private fun updatePageIndicator(position: Int) {
        pageIndicator ?: return
        pageIndicator?.text = String.format(Locale.getDefault(), "%d / %d", position + 1, pageCount)
    }

    /**
     * Shows the bundled page from app assets, queues the current page and its neighbours, then
     * starts extraction of all paths from the current position in lifecycleScope, which is
     * cancelled when the activity is destroyed.
     */
    private fun loadWebviewData() {
        webView?.loadUrl("https://appassets.androidplatform.net/assets/extract/index.html")
        //加载当前页面的信息
        loadCurrentPageData(currentPosition, true)
        //加载上一页的信息
        readyPreviousPageData(currentPosition)
        //加载下一页的信息
        readyNextPageData(currentPosition)
        //请求接口抽取信息
        lifecycleScope.launch(Dispatchers.Main) {
            extractViewModel.applyAllExtractAlgorithm(picturePaths, currentPosition)
        }
    }

    /**
     * 设置当前可点击的工具
     *
     * @param isEnable 是否可点击
     */
    private fun updateOperationToolsClickable(isEnable: Boolean) {
        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread.
        runOnUiThread {
            applyOperationToolsClickable(isEnable)
        }
    }

    private fun applyOperationToolsClickable(isEnable: Boolean) {
        DocScannerLog.debug(TAG, "operationToolIsClickable $isEnable")
        exportButton?.isEnabled = isEnable
        copyButton?.isEnabled = isEnable
        // Compare is dimmed to alpha 0.3 when disabled and restored to 1 when enabled.
        compareButton?.alpha = if (isEnable) 1f else 0.3f
        compareButton?.isEnabled = isEnable
    }

    /**
     * The parameter shadows the field. Does nothing on the last page or when the next page is
     * already marked. The number sent is one-based, so position 1 sends page 3. An uncached
     * neighbour gets a loading placeholder, and its state is not recorded here, so a later call
     * sends it again.
     */
    private fun readyNextPageData(currentPosition: Int) {
        if (currentPosition < pageCount - 1) {
            val nextPagePosition = currentPosition + 1
            val status = pageStateMap[picturePaths[nextPagePosition]]
            if (status != null && (status == PAGE_STATE_LOADED || status == PAGE_STATE_FAILED)) {
                DocScannerLog.debug(TAG, "readyNextPageData has loaded: $nextPagePosition")
                return
            }
            val nextPageExtractInfo: ExtractInfo? = extractInfoCacheManager.getExtractInfo(picturePaths[nextPagePosition])
            //如果是的下一个页面的数据为空, 先显示加载中的页面
            if (nextPageExtractInfo == null) {
                webView?.showLoading(picturePaths[nextPagePosition], pageCount, currentPosition + 2, false)
            } else {
                webView?.loadNewPageData(nextPageExtractInfo.renderHtmlContent, pageCount, currentPosition + 2, false)
            }
        }
    }

    /**
     * Mirror of readyNextPageData for the page before: position 2 sends page number 2, which is
     * index 1 plus one, and position 0 does nothing.
     */
    private fun readyPreviousPageData(currentPosition: Int) {
        if (currentPosition > 0) {
            val previousPagePosition = currentPosition - 1
            val status = pageStateMap[picturePaths[previousPagePosition]]
            if (status != null && (status == PAGE_STATE_LOADED || status == PAGE_STATE_FAILED)) {
                DocScannerLog.debug(TAG, "readyPreviousPageData has loaded: $previousPagePosition")
                return
            }
            val previousPageExtractInfo: ExtractInfo? = extractInfoCacheManager.getExtractInfo(picturePaths[previousPagePosition])
            //如果上一张的数据是空的, 说明没有抽取过, 先显示是加载中
            if (previousPageExtractInfo == null) {
                webView?.showLoading(picturePaths[previousPagePosition], pageCount, currentPosition, false)
            } else {
                webView?.loadNewPageData(previousPageExtractInfo.renderHtmlContent, pageCount, currentPosition, false)
            }
        }
    }

    /**
     * 网络状态回调，网络恢复后重试加载当前页
     */
    private val networkCallback = NetworkUtils.createNetworkCallback {
        // Retries only after a no-network page and only when the app context reports a connection;
        // clearing the flag stops repeated network events from retrying again until the next
        // failure.
        if (pendingNetworkRetry && NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())) {
            DocScannerLog.debug(TAG, "Found network is available, ready retry")
            retry()
            pendingNetworkRetry = false
        }
    }

    /**
     * 注册网络状态监听器
     */
    private fun registerNetworkCallback() {
        DocScannerLog.debug(TAG, "registerNetworkCallback")
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Requests networks with the internet capability that have also passed connectivity
        // validation.
        cm.registerNetworkCallback(NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED).build(), networkCallback)
    }

    /**
     * Clearing the current page's mark keeps loadCurrentPageData from skipping it. The loading
     * page is then shown and extraction rerun for all paths. Called by the network callback and by
     * the retry action from the web page.
     */
    private fun retry() {
        val pdfExtractItem = picturePaths[currentPosition]
        pageStateMap.remove(pdfExtractItem)
        loadCurrentPageData(currentPosition, true)
        lifecycleScope.launch(Dispatchers.Main) {
            extractViewModel.applyAllExtractAlgorithm(picturePaths, currentPosition)
        }
    }

    /**
     *  设置JS交互
     */
    private fun setupJsInterface() {
        // The web page calls these methods. previousPage and nextPage move currentPosition by one
        // and clamp it, e.g. nextPage on the last of 5 pages stays at index 4. They then show that
        // page and preload the next neighbour in the direction of travel.
        webView?.setJsInterfaceConsumer(object : WebViewJsBridge {
            override fun getPageExtractContent(pageNumber: Int) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface getPageExtractContent pageNumber: $pageNumber")
            }

            override fun previousPage(data: String) {
                currentPosition--
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface previousPage currentPic: $currentPosition")
                if (currentPosition < 0) {
                    currentPosition = 0
                }

                showPageAt(currentPosition)
                readyPreviousPageData(currentPosition)
            }
            override fun nextPage(data: String) {
                currentPosition++
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface nextPage currentPic: $currentPosition")

                if (currentPosition >= pageCount) {
                    currentPosition = pageCount - 1
                }

                showPageAt(currentPosition)
                readyNextPageData(currentPosition)
            }

            override fun changePage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface changePage")
            }

            override fun onBlockClick(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockClick data: $data")
            }

            override fun onLongClickCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onLongClickCopy data: $data")
                copyHtmlToClipboard(data, "onLongClickCopy")
            }

            override fun onBlockCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockCopy data: $data")
                copyHtmlToClipboard(data, "onBlockCopy")
            }

            override fun onClickTranslate(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onClickTranslate data: $data")
                // Expects JSON with a text field and passes that text, possibly null, to
                // TranslateUtils; parse errors or a non-string text value are caught and only
                // logged.
                runCatching {
                    val json = gsonForClipboard.fromJson(data, JsonObject::class.java)
                    val jsonString = json.get("text")?.asString
                    DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onClickTranslate text: $jsonString")
                    TranslateUtils.startTranslate(this@DocExtractResultActivity, jsonString)
                }.onFailure { throwable ->
                    DocScannerLog.debug(TAG, "onClickTranslate:  error=${throwable.message}")
                }
            }

            // Action codes from the web page's error views: "-1" opens system settings, "-2"
            // retries, and any other value is only logged.
            override fun clickNavigation(type: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface clickNavigation type: $type")
                if (type == "-1") {
                    openSettings()
                } else if (type == "-2") {
                    DocScannerLog.debug(TAG, "click retry for service error")
                    retry()
                }
            }
        })
    }

    /**
     * 加载当前页面
     *
     * @param isShowLoadingPage 是否显示加载中页面
     */
    private fun loadCurrentPage(isShowLoadingPage: Boolean) {
        // The web view placeholder is optional, but the native animation always starts, and
        // starting it disables the tools.
        if (isShowLoadingPage) {
            webView?.showLoading(picturePaths[currentPosition], pageCount, currentPosition + 1)
        }
        startEffectLoadingAnimation()
    }

    /**
     * 只显示网络异常的提示语
     *
     * @param currentPosition 当前位置
     */
    private fun showFailedPage(currentPosition: Int, isBigThanNine: Boolean) {
        // Besides showing the no-network page, this arms pendingNetworkRetry for the network
        // callback; the position argument is already one-based.
        webView?.showNoNetwork(pageCount, currentPosition, isBigThanNine)
        pendingNetworkRetry = true
    }

    /**
     * 显示服务异常的提示语
     *
     * @param currentPosition 当前位置
     */
    private fun showEmptyPage(currentPosition: Int, isBigThanNine: Boolean) {
        // Service errors do not arm the network retry; recovery comes from the page's retry
        // action.
        webView?.showServiceError(pageCount, currentPosition, isBigThanNine)
    }

    private fun showPageSelectionPopup(anchor: View, callBack: (Boolean) -> Unit) {
        // Position 0 in the list means all pages and position 1 the current page.
        val allPages = y_2(getString(R.string.extract_all_pages), true)
        val currentPage = y_2(getString(R.string.extract_current_page), true)
        val generatePopItemList = mutableListOf<y_2>()
        generatePopItemList.add(allPages)
        generatePopItemList.add(currentPage)
        val allPagesDrawablesDialog = j_2(this)
        allPagesDrawablesDialog.apply {
            setItemList(generatePopItemList)
            setDismissTouchOutside(true) // 点击外面 消失
            setOnItemClickListener { _, _, position, _ ->
                DocScannerLog.debug(TAG, "showPageSelectionPopup.onItemClick, position:$position")
                // The popup is dismissed before the readiness check, so a refused choice also
                // closes it.
                if (isShowing) {
                    dismiss()
                }
                val isAllPages = position == 0
                if (isAllPages) {
                    //如果是全部页面, 要判断是否Pdf都已经解析完毕,
                    val loadedCount = countLoadedPages()
                    // All pages is refused with a toast showing loaded and total counts until
                    // every path has a cached result.
                    if (loadedCount != pageCount) {
                        ToastUtil.showToastText(
                            this@DocExtractResultActivity,
                            getString(R.string.extract_pages_not_ready, loadedCount, pageCount)
                        )
                        return@setOnItemClickListener
                    }
                }
                callBack.invoke(isAllPages)
            }
            show(anchor)
        }
    }

    private fun showShareAndExportDialog(isAllPages: Boolean) {
        // The title suffix is a two-digit year, month and day, an underscore, then hours, minutes
        // and seconds.
        val dateFormat = SimpleDateFormat("yyMMdd_HHmmss", Locale.getDefault())
        val timestamp = dateFormat.format(Date())
        val titleName = getString(R.string.extract_export_title) + "_" + timestamp
        // The first path is the cover even when only the current page is exported; totalPage is
        // the size of the exported list.
        val cover = if (picturePaths.isNotEmpty()) {
            picturePaths[0]
        } else {
            ""
        }
        val exportPaths = if (isAllPages) {
            picturePaths
        } else {
            listOf(picturePaths[currentPosition])
        }
        val totalPage = exportPaths.size
        DocScannerLog.debug(
            TAG,
            "showShareAndExportDialog: isAllPages=$isAllPages, title=$titleName, coverPath=$cover, pages=$totalPage, exportCount=${exportPaths.size}"
        )
        SmartExtractionExportHelper.showExportDialog(
            this,
            titleName,
            cover,
            totalPage,
            exportPaths
        )
    }

    /**
     * 开始加载动画
     */
    fun startEffectLoadingAnimation() {
        // Start and stop both move their work to the UI thread, so result and bridge callbacks can
        // call them.
        runOnUiThread {
            applyEffectLoadingStart()
        }
    }

    /**
     * Moves the indicator aside while loading. In a single-column layout it aligns to the parent
     * start; otherwise it sits left of the loading container with a 12 dp right margin.
     * applyEffectLoadingStop removes these rules again.
     */
    private fun applyEffectLoadingStart() {
        DocScannerLog.debug(TAG, "startEffectLoadingAnimation")
        updateOperationToolsClickable(false)
        // 根据布局类型调整 tv_competable_state 位置
        pageIndicator?.let { tvCompatibleState ->
            val layoutParams = tvCompatibleState.layoutParams as? RelativeLayout.LayoutParams
            if (layoutParams != null) {
                val isSingleLayout = ScreenUtils2.getLayoutColumns(getBaseContext()) == 1
                if (isSingleLayout) {
                    // 单列布局：靠父布局起始边对齐
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                } else {
                    // 双列布局：向左移动
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                    // 保持在 loading 左侧（使用 LEFT_OF）
                    layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.loading_button_container)
                    layoutParams.rightMargin = DimensionUtils.dpToPx(getBaseContext(), 12f)
                }
                tvCompatibleState.layoutParams = layoutParams
            }
        }
        effectLoadingView?.visibility = View.VISIBLE
        loadingButton?.let {
            it.setLoadingText(it.context.getString(R.string.extract_loading_text))
            val maxText = it.resources.getString(LoadingR.string.loading_max_text)
            val maxTextWidth = it.paint.measureText(maxText).toInt()
            // Width is the loading text plus a reference maximum text, horizontal padding and one
            // pixel, rounded up; e.g. 80.4 + 40 + 32 + 1 = 153.4 becomes 154. The button is only
            // ever widened, never narrowed.
            val fixedWidth = ceil(it.paint.measureText(it.loadingText) + maxTextWidth + (it.paddingStart + it.paddingEnd) + 1).toInt()
            if (fixedWidth > it.width) {
                it.width = fixedWidth
            }
            it.M()
        }

        // 单列模式下需要动态调整位置，双列模式不需要
        val isSingleLayout = ScreenUtils2.getLayoutColumns(getBaseContext()) == 1
        if (isSingleLayout) {
            // 单列布局：等待 pageIndicator 更新布局后再调整位置
            effectLoadingView?.post {
                adjustEffectLoadingPosition()
            }
        }
    }

    /**
     * 动态调整加载动画位置，确保不覆盖 pageIndicator（单列模式下）
     */
    private fun adjustEffectLoadingPosition() {
        val tvCompatibleState = pageIndicator ?: return
        val loadingView = effectLoadingView ?: return

        // 获取 pageIndicator 的右边界和 loading 视图的左边界
        val tvRight = tvCompatibleState.right
        val loadingLeft = loadingView.left

        // 检查是否会重叠
        val minGap = DimensionUtils.dpToPx(getBaseContext(), 2f) // 最小间隔 2dp
        // Keeps at least a 2 dp gap. For example, if 2 dp is 6 px, tvRight is 300 and loadingLeft
        // is 290, the view shifts right by 6 + 300 - 290 = 16 px; otherwise any earlier shift is
        // cleared.
        if (tvRight > loadingLeft - minGap) {
            // 重叠了，向右偏移 loading 视图
            val offset = minGap + tvRight - loadingLeft
            loadingView.translationX = offset.toFloat()
            DocScannerLog.debug(TAG, "adjustEffectLoadingPosition: offset=$offset, tvRight=$tvRight, loadingLeft=$loadingLeft")
        } else {
            loadingView.translationX = 0f
        }
    }

    /**
     * 停止加载动画
     */
    fun stopEffectLoadingAnimation() {
        runOnUiThread {
            applyEffectLoadingStop()
        }
    }

    /**
     * Uses the column count at stop time to pick the rules to remove, then recenters the
     * indicator, clears the shift from adjustEffectLoadingPosition and hides the view.
     */
    private fun applyEffectLoadingStop() {
        DocScannerLog.debug(TAG, "stopEffectLoadingAnimation")
        // 无论什么模式，都恢复原始状态
        pageIndicator?.let { tvCompatibleState ->
            val layoutParams = tvCompatibleState.layoutParams as? RelativeLayout.LayoutParams
            if (layoutParams != null) {
                val isSingleLayout = ScreenUtils2.getLayoutColumns(getBaseContext()) == 1
                // 移除 loading 相关的定位规则
                if (isSingleLayout) {
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START)
                } else {
                    layoutParams.removeRule(RelativeLayout.LEFT_OF)
                    layoutParams.rightMargin = 0
                }
                // 恢复居中
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                tvCompatibleState.layoutParams = layoutParams
            }
        }
        loadingButton?.L()
        // 恢复 loading 视图的位置偏移
        effectLoadingView?.translationX = 0f
        effectLoadingView?.visibility = View.GONE
    }

    private fun unregisterNetworkCallback() {
        DocScannerLog.debug(TAG, "unregisterNetworkCallback")
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Passes the same callback instance that registerNetworkCallback gave to
        // ConnectivityManager, which unregistering requires.
        cm.unregisterNetworkCallback(networkCallback)
    }
}
