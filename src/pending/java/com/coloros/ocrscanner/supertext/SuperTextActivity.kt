/*
 * Shows a captured image full screen, runs on-device OCR on it and overlays the recognized text so
 * it can be selected. onCreate builds the views, loads the bitmap from the path in the intent on a
 * worker thread, sets it on the image view, and 200 ms later starts recognition. The result is
 * handed to handleOcrResult no sooner than 2 s after recognition began, so the scan-line animation
 * keeps running. dispatchTouchEvent watches every touch, and a plain single tap away from text and
 * the extraction icon toggles, after a short delay, between immersive full screen and a visible
 * back icon with system bars. hasResult gates the extraction icon, and the stored timestamps feed
 * the statistics reports.
 */
package com.coloros.ocrscanner.supertext

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.base.BaseActivity
import com.coloros.ocrscanner.utils.BitmapUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.coloros.ocrscanner.utils.StatisticsUtils
import com.coloros.ocrscanner.utils.ThreadUtils
import com.coloros.ocrscanner.utils.ToastUtils
import com.coloros.ocrscanner.widget.ScannerLineView
import com.oplus.supertext.core.data.OcrResultWrap
import com.oplus.supertext.core.di.SuperTextDi
import com.oplus.supertext.core.utils.ImageMatrixUtils
import com.oplus.supertext.core.view.ExtractionIconView
import com.oplus.supertext.core.view.SuperTextLayout
import com.oplus.supertext.core.view.SuperTextScaleImageView
import com.oplus.supertext.ostatic.SuperTextStatic
import kotlin.math.abs

class SuperTextActivity : BaseActivity(), SuperTextLayout.OnDataLoadedCallback {
    // 触摸状态
    private var isTapCandidate = true
    private var downX = 0f
    private var downY = 0f

    // UI 组件
    private var rootView: ViewGroup? = null
    private var scaleImageView: SuperTextScaleImageView? = null
    private var extractionIconView: ExtractionIconView? = null
    private var superTextLayout: SuperTextLayout? = null
    private var scannerLineView: ScannerLineView? = null
    private var backIcon: ImageView? = null

    // OCR 识别相关
    private var superTextStatic: SuperTextStatic? = null
    private var hasResult = false
    private var recognizeStartTime = 0L

    // 点击判定相关
    private var lastTouchUpTime = 0L
    /**
     * Time of the last fullscreen toggle; taps within CLICK_INTERVAL_MS of it are ignored so the
     * fade animations are not restarted mid-run.
     */
    private var lastActionTime = 0L
    /**
     * Gate checked by delayClickTask; cancelDelayedClick clears it, so a task that still runs
     * after being cancelled does nothing.
     */
    private var isClickPending = true
    /**
     * Reused by isInsideExtractionIcon so no Rect is allocated on each touch.
     */
    private var hitRect = Rect()
    /**
     * Set by hideSystemUi and cleared by showSystemUi, so dispatchTouchEvent only reapplies the
     * hidden flags once per entry into full screen.
     */
    private var isFullscreen = false

    // 埋点统计相关
    private var resumeTime2: Long = 0
    private var stopTime: Long = 0

    /**
     * Posted on rootView in initViews to reveal the icon after SHOW_ICON_DELAY_MS; handleOcrResult
     * removes it when nothing was recognized, so the icon stays hidden.
     */
    private val showIconRunnable = Runnable {
        extractionIconView?.visibility = View.VISIBLE
    }

    /**
     * Toggles the chrome: with the back icon showing it enters full screen and fades the icon out;
     * otherwise it fades the icon in and restores the system bars, but only when the image is at
     * its base scale.
     */
    private val delayClickTask: () -> Unit = {
        if (isClickPending) {
            LogUtils.warn(TAG, "run delay click runnable")

            val isShowingBackIcon = backIcon?.visibility == View.VISIBLE
            if (isShowingBackIcon) {
                // 进入全屏
                hideSystemUi()
                fadeOutBackIcon()
            } else {
                if (!isZoomed()) {
                    showSystemUi()
                }
                fadeInBackIcon()
            }
            lastActionTime = System.currentTimeMillis()
        }
    }

