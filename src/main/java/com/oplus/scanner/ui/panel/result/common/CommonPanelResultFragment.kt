/*
 * Shows combined search and mall results in a scrollable panel, driven by a view model that loads
 * them in the background. onResultViewCreated finds the views and inflates the mall stub.
 * onViewCreated then wires listeners and observes two LiveData streams: mall HTML is loaded into
 * MallContentCpsHtml, and search results are held back until the mall web view reports it is
 * ready, unless the result needs no mall. Both paths end in showResultDelayed, then showResult,
 * which picks a page, then setResultData, which configures the adapter and mall visibility. The
 * mallShown flag is shared with the scroll listener to clamp scrolling while result text is
 * animating.
 */
package com.oplus.scanner.ui.panel.result.common

import scanner.adapter.CompositeAdapter
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberex.appcompat.scrollview.COUIScrollView
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.ui.panel.PanelIdResources
import com.oplus.scanner.ui.panel.PanelLayoutResources
import com.oplus.scanner.ui.panel.result.base.BasePanelResultFragment
import com.oplus.scanner.ui.panel.result.common.data.ResultType
import com.oplus.scanner.ui.panel.result.common.mall.MallContentCpsHtml
import com.oplus.scanner.ui.panel.widget.COUIAnimateTextView
import app.ui.adapter.ExposureTracker
import app.scanner.result.InternetHtmlResult
import app.search.CommonResultData

/**
 * Description Search Result Fragment
 */
class CommonPanelResultFragment : BasePanelResultFragment() {

    /**
     * Created lazily and reused for every result; it is reset only in onDestroy, not when the view
     * is destroyed.
     */
    private val resultAdapter: CompositeAdapter by lazy { CompositeAdapter() }
    private val viewModel: CommonPanelResultViewModel by lazy {
        // On first access the view model is scoped to this fragment and registered as an observer
        // of the fragment's lifecycle.
        ViewModelProvider(this).get(CommonPanelResultViewModel::class.java).apply { lifecycle.addObserver(this) }
    }

    private var scrollView: COUIScrollView? = null
    private var recyclerView: COUIRecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var contentStub: ViewStub? = null
    private var mallHtml: MallContentCpsHtml? = null
    private var mallView: View? = null
    /**
     * True only from setResultData with a special item and mall content until the animation
     * listener fires; while it is true, scrolling is clamped.
     */
    private var mallShown = false
    /**
     * Set once the mall web view reports ready; the search observer uses it to decide whether to
     * show results now or wait.
     */
    private var webViewRendered = false
    /**
     * -1 means no position has been saved; onPause stores scrollY and onResume restores it.
     */
    private var scrollPosition = -1

    private val shopParam: Int by lazy {
        val shopParam = arguments?.getInt("panel_shop_param", 0) ?: 0
        shopParam
    }

    private val senseParam: String by lazy {
        val senseParam = arguments?.getString("panel_sense_param") ?: ""
        senseParam
    }

    private val fromPackage: String by lazy {
        val sourceParam = arguments?.getString("panel_source_param") ?: ""
        sourceParam
    }

    private val isCropPicture: Boolean by lazy {
        // Defaults to true only when arguments are null; a Bundle with the key missing gives false
        // from getBoolean.
        val isCropPicture = arguments?.getBoolean("panel_is_crop_picture") ?: true
        isCropPicture
    }
    private val showShopTab: String? by lazy {
        val showShopTab = arguments?.getString("show_shop_tab")
        showShopTab
    }


    /**
     * Falls back to an empty list when the argument is absent or is not an ArrayList.
     */
    private val requestTypes: ArrayList<ResultType> by lazy {
        val result =
            arguments?.getSerializable("panel_result_types") as? ArrayList<ResultType>
                ?: ArrayList()
        result
    }


    override fun getResultLayoutId(): Int {
        return PanelLayoutResources.commonPanelResultLayout
    }

    override fun onResultViewCreated(view: View) {
        scrollView = view.findViewById(PanelIdResources.resultScrollView)
        recyclerView = view.findViewById(PanelIdResources.resultRecyclerView)
        contentStub = view.findViewById(PanelIdResources.mallContentStub)
        // The layout manager is set here, before setResultData assigns the adapter.
        layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager

        // The stub is inflated at once so that mallView and mallHtml exist for all later calls; a
        // ViewStub can be inflated only once.
        mallView = contentStub?.inflate()
        mallHtml = mallView?.let { MallContentCpsHtml(it) }
    }

