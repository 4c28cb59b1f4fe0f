/*
 * Shows a scanned page's extracted content in a web view, with a bottom bar for selecting, copying
 * and exporting blocks. initView binds the views and menu handlers. initData picks the page from
 * the activity-scoped view model, loads the html shell and renders the cached content, first
 * converting any formulas through FormulaCallback. It then focuses boxes that are already selected
 * and routes block clicks from the page, sent as JSON, back to the view model. setupListeners
 * keeps the menu dimming and the select-all toggle in step with the selection LiveData, and
 * onDestroyView drops the view references and pending posted work.
 */
package com.oplus.docscanner.ui.document.compare

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.fragment.app.activityViewModels
import app.ui.base.BaseVMFragment
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.google.gson.Gson
import com.oplus.docscanner.common.utils.ScreenUtils2
import com.oplus.docscanner.extract.bean.WVJBBlockClickData
import com.oplus.docscanner.extract.bean.WVJBFocusBlockData
import com.oplus.docscanner.extract.webview.BounceWebView
import com.oplus.docscanner.extract.webview.JsValueCallback
import com.oplus.docscanner.extract.webview.WebViewJsBridge
import com.oplus.docscanner.ui.document.cache.ExtractInfo
import com.oplus.docscanner.ui.document.cache.ExtractInfoCacheManager
import app.formula.ImageExtractParseUtils
import app.log.DocScannerLog
import res.DimenResources
import res.DrawableResources
import res.IdRes
import res.LayoutRes
import res.MenuRes
import res.StringResources
import kotlin.math.roundToInt

/**
 * 图文对照 Fragment
 */
class CompareFragment : BaseVMFragment() {

    /**
     * Set in initView and cleared in onDestroyView; every use goes through ?. so calls made after
     * the view is gone do nothing.
     */
    private var webView: BounceWebView? = null
    private var bottomNav: COUINavigationView? = null
    /**
     * Scoped to the host activity, so selection and page data are shared with anything else using
     * the same activity's view model.
     */
    private val viewModel: CompareViewModel by activityViewModels()

    private val gson by lazy { Gson() }
    /**
     * Read once in initData; an index past the end of the page list falls back to the last page.
     */
    private var selectedIndex = 0

    override fun shouldHandleInsets(): Boolean = false

    override fun getLayoutId(): Int = LayoutRes.fragment_compare

    override fun initData(bundle: Bundle?) {
        // A null LiveData value means page 0; for example, index 5 with 3 pages renders
        // pageDataList[2].
        selectedIndex = viewModel.selectedIndex.value ?: 0
        val pageDataList = viewModel.pageDataList
        val pageData = if (selectedIndex < pageDataList.size) {
            pageDataList[selectedIndex]
        } else {
            pageDataList.last()
        }

        this.webView?.enableContrast()
        // The dimension is in pixels and the web view takes dp, so 48px at density 3 becomes 16.
        val contentPaddingDp = resources.getDimension(DimenResources.content_padding) / resources.displayMetrics.density
        this.webView?.setContentPadding(contentPaddingDp.toInt())
        this.webView?.setContentPaddingTop(20)
        this.webView?.loadUrl("https://appassets.androidplatform.net/assets/extract/index.html")


        if (null != pageData) {
            // The extract cache is looked up by the selected page's origin image path.
            val extractInfo = ExtractInfoCacheManager.lazyInstance.getExtractInfo(pageData.originImagePath)
            val formulaBlockMap = extractInfo?.formulaBlockMap
            // With no cached formulas, the page html is rendered at once. Otherwise
            // rendering waits until every formula has returned through FormulaCallback.
            if (extractInfo == null || formulaBlockMap.isNullOrEmpty()) {
                this.webView?.loadPageInfo(listOf(pageData.renderHtmlContent), 1, 1)
            } else {
                parseFormulas(extractInfo)
            }
        }

        // Boxes already selected in the view model are refocused together as one
        // WVJBFocusBlockData holding every bbox in list order.
        val bboxList = viewModel.selectedBboxes.value
        if (null != bboxList) {
            DocScannerLog.debug(TAG, "initData focusBlock bbox: $bboxList")
            val focusList = bboxList.map { it.bbox }
            this.webView?.focusBlock(arrayListOf(WVJBFocusBlockData(1, focusList.toMutableList())))
        }

        // Of these bridge callbacks only onBlockClick acts; the rest just log.
        this.webView?.setJsInterfaceConsumer(object : WebViewJsBridge {
            override fun nextPage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface nextPage")
            }

            override fun previousPage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface previousPage")
            }

            override fun clickNavigation(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface clickNavigation")
            }

            override fun onClickTranslate(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onClickTranslate")
            }

            override fun changePage(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface changePage data: $data")
            }

            override fun onBlockClick(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockClick data: $data")
                // Malformed JSON is caught and logged instead of crashing, and a null parse result
                // is ignored.
                runCatching {
                    gson.fromJson(data, WVJBBlockClickData::class.java)?.let { bean ->
                        viewModel.handleBlockClick(bean)
                    }
                }.onFailure {
                    DocScannerLog.error(TAG, "onBlockClick error: ${it.message}")
                }
            }

            override fun onLongClickCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onLongClickCopy")
            }