    /**
     * 触屏处理
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            // Zooming from any state drops the system bars, and this runs on every event while the
            // image is scaled and isFullscreen is still false.
            if (!isFullscreen && isZoomed()) hideSystemUi()
            val x = it.x
            val y = it.y
            when (it.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    clearTouchState()
                    downX = x
                    downY = y
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = abs(x - downX)
                    val dy = abs(y - downY)
                    if (dx > TOUCH_SLOP || dy > TOUCH_SLOP) {
                        isTapCandidate = false
                    }
                }

                MotionEvent.ACTION_UP -> {
                    val touchTimeSpan = System.currentTimeMillis() - lastTouchUpTime
                    // A release counts as a tap only if the finger stayed within the slop and more
                    // than 200 ms passed since the previous release. For example, two releases 150
                    // ms apart make the second one cancel the toggle queued by the first, so a
                    // double tap never flips the chrome.
                    if (isTapCandidate && abs(touchTimeSpan) > CLICK_DELAY_MS) {
                        val isOnText = isTouchOnText(x, y)
                        val isOnIcon = isInsideExtractionIcon(x, y)
                        val actionTimeSpan = System.currentTimeMillis() - lastActionTime
                        // Taps on recognized text or on the icon belong to those views, and taps
                        // within 500 ms of the last toggle are dropped; every other case cancels
                        // any queued toggle.
                        if (!isOnText && !isOnIcon && abs(actionTimeSpan) > CLICK_INTERVAL_MS) {
                            getHandler().postDelayed(delayClickTask, CLICK_DELAY_MS)
                            // Set after posting; both run on the main thread, so the task cannot
                            // run before the flag is true.
                            isClickPending = true
                        } else {
                            cancelDelayedClick()
                        }
                    } else {
                        cancelDelayedClick()
                    }
                    // Recorded on every release, tap or not, so the 200 ms window is always
                    // measured from the latest finger up.
                    lastTouchUpTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_CANCEL -> {
                    clearTouchState()
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    isTapCandidate = false
                }
            }
        }
        // The super call always runs, so child views such as the text layout and image view still
        // get every event this method inspects.
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_super_text)
        superTextStatic = SuperTextStatic(this)
        superTextStatic?.setDebug(false)
        initViews()
        loadCapturedBitmap()

        LogUtils.warn(TAG, "onCreate")
        SuperTextDi.onPageCreate()
    }

    override fun onDestroy() {
        // Drops any queued fullscreen toggle so it cannot touch the window after destruction.
        getHandler().removeCallbacksAndMessages(null)
        superTextStatic?.release()
        super.onDestroy()
    }

    /**
     * 状态处理
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            superTextLayout?.let { layout ->
                if (layout.handleBackPressed()) return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        superTextLayout?.getSuperTextView()?.hideMenu()
    }

    override fun onResume() {
        super.onResume()
        resumeTime2 = System.currentTimeMillis()
        SuperTextDi.setPageActive(true)
    }

    override fun onStop() {
        super.onStop()
        stopTime = System.currentTimeMillis()
        // Reported as a string such as "1234ms", measured from the last onResume.
        StatisticsUtils.reportDuration(this, "2", ((stopTime - resumeTime2).toString() + "ms"), false)
        // Zeroing this makes handleOcrResult skip the timing report when a result arrives after
        // the page has stopped.
        recognizeStartTime = 0L
        SuperTextDi.setPageActive(false)
    }

    /**
     * 上报识别结果曝光
     */
    override fun onDataLoaded(isReportAutoCollect: Boolean) {
        StatisticsUtils.reportEvent(
            this,
            if (isReportAutoCollect) "2" else "1",
            "type_text",
            "recognize_text_exposure"
        )
    }