    private fun initListeners() {
        // Reuses the no-network view if the base class has already inflated it.
        if (noNetworkView == null) {
            noNetworkView = noNetworkStub?.inflate()
        }

        noNetworkView?.findViewById<TextView>(PanelIdResources.retryButton)?.setOnClickListener { _ ->
            LogUtils2.logDebug(TAG, "initView click retry")
            reloadData()
        }

        scrollView?.setOnScrollChangeListener(object : View.OnScrollChangeListener {
            override fun onScrollChange(
                view: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int
            ) {
                if (mallShown) {
                    // Example: a list height of 2000 and a scroll view bottom of 1500 give 500, so
                    // a scrollY of 600 is pulled back to 500.
                    val lastCanScrollHeight = computeScrollRemaining()
                    if (scrollY > 0 && scrollY > lastCanScrollHeight) {
                        scrollView?.scrollTo(0, lastCanScrollHeight)
                    }
                }
            }
        })
    }

    /**
     * Returns true when there is no scroll view, and otherwise only when it sits at 0 and cannot
     * scroll up.
     */
    fun isScrolledToTop(): Boolean {
        scrollView?.let {
            val scrollY = it.scrollY
            val canScroll = it.canScrollVertically(-1)
            return scrollY == 0 && !canScroll
        }
        return true
    }

