/*
 * Shows extracted page content for comparison inside a BounceWebView inflated from a layout, and
 * passes events between that web view and a CompareViewModel. After construction, initData must be
 * called. It loads the bundled page and pushes the page HTML, first converting the first page's
 * formula blocks to MathML when it has any. It then focuses any selected boxes and installs a JS
 * bridge: block clicks go to the view model, and page changes go to both the view model and the
 * page listener. Touches inside the web view stop the parent from intercepting the gesture.
 * Detaching destroys the web view and cancels the scope, so the view is not usable afterwards.
 */
package com.oplus.docscanner.ui.document.compare.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.viewModelScope
import app.formula.ImageExtractParseUtils
import app.log.DocScannerLog
import app.view.nested.ScrollChangeListener
import com.google.gson.Gson
import com.oplus.docscanner.extract.bean.WVJBBlockClickData
import com.oplus.docscanner.extract.bean.WVJBFocusBlockData
import com.oplus.docscanner.extract.webview.BounceWebView
import com.oplus.docscanner.extract.webview.JsValueCallback
import com.oplus.docscanner.extract.webview.WebViewJsBridge
import com.oplus.docscanner.ui.document.cache.ExtractInfo
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import com.oplus.docscanner.ui.document.compare.CompareViewModel
import res.DimenRes
import res.IdRes
import res.LayoutRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class CompareContentView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private val gson by lazy { Gson() }
    /**
     * Runs page-change callbacks on Dispatchers.Main; it is cancelled on detach, which drops any
     * callbacks still pending.
     */
    private val scope = MainScope()

    private var currentPage = 0
    private var pageCount = 0
    private var webView: BounceWebView? = null

    private var pageChangedListener: PageChangeListener? = null
    private var scrollListener: ScrollChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(LayoutRes.view_compare_content, this)
        webView = findViewById(IdRes.web_view)
        setupListeners()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupListeners() {
        webView?.setOnTouchListener { view, event -> handleTouch(view, event) }
        // During init, scrollListener is still null, so a real listener is attached only by a
        // later call to setScrollChangedListener.
        webView?.setScrollChangedListener(scrollListener)
    }

    /**
     * Always returns false so the web view still handles the touch. It only blocks parent
     * interception from DOWN/MOVE until UP or CANCEL.
     */
    private fun handleTouch(view: View?, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                view?.parent?.requestDisallowInterceptTouchEvent(true)

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                view?.parent?.requestDisallowInterceptTouchEvent(false)

            else -> run {}
        }.let { false }
    }

    /**
     * Starts one asynchronous getMathML call per formula block and collects the results by block
     * id, storing a null result as an empty string. Pages load only when the map size reaches the
     * block count, so with three formulas loadPageInfo runs once, on the third callback, and never
     * if a callback does not arrive.
     */
    private fun renderFormulas(extractInfo: ExtractInfo, pageContents: List<String>) {
        val mathCount = extractInfo.formulaBlockMap.size
        DocScannerLog.debug(TAG, "parseFormula mathCount: $mathCount")

        val mathMlMap = hashMapOf<String, String>()

        extractInfo.formulaBlockMap.forEach { (blockId, elementHtml) ->
            webView?.getMathML(elementHtml, object : JsValueCallback {
                override fun onValue(data: String?) {
                    mathMlMap[blockId] = data.orEmpty()

                    // Render the pages once every formula has been converted; the first page's
                    // content is replaced by its converted html, the others are kept.
                    if (mathMlMap.size == mathCount) {
                        val updatedInfo = ImageExtractParseUtils.updateFormulaExtractInfo(extractInfo, mathMlMap)
                        webView?.loadPageInfo(
                            listOf(updatedInfo.renderHtmlContent) + pageContents.drop(1),
                            pageCount,
                            CURRENT_PAGE_NUMBER
                        )
                    }
                }
            })
        }
    }

    fun initData(viewModel: CompareViewModel) {
        pageCount = viewModel.pageDataList.size
        currentPage = viewModel.selectedIndex.value ?: 0

        val bBoxJsonList = viewModel.pageDataList.map { it.renderHtmlContent }

        webView?.let { view ->
            view.enableContrast()

            // Converts the pixel dimension to dp and truncates it: 48px at density 3.0 gives 16.
            val padding = (view.resources.getDimension(DimenRes.compare_content_padding) / view.resources.displayMetrics.density).toInt()
            view.setContentPadding(padding)
            view.setContentPaddingTop(1)

            view.loadUrl("https://appassets.androidplatform.net/assets/extract/index.html")

            // Reads index 0 without a check, so pageDataList must be non-empty. Only the first
            // page's cached info is checked for formulas.
            val firstExtractInfo = ExtractInfoCacheManager.lazyInstance.getExtractInfo(
                viewModel.pageDataList[0].originImagePath
            )

            // A missing cache entry also counts as empty here, so the else branch only runs with a
            // non-null map and the !! holds.
            if (firstExtractInfo?.formulaBlockMap.isNullOrEmpty()) {
                view.loadPageInfo(bBoxJsonList, pageCount, CURRENT_PAGE_NUMBER)
            } else {
                renderFormulas(firstExtractInfo!!, bBoxJsonList)
            }
        }

        // 如果有选中的块，则将选中块聚焦
        viewModel.selectedBboxes.value?.let {
            val bboxArrayList = it.map { data -> data.bbox }
            DocScannerLog.debug(TAG, "initData focusBlock bbox: $bboxArrayList")
            // All selected boxes go in a single focus entry on page 1.
            val focusData = arrayListOf(
                WVJBFocusBlockData(
                    page = CURRENT_PAGE_NUMBER,
                    bbox = bboxArrayList.toMutableList()
                )
            )
            webView?.focusBlock(focusData)
        }

        webView?.setJsInterfaceConsumer(object : WebViewJsBridge {
            override fun onBlockClick(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockClick data: $data")
                // Parsing runs on the main dispatcher in the view model's scope. Malformed JSON is
                // logged rather than thrown, and a null parse result is skipped.
                viewModel.viewModelScope.launch(Dispatchers.Main) {
                    try {
                        gson.fromJson(data, WVJBBlockClickData::class.java)?.let {
                            viewModel.handleBlockClick(it)
                        }
                    } catch (e: Throwable) {
                        DocScannerLog.error(TAG, "onBlockClick error: ${e.message}")
                    }
                }
            }

            override fun onBlockCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockCopy")
            }

            override fun onLongClickCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onLongClickCopy")
            }

            override fun onClickTranslate(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onClickTranslate")
            }

            override fun clickNavigation(type: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface clickNavigation")
            }

            override fun nextPage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface nextPage")
            }

            override fun previousPage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface previousPage")
            }

            override fun changePage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface changePage data: $data")
                try {
                    // The web page numbers pages from 1: "3" becomes index 2, and "0" gives -1,
                    // which is clamped to 0. There is no upper clamp, and non-numeric data throws
                    // and is logged.
                    currentPage = data.toInt() - 1
                    if (currentPage < 0) {
                        currentPage = 0
                    }
                    viewModel.selectedIndex.value = currentPage
                    scope.launch { pageChangedListener?.onPageChanged(currentPage) }
                } catch (e: Throwable) {
                    DocScannerLog.error(TAG, "changePage error: ${e.message}")
                }
            }

            override fun getPageExtractContent(pageNumber: Int) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface getPageExtractContent pageNumber: $pageNumber")
            }
        })
    }

    fun enableBlockFocus() {
        // Turns block focus on for page 1 of the web view; disableBlockFocus passes false for the
        // same page.
        webView?.loadPageData(CURRENT_PAGE_NUMBER, true)
    }

    fun disableBlockFocus() {
        webView?.loadPageData(CURRENT_PAGE_NUMBER, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops loading and detaches the web view from its parent before destroying it. The scroll
        // listener is cleared first so it is not called during teardown.
        webView?.run {
            stopLoading()
            (parent as? ViewGroup)?.removeView(this)
            removeAllViews()
            setScrollChangedListener(null)
            destroy()
        }
        // Clearing the reference makes later calls through webView?. do nothing after detach.
        webView = null
        scope.cancel()
        pageChangedListener = null
    }

    fun setOnPageChangedListener(listener: PageChangeListener) {
        pageChangedListener = listener
    }

    fun setScrollChangedListener(listener: ScrollChangeListener) {
        scrollListener = listener
        // Applied to the current web view right away if it still exists; after detach the listener
        // is only stored.
        webView?.setScrollChangedListener(listener)
    }

    interface PageChangeListener {
        fun onPageChanged(page: Int)
    }

    companion object {
        private const val TAG = "CompareContentView"
        /**
         * The web view is always addressed as page 1 for loading and focus, whatever currentPage
         * is.
         */
        private const val CURRENT_PAGE_NUMBER = 1
    }
}