    override fun onContentViewSet() {
        this.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            // With value ~X and mask X, the masked bits come out zero, so this only clears
            // FLAG_LAYOUT_INSET_DECOR and leaves the other flags as they were.
            setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR.inv(),
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            )
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            statusBarColor = Color.TRANSPARENT

            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // Clears the light-status-bar bit while keeping the fullscreen layout flag just set,
            // so status bar icons are drawn for a dark background.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the content is also laid out behind the bars, and no contrast scrim
                // is drawn behind the transparent navigation bar.
                setDecorFitsSystemWindows(false)
                setNavigationBarContrastEnforced(false)
            }

            if (!com.garberex.appcompat.darkmode.b_2.b(this@SuperTextActivity)) {
                getWindow().setNavigationBarColor(
                    ContextCompat.getColor(
                        this@SuperTextActivity,
                        R.color.document_edit_bottom_bg
                    )
                )
            }

            navigationBarColor = Color.TRANSPARENT
        }
    }

    private fun hideSystemUi() {
        // Plain IMMERSIVE rather than sticky, so a swipe from the edge brings the bars back; the
        // layout flags match showSystemUi so content does not shift when toggling.
        this.window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟导航栏
                        or View.SYSTEM_UI_FLAG_IMMERSIVE // 沉浸式模式
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE // UI保持稳定
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
        actionBar?.hide()
        isFullscreen = true
    }

    private fun showSystemUi() {
        // Keeps the same layout flags as hideSystemUi and drops only the hide flags, so the bars
        // reappear over the image without a relayout.
        this.window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE // UI保持稳定
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏区域
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) // 布局延伸到状态栏区域
        isFullscreen = false
    }

    private fun getHandler(): Handler {
        // Lazily created on the main looper; delayClickTask is posted and cancelled through this
        // single instance.
        return handlerDelegate
    }

    private fun loadCapturedBitmap() {
        val capturePath: String? = getIntent().getStringExtra("extra_super_text_capture")
        ThreadUtils.runOnWorkThread {
            val bitmap: Bitmap? = BitmapUtils.loadBitmap(this, capturePath)
            // A missing or recycled bitmap shows a toast and finishes on the main thread; the
            // early return stops recognition from starting.
            if (bitmap == null || bitmap.isRecycled) {
                LogUtils.debug(TAG, "mBitmap is error to finish")
                ThreadUtils.runOnMainThread {
                    ToastUtils.showToast(this, R.string.object_small_error)
                    finish()
                }
                return@runOnWorkThread
            }
            ThreadUtils.runOnMainThread {
                scaleImageView?.setImageBitmap(bitmap)
            }
            // Recognition starts 200 ms after the bitmap is handed to the view, and the
            // isDestroyed check stops it if the page closed during that wait.
            rootView?.postDelayed(
                {
                    if (!isDestroyed) {
                        startOcrRecognition(bitmap)
                    }
                },
                CLICK_DELAY_MS
            )
        }
    }

    private fun initViews() {
        superTextStatic?.setScaleEnabled(true)
        backIcon = findViewById<ImageView?>(R.id.super_text_back_icon)?.apply {
            setOnClickListener { v -> onBackClicked(v) }
        }
        rootView = findViewById(R.id.super_text_root_view)
        scannerLineView = findViewById(R.id.scannerLineView)
        scaleImageView = findViewById(R.id.super_text_scale_view)
        superTextLayout = findViewById<SuperTextLayout?>(R.id.matrix_view_group)?.apply {
            setOnDataLoadedCallback(this@SuperTextActivity)
            setDebug(false)
        }
        extractionIconView = findViewById<ExtractionIconView?>(R.id.super_text_icon)?.apply {
            visibility = View.GONE
        }
        // The icon starts hidden and only appears after 700 ms, so it does not flash before
        // recognition has begun.
        rootView?.postDelayed(showIconRunnable, SHOW_ICON_DELAY_MS)
        // Timing starts here, so the reported duration also covers bitmap loading, the 200 ms
        // start delay and the 2 s minimum padding.
        recognizeStartTime = System.currentTimeMillis()
        extractionIconView?.setOnClickListener { v -> onExtractionIconClicked(v) }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onExtractionIconClicked(v: View) {
        // Clicks are ignored until a non-empty result has arrived and while the icon itself
        // reports it is not clickable.
        if (!hasResult) return
        extractionIconView?.apply {
            if (!isClickEnabled()) return

            // Selected means select mode is on. A click toggles it and reports "2" when leaving or
            // "1" when entering; only leaving also notifies SuperTextDi.
            if (isSelected) {
                isSelected = false
                superTextLayout?.getSuperTextView()?.exitSelectMode()
                StatisticsUtils.reportEvent(this@SuperTextActivity, "2", "type", "recognize_text_report")
                SuperTextDi.onExtractionClosed()
            } else {
                isSelected = true
                superTextLayout?.getSuperTextView()?.enterSelectMode()
                StatisticsUtils.reportEvent(this@SuperTextActivity, "1", "type", "recognize_text_report")
            }
        }
    }

    private fun handleOcrResult(ocrResultWrap: OcrResultWrap, bitmap: Bitmap) {
        ocrResultWrap.ocrResult?.let {
            val data = it.items
            // An empty item list gives false, and a non-empty one gives true.
            hasResult = data?.isEmpty() != true
            if (recognizeStartTime != 0L) {
                val duration = System.currentTimeMillis() - recognizeStartTime
                StatisticsUtils.reportEvent(
                    this,
                    duration.toString() + "ms",
                    "type",
                    "recognize_text_static_consuming"
                )
            }
            if (hasResult) {
                scaleImageView?.let { view ->
                    val width = ImageMatrixUtils.getInitScale(view, bitmap)
                    val matrix = view.imageMatrix
                    val bitmapWidth = ImageMatrixUtils.getValue(matrix, 0)
                    superTextLayout?.let { textLayout ->
                        val bitmapMatrix = view.imageMatrix
                        val scaleMatrix = ImageMatrixUtils.getBitmapMatrix(bitmapMatrix, view, bitmap)
                        // Ratio of the view's initial fit scale to the value read from the current
                        // image matrix. For example, an initial scale of 2 with a read value of 1
                        // gives 2. It falls back to 1 when the initial scale is null or the read
                        // value is zero, which avoids dividing by zero.
                        val scale =
                            if (width != null && bitmapWidth != 0f) width.toFloat() / bitmapWidth
                            else 1f
                        textLayout.setData(it, scaleMatrix, null, scale)
                    }
                }
                // Marks the icon selected once text is shown, so the first icon click leaves
                // select mode.
                extractionIconView?.isSelected = hasResult
            } else {
                rootView?.removeCallbacks(showIconRunnable)
                extractionIconView?.visibility = View.GONE
                ToastUtils.showIconToast(
                    this.baseContext,
                    getDrawable(R.drawable.ic_launcher),
                    R.string.ocr_no_result_content
                )
            }
            extractionIconView?.setIconLoading(false)
            scannerLineView?.setKeepDrawing(false)
            scannerLineView?.visibility = View.GONE
        }
        // Runs even when the wrapper has no OCR result, so the image always accepts gestures again
        // after recognition returns.
        scaleImageView?.setNotResponseTouch(false)
    }

    /**
     * 重置触摸状态
     */
    private fun clearTouchState() {
        isTapCandidate = true
        downX = 0f
        downY = 0f
    }

    private fun isTouchOnText(x: Float, y: Float): Boolean {
        // The inner return exits isTouchOnText directly with the text view's answer; false comes
        // back only when the layout or its text view is absent.
        return superTextLayout?.let { layout ->
            layout.getSuperTextView()?.let { textView ->
                return textView.isPointOnText(x, y)
            }
        } ?: false
    }

    private fun isZoomed(): Boolean {
        // Any scale other than exactly 1 counts as zoomed; this keeps showSystemUi from bringing
        // the bars back over a magnified image.
        return scaleImageView?.currentScale != 1f
    }

    private fun isInsideExtractionIcon(x: Float, y: Float): Boolean {
        extractionIconView?.getHitRect(hitRect)
        return hitRect.contains(x.toInt(), y.toInt())
    }

    private fun cancelDelayedClick() {
        getHandler().removeCallbacks(delayClickTask)
        isClickPending = false
    }

    private fun fadeOutBackIcon() {
        backIcon?.let { icon ->
            val fadeOut = ObjectAnimator.ofFloat(icon, "alpha", 1f, 0f)
            fadeOut.apply {
                duration = ANIMATION_DURATION_MS
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // INVISIBLE rather than GONE keeps the icon's layout space, and
                        // delayClickTask reads this visibility to pick the next toggle direction.
                        icon.visibility = View.INVISIBLE
                    }
                })
                start()
            }
        }
    }

    private fun fadeInBackIcon() {
        backIcon?.let { icon ->
            icon.visibility = View.VISIBLE
            val fadeIn = ObjectAnimator.ofFloat(icon, "alpha", 0f, 1f)
            fadeIn.apply {
                duration = ANIMATION_DURATION_MS
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        icon.visibility = View.VISIBLE
                    }
                })
                start()
            }
        }
    }

    private fun startOcrRecognition(bitmap: Bitmap) {
        extractionIconView?.setIconLoading(true)
        // Gestures on the image stay blocked until handleOcrResult or onError re-enables them, so
        // the mapped rect stays valid during the scan.
        scaleImageView?.setNotResponseTouch(true)
        val rectF = RectF()
        // Maps the bitmap bounds through the view's current image matrix to get where the image
        // sits on screen, then roundOut widens the result to whole pixels so no edge is cut off.
        scaleImageView?.imageMatrix?.mapRect(
            rectF,
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        )
        val rect = Rect()
        rectF.roundOut(rect)
        scannerLineView?.apply {
            // Passes the view size, and the top of the on-screen image rect as both of the last
            // two arguments.
            setScanRect(
                scaleImageView!!.width,
                scaleImageView!!.height,
                0,
                0,
                rect.top,
                rect.top
            )
        }
        scannerLineView?.setKeepDrawing(true)
        val startRunningTime = SystemClock.elapsedRealtime()
        superTextStatic?.recognize(bitmap, object : SuperTextStatic.OcrCallback {
            override fun onSuccess(ocrResult: OcrResultWrap) {
                val result = ocrResult
                val endRunningTime = SystemClock.elapsedRealtime() - startRunningTime
                // 保证扫描动画具有2s以上的持续时间
                val delayTimeMills = if (endRunningTime < MIN_RECOGNIZE_DURATION_MS) {
                    MIN_RECOGNIZE_DURATION_MS - endRunningTime
                } else {
                    0L
                }
                ThreadUtils.runOnMainThreadDelayed({
                    handleOcrResult(result, bitmap)
                }, delayTimeMills)
            }

            override fun onError(errorCode: Int) {
                // On failure the scan animation stops and the icon leaves its loading state, but
                // hasResult stays false, so icon clicks keep being ignored.
                LogUtils.error("static_ocr", "ocrBitmap error: $errorCode")
                scaleImageView?.setNotResponseTouch(false)
                ThreadUtils.runOnMainThread {
                    extractionIconView?.setIconLoading(false)
                    scannerLineView?.setKeepDrawing(false)
                    scannerLineView?.visibility = View.GONE
                }
            }
        })
    }

    companion object {
        private const val TAG = "SuperTextActivity"
        /**
         * In pixels, compared against the raw distance on each axis from ACTION_DOWN.
         */
        private const val TOUCH_SLOP: kotlin.Float = 30f
        /**
         * Serves both as the tap-confirmation delay and as the wait between showing the bitmap and
         * starting recognition.
         */
        private const val CLICK_DELAY_MS = 200L
        private const val ANIMATION_DURATION_MS = 250L
        private const val CLICK_INTERVAL_MS = 500L

        private const val SHOW_ICON_DELAY_MS = 700L
        /**
         * Lower bound for the scan-line animation, enforced in startOcrRecognition's success
         * callback.
         */
        private const val MIN_RECOGNIZE_DURATION_MS = 2000L
    }

    private val handlerDelegate by lazy { Handler(Looper.getMainLooper()) }
}
