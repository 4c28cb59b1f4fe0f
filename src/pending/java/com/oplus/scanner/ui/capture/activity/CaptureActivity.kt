/*
 * Loads a captured bitmap, runs subject detection on it through CaptureViewModel, filters the
 * detected subjects and draws them as tappable markers over the preview. Data flows from the
 * bitmap LiveData to the detect-result LiveData, then through filterValidSubject and
 * addDistinctSubject into selectedSubjects, and finally to onDetectComplete, which may open a
 * result at once, close the task, or refresh the subject view. Code-type subjects are cropped,
 * cached and parsed during filtering, so a later tap reuses parseResults instead of parsing again.
 * hasShow and needDefaultShow coordinate the default result panel with text-detection callbacks,
 * and local broadcasts can toggle the header or close the screen.
 */
package com.oplus.scanner.ui.capture.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import broadcast.LocalBroadcastHelper
import com.alibaba.fastjson.JSON
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.base.activities.BaseActivity
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.QrType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.observables.TextDetectObservable
import com.oplus.scanner.common.core.observables.TextDetectObserver
import com.oplus.scanner.common.core.widgets.subjectview.SubjectClickCallback
import com.oplus.scanner.common.core.widgets.subjectview.SubjectSelectView
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.ClickUtils
import com.oplus.scanner.common.utils.GeometryUtils
import com.oplus.scanner.common.utils.KeyUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.MatrixUtils
import com.oplus.scanner.common.utils.ToastUtils
import com.oplus.scanner.common.utils.ViewUtils
import config.CaptureConfig
import injection.InjectService
import parser.DataParser
import res.R
import router.ResultRouter
import stack.ActivityStack
import theme.ThemeHelper

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class CaptureActivity : BaseActivity(), TextDetectObserver, SubjectClickCallback {
    private lateinit var viewModel: CaptureViewModel
    private var previewImage: ImageView? = null
    private var subjectSelectView: SubjectSelectView? = null
    /**
     * Set when showDefaultSubject runs before any subject exists, so onDetectComplete shows the
     * default panel once results arrive.
     */
    private var needDefaultShow = false
    /**
     * True once a result panel was requested; showDefaultSubject returns early while it is set,
     * and it survives recreation under "SHOW_KEY".
     */
    private var hasShow = false
    /**
     * Latest preview bitmap; filterValidSubject crops code subjects from it, so while it is null
     * every code-type subject is dropped.
     */
    private var currentBitmap: Bitmap? = null

    /**
     * When no parser is injected, code-type subjects fail filtering and taps on them do nothing.
     */
    @InjectService
    private var dataParser: DataParser<UrlParseData, ParseData>? = null
    private val headerView: View by lazy { findViewById(R.id.header_view) }

    private val iconSize by lazy { resources.getDimensionPixelSize(R.dimen.subject_icon_size) }
    /**
     * Filled inside invalidDetectResult's withContext block and read from main-thread callbacks;
     * copy-on-write iteration lets those reads run without locking.
     */
    private val selectedSubjects = CopyOnWriteArrayList<SubjectInfo>()
    /**
     * Subjects of these types go through URL parsing in filterValidSubject and are handed to
     * dataParser on tap rather than to the result panel.
     */
    private val supportedTypes = listOf(
        SubjectType.QrCode, SubjectType.BarCode,
        SubjectType.DouYinCode, SubjectType.TaoBaoCode,
        SubjectType.AliPayCode, SubjectType.WeChatCode
    )
    /**
     * Keyed by subjectIndex; written by filterValidSubject and read by onSubjectClick, where a
     * missing entry makes the tap a no-op.
     */
    private val parseResults: ConcurrentHashMap<Int, ParseData> = ConcurrentHashMap()

    /**
     * -1 when the extra is absent; passed unchanged to ResultRouter.
     */
    private val resultType by lazy { intent.getIntExtra("capture_result_type", -1) }
    /**
     * Defaults to true; picks the container in initViews and is forwarded to ResultRouter.
     */
    private val fullScreen by lazy { intent.getBooleanExtra("is_full", true) }

    /**
     * Broadcast-driven header changes are applied without animation.
     */
    private val headerVisibleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val visible = it.getBooleanExtra("is_header_visible", false)
                setHeaderVisible(visible, false)
            }
        }
    }

    /**
     * Finishes on any broadcast it receives, ignoring the intent's contents.
     */
    private val autoCloseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    /**
     * Subclasses returning true switch to a one-shot mode: dark-theme argument 2, QR subjects
     * handled immediately, then the task is closed.
     */
    protected open fun shouldFinishOnResult(): Boolean = false

    override fun isCaptureEnabled() = true
    override fun isTitleBarHidden() = false

    override fun initToolbar(appBarLayout: AppBarLayout, toolbar: COUIToolbar) {
        title = ""
        appBarLayout.setBackgroundColor(getColor(R.color.toolbar_background))
        toolbar.setPadding(
            /* left = */ toolbar.paddingLeft,
            /* top = */ toolbar.resources.getDimensionPixelSize(R.dimen.toolbar_padding_top),
            /* right = */ toolbar.paddingRight,
            /* bottom = */ toolbar.paddingBottom
        )
        toolbar.setNavigationIcon(R.drawable.ic_back)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.setDarkThemeEnable(this, if (shouldFinishOnResult()) 2 else 1)
        // The parser is initialised before initViewModel starts detection, because filtering calls
        // it.
        dataParser?.init(this)
        setContentView(R.layout.activity_capture)
        findViewById<View>(R.id.header_toggle).setOnClickListener {
            onHeaderToggleClick(it)
        }
        initViews()
        initViewModel()
        val broadcastManager = LocalBroadcastHelper
        // Both receivers are paired with unregister calls in onDestroy.
        broadcastManager.register("on_header_visible_change", headerVisibleReceiver)
        broadcastManager.register("on_auto_close", autoCloseReceiver)
        DI.tracker().trackPageShow()
        ActivityStack.getInstance().add(localClassName, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        val broadcastManager = LocalBroadcastHelper
        broadcastManager.unregister(headerVisibleReceiver)
        broadcastManager.unregister(autoCloseReceiver)
        ActivityStack.getInstance().remove(localClassName)
        currentBitmap = null
        // Clears the disk cache, so the cached subject JSON and crops are gone once this screen is
        // destroyed.
        DiskCacheManager.getInstance().clear()
    }

    override fun onResume() {
        super.onResume()
        // Observing only between onResume and onPause means onDetectText fires only while this
        // screen is in the foreground.
        TextDetectObservable.addObserver(this)
    }

    override fun onPause() {
        super.onPause()
        TextDetectObservable.removeObserver(this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        hasShow = savedInstanceState.getBoolean("SHOW_KEY")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SHOW_KEY", hasShow)
    }

    override fun onDetectText(hasText: Boolean) {
        LogUtils2.logDebug("CaptureActivity", "onDetectText $hasText")
        // Only a negative text result triggers the default subject; a positive one is just logged.
        if (!hasText) {
            showDefaultSubject()
        }
    }

    override fun onSubjectClick(subjectInfo: SubjectInfo) {
        DI.tracker().trackSubjectClick(subjectInfo.subjectType)
        // Non-code subjects open the result panel; code subjects replay the parse result stored
        // for their index during filtering.
        val needParseUrl = isSupportedType(subjectInfo.subjectType)
        if (!needParseUrl) {
            showResultPanel(subjectInfo)
        } else {
            parseResults[subjectInfo.subjectIndex]?.let {
                dataParser?.run {
                    handleResult(it)
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.capture_close_enter, R.anim.capture_close_exit)
    }

    override fun finishAndRemoveTask() {
        super.finishAndRemoveTask()
        overridePendingTransition(R.anim.capture_close_enter, R.anim.capture_close_exit)
    }

    private fun initViews() {
        // Full-screen mode inflates the content into full_container, otherwise into
        // normal_container.
        val stub = findViewById<ViewGroup>(if (isFullScreen()) R.id.full_container else R.id.normal_container)
        LayoutInflater.from(this).inflate(R.layout.layout_capture_content, stub)
        previewImage = findViewById<ImageView>(R.id.preview_image).apply {
            // Keeps the system's forced dark mode from recolouring the captured image.
            setForceDarkAllowed(false)
        }
        val desc = findViewById<TextView>(R.id.capture_desc)
        if (!CaptureConfig.isDefaultSubjectEnabled()) {
            desc.visibility = View.GONE
        } else {
            desc.setText(R.string.capture_desc_text)
        }
        subjectSelectView = findViewById<SubjectSelectView>(R.id.subject_select_view).apply {
            setSubjectClickCallback(this@CaptureActivity)
        }
    }

    private fun initViewModel() {
        // onRestoreInstanceState runs after onCreate, so a restored hasShow still overrides this
        // reset.
        needDefaultShow = false
        hasShow = false
        LogUtils2.logDebug(
            "CaptureActivity",
            "initViewModel needDefaultShow=${false} hasShow=${false}"
        )
        val factory = CaptureViewModel.Factory(application)
        viewModel = ViewModelProvider(this, factory)[CaptureViewModel::class.java]
        observeBitmap()
    }

    private fun observeBitmap() {
        // Each bitmap emission replaces the preview and starts detection for that bitmap.
        viewModel.getBitmapData().observe(this) {
            if (isActivityInvalid()) return@observe
            currentBitmap = it
            previewImage?.setImageBitmap(it)
            observeDetectResult(it!!)
        }
        // Loading starts only after the observer is attached, so the first bitmap is delivered
        // here.
        viewModel.loadBitmap()
    }

    private fun observeDetectResult(bitmap: Bitmap) {
        viewModel.getDetectResultData().observe(this) {
            LogUtils2.logDebug("CaptureActivity", "setDetectResult ${it.size}")
            // Filtering finishes before onDetectComplete runs, so it always sees the rebuilt list;
            // the coroutine ends with the lifecycle.
            lifecycleScope.launch {
                invalidDetectResult(it)
                onDetectComplete(bitmap)
            }
        }
        viewModel.detect()
    }

    /**
     * Rebuilds selectedSubjects from scratch: keeps at most five valid subjects in detection
     * order, then may append the default subject. With seven valid subjects, the first five are
     * kept and the other two ignored.
     */
    private suspend fun invalidDetectResult(originSubjects: List<SubjectInfo>) {
        withContext(Dispatchers.b()) {
            selectedSubjects.clear()
            originSubjects.forEach { originSubject ->
                filterValidSubject(originSubject)?.let {
                    if (selectedSubjects.size < 5) {
                        selectedSubjects.add(it)
                    }
                }
            }
            addDistinctSubject()
        }
    }

    private fun setHeaderVisible(visible: Boolean, animate: Boolean) {
        ViewUtils.setVisibleWithAnim(getHeaderView(), visible, animate)
    }

    private fun onHeaderToggleClick(v: View) {
        // Rapid repeated taps are ignored.
        if (ClickUtils.isFastDoubleClick()) return
        setHeaderVisible(!(getHeaderView().visibility == View.VISIBLE), true)
        DI.tracker().trackHeaderToggle(!(getHeaderView().visibility == View.VISIBLE))
    }

    private fun onDetectComplete(bitmap: Bitmap) {
        if (isActivityInvalid()) return
        if (CaptureConfig.isCodeResultEnabled()) {
            // Reports the subject count and a type-digit string built by typeIndexString.
            DI.reporter().reportDetectResult(
                selectedSubjects.size,
                typeIndexString(selectedSubjects),
                2
            )
            // No subjects: toast, and in one-shot mode close the task without drawing anything.
            if (selectedSubjects.isNullOrEmpty()) {
                ToastUtils.show(this, R.string.no_code_detected)
                if (shouldFinishOnResult()) {
                    finishAndRemoveTask()
                }
                return
            }
            if (shouldFinishOnResult()) {
                // One-shot mode handles every QR subject, then closes; other code types are
                // skipped.
                selectedSubjects.forEach {
                    if (it.subjectType == SubjectType.QrCode) onSubjectClick(it)
                }
                finishAndRemoveTask()
                return
            }
            // A lone subject is opened automatically; with several, the user picks one.
            if (selectedSubjects.size == 1) onSubjectClick(selectedSubjects[0])
        }
        // Posting waits until the ImageView has laid out, so its imageMatrix reflects the bitmap's
        // scaling when subject rects are mapped.
        previewImage?.post {
            refreshSubjectView(bitmap)
        }
        if (needDefaultShow || CaptureConfig.isDefaultSubjectEnabled()) {
            showDefaultSubject()
        }
    }

    private fun refreshSubjectView(bitmap: Bitmap) {
        subjectSelectView?.run {
            val imageView = previewImage
            // Matrix from bitmap coordinates to view coordinates; null when the preview view is
            // missing.
            val coordMatrix = if (imageView != null && imageView.imageMatrix != null) {
                imageView.imageMatrix?.run {
                    MatrixUtils.getBitmapMatrix(this, imageView, bitmap)
                }
            } else {
                null
            }
            setSubjects(selectedSubjects, coordMatrix)
        }
    }

    /**
     * Opens the first subject as the default panel; if none exist yet, remembers the request in
     * needDefaultShow.
     */
    private fun showDefaultSubject() {
        LogUtils2.logDebug(
            "CaptureActivity",
            "showDefaultSubject hasShow=$hasShow ${selectedSubjects.size} $needDefaultShow"
        )
        if (hasShow) return
        val iterator = selectedSubjects.iterator()
        if (iterator.hasNext()) {
            showResultPanel(iterator.next(), true)
        } else {
            needDefaultShow = true
        }
    }

    private fun showResultPanel(subjectInfo: SubjectInfo, fromDefault: Boolean = false) {
        LogUtils2.logDebug("CaptureActivity", "on subject item click $subjectInfo")
        // Subjects no longer in the list are ignored, so taps from a stale view do nothing.
        if (selectedSubjects.contains(subjectInfo)) {
            hasShow = true
            val job = lifecycleScope
            job.launch(Dispatchers.b()) {
                // Only the cache key and the tapped index are passed to the panel, so the whole
                // subject list travels through the disk cache.
                val subjectJson = JSON.toJSON(selectedSubjects).toString()
                val uuid = KeyUtils.generateKey(subjectJson)
                DiskCacheManager.getInstance().saveString(uuid, subjectJson)
                withContext(Dispatchers.Main) {
                    // The activity may have finished while the cache write ran; nothing is opened
                    // then.
                    if (isActivityInvalid()) return@withContext
                    hasShow = true
                    // The two calls differ only in the flag marking a default open.
                    if (fromDefault) {
                        ResultRouter.openResultPanel(
                            this@CaptureActivity, uuid,
                            subjectInfo.subjectIndex,
                            true, getResultType(), isFullScreen()
                        )
                    } else {
                        ResultRouter.openResultPanel(
                            this@CaptureActivity, uuid,
                            subjectInfo.subjectIndex,
                            false, getResultType(), isFullScreen()
                        )
                    }
                }
            }
        }
    }

    // Adds the view model's default subject unless it lies too close to an existing QR subject.
    private fun addDistinctSubject() {
        if (!CaptureConfig.isDefaultSubjectEnabled()) return
        val defaultSubjectInfo = viewModel.getDefaultSubject()
        // An empty list always receives the default subject.
        if (selectedSubjects.isNullOrEmpty()) {
            selectedSubjects.add(defaultSubjectInfo)
            return
        }
        // Lists holding any non-QR subject never receive the default.
        if (!allQrType(selectedSubjects)) return
        var distinct = true
        if (defaultSubjectInfo != null) {
            for (subject in selectedSubjects) {
                val dis = GeometryUtils.distance(
                    subject.subjectRect.centerX(),
                    subject.subjectRect.centerY(),
                    defaultSubjectInfo.subjectRect.centerX(),
                    defaultSubjectInfo.subjectRect.centerY()
                )
                // Compared against the icon size in pixels: with an icon size of 48, a centre
                // distance of 30 makes the default a duplicate and it is dropped, while 48 or more
                // keeps it.
                if (dis < getIconSize()) {
                    distinct = false
                    break
                }
            }
        }
        if (distinct) {
            selectedSubjects.add(defaultSubjectInfo)
        }
    }

    private fun isSupportedType(subjectType: SubjectType) = supportedTypes.contains(subjectType)

    /**
     * Non-code types pass unchanged. Code types are cropped from currentBitmap, cached, parsed,
     * and kept only when the QR type is known and urlData is non-empty; otherwise null removes
     * them.
     */
    private fun filterValidSubject(originSubject: SubjectInfo): SubjectInfo? {
        val support = isSupportedType(originSubject.subjectType)
        if (!support) return originSubject
        currentBitmap?.let {
            val bitmap = BitmapUtils.crop(
                it, Rect(
                    originSubject.subjectRect.left.toInt(),
                    originSubject.subjectRect.top.toInt(),
                    originSubject.subjectRect.right.toInt(),
                    originSubject.subjectRect.bottom.toInt()
                ), false
            )
            // The hash returned for the saved crop is what the parser receives as input.
            val imageHash = DiskCacheManager.getInstance().saveBitmap(bitmap)
            dataParser?.run {
                val parseData = invoke(imageHash, originSubject.subjectType)
                parseData?.let {
                    if (it.qrType != QrType.UN_KNOW && it.urlData.isNotEmpty()) {
                        parseResults[originSubject.subjectIndex] = it.parseData
                        return originSubject
                    }
                    return null
                }
            }
            return null
        }
        return null
    }

    private fun allQrType(selectedSubjects: CopyOnWriteArrayList<SubjectInfo>): Boolean {
        // An empty list counts as not all-QR.
        if (selectedSubjects.isNullOrEmpty()) return false
        selectedSubjects.forEach {
            if (it.subjectType.classifyType != ClassifyType.QR) {
                return false
            }
        }
        return true
    }

    private fun getHeaderView(): View {
        return headerView
    }

    private fun getResultType(): Int {
        return resultType
    }

    private fun isFullScreen(): Boolean {
        return fullScreen
    }

    private fun getIconSize(): Int {
        return iconSize
    }

    /**
     * Digit codes for the detection report; types outside the six codes map to -1.
     */
    private fun subjectTypeToIndex(subjectType: SubjectType): Int {
        return when (subjectType) {
            SubjectType.BarCode -> 0
            SubjectType.QrCode -> 1
            SubjectType.WeChatCode -> 2
            SubjectType.DouYinCode -> 3
            SubjectType.AliPayCode -> 4
            SubjectType.TaoBaoCode -> 5
            else -> -1
        }
    }

    /**
     * Concatenates one code per subject, e.g. QrCode, BarCode, WeChatCode gives "102"; an unmapped
     * type adds "-1".
     */
    private fun typeIndexString(subjects: CopyOnWriteArrayList<SubjectInfo>): String {
        val builder = StringBuilder()
        for (index in subjects.indices) {
            val info = subjects[index]
            builder.append(subjectTypeToIndex(info.subjectType).toString())
        }
        return builder.toString()
    }

    companion object
}
