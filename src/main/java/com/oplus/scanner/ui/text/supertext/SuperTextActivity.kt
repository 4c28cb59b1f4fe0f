/*
 * Shows a captured bitmap in a zoomable image view, recognizes the text in it and lays the
 * recognized text over the image for selection. onCreate builds the layout and checks OCR support
 * on a background coroutine. It stores the answer in isSuperTextEnabled, then calls initView and
 * asks BitmapViewModel to load the bitmap; the bitmap observer does nothing until that flag is
 * set. On the supported path SuperTextStatic reports to onOcrResult or onOcrError, which stop the
 * scan animation and render through scheduleResultRender. Otherwise executeOcrText runs
 * OcrCompatClient and shows the plain text in a panel dialog. Taps on empty areas toggle the
 * header, navigation menu and status bar.
 */
package com.oplus.scanner.ui.text.supertext

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garberex.appcompat.bottomnavigation.COUINavigationView
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.aiunit.core.utils.AILog
import com.oplus.rensalia.ocr.client.OcrCompatClient
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.core.contract.Scanner
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.mainpage.OrientationViewManager
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.DevicesUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.ScreenUtils
import com.oplus.scanner.common.utils.StringUtils2
import com.oplus.scanner.common.utils.SystemPropertiesUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ViewUtils2
import com.oplus.scanner.router.api.init.ComponentInit
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.OcrResultText
import com.oplus.supertext.core.utils.MatrixUtils
import com.oplus.supertext.core.utils.OcrVersionUtils
import com.oplus.supertext.core.utils.SuperTextPrefUtils
import com.oplus.supertext.core.view.ExtractionIconView
import com.oplus.supertext.core.view.SuperTextLayout
import com.oplus.supertext.core.view.SuperTextScaleImageView
import com.oplus.supertext.ostatic.SuperTextStatic
import app.bralara.BralaRaManager
import app.bralara.AiScenePluginDownloader
import app.inject.FieldInjector
import broadcast.BroadcastHelper
import inject.Inject
import ocr.detector.OcrDetector
import ocrclient.OcrClient
import ocr.render.OcrOverlayRenderer
import presenter.SuperTextCallback
import ocr.sort.OcrItemWrapper
import ocr.sort.OnSortListener
import ocr.sort.Paragraph
import supertextres.R
import textintent.OnTextIntentDetectedListener
import app.supertext.track.SuperTextTracker
import commonres.R as CommonR
import panelres.R as PanelR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own listener for empty-area taps, recognition callbacks, paragraph sort results and
 * detected text intents; subclasses can override initView and reach ocrResult, superTextLayout and
 * navigationMenu.
 */