    private fun computeScrollRemaining(): Int {
        // Returns 0 when either view is null or when the list is shorter than the scroll view's
        // bottom edge.
        val remainingHeight =
            recyclerView?.let { listView ->
                scrollView?.let { scrollView ->
                    maxOf(
                        listView.height - scrollView.bottom, 0
                    ).toInt()
                }
            } ?: 0
        return remainingHeight
    }


    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Exposure is reported only when mall results were requested, and the tracker is reset so
        // its counts do not carry into the next view.
        if (requestTypes.contains(ResultType.MallResult)) {
            DI.panel.onFilterChanged(
                fromPackage, ExposureTracker.instance.isPending(), ExposureTracker.instance.getCount()
            )
            ExposureTracker.instance.reset()
        }
    }

    override fun onPause() {
        super.onPause()
        scrollView?.let { scrollPosition = it.scrollY }
        // The bitmap is captured before pausing; onResume then calls scheduleImageGone on the same
        // object.
        mallHtml?.captureWebViewBitmap()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; reloadData asks the view model whether a request is needed, so
        // repeated resumes need not re-request.
        reloadData()
        scrollView?.let {
            // Restores the position only when one was saved and it differs from the current one.
            if (scrollPosition != -1 && scrollPosition != it.scrollY) {
                it.scrollTo(0, scrollPosition)
            }
        }
        mallHtml?.scheduleImageGone()
    }

    private fun releaseResources() {
        LogUtils2.logDebug(TAG, "release")
        resultAdapter.reset()
    }


    private fun setResultData(result: CommonResultData?) {
        LogUtils2.logDebug(TAG, "setResultData")
        // With a null result, all three flags are false, so the mall is hidden and no animation
        // listener is set.
        val hasSpecialItem = result?.hasSpecialItem() ?: false
        val isShowMall = result?.isPlainSearchResult() ?: false
        // The result of hasErrorCode is what gets passed as the second argument to setMallState
        // below.
        val hasContentCpsHtml = result?.hasErrorCode() ?: false

        // Special-item path: overscroll is turned off and the mall visibility is set now, then the
        // listener re-applies the mall state once the text is set at once or its animation ends.
        if (hasSpecialItem) {
            scrollView?.overScrollMode = COUIScrollView.OVER_SCROLL_NEVER
            if (isShowMall) {
                // Turns on the scroll clamp in the listener from initListeners for as long as the
                // text animates.
                mallShown = true
                mallView?.visibility = View.VISIBLE
            } else {
                mallView?.visibility = View.GONE
            }
            var typeWrite: COUIAnimateTextView.AnimationListener? = null
            typeWrite =
                object : COUIAnimateTextView.AnimationListener {
                    override fun onTextSetImmediately() {
                        scrollView?.overScrollMode = COUIScrollView.OVER_SCROLL_ALWAYS
                        if (isShowMall) {
                            mallShown = false
                            mallView?.visibility = View.VISIBLE
                            // The immediate path passes false as the third argument; the
                            // end-of-animation path uses the default.
                            mallHtml?.setMallState(
                                System.currentTimeMillis(), hasContentCpsHtml, false
                            )
                        } else {
                            mallView?.visibility = View.GONE
                        }
                    }

                    override fun onCharRevealed(index: Int) {
                        // Forwards each revealed character index to the view model.
                        viewModel.setResultIndex(index)
                    }

                    override fun onAnimationEnd() {
                        TimeLogger.startTiming("showMallRealityWaitTime", "start run OnLLMFinish")
                        scrollView?.overScrollMode = COUIScrollView.OVER_SCROLL_ALWAYS
                        if (isShowMall) {
                            mallShown = false
                            mallView?.visibility = View.VISIBLE
                            mallHtml?.setMallState(System.currentTimeMillis(), hasContentCpsHtml)
                        } else {
                            mallView?.visibility = View.GONE
                        }
                    }
                }
            resultAdapter.setListener(typeWrite)
        } else {
            if (isShowMall) {
                mallView?.visibility = View.VISIBLE
                mallHtml?.setMallState(
                    System.currentTimeMillis(), hasContentCpsHtml
                )
            } else {
                mallView?.visibility = View.GONE
            }
        }

        // The adapter is reassigned on each call, and then its source and file path are set.
        recyclerView?.adapter = resultAdapter
        resultAdapter.setSource(result)
        resultAdapter.setFilePath(bitmapPath)
    }

    private fun reloadData() {
        if (viewModel.shouldRequest(requestTypes)) {
            // The background request runs only if startScanning returns true; it passes all
            // argument-derived parameters.
            if (startScanning()) {
                viewModel.requestInBackground(
                    bitmapPath,
                    requestTypes,
                    shopParam,
                    senseParam,
                    fromPackage,
                    isCropPicture
                )
            }
        } else if (viewModel.hasMissingResult(requestTypes)) {
            // Results are missing but no request is due, so only scanning is started.
            startScanning()
        }
    }

    /**
     * 结果显示：安全拒绝、无网络、无结果时显示对应页面，否则展示 search 与 mall 内容
     *
     * @param result 结果数据，为空表示无结果
     */
    private fun showResult(result: CommonResultData?) {
        // With a null result: empty, mall-empty and search-empty are all true, while no-network
        // and security-rejected are false.
        val isResultEmpty = result == null
        val isMallEmpty = result?.isCpsHtmlEmpty() ?: true
        val isSearchEmpty = result?.hasErrorCode() ?: true
        val isSearchNoNetwork = result?.hasCodeMinus1002() ?: false
        val isSecurityRejected = result?.hasCode2001() ?: false
        if (LogUtils2.isDebuggable()) {
            LogUtils2.logDebug(
                TAG,
                "showResult, isResultEmpty=$isResultEmpty isMallEmpty=$isMallEmpty isSearchEmpty=$isSearchEmpty" +
                    "\nisSearchNoNetwork=$isSearchNoNetwork isSecurityRejected=$isSecurityRejected "
            )
        }
        when {
            isSecurityRejected -> {
                showSecurityRejected()
            }

            isSearchNoNetwork -> {
                showNoNetwork()
            }

            isResultEmpty || isMallEmpty && isSearchEmpty -> {
                showNoResult()
            }

            !isSearchEmpty -> { // search 不为空
                // showShopTab is copied onto the result before it is displayed.
                result?.showShopTab = showShopTab
                setResultData(result)
            }

            else -> { // search 为空且 mall有数据
                // Builds a mall-only result with a null search part, keeping the cps HTML and
                // showShopTab.
                setResultData(
                    CommonResultData(
                        null, result?.cpsHtmlResult, showShopTab
                    )
                )
            }
        }
    }

    private fun showResultDelayed(result: CommonResultData?) {
        // Delegates to the base class's refresh methods; a positive delay defers display on the
        // main thread.
        postRefresh()
        val delay = scheduleRefresh()
        if (delay > 0) {
            ThreadUtils.postToMainDelayed({
                // Removes the touch blocker installed by the mall observer.
                scrollView?.setOnTouchListener(null)
                showResult(result)
            }, delay)
        } else {
            scrollView?.setOnTouchListener(null)
            showResult(result)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
        viewModel.getMallLiveData().observe(viewLifecycleOwner) { htmlResult: InternetHtmlResult? ->
            scrollView?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
            // The ready listener is set before loadData so it is in place when rendering
            // completes.
            mallHtml?.setReadyListener(object : MallContentCpsHtml.OnReadyListener {
                override fun onReady() {
                    webViewRendered = true
                    // 防止如果mall接口返回比本地识别卡片更快情况下，此时界面不处理，等待本地识别结束后，手动调用一次获取结果，再次展示界面
                    if (viewModel.isLoaded(requestTypes)) {
                        showResultDelayed(viewModel.getSearchResultLiveData().value)
                    }
                }
            })
            // A null htmlResult passes null to loadData.
            mallHtml?.loadData(htmlResult?.result)
        }

        viewModel.getSearchResultLiveData().observe(viewLifecycleOwner) { result: CommonResultData? ->
            val isShowMall = result?.isPlainSearchResult() ?: false
            LogUtils2.logDebug(
                TAG,
                "getResultLiveData isShowMall=$isShowMall isWebViewContentRendered=$webViewRendered"
            )
            // Results that need the mall wait for the web view; the onReady callback above shows
            // them later.
            if (!isShowMall || webViewRendered) {
                showResultDelayed(result)
            }
        }
    }

    companion object {
        private const val TAG = "CommonPanelResultFragment"
    }
}
