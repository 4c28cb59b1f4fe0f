/*
 * Renders supplied HTML inside a WebView card, fades the item in, and routes clicks from the
 * page's script back to native navigation. loadData ignores empty or repeated HTML, then
 * initWebView sets the item to transparent, blocks touches and registers the clients and bridge
 * before loading. Once the page commits, the ready listener fires after a short delay. Touches
 * stay blocked until setMallState runs, which also applies padding and starts or skips the fade.
 * captureWebViewBitmap copies the visible WebView pixels into snapshotView, and scheduleImageGone
 * hides that snapshot later.
 */
package com.oplus.scanner.ui.panel.result.common.mall

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources3.AttrIds
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.common.utils.mask
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.common.utils.ZoomOpenServiceHandler2
import com.oplus.scanner.common.utils.ZoomOpenUtils
import com.oplus.scanner.ui.panel.PanelApplication
import com.oplus.scanner.ui.panel.PanelIdResources
import res.ids.DimenIds
import interpolators.MoveEaseInterpolator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import nightmode.NightModeUtils
import theme.ThemeUtils
import app.ui.adapter.ExposureTracker
import java.util.Locale

/**
 * Views are looked up from itemView once at construction, and state such as lastHtml and
 * animationStarted persists across loadData calls on the same instance.
 */