open class SuperTextActivity : BaseActivity(),
    SuperTextLayout.OnEmptyAreaClickListener, SuperTextStatic.OcrCallback, OnSortListener,
    OnTextIntentDetectedListener {

    companion object {
        private const val TAG = "SuperTextActivity"
        /**
         * Intent extra read once by isHeaderShowing; when the extra is missing the header starts
         * visible.
         */
        private const val KEY_HEADER_VISIBLE = "panel_header_visible"
    }

    init {
        // Runs at construction, before onCreate, so the count rises each time an instance of this
        // activity is created.
        SuperTextPrefUtils.incrementSelectionCount(SuperTextApp.instance.application, false)
    }

    private val mainPageHelper: OrientationViewManager = OrientationViewManager()

    /**
     * Set by the bitmap observer and read by startScan, scheduleResultRender and onSortResult;
     * cleared in onDestroy.
     */
    private var bitmap: Bitmap? = null
    /**
     * Plain text from the OcrCompatClient path, cached so a later icon tap reopens the panel
     * without recognizing again.
     */
    private var ocrText: String? = null
    /**
     * Only set when a result with at least one item arrives; once non-null, a new bitmap delivery
     * renders it again instead of rescanning, and icon taps toggle the overlay.
     */
    protected var ocrResult: OCRResult? = null
    /**
     * Null until the background support check in onCreate finishes; the bitmap observer treats
     * null as "not ready yet".
     */
    private var isSuperTextEnabled: Boolean? = null
    /**
     * Start time of cloud or local recognition, used by onOcrResult to keep the scan animation up
     * for at least 2000 ms.
     */
    private var startTime: Long = 0

    /**
     * Lazy so the first access, after setContentView, attaches the empty-area listener and default
     * config once.
     */
    protected val superTextLayout: SuperTextLayout by lazy {
        findViewById<SuperTextLayout>(R.id.super_text_layout).apply {
            onEmptyAreaClickListener = this@SuperTextActivity
            superTextView.setSuperTextConfig(SuperTextConfigs.createDefaultConfig())
        }
    }

    /**
     * Built only when executeOcrText first needs it; the detector gets its parameters before it is
     * wrapped in the client.
     */
    private val ocrClient: OcrCompatClient by lazy {
        val application = SuperTextApp.instance.application
        val ocrDetector = OcrDetector(application, "ocr_ar")
        val param = OcrDetector.OcrParameters.Builder().apply {
            setPerformanceDetection(1)
            setPerformanceRecognition(1)
            setPerformanceAR(1)
        }.build()
        ocrDetector.setParameters(param)
        OcrCompatClient(application, ocrDetector)
    }
    /**
     * Cloud recognition is switched on unless DevicesUtils.isFindSeries() returns true.
     */
    private val superTextStatic: SuperTextStatic by lazy {
        SuperTextStatic(SuperTextApp.instance.application).apply {
            if (!DevicesUtils.isFindSeries()) {
                setCloudEnabled(true)
            }
        }
    }
    private val bralaRaManager: BralaRaManager by lazy {
        BralaRaManager()
    }
    private val superTextScaleView: SuperTextScaleImageView by lazy {
        findViewById(R.id.super_text_image_view)
    }
    private val extractionIcon: ExtractionIconView by lazy {
        findViewById(R.id.extraction_icon_view)
    }
    protected val navigationMenu: COUINavigationView by lazy {
        findViewById(R.id.navigation_view)
    }
    private val headerView: View by lazy {
        findViewById(CommonR.id.header_view)
    }
    private var headerShown: Boolean = true
    /**
     * Read once from the intent; headerShown, not this value, tracks the current state after
     * toggles.
     */
    private val isHeaderShowing: Boolean by lazy {
        intent.getBooleanExtra(KEY_HEADER_VISIBLE, true)
    }
    private val ocrTextPanelDialog: RecognizeOcrTextPanelDialog by lazy {
        RecognizeOcrTextPanelDialog(this)
    }
    private val viewModel: BitmapViewModel by lazy {
        ViewModelProvider(this)[BitmapViewModel::class.java]
    }

    private val ocrServiceClient: OcrClient by lazy {
        OcrClient.create().apply {
            setTargetType(7)
            init(SuperTextApp.instance.application)
        }
    }

    /**
     * True when the router can resolve "activity_translate"; otherwise initView hides the
     * translate menu item.
     */
    private val isTranslateSupported: Boolean by lazy {
        ComponentInit.findRouterClass("activity_translate") != null
    }
    /**
     * When present, onCreate registers dependReceiver and onDestroy unregisters it.
     */
    private val secondPageId: String? by lazy {
        intent.getStringExtra("document_second_page_depend_KEY")
    }
    private val aiPluginDownloader: AiScenePluginDownloader by lazy {
        AiScenePluginDownloader("ai_omni")
    }

    /**
     * In this code only FieldInjector.inject in onCreate can fill it, and that runs only when the
     * debug property is "true"; otherwise every presenter call is skipped.
     */
    @Inject
    private var presenter: SuperTextCallback? = null

    override fun isEdgeToEdge() = true

    override fun isTranslucentBars() = false

    /**
     * callback oncreate finished
     *
     * @param isSupportOcr whether support ocr function
     */
    protected open fun initView(isSupportOcr: Boolean) {
        // A rapid repeat click is ignored; without OCR support the click runs the plain-text path;
        // with support it does nothing until a result exists, then toggles the overlay and reports
        // state 1 when shown and 2 when hidden.
        extractionIcon.setOnClickListener(View.OnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@OnClickListener
            }
            if (!isSupportOcr) {
                executeOcrText()
                return@OnClickListener
            }
            ocrResult ?: return@OnClickListener
            SuperTextTracker.setEntryType(2)
            val oldSelected = extractionIcon.isSelected
            extractionIcon.isSelected = !oldSelected
            val isSelected = extractionIcon.isSelected
            if (isSelected) {
                DI.capture.setExtractionState(1)
                superTextLayout.superTextView.showSuperText()
            } else {
                DI.capture.setExtractionState(2)
                superTextLayout.superTextView.hideSuperText()
            }
        })

        // The listener is set above either way, but without OCR support the icon is removed from
        // view.
        if (!isSupportOcr) {
            extractionIcon.visibility = View.GONE
        }
        // The menu starts hidden; onOcrResult fades it in and updateHeaderVisibility toggles it
        // later.
        navigationMenu.visibility = View.GONE
        // The image stays untouchable until scheduleResultRender applies a result.
        superTextScaleView.notResponseTouch = true
        navigationMenu.background = getDrawable(CommonR.drawable.navigation_background)
        navigationMenu.dividerView?.visibility = View.GONE
        // Selecting any item does not act at once: it registers a resize-finish listener on the
        // image view, and the action runs when that resize ends. Every item takes the same path;
        // returning true marks the item selected.
        navigationMenu.setOnNavigationItemSelectedListener {
            superTextScaleView.setOnResizeFinishedListener(object : SuperTextScaleImageView.OnResizeListener {
                override fun onFinishResize() {
                    lifecycleScope.launch {
                        // The plugin check runs off the main thread; if a download is needed the
                        // page only logs and stays, otherwise it reports the page as left,
                        // prepares translation and starts the home screen.
                        val needDownloadAi = withContext(Dispatchers.Default) {
                            aiPluginDownloader.checkAndDownload()
                        }
                        if (needDownloadAi) {
                            AppLog.logWarn(TAG, "needDownloadAiEngine checkAiEngineDownloadAndDownLoad")
                        } else {
                            DI.superText.onPageLeft()
                            DI.translate.prepareTranslate()
                            Scanner.startHome(this@SuperTextActivity)
                        }
                    }
                }

                override fun onStartResize() {

                }
            })
            true
        }
        if (!isTranslateSupported) {
            navigationMenu.menu.findItem(R.id.action_translate).isVisible = false
        }
    }

    private fun executeOcrText() {
        AppLog.logDebug(TAG, "ocr text")
        // A recycled bitmap cannot be recognized, so nothing is done.
        if (bitmap?.isRecycled == true) {
            return
        }
        if (isAlive()) {
            return
        }
        // Check if OCR text is already obtained
        val text = ocrText
        // Cached text from an earlier run is shown directly, skipping recognition.
        if (!text.isNullOrEmpty()) {
            showOcrTextPanel()
        } else {
            extractionIcon.setIconLoading(true)
            // startScan returns without animating when bitmap is null.
            startScan()
            // Check again if bitmap is not null and not alive
            val bitmapLocal = bitmap
            if (bitmapLocal != null && !isAlive()) {
                // The lifecycleScope coroutine resumes on the main thread after recognition, so
                // ocrText and the UI are touched there; both branches stop the spinner and
                // animation through finishScan.
                lifecycleScope.launch {
                    ocrText = ocrBitmapByOcrClient(bitmapLocal)
                    if (isAlive()) {
                        return@launch
                    }
                    if (!ocrText.isNullOrEmpty()) {
                        showOcrTextPanel()
                        finishScan()
                    } else {
                        // An empty or null result, including a null OCRResult from the client,
                        // ends in this toast.
                        Toast.makeText(
                            this@SuperTextActivity, getString(CommonR.string.ocr_text_empty), Toast.LENGTH_SHORT
                        ).show()
                        finishScan()
                    }
                }
            }
        }
    }

    /**
     * Recognition runs on Dispatchers.Default; a null OCRResult yields null text, which the caller
     * treats as empty.
     */
    private suspend fun ocrBitmapByOcrClient(bitmap: Bitmap): String? {
        return withContext(Dispatchers.Default) {
            AppLog.logDebug(TAG, "ocr text by ocrClient")
            val ocrResult = ocrClient.recognize(bitmap, null, true)
            ocrResult?.allText
        }
    }

    /**
     * The header view is shown only when showHeader is true and the window is small, so on a large
     * window showHeader true still hides it. The menu is touched only if it has visible items. The
     * status bar follows showHeader, and the new state is broadcast as "on_header_visible_change".
     */
    private fun updateHeaderVisibility(showHeader: Boolean, animate: Boolean) {
        headerShown = showHeader
        ViewUtils2.setVisibleWithFade(headerView, showHeader && ScreenUtils.isSmallWindow(this), animate)
        if (hasVisibleMenuItems()) {
            ViewUtils2.setVisibleWithFade(navigationMenu, showHeader, animate)
        }
        if (showHeader) {
            getInsetsController()?.show(WindowInsetsCompat.Type.statusBars())
        } else {
            getInsetsController()?.hide(WindowInsetsCompat.Type.statusBars())
        }
        val bundle = Bundle()
        bundle.putBoolean("is_header_visible", showHeader)
        BroadcastHelper.sendEvent("on_header_visible_change", bundle)
    }

    override fun onEmptyAreaClick() {
        if (ClickGuard.isRapidClick()) {
            return
        }
        // The old value is captured before the toggle; after updateHeaderVisibility flips
        // headerShown, the callback gets true when the header is now hidden.
        val showHeader = headerShown
        updateHeaderVisibility(!showHeader, true)
        DI.superText.onHeaderVisibilityChanged(!headerShown)
    }

    override fun onOcrResult(ocrResultWrap: OcrResultText) {
        // Keeps the animation up for at least 2000 ms: a 500 ms recognition waits 1500 ms more,
        // while a 2500 ms one is handled at once.
        val duration = System.currentTimeMillis() - startTime
        val delayTime = if (duration >= 2000) 0L else 2000 - duration
        ThreadUtils.postToMainDelayed({
            val textResult = ocrResultWrap.ocrResult
            // A result with items is stored, rendered and marks the icon selected; the menu fades
            // in over 200 ms but becomes visible only if it has visible items.
            if (textResult?.items?.isNotEmpty() == true) {
                ocrResult = textResult
                scheduleResultRender()
                extractionIcon.isSelected = true
                if (navigationMenu.visibility == View.GONE) {
                    navigationMenu.apply {
                        clearAnimation()
                        startAnimation(AlphaAnimation(0f, 1f).apply {
                            this.duration = 200
                        })
                        if (hasVisibleMenuItems()) {
                            visibility = View.VISIBLE
                        }
                    }
                }
                finishScan()
            } else {
                // A non-null result with no items shows the error and closes the page when
                // SuperTextState is not enabled; a null result only stops the scan.
                if (textResult != null) {
                    showOcrError()
                    if (!SuperTextState.isEnabled()) {
                        finish()
                    }
                }
                finishScan()
            }
        }, delayTime)
    }

    override fun onOcrError(code: Int) {
        // Stops the spinner and animation before fading the icon and showing the toast.
        AppLog.logError(TAG, "ocr error：$code")
        finishScan()
        showOcrError()
    }

    private fun handleExit() {
        // Exit is deferred: finish runs only when the image view reports that its resize has
        // finished.
        superTextScaleView.setOnResizeFinishedListener(object : SuperTextScaleImageView.OnResizeListener {
            override fun onFinishResize() {
                finish()
            }

            override fun onStartResize() {

            }
        })
    }

    override fun finish() {
        // Applied after super.finish, so every close, including the one from dependReceiver, uses
        // the same transition.
        super.finish()
        overridePendingTransition(CommonR.anim.finish_enter, CommonR.anim.finish_exit)
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back does not call super, so it never closes the page directly; it goes through
        // handleExit.
        handleExit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A running scan is restarted so its animation is rebuilt for the new size; startScan
        // posts, so it measures after layout.
        if (superTextLayout.enableScan) {
            finishScan()
            startScan()
        }
        mainPageHelper.onActivityConfigurationChanged(this, newConfig)
    }

    private fun hasVisibleMenuItems(): Boolean {
        return navigationMenu.menu.hasVisibleItems()
    }

    override fun onToolbarReady(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        // The title is cleared and the app bar made transparent so the image shows behind it; top
        // padding depends on whether the window is small.
        title = ""
        appBarLayout.setBackgroundColor(getColor(android.R.color.transparent))
        if (!ScreenUtils.isSmallWindow(this)) {
            mainPageHelper.updateAppBarPosition(this)
        }
        val topPadding = if (ScreenUtils.isSmallWindow(this)) {
            resources.getDimensionPixelSize(CommonR.dimen.toolbar_top_padding_small_window)
        } else {
            resources.getDimensionPixelSize(CommonR.dimen.toolbar_top_padding)
        }
        toolbar.setPadding(toolbar.paddingLeft, topPadding, toolbar.paddingRight, toolbar.paddingBottom)
        toolbar.setNavigationIcon(CommonR.drawable.navigation_icon)
    }

    /**
     * The menu grows by the bottom inset and pads its items above it, and the extraction icon
     * rises by the same inset; with null layout params the menu is left unchanged.
     */
    override fun applyWindowInsets(insets: Insets) {
        navigationMenu.layoutParams?.let {
            it.height = resources.getDimensionPixelSize(CommonR.dimen.navigation_height) + insets.bottom
            navigationMenu.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, insets.bottom)
                requestLayout()
            }
        }
        (extractionIcon.layoutParams as? FrameLayout.LayoutParams)?.apply {
            bottomMargin = resources.getDimensionPixelSize(CommonR.dimen.extraction_icon_margin_bottom) + insets.bottom
        }
    }

    @SuppressLint("ImplicitIntentDetector", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SuperTextTracker.setSceneType(0)

        // dump ocr result
        val sysProp = SystemPropertiesUtils.get("debug.ocrscanner.dump_ocr_result")
        // Presenter injection, and so the overlay and result dumps, happen only when this system
        // property is exactly "true".
        if (sysProp == "true") {
            FieldInjector.inject(this)
        }

        setContentView(R.layout.activity_start)

        // The panel must be inflated into the container before bottom_bar and content_anchor can
        // be found below.
        LayoutInflater.from(this).inflate(
            PanelR.layout.panel_content, findViewById<ViewGroup>(R.id.text_content_container)
        )

        // change controller layout when navigation bar change
        val changeTarget: View = if (ScreenUtils.isTablet() || ScreenUtils.isTabletLayout(this)) {
            navigationMenu
        } else {
            findViewById(PanelR.id.bottom_bar)
        }
        val anchorView = findViewById<View>(PanelR.id.content_anchor)
        // Each relayout of that view resets the text layout: the bottom margin equals its height,
        // tablets take the header height as top margin, and phones match the anchor's height,
        // pinned to the bottom.
        changeTarget.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            superTextLayout.layoutParams = (superTextLayout.layoutParams as FrameLayout.LayoutParams).apply {
                bottomMargin = v.height
                if (ScreenUtils.isTablet() || ScreenUtils.isTabletLayout(this@SuperTextActivity)) {
                    topMargin = headerView.measuredHeight
                } else {
                    height = anchorView.measuredHeight
                    gravity = Gravity.BOTTOM
                }
            }
        }

        val superTextView = superTextLayout.superTextView
        superTextView.setOnSortListener(this)
        superTextView.setOnTextIntentDetectedListener(this)

        // The initial header state is applied without animation.
        updateHeaderVisibility(isHeaderShowing, false)

        // A bitmap already held by the ViewModel, which survives recreation, is shown at once,
        // before the support check finishes.
        viewModel.bitmapData.value?.let {
            superTextScaleView.setImageBitmap(it)
            applyRootBackground()
        }

        superTextScaleView.setScaleLimits(4f, 2f)
        // Deliveries before the support flag is set are dropped; loadDetectTempBitmap, called
        // after the flag is set, causes the delivery that is processed.
        viewModel.bitmapData.observe(this@SuperTextActivity) { bitmapInner ->
            lifecycleScope.launch {
                // If isSupportOcr has not been initialized, do not perform any operation.
                val isSupportOcr = isSuperTextEnabled ?: return@launch
                bitmap = bitmapInner
                superTextScaleView.setImageBitmap(bitmapInner)
                // The block only posts to the layout, so preLoadScanAnim runs on the view's thread
                // after layout, when width and height are measured.
                withContext(Dispatchers.Default) {
                    superTextLayout.post {
                        superTextLayout.preLoadScanAnim(
                            bitmapInner!!, superTextLayout.width, superTextLayout.height, Color.BLACK
                        )
                    }
                }
                applyRootBackground()

                presenter?.setBitmap(bitmapInner!!)
                // With support, an existing result is rendered again rather than rescanned;
                // without it, the plain-text path runs.
                if (isSupportOcr) {
                    if (ocrResult == null) {
                        startTime = System.currentTimeMillis()
                        extractionIcon.setIconLoading(true)
                        startScan()
                        // Cloud recognition is used on SDK levels above Tiramisu (34 and later) in
                        // non-export packages, and local recognition otherwise.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU && !PkgUtils.isExport(this@SuperTextActivity)) {
                            superTextStatic.recognizeCloudText(bitmapInner!!, this@SuperTextActivity)
                        } else {
                            superTextStatic.recognizeText(bitmapInner!!, this@SuperTextActivity)
                        }
                    } else {
                        scheduleResultRender()
                    }
                } else {
                    executeOcrText()
                }
            }
        }
        // The support check runs off the main thread; initView must run before
        // loadDetectTempBitmap so the observer finds the flag set.
        lifecycleScope.launch(Dispatchers.Default) {
            isSuperTextEnabled = OcrVersionUtils.isOcrSupported(SuperTextApp.instance.application, true)
            withContext(Dispatchers.Main) {
                isSuperTextEnabled?.let {
                    initView(it)
                    viewModel.loadDetectTempBitmap()
                }
            }
        }
        DI.superText.onPageCreated()
        if (!secondPageId.isNullOrEmpty()) {
            // The receiver is registered only with a second-page id, matching the unregister
            // condition in onDestroy.
            BroadcastHelper.registerReceiver("on_document_second_page_depend", dependReceiver)
        }

        AppLog.logDebug(TAG, "AILog.debugMode=${AILog.debugMode}")
        // The current debug mode is logged, then turned off.
        AILog.setDebugMode(false)
    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch(Dispatchers.Default) {
            // Started in onStart and stopped in onStop, so the download runs only while the page
            // is visible.
            bralaRaManager.checkAndStartDownload("text_intent")
        }
    }

    override fun onStop() {
        super.onStop()
        bralaRaManager.checkAndStopDownload("text_intent")
    }

    override fun onDestroy() {
        super.onDestroy()
        // superTextStatic is used only on the supported path, so it is released only when support
        // was confirmed.
        if (isSuperTextEnabled == true) {
            superTextStatic.release()
        }
        ocrText = null
        bitmap = null
        ocrTextPanelDialog.hideSilently()
        if (!secondPageId.isNullOrEmpty()) {
            BroadcastHelper.unregisterReceiver(dependReceiver)
        }
    }

    override fun onTextIntentDetected(linkTextDataList: List<LinkTextData>) {
        for (item in linkTextDataList) {
            // Only masked text is logged for each detected item.
            AppLog.logDebug(TAG, "item=${StringUtils2.mask(item.text)}")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home goes through the deferred exit; returning true for every item consumes the rest
        // without action.
        if (item.itemId == android.R.id.home) {
            handleExit()
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The temporary bitmap file is removed off the main thread whenever state is saved.
        lifecycleScope.launch(Dispatchers.Default) {
            DetectTemp.removeTempBitmap()
        }
    }

    /**
     * show ocr error
     *
     */
    private fun showOcrError() {
        if (isAlive()) {
            return
        }

        // The fade runs only from full opacity, so repeated errors do not restart it; the toast is
        // shown each time.
        if (extractionIcon.getAlpha() == 1f) {
            ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { animation ->
                    extractionIcon.setAlpha(animation.animatedValue as Float)
                }

                duration = 200
                start()
            }
        }
        Toast.makeText(this, CommonR.string.ocr_error, Toast.LENGTH_SHORT).show()
    }

    private fun showOcrTextPanel() {
        ocrTextPanelDialog.show(ocrText)
    }

    private fun scheduleResultRender() {
        // Posted so the image view is measured. The ratio passed is the fit scale divided by entry
        // 0 of the current image matrix, e.g. fit 0.5 over 0.25 gives 2; a missing fit scale or a
        // zero entry gives 1. Touch is enabled only once a result is applied.
        superTextLayout.post {
            val scale = MatrixUtils.computeFitScale(superTextScaleView, bitmap)
            val value = superTextScaleView.imageMatrix?.let { MatrixUtils.getMatrixValue(it, 0) } ?: 1f
            ocrResult?.let { ocrResultLocal ->
                presenter?.showResult(ocrResultLocal)
                superTextLayout.applyOcrResult(ocrResultLocal, superTextScaleView.imageMatrix?.let {
                    MatrixUtils.scaleMatrixToFit(it, superTextScaleView, bitmap)
                }, if (scale == null || value == 0f) 1f else scale / value)
                superTextScaleView.notResponseTouch = false
            }
        }
    }

    private fun startScan() {
        // The bitmap is captured before posting; a missing fit scale falls back to 1.
        val bitmapInner = bitmap ?: return
        superTextScaleView.post {
            val scale = MatrixUtils.computeFitScale(superTextScaleView, bitmap)
            superTextLayout.startScanAnim(bitmapInner, scale ?: 1f, Color.BLACK) {}
        }
    }

    private fun finishScan() {
        // Called on every end of recognition, success or failure, to clear both the spinner and
        // the animation.
        extractionIcon.setIconLoading(false)
        superTextLayout.stopScanAnim {}
    }

    private fun applyRootBackground() {
        superTextLayout.getRootView().setBackgroundColor(getColor(CommonR.color.image_background))
    }

    override fun onSortResult(
        paragraphItems: List<Paragraph>, sortResult: List<OcrItemWrapper>, sortOCRResult: OCRResult
    ) {
        AppLog.logDebug(TAG, "paragraphItems=${paragraphItems.size}, sortResult=${sortResult.size}")
        // The overlay needs the bitmap, so sort results arriving before or after it is set are
        // ignored.
        bitmap?.let {
            presenter?.showOverlay(OcrOverlayRenderer.drawOverlay(it, paragraphItems, sortResult))
            presenter?.updateOcrResult(sortOCRResult)
        }
    }

    /**
     * Closes the page only when the broadcast's key equals this page's non-empty second-page id.
     */
    private val dependReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.logDebug(TAG, "dependReceiver intent=$intent")
            intent?.let {
                AppLog.logDebug(
                    TAG, "dependReceiver key=${
                        intent.getStringExtra("document_second_page_depend_KEY")
                    } secondPageId=${secondPageId}"
                )
                // A broadcast whose key matches this page's second page id closes this page.
                if (!secondPageId.isNullOrEmpty() &&
                    intent.getStringExtra("document_second_page_depend_KEY") == secondPageId
                ) {
                    finish()
                }
            }
        }
    }
}