            override fun onBlockCopy(data: String) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface onBlockCopy")
            }

            override fun getPageExtractContent(pageNumber: Int) {
                DocScannerLog.debug(TAG, "IWebViewJavascriptInterface getPageExtractContent pageNumber: $pageNumber")
            }
        })
    }

    override fun setupListeners() {
        // Bound to viewLifecycleOwner so the observer stops with the view; an empty list dims copy
        // and export.
        this.viewModel.selectedBboxes.observe(viewLifecycleOwner) { bboxList ->
            val hasMask = bboxList.isNotEmpty()
            DocScannerLog.debug(TAG, "startObserve bboxLiveData hasMask: $hasMask")
            updateMenuAlpha(hasMask)
            updateToggleItem()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(rootView: View) {
        this.webView = rootView.findViewById(IdRes.web_view)
        // Returning false lets the web view still handle every event. While a finger is down or
        // moving, the parent may not intercept, so drags scroll inside the page.
        this.webView?.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    // 告诉父布局不要拦截该触摸事件
                    view?.parent?.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    view?.parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        this.bottomNav = rootView.findViewById(IdRes.bottom_navigation)
        this.bottomNav?.also { nav ->
            nav.f(MenuRes.compare_bottom_menu)
            // Posted so measuredWidth is read after the bar has been laid out rather than while it
            // is still 0.
            nav.post {
                applyBottomNavLayoutTypeByWidth()
            }
            nav.setOnItemSelectedListener { item ->
                when (item.itemId) {
                    IdRes.menu_select_all -> {
                        // The select-all item toggles: with everything selected it disables the
                        // panel and clears the selection, otherwise it enables the panel and
                        // selects all. The icon and title are then refreshed.
                        if (viewModel.isAllSelected()) {
                            disablePanel(1)
                            viewModel.deselectAll()
                        } else {
                            enablePanel(1)
                            viewModel.selectAll()
                        }
                        updateToggleItem()
                        true
                    }

                    IdRes.menu_copy -> {
                        viewModel.handleCopy(requireContext().applicationContext)
                        true
                    }

                    IdRes.menu_export -> {
                        viewModel.handleExport(requireActivity())
                        true
                    }
                    else -> false
                }
            }
        }
        // 初始化工具栏状态
        updateMenuAlpha(viewModel.selectedBboxes.value?.isNotEmpty() == true)
        updateToggleItem()
    }

    private fun applyBottomNavLayoutTypeByWidth() {
        if (!isAdded) return
        val navigationView = bottomNav ?: return
        val widthPx = navigationView.measuredWidth
        // Converts pixels to dp, for example 1080px at density 2.625 gives 411dp.
        val widthDp = (widthPx / resources.displayMetrics.density).roundToInt()
        DocScannerLog.debug(TAG, "applyBottomNavLayoutTypeByWidth widthDp $widthDp")
        // Widths not counted as large screens get layout type 1, large ones get 0.
        navigationView.setItemLayoutType(
            if (!ScreenUtils2.isLargeScreenWidth(widthDp)) {
                1
            } else {
                0
            },
        )
    }

    // 接收 WindowInsets，动态修改高度
    fun applyWindowInsets(insets: Insets) {
        if (!isAdded) return
        // The bar's height is grown by the bottom inset and that inset is also used as bottom
        // padding. For example, a base of 168px with a 63px inset gives 231px, and the items stay
        // clear of the system area.
        val baseHeight = resources.getDimensionPixelSize(DimenResources.bottom_navigation_height)
        bottomNav?.also { nav ->
            val params = nav.layoutParams as ConstraintLayout.LayoutParams
            // 加上底部的安全区高度 (bottom)
            params.height = baseHeight + insets.bottom
            nav.layoutParams = params
            // 加上底部 Padding
            nav.setPadding(
                nav.paddingLeft,
                nav.paddingTop,
                nav.paddingRight,
                insets.bottom,
            )
        }
    }

    fun enablePanel(type: Int) {
        // Any type other than 1 maps to 2. The boolean passed to loadPageData is the only
        // difference from disablePanel.
        val pageType = if (type == 1) {
            1
        } else {
            2
        }
        this.webView?.loadPageData(pageType, true)
    }

    fun disablePanel(type: Int) {
        val pageType = if (type == 1) {
            1
        } else {
            2
        }
        this.webView?.loadPageData(pageType, false)
    }

    private fun parseFormulas(info: ExtractInfo) {
        // Each callback gets the total formula count and the shared HashMap, so the one that fills
        // the map last triggers the render. Only a non-empty map reaches here.
        val size = info.formulaBlockMap.size
        DocScannerLog.debug(TAG, "parseFormula mathCount: $size")
        val formulaHashMap = HashMap<String, String>()
        info.formulaBlockMap.forEach { (key, value) ->
            this.webView?.getMathML(value, FormulaCallback(key, formulaHashMap, size, info, this))
        }
    }

    /**
     * 更新菜单项的透明度
     */
    private fun updateMenuAlpha(enable: Boolean) {
        val alpha = if (enable) 1F else 0.3F
        bottomNav?.also { nav ->
            val menu = nav.menu
            if (null == menu) return
            // Item views are taken from the bar's first child by menu position. The loop stops at
            // the smaller of the two counts so both indexes stay in range, and only copy and
            // export are dimmed to 0.3.
            val menuView = nav.getChildAt(0) as? ViewGroup ?: return
            val menuCount = menuView.childCount
            val menuSize = menu.size()
            val targetCount = minOf(menuCount, menuSize)
            for (i in 0 until targetCount) {
                val menuItem = menu.getItem(i)
                when (menuItem.itemId) {
                    IdRes.menu_copy, IdRes.menu_export -> {
                        val itemView = menuView.getChildAt(i)
                        itemView.alpha = alpha
                    }
                }
            }
        }
    }

    /**
     * 动态更新全选/取消全选菜单项的图标和文案
     */
    private fun updateToggleItem() {
        bottomNav?.also { nav ->
            val item = nav.menu.findItem(IdRes.menu_select_all) ?: return
            val isAllSelected = viewModel.isAllSelected()
            // The title and icon are chosen as a pair so they always match the current selection
            // state.
            val (titleRes, iconRes) = if (isAllSelected) {
                StringResources.deselect_all to DrawableResources.ic_deselect_all // 取消全选
            } else {
                StringResources.select_all to DrawableResources.ic_select_all // 全选
            }
            item.title = getString(titleRes)
            item.setIcon(iconRes)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isAdded) return
        // The padding dimension can differ per configuration, so it is recomputed and pushed to
        // the page again. The layout type is re-posted for the new width.
        val contentPaddingDp = resources.getDimension(DimenResources.content_padding) / resources.displayMetrics.density
        this.webView?.setContentPadding(contentPaddingDp.toInt())
        this.webView?.pushConstants()
        bottomNav?.post {
            applyBottomNavLayoutTypeByWidth()
        }
    }

    override fun onDestroyView() {
        // Clears callbacks posted on the bar's handler, including any pending
        // applyBottomNavLayoutTypeByWidth, before the reference is dropped.
        this.bottomNav?.handler?.removeCallbacksAndMessages(null)
        this.bottomNav = null
        this.webView = null
        super.onDestroyView()
    }

    /**
     * Collects one converted formula per key. It holds the fragment so it can render into its
     * current web view once every key has answered.
     */
    class FormulaCallback(
        private val key: String,
        private val formulaMap: HashMap<String, String>,
        private val size: Int,
        private val extractInfo: ExtractInfo,
        private val fragment: CompareFragment
    ) : JsValueCallback {
        override fun onValue(data: String?) {
            // A null result is stored as an empty string, so that key still counts toward
            // completion.
            formulaMap[key] = data.orEmpty()
            // With 3 formulas, the third answer brings the map to size 3. The cached info is then
            // rebuilt with the converted formulas and its html is rendered.
            if (formulaMap.size == size) {
                val extractInfo = ImageExtractParseUtils.updateFormulaExtractInfo(extractInfo, formulaMap)
                fragment.webView?.loadPageInfo(listOf(extractInfo.renderHtmlContent), 1, 1)
            }
        }
    }

    companion object {
        private const val TAG = "CompareFragment"
    }
}