class MallContentCpsHtml(
    val itemView: View
) {

    private val mallContainer: LinearLayout = itemView.findViewById(PanelIdResources.mallContainer)
    private val webView: WebView = itemView.findViewById(PanelIdResources.mallWebView)
    private val snapshotView: ImageView = itemView.findViewById(PanelIdResources.mallSnapshot)
    private val labelView: TextView = itemView.findViewById(PanelIdResources.mallLabel)

    /**
     * Start value of the fade; initWebView resets itemView to it on every new load, so the item is
     * invisible until the fade or setMallState sets alpha to targetAlpha.
     */
    private var initialAlpha = 0f
    private val targetAlpha = 1f
    private val application = PanelApplication.app.application
    /**
     * Guards startAlphaAnimation so the fade runs at most once per load; initWebView clears it.
     */
    private var animationStarted = false
    /**
     * Chooses the top padding and whether the fade start is delayed.
     */
    private var isExpanded = true

    // 上次加载的 html，用于去重避免重复 loadData
    private var lastHtml: String? = null

    /**
     * Caller-supplied timestamp; startAlphaAnimation subtracts it from the current time to get
     * runTime for logging and for the collapsed-state delay.
     */
    private var startTime: Long = 0
    /**
     * A single lazily created Runnable, so removeCallbacks in scheduleImageGone can cancel an
     * earlier pending hide by identity.
     */
    private val hideImageTask by lazy {
        Runnable {
            snapshotView.visibility = View.GONE
        }
    }
    private var readyListener: OnReadyListener? = null

    /**
     * Notified READY_DELAY_MS after each onPageCommitVisible of a loaded page.
     */
    interface OnReadyListener {
        fun onReady()
    }

    companion object {
        private const val TAG = "MallContentCpsHtml"
        private const val TIMER_TAG = "web loadDataWithBaseURL"
        private const val TIME_TAG = "showMallRealityWaitTime"
        private const val JS_BRIDGE_NAME = "android_native"
        private const val READY_DELAY_MS = 50L
        /**
         * Target offset from startTime for a collapsed fade; e.g. runTime 20 gives a 46 ms wait,
         * and runTime 100 gives none.
         */
        private const val ANIMATION_DELAY_MS = 66L
    }

    /**
     * Each call shows the snapshot and restarts the timer, so only the last call's delay decides
     * when it hides; posting on webView runs the hide on the UI thread.
     */
    fun scheduleImageGone(delayMillis: Long = 500L) {
        snapshotView.visibility = View.VISIBLE
        webView.removeCallbacks(hideImageTask)
        webView.postDelayed(hideImageTask, delayMillis)
    }

    fun setMallState(
        startMallTime: Long,
        isExpand: Boolean,
        needAnimate: Boolean = true
    ) {
        startTime = startMallTime
        isExpanded = isExpand

        // Expanded uses 0, collapsed uses the mallContainerPaddingTop dimension; the other three
        // paddings are kept as they are.
        val paddingTop = if (isExpanded) {
            0
        } else {
            application.resources.getDimensionPixelSize(DimenIds.mallContainerPaddingTop)
        }
        mallContainer.setPadding(
            mallContainer.paddingLeft,
            paddingTop,
            mallContainer.paddingRight,
            mallContainer.paddingBottom
        )

        // Removes the touch consumer installed by initWebView so the page starts receiving touches
        // again.
        webView.setOnTouchListener(null)
        webView.isClickable = true

        if (needAnimate) {
            startAlphaAnimation()
        } else {
            itemView.alpha = targetAlpha
            labelView.visibility = View.VISIBLE
        }
    }

    fun setReadyListener(listener: OnReadyListener?) {
        readyListener = listener
    }

    fun loadData(htmlResult: String?) {
        // Null, empty or identical HTML returns before touching the WebView, so alpha, touch
        // blocking and clients stay as they were.
        if (htmlResult.isNullOrEmpty() || lastHtml == htmlResult) {
            val masked = htmlResult?.let { it.mask() }
            LogUtils2.logWarn(
                TAG,
                "loadData result is NullOrEmpty or same, return htmlResult=\$$masked"
            )
            return
        }
        // Recorded before loading, so a repeat call with the same HTML during loading is ignored.
        lastHtml = htmlResult
        // Runs on every new HTML, which resets alpha to 0, re-blocks touches, clears
        // animationStarted and re-registers clients and the bridge.
        initWebView()
        TimeLogger.startTiming(TIMER_TAG, "start load")
        webView?.loadDataWithBaseURL(
            null,
            htmlResult,
            "text/html",
            "UTF-8",
            null
        )
    }

    fun captureWebViewBitmap() {
        // Captures only a fully faded-in item with a laid-out WebView; any other state returns
        // without work.
        if (webView.alpha != targetAlpha || itemView.alpha != targetAlpha) return
        if (webView.width <= 0 || webView.height <= 0) return

        // Capture the WebView area with PixelCopy
        CoroutineScope(Dispatchers.Main).launch {
            val location = Rect()
            // A non-Activity context or an empty visible rect, which makes createBitmap throw,
            // ends in onFailure and is only logged.
            runCatching {
                val activity = webView.context as Activity
                val window = activity.window
                webView.getGlobalVisibleRect(location)
                val bitmap = Bitmap.createBitmap(
                    location.width(),
                    location.height(),
                    Bitmap.Config.ARGB_8888
                )

                // The copy is asynchronous; the callback runs on the main looper, and the bitmap
                // is placed only on SUCCESS.
                PixelCopy.request(
                    window,
                    location,
                    bitmap,
                    { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            showSnapshot(bitmap, location)
                        } else {
                            LogUtils2.logError(
                                TAG,
                                "PixelCopy failed copyResult=$copyResult"
                            )
                        }
                    },
                    Handler(Looper.getMainLooper())
                )
            }.onFailure {
                LogUtils2.logError(TAG, "PixelCopy onFailure ${it.message}")
            }
        }
    }

    // 在 setMallState 移除监听之前，WebView 吞掉所有触摸事件
    @SuppressLint("ClickableViewAccessibility")
    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        // Returning true marks every event handled, so the WebView's own touch handling never runs
        // while this listener is set.
        return true
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        LogUtils2.logDebug(TAG, "initWebView")
        itemView.alpha = initialAlpha
        animationStarted = false
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.setOnTouchListener { v, event -> consumeTouch(v, event) }
        webView.isClickable = false
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        webView.isLongClickable = true
        webView.isFocusable = false
        // Exposes NativeBridge methods to page script as a global object named android_native.
        webView.addJavascriptInterface(NativeBridge(), JS_BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            // Readiness is tied to the first visible commit rather than onPageFinished, which only
            // logs.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                TimeLogger.logElapsed(TIMER_TAG, "onPageCommitVisible")
                webView.postDelayed({
                    readyListener?.onReady()
                }, READY_DELAY_MS)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                TimeLogger.logElapsed(TIMER_TAG, "onPageFinished")
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Progress is only logged; it drives no state.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                TimeLogger.logElapsed(TIMER_TAG, "onProgressChanged $newProgress")
            }
        }

        webView.settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            loadsImagesAutomatically = true
            domStorageEnabled = true

            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Chosen from the night mode at init time; a later mode change applies only on the
            // next initWebView.
            forceDark = if (NightModeUtils.isNightMode(webView.context)) {
                WebSettings.FORCE_DARK_ON
            } else {
                WebSettings.FORCE_DARK_OFF
            }

            // Together these make the page use its own viewport width, start zoomed out to fit,
            // and autosize text.
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
    }

    /**
     * Parses the clicked item's JSON into MallCpsUrlBean, reports the mallType and url pair only
     * when both are present, counts an exposure, and then opens a target.
     */
    private fun handleUrl(json: String) {
        runCatching {
            val parsed = JSON.parseObject(json, MallCpsUrlBean::class.java)
            parsed?.let { bean ->
                val mallType = bean.mallType
                if (mallType != null) {
                    val url = bean.url
                    if (url != null) {
                        DI.panel.onPairChanged(mallType, url)
                    }
                }
            }
            ExposureTracker.instance.incrementCount()
            val url = parsed.url
            val deepLink = parsed.deeplink
            val pkgName = parsed.packageName
            val hapUrl = parsed.hapUrl
            LogUtils2.logDebug(
                TAG,
                "url=${url?.let { it.mask() }}" +
                    " deepLink=${deepLink?.let { it.mask() }}" +
                    " pkgName=${pkgName?.let { it.mask() }}"
            )
            // Target order: a deep link when pkgName is non-empty and installed, otherwise url
            // when non-empty, otherwise only a log; e.g. an uninstalled package with a url opens
            // the url.
            if (!TextUtils.isEmpty(pkgName) &&
                ZoomOpenUtils.isAppInstalled(application, pkgName)
            ) {
                val intent = Intent().apply {
                    data = Uri.parse(deepLink)
                    // NEW_TASK lets the intent start from the application context; combined with
                    // CLEAR_TASK, any existing task of the target activity is cleared first.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
                ZoomOpenServiceHandler2.openIntent(
                    application,
                    false,
                    intent
                ) {
                    // Fallback passed to openIntent that starts the same intent directly from the
                    // application context.
                    application.startActivity(intent)
                }
            } else if (!TextUtils.isEmpty(url)) {
                // The non-null assertion follows from the isEmpty check just above.
                ZoomOpenUtils.openUrl(itemView.context, url!!, true)
            } else {
                LogUtils2.logDebug(TAG, "addClickListener value is null!")
            }
        }.onFailure { e ->
            LogUtils2.logError(TAG, "handleUrl failed: ${e.message}")
        }
    }

    /**
     * 把 PixelCopy 得到的截图放到 WebView 所在的位置。
     */
    private fun showSnapshot(bitmap: Bitmap, location: Rect) {
        val windowLoc = IntArray(2)
        // 获取WebView在窗口中的坐标
        webView.getLocationInWindow(windowLoc)
        // 计算snapshotView需要新的Y坐标，需要减去WebView在窗口中的坐标，并加上WebView的margin
        val newY = location.top - windowLoc[1] +
            ((webView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        // Example: visible top 400, WebView window top 300 and margin 16 give y 116, so a partly
        // clipped capture lines up with its visible part.
        snapshotView.y = newY.toFloat()
        snapshotView.setImageBitmap(bitmap)
    }

    private fun startAlphaAnimation() {
        // Skips an invisible item or a second start within the same load.
        if (itemView.visibility != View.VISIBLE || animationStarted) return
        animationStarted = true
        val view = itemView
        val webViewAlphaAnimator =
            ObjectAnimator.ofFloat(view, "alpha", initialAlpha, targetAlpha)
        // Elapsed time since the caller's startTime, computed once when the animator is built.
        val runTime = System.currentTimeMillis() - startTime
        val animationDuration = 350L
        val webViewAnimatorSet = AnimatorSet().apply {
            duration = animationDuration
            interpolator = MoveEaseInterpolator()
            playTogether(webViewAlphaAnimator)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    TimeLogger.logElapsed(TIME_TAG, "onAnimationStart runTime=$runTime")
                    labelView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    TimeLogger.logElapsed(TIME_TAG, "onAnimationEnd")
                    // The hardware layer is set only after the fade finishes, so it has no effect
                    // during the alpha animation.
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
            })
        }
        itemView.postOnAnimationDelayed(
            { webViewAnimatorSet.start() },
            if (!isExpanded) (ANIMATION_DELAY_MS - runTime).coerceAtLeast(0L) else 0L
        )
    }

    /**
     * Every method is callable from page script; WebView invokes them on a background thread, not
     * the UI thread.
     */
    inner class NativeBridge {
        @JavascriptInterface
        fun clickItemAction(json: String) {
            LogUtils2.logDebug(TAG, "clickItemAction json=${json.mask()}")
            handleUrl(json)
        }

        @JavascriptInterface
        fun clickMallTypeAction(mallType: String) {
            LogUtils2.logDebug(TAG, "clickMallTypeAction mallType=$mallType")
            // The mallType string is forwarded unchanged.
            DI.panel.onMessageShown(mallType)
        }

        @JavascriptInterface
        fun getLocales(): String {
            // Only the first configured locale is returned, in Locale.toString form such as en_US,
            // or an empty string if it is null.
            val locale = application.resources.configuration.locales.get(0)
            val localeStr = locale?.toString() ?: ""
            LogUtils2.logDebug(TAG, "localeStr = $localeStr")
            return localeStr
        }

        @JavascriptInterface
        fun getPanelBackgroundColor(): Int {
            // Returned as a packed ARGB int resolved from the current theme of itemView's context.
            val color = ThemeUtils.getAttrColor(itemView.context, AttrIds.panelBackgroundColor)
            LogUtils2.logDebug(TAG, "getPanelBackgroundColor $color")
            return color
        }

        @JavascriptInterface
        fun getUIMode(): Int {
            // The raw uiMode bit field; the page must mask out the night and type bits itself.
            return application.resources.configuration.uiMode
        }

        @JavascriptInterface
        fun isPortrait(): Boolean {
            return ScreenUtils.isPortrait(application)
        }

        @JavascriptInterface
        fun isRtl(): Boolean {
            // Uses the JVM default Locale, not the application configuration that getLocales
            // reads.
            val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            LogUtils2.logDebug(TAG, "isRtl = ${layoutDirection == View.LAYOUT_DIRECTION_RTL}")
            return layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        @JavascriptInterface
        fun isTabletDevices(): Boolean {
            return ActivityStateUtils.isTabletDevice()
        }
    }

}
