/*
 * Shows a translation result in a bottom-sheet dialog with source and target text, language
 * labels, speak buttons, copy, save-to-note, swap and a language picker. show() builds the dialog
 * once, inflates and binds the layout, and sizes it from getPanelPeekHeight. Sheet callbacks then
 * resize the panel as it slides and re-run the text layout when the sheet settles. Results enter
 * through updateTranslateData, which shows an error or empty state, or syncs languages and fills
 * the text; the measuring and height animation wait for the next global layout pass. Speech runs
 * as main-thread coroutine jobs that request audio focus and create an OmniTtsPlayer, and audio
 * comes back through the OmniCallback methods matched by request id. dismissPanel stops both
 * players and unregisters from TtsWsHolder.
 */
package com.oplus.scanner.unit.translate.engine.panel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ActivityStateUtils
import com.oplus.scanner.common.utils.ClickGuard
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.common.utils.NoteUtils
import com.oplus.scanner.common.utils.encodeBase64Twice
import com.oplus.scanner.common.utils.mask
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.ToastUtil
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.omni.OmniCallback
import com.oplus.scanner.unit.translate.engine.picker.LanguagePicker
import com.oplus.scanner.unit.translate.engine.translate.TextTranslateCallback2
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager
import com.oplus.scanner.unit.translate.engine.tts.OmniTtsPlayer
import com.oplus.scanner.unit.translate.engine.tts.TtsWsHolder
import styles.ThemeStyles
import app.main.CarApplication
import app.main.MainIds
import app.main.MainLayouts
import app.main.ScannerIcons
import app.resources3.ViewIds
import res.ids.DimenIds
import res.ids.StringIds
import anim.ShadowInterpolator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * 文本翻译面板：展示原文与译文，支持语言切换、朗读、复制和保存到笔记。
 */
class TextTranslationPanel(val context: Context) : PanelController,
    LanguagePicker.DismissListener, AudioManager.OnAudioFocusChangeListener, OmniCallback {

    /**
     * Created only in show() when null. The dialog's dismiss listener sets it back to null, so the
     * next show() builds a fresh dialog and layout.
     */
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    private var resultContainer: LinearLayout? = null
    private var statusContainer: View? = null
    private var loadingContainer: View? = null
    private var errorContainer: View? = null
    private var statusIcon: ImageView? = null
    private var statusText: TextView? = null
    private var retryButton: View? = null
    private var noteButton: TextView? = null
    private var panelListener: PanelListener? = null
    private var panelView: View? = null
    private var toolbar: COUIToolbar? = null
    private var titleTextView: TextView? = null
    /**
     * When true, the source text area may grow past the collapsed height. It is set by the expand
     * button or by a pending expand, and cleared by the collapse button or when the sheet settles
     * in any non-expanded state.
     */
    private var isExpanded = false
    /**
     * Reset and set by getPanelPeekHeight. When true, show() inflates the small layout and skips
     * the first inner-height update, onSlide ignores resizing, and expanded source text takes its
     * full content height.
     */
    private var isSmallLandscape = false
    private var sourceLayout: LinearLayout? = null
    private var sourceTextView: ScrollableTextView? = null
    /**
     * Set in getPanelPeekHeight when checkFoldScreen holds. The global layout pass in show() uses
     * it to pick which offset is added to bottomOffset.
     */
    private var isFoldScreen = false
    private var targetTextView: ScrollableTextView? = null
    private var footerLayout: RelativeLayout? = null
    private var heightAnimator: ValueAnimator? = null
    /**
     * Set when the expand button asks an unexpanded sheet to expand. onStateChanged consumes it so
     * that isExpanded becomes true only after the sheet has settled.
     */
    private var pendingExpand = false
    private var sourceScrollView: ScrollableTextView? = null
    private var targetScrollView: ScrollableTextView? = null
    private var sourceContainer: View? = null
    private var targetContainer: View? = null
    /**
     * Measured source text height plus the scroll view's top padding, computed in
     * updateFrameLayout. calculateTextHeight uses it as the expanded height.
     */
    private var sourceContentHeight = 0
    private var expandButton: ImageView? = null
    private var collapseButton: ImageView? = null
    private var fromSpeakButton: ImageView? = null
    private var toSpeakButton: ImageView? = null
    private var fromSpeakAnimation: LottieAnimationView? = null
    private var toSpeakAnimation: LottieAnimationView? = null
    private var loadingAnimation: LottieAnimationView? = null
    private var bodyView: View? = null
    private var swapButton: ImageView? = null
    private var copyButton: ImageView? = null
    private var fromLanguageText: TextView? = null
    private var toLanguageText: TextView? = null
    /**
     * Last settled sheet state. onStateChanged drops callbacks that repeat it.
     */
    private var panelState = BottomSheetBehavior.STATE_COLLAPSED
    private var sourceText: String = ""
    private var targetText: String = ""
    private var title: String = ""
    private var fromLanguageName: String = ""
    private var toLanguageName: String = ""
    /**
     * Whether the swap icon is drawn active. updateLanguage stores it and bindViews applies it
     * again when views are rebuilt.
     */
    private var swapped: Boolean = true
    private val sideMargin = context.resources.getDimension(DimenIds.languageBarMargin).toInt()
    /**
     * True when either the expand or the collapse control is shown. It selects the body height and
     * alpha target in showShrinkAnimation and the threshold in refreshLayoutMargins.
     */
    private var isTextFit = true
    /**
     * Per-side speech availability from updateTranslateData. It gates speak button and animation
     * visibility, and for the source side it also chooses the space reserved in
     * calculateTextHeight.
     */
    private var sourcePlayerEnabled = true
    private var targetPlayerEnabled = true
    /**
     * Reused for two purposes: as the height delta above which animations take 650 ms instead of
     * 450 ms, and as the space reserved below the source text.
     */
    private val animThreshold = context.resources.getDimension(DimenIds.panelBodyHeight).toInt()
    private var sourceTtsPlayer: OmniTtsPlayer? = null
    private var sourceSpeakJob: Job? = null
    private var targetSpeakJob: Job? = null
    private var targetTtsPlayer: OmniTtsPlayer? = null
    private var theme: Int = 0
    private var windowType: Int? = null
    /**
     * Bound to the main dispatcher, so the speech jobs can touch views and the player fields
     * directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var pendingRunnable: Runnable? = null
    /**
     * Collapsed sheet height from getPanelPeekHeight. updatePanelInnerHeight ignores slide heights
     * below it unless margins are being refreshed.
     */
    private var peekHeight = 0
    /**
     * Bottom padding computed on the first layout after show(). calculateTextFrameHeight subtracts
     * it from the panel height.
     */
    private var bottomOffset = 0
    private val audioManager by lazy { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    private var languagePicker: LanguagePicker? = null
    private var isLoading = false
    /**
     * Current result. updateTranslateData replaces it, while onDismiss and TranslateResultCallback
     * change its toText in place.
     */
    var translateData: TranslatePanelData? = null
        private set

    companion object {
        private const val TAG = "TextTranslationPanel"

        /** The panel's audio manager, for its speaker listeners. */
        internal fun audioManagerOf(panel: TextTranslationPanel): AudioManager = panel.audioManager
    }

    private fun checkFoldScreen(context: Context): Boolean {
        // Returns true for any reported status other than UNFOLD, so getPanelPeekHeight takes its
        // fold-screen branch in every such case.
        val statusData = com.garberex.responsiveui.config.a.h(context).n()
        return statusData.e() != UIConfig.Status.UNFOLD
    }

    // ==================== TTS / Speaker ====================

    private fun onFromSpeakerClick() {
        // Works as a toggle. With no network it only shows a throttled toast. If a source player
        // exists, the tap stops it and gives up focus. Otherwise the target side is stopped first,
        // so only one side speaks at a time, and a fresh job is launched.
        LogUtils2.logDebug(TAG, "onClickFromLanguageSpeaker $this")
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showResToastThrottled(context, StringIds.noNetwork)
            return
        }
        // The player is only assigned after the job's 100 ms delay. A second tap inside that
        // window therefore finds it null, cancels the pending job and starts a new one instead of
        // stopping.
        if (null != sourceTtsPlayer) {
            DI.serviceTts.endTtsPlay()
            audioManager.abandonAudioFocus(this)
            releaseFromTtsPlay()
            return
        }
        releaseToTtsPlay()
        sourceSpeakJob?.cancel()
        // With no source text the animation never starts and audio focus is released at once.
        translateData?.fromText?.let {
            toggleSourcePlayer(true)
            sourceSpeakJob = doToFromLanguageSpeaker(it)
        } ?: run {
            audioManager.abandonAudioFocus(this)
            LogUtils2.logError(TAG, "onClickFromLanguageSpeaker fromText is null")
        }
    }

    private fun onToSpeakerClick() {
        // Mirror of onFromSpeakerClick for the target side: it stops the source side before
        // starting, and stops itself when its player already exists.
        LogUtils2.logDebug(TAG, "onClickToLanguageSpeaker $this")
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showResToastThrottled(context, StringIds.noNetwork)
            return
        }
        if (null != targetTtsPlayer) {
            DI.serviceTts.endTtsPlay()
            audioManager.abandonAudioFocus(this)
            releaseToTtsPlay()
            return
        }
        releaseFromTtsPlay()
        targetSpeakJob?.cancel()
        translateData?.toText?.let {
            toggleTargetPlayer(true)
            targetSpeakJob = doToLanguageSpeaker(it)
        } ?: run {
            audioManager.abandonAudioFocus(this)
            LogUtils2.logError(TAG, "onClickToLanguageSpeaker toText is null")
        }
    }

    fun releaseFromTtsPlay() {
        // Public so speaker listeners and focus loss can end playback. Each step is a no-op when
        // its field is already null, so repeated calls only reset the UI again.
        LogUtils2.logDebug(
            TAG,
            "releaseFromTtsPlay $this currentFromTtsOmni=$sourceTtsPlayer, pendingFromTtsJob=${sourceSpeakJob == null}"
        )
        // The job is cancelled before the player is stopped, so a coroutine still waiting in its
        // delay cannot create a new player after this reset.
        sourceSpeakJob?.cancel()
        sourceSpeakJob = null
        sourceTtsPlayer?.stop()
        sourceTtsPlayer = null
        toggleSourcePlayer(false)
    }

    fun releaseToTtsPlay() {
        LogUtils2.logDebug(
            TAG,
            "releaseToTtsPlay $this currentToTtsOmni=$targetTtsPlayer, pendingToTtsJob=${targetSpeakJob == null}"
        )
        targetSpeakJob?.cancel()
        targetSpeakJob = null
        targetTtsPlayer?.stop()
        targetTtsPlayer = null
        toggleTargetPlayer(false)
    }

    // ==================== Layout ====================

    private fun calculateLayout() {
        // Label widths are fixed first, then the source area is measured and animated. Both steps
        // need a completed layout pass, which is why updateTranslationText calls this from a
        // global layout listener.
        LogUtils2.logDebug(TAG, "calculateLayout")
        updateTextWidths()
        updateFrameLayout()
    }

    private fun calculateTextHeight(apply: Boolean): Int {
        // Worked example: frame 1000 gives a half of 500. With speech enabled and animThreshold
        // 100, the cap is 400. Expanded content of 650 yields 400, or 650 in small landscape.
        // Collapsed always yields the fixed collapsed height. It returns 0 until the frame can be
        // measured.
        val textFrameHeight = calculateTextFrameHeight()
        if (textFrameHeight == 0) {
            LogUtils2.logWarn(TAG, "calculateTextHeight:textFrameHeight is invalid")
            return 0
        }
        val sourceScrollView0 = sourceScrollView ?: return 0
        val maxSectionHeight = textFrameHeight / 2
        // When the source side can speak, the larger body height is reserved below the text;
        // otherwise only the smaller frame offset is.
        val filterThreshold = if (sourcePlayerEnabled) {
            animThreshold
        } else {
            context.resources.getDimension(DimenIds.textFrameOffset).toInt()
        }
        val maxAllowedHeight = maxSectionHeight - filterThreshold
        val result = if (isExpanded) {
            if (isSmallLandscape) {
                sourceContentHeight
            } else {
                min(sourceContentHeight, maxAllowedHeight)
            }
        } else {
            context.resources.getDimension(DimenIds.collapsedTextHeight).toInt()
        }
        // With apply false the caller only learns the target height, which updateFrameLayout uses
        // as the animation's end value.
        if (apply) {
            val lp = sourceScrollView0.layoutParams
            lp.height = result
            sourceScrollView0.layoutParams = lp
        }
        return result
    }

    private fun calculateTextFrameHeight(): Int {
        // Uses the panel's layout-param height, which updatePanelInnerHeight writes, rather than
        // its measured height. It subtracts the measured toolbar and footer, bottomOffset and a
        // margin, and returns 0 until sourceLayout has been measured.
        val sourceLayout0 = sourceLayout
        val sourceLayoutHeight = sourceLayout0?.measuredHeight ?: 0
        val contentView = panelView
        if (contentView != null && sourceLayoutHeight != 0) {
            val panelHeight = contentView.layoutParams.height
            val toolbarHeight = toolbar!!.measuredHeight
            val footerHeight = footerLayout!!.measuredHeight
            return panelHeight - toolbarHeight - footerHeight - bottomOffset -
                    context.resources.getDimension(DimenIds.textFrameBottomMargin).toInt()
        }
        return 0
    }

    private fun updateTextWidths() {
        // Splits the footer width between the note button and the two language labels. It does
        // nothing until the footer has a measured width.
        val footerLayout0 = footerLayout ?: return
        val totalWidth = footerLayout0.measuredWidth
        if (totalWidth == 0) return
        val noteBtn = noteButton!!

        // 计算文本实际显示宽度
        val textPaint = noteBtn.paint
        val noteText = noteBtn.text.toString()
        val noteWidth = textPaint.measureText(noteText).toInt() +
                context.resources.getDimension(DimenIds.footerExtraSpace).toInt()

        // 动态计算最大允许宽度（50%）
        var maxNoteWidth = totalWidth / 2
        // 检查是否是高密度屏幕
        val density = context.resources.displayMetrics.density
        // Above density 3 the note button's cap shrinks by a fixed offset, and by another one when
        // the font scale exceeds 1.35.
        val is5kScreenOrLarger = density > 3.0f
        if (is5kScreenOrLarger) {
            val currentFontScale = context.resources.configuration.fontScale
            // 高密度屏幕减小最大宽度
            val reduce = context.resources.getDimension(DimenIds.largeScreenOffset).toInt()
            maxNoteWidth -= reduce
            if (currentFontScale > 1.35f) {
                maxNoteWidth -= context.resources.getDimension(DimenIds.fontScaleOffset).toInt()
            }
        }

        // 根据字号放大， 限制 Note 按钮最大宽度
        if (noteWidth > maxNoteWidth) {
            noteButton?.maxWidth = maxNoteWidth
        }

        // Worked example: footer 1000 gives a cap of 500. A note width of 200 stays 200, while a
        // width of 620 is clamped to 500.
        val actualNoteWidth = if (noteWidth > maxNoteWidth) maxNoteWidth else noteWidth

        // 计算剩余空间给两个语言标签
        val remainingWidth = totalWidth - sideMargin - actualNoteWidth
        val maxLangWidth = remainingWidth / 2  // 默认均分

        // 获取实际文本宽度
        val fromLangTextWidth = fromLanguageText!!.paint
            .measureText(fromLanguageText!!.text.toString())
            .toInt()
        val toLangTextWidth = toLanguageText!!.paint
            .measureText(toLanguageText!!.text.toString())
            .toInt()

        // A label shorter than its half keeps its natural width and the other label takes the
        // rest. For example, a source of 500 and a target of 150 out of 760 give the source 610
        // and the target 150.
        when {
            // 都需要截断
            fromLangTextWidth >= maxLangWidth && toLangTextWidth >= maxLangWidth -> {
                fromLanguageText!!.maxWidth = maxLangWidth
                toLanguageText!!.maxWidth = maxLangWidth
            }
            // 源语言太长，目标语言显示全 - 源语言占满剩余空间
            fromLangTextWidth >= maxLangWidth -> {
                fromLanguageText!!.maxWidth = remainingWidth - toLangTextWidth
                toLanguageText!!.maxWidth = toLangTextWidth
            }
            // 目标语言太长，源语言显示全 - 目标语言占满剩余空间
            toLangTextWidth >= maxLangWidth -> {
                fromLanguageText!!.maxWidth = fromLangTextWidth
                toLanguageText!!.maxWidth = remainingWidth - fromLangTextWidth
            }
            // 都不需要截断，按实际宽度显示
            else -> {
                fromLanguageText!!.maxWidth = fromLangTextWidth
                toLanguageText!!.maxWidth = toLangTextWidth
            }
        }
    }

    private fun updateFrameLayout() {
        // Needs a laid-out sourceLayout, because both the line count and the content height come
        // from measured views.
        val sourceLayout0 = sourceLayout
        if ((sourceLayout0?.measuredWidth ?: 0) == 0) {
            LogUtils2.logWarn(TAG, "updateFrameLayout:sourceLt measuredWidth is 0")
            return
        }
        // The text view's measured height plus the scroll view's top padding becomes the full
        // content height used when the text is expanded.
        sourceContentHeight = (sourceTextView?.measuredHeight ?: 0)+sourceScrollView!!.paddingTop
        // The line count comes from a StaticLayout at the scroll view's current width. More than
        // one line means collapsing would hide text.
        val layout = buildStaticLayout(sourceScrollView!!)
        val isMultiLine = layout.lineCount > 1
        val showExpand =
            (isExpanded || !isMultiLine) && sourcePlayerEnabled
        var showCollapse =
            isMultiLine && isExpanded
        if (isMultiLine && isExpanded) {
            collapseButton?.visibility = View.VISIBLE
            showCollapse = true
        } else {
            collapseButton?.visibility = View.GONE
            showCollapse = false
        }
        // Equivalent to showExpand || showCollapse. Single-line text with speech disabled and not
        // expanded therefore counts as not fitting.
        isTextFit = !(!showExpand && !showCollapse)
        // The current layout-param height is the animation's start value and expectHeight is its
        // end value.
        val before = sourceScrollView?.layoutParams?.height ?: 0
        val expectHeight = calculateTextHeight(false)
        if (isExpanded || !isMultiLine) {
            expandButton?.visibility = View.GONE
            sourceScrollView?.setSingleLine(false)
        } else {
            // When collapsing, the expand button appears and single-line mode starts halfway
            // through the height animation. The duration uses the same 650/450 ms rule as
            // showShrinkAnimation.
            val duration = if (abs(before - expectHeight) > animThreshold) 650L else 450L
            sourceScrollView?.postDelayed({
                expandButton?.visibility = View.VISIBLE
                sourceScrollView?.isSingleLine = true
            }, duration / 2)
        }
        LogUtils2.logDebug(TAG, "updateFrameLayout:${sourceScrollView?.isSingleLine.toString()}")
        showShrinkAnimation(before, expectHeight)
    }

    private fun syncLanguages(fromCode: String, toCode: String) {
        // The language manager is written only when either code differs from its current value.
        val currentFrom = LanguageManager.getInstance().fromLanguage.code
        val currentTo = LanguageManager.getInstance().toLanguage.code
        if (fromCode != currentFrom || toCode != currentTo) {
            LanguageManager.getInstance().setFromLanguageCode(fromCode)
            LanguageManager.getInstance().setToLanguageCode(toCode)
        }
    }

    // ==================== Buttons ====================

    private fun onLanguageClicked(isSourceLanguage: Boolean) {
        LogUtils2.logDebug(TAG, "onLanguageClicked isSourceLanguage=$isSourceLanguage")
        // Created once and reused. dismissPanel dismisses it and drops it.
        if (languagePicker == null) {
            languagePicker = LanguagePicker(context).apply { setDismissListener(this@TextTranslationPanel) }
        }
        languagePicker?.show(isSourceLanguage)
    }

    private fun onSwapClick() {
        // After swapping in the manager, onDismiss(true) applies the new pair to the data and
        // retranslates when the languages changed.
        LanguageManager.getInstance().swapLanguages()
        onDismiss(true)
    }

    private fun doToFromLanguageSpeaker(fromText: String): Job {
        // Requests transient focus, waits 100 ms, makes sure the speech socket has started, and
        // then creates the player. Cancellation is checked before and after the delay and after
        // ensureStarted, so a cancelled job never assigns a player.
        val currentFromTTSJob = scope.launch {
            audioManager.requestAudioFocus(
                this@TextTranslationPanel, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickFromLanguageSpeaker: job has been cancelled")
                return@launch
            }
            delay(100)
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickFromLanguageSpeaker: job has been cancelled")
                return@launch
            }
            TtsWsHolder.ensureStarted()
            LogUtils2.logDebug(TAG, "init from TtsApiOmniImpl")
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickFromLanguageSpeaker: job cancelled before creating TtsApiOmniImpl")
                return@launch
            }
            // The player is created with the current data's source language code. With no data the
            // field stays null and the release call puts the speak button back.
            sourceTtsPlayer = translateData?.let {
                OmniTtsPlayer(fromText, it.fromLanguage.code, FromLanguageSpeakerListener(this@TextTranslationPanel))
            }
            if (sourceTtsPlayer == null) {
                releaseFromTtsPlay()
            }
        }
        return currentFromTTSJob
    }

    private fun doToLanguageSpeaker(toText: String): Job {
        // Mirror of doToFromLanguageSpeaker for the target text and the target language code.
        val currentToTTSJob = scope.launch {
            audioManager.requestAudioFocus(
                this@TextTranslationPanel, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickToLanguageSpeaker: job has been cancelled, skip")
                return@launch
            }
            delay(100)
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickToLanguageSpeaker: job has been cancelled, skip")
                return@launch
            }
            TtsWsHolder.ensureStarted()
            LogUtils2.logDebug(TAG, "init to TtsApiOmniImpl")
            if (!isActive) {
                LogUtils2.logWarn(TAG, "onClickToLanguageSpeaker: job cancelled before creating TtsApiOmniImpl")
                return@launch
            }
            targetTtsPlayer = translateData?.let {
                OmniTtsPlayer(toText, it.toLanguage.code, ToLanguageSpeakerListener(this@TextTranslationPanel))
            }
            if (targetTtsPlayer == null) {
                releaseToTtsPlay()
            }
        }
        return currentToTTSJob
    }

    // ==================== Helper Methods ====================

    private fun getPanelPeekHeight(mContext: Context): IntArray {
        // Returns [maxHeight, peekHeight] and sets isSmallLandscape and isFoldScreen as side
        // effects. If anything throws, the values computed so far are returned, which may be zero.
        var peekHeightHalf = 0f
        var maxHeight = 0
        isSmallLandscape = false
        try {
            val mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = mWindowManager.currentWindowMetrics
            val displayBounds = metrics.bounds
            val width = displayBounds.width()
            val height = displayBounds.height()
            val rotation = mWindowManager.defaultDisplay.rotation
            // Landscape is assumed only when the rotation is 90 or 270 degrees and the window is
            // wider than tall; any other combination counts as portrait.
            val isPortrait =
                !(rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 && width > height)
            // The maximum height excludes the navigation bar whenever the bar is shown.
            maxHeight = COUIPanelMultiWindowUtils.getPanelMaxHeight(mContext, null)
            val isShowNavigationBar = COUINavigationBarUtil.isNavigationBarShow(mContext)
            if (isShowNavigationBar) {
                maxHeight -= COUINavigationBarUtil.getNavigationBarHeight(mContext)
            }
            if (checkFoldScreen(mContext)) {
                isFoldScreen = true
                if (isPortrait) {
                    val is5kScreenOrLarger = mContext.resources.displayMetrics.density > 3.0f
                    // Worked example for a fold screen in portrait: max 2000 gives a peek of 1200.
                    // At density above 3, the frame offset is added, plus the bar height when the
                    // bar is shown.
                    peekHeightHalf = maxHeight * 0.6f
                    if (is5kScreenOrLarger) {
                        val margin = mContext.resources.getDimension(DimenIds.textFrameOffset)
                        peekHeightHalf += margin
                        if (isShowNavigationBar) {
                            val navigationBarHeight = COUINavigationBarUtil.getNavigationBarHeight(mContext)
                            peekHeightHalf += navigationBarHeight
                        }
                    }
                } else {
                    isSmallLandscape = true
                    val toolbarHeight = mContext.resources.getDimension(DimenIds.smallLandscapeTopSpace)
                    // In fold-screen landscape the sheet peeks at almost full height, leaving only
                    // the top space, and is treated as small landscape.
                    peekHeightHalf = maxHeight - toolbarHeight
                }
            } else {
                // Worked example for the non-fold branch: max 2000 gives a peek of 1400 in
                // portrait or 1700 in landscape.
                peekHeightHalf = if (isPortrait) {
                    maxHeight * 0.7f
                } else {
                    maxHeight * 0.85f
                }
            }
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "getPanelPeekHeight:$e")
        }

        return intArrayOf(maxHeight, peekHeightHalf.toInt())
    }

    override fun updateTranslationText(
        source: String,
        target: String,
        sourcePlayerEnable: Boolean,
        targetPlayerEnable: Boolean
    ) {
        // Both the plain text views, which are measured, and the scroll views, which are shown,
        // get the text. The scroll positions are reset so new text starts at the top.
        LogUtils2.logDebug(TAG, "updateTranslationText:${target.mask()}")
        sourceText = source
        targetText = target
        sourceTextView?.text = source
        targetTextView?.text = target
        sourceScrollView?.text = source
        targetScrollView?.text = target
        sourceScrollView?.resetScroll()
        targetScrollView?.resetScroll()
        this.sourcePlayerEnabled = sourcePlayerEnable
        this.targetPlayerEnabled = targetPlayerEnable
        LogUtils2.logDebug(TAG, "sourcePlayerEnable=$sourcePlayerEnable targetPlayerEnable=$targetPlayerEnable")
        // Unavailable speak buttons become INVISIBLE rather than GONE, so the row keeps its shape.
        fromSpeakButton?.visibility = if (sourcePlayerEnable) View.VISIBLE else View.INVISIBLE
        toSpeakButton?.visibility = if (targetPlayerEnable) View.VISIBLE else View.INVISIBLE
        // This is a one-shot listener: it removes itself, then measures the new text, updates the
        // label widths and animates the source area to its new height.
        sourceScrollView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                sourceScrollView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                calculateLayout()
            }
        })
        sourceScrollView?.requestLayout()
    }

    private fun buildStaticLayout(view: TextView): StaticLayout {
        // The text is laid out with a copy of the view's paint, size, typeface, line spacing and
        // current width. Before the first layout the width is 0, so the line count is only
        // meaningful after layout.
        val paint = TextPaint(view.paint)
        paint.textSize = view.textSize
        paint.typeface = view.typeface
        val width = view.width

        // 使用 Builder 构建 StaticLayout
        val builder = StaticLayout.Builder.obtain(
            view.text,
            0,
            view.text.length,
            paint,
            width
        )
        // 设置行间距和行距倍数
        builder.setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)

        return builder.build()
    }

    private fun bindViews(root: View?) {
        // 结果区域
        resultContainer = root?.findViewById(MainIds.resultContainer)
        toolbar = root?.findViewById(MainIds.toolbar)
        // 标题
        titleTextView = root?.findViewById(MainIds.titleText)
        // 状态区域（加载 / 错误 / 空）
        statusContainer = root?.findViewById(MainIds.statusContainer)
        loadingContainer = root?.findViewById(MainIds.loadingContainer)
        errorContainer = root?.findViewById(MainIds.errorContainer)
        statusText = root?.findViewById(MainIds.statusText)
        statusIcon = root?.findViewById(MainIds.statusIcon)
        retryButton = root?.findViewById(MainIds.retryButton)

        // Source 区域
        sourceLayout = root?.findViewById(MainIds.sourceLayout)
        sourceTextView = root?.findViewById(MainIds.sourceText)

        // Target 区域
        targetTextView = root?.findViewById(MainIds.targetText)
        sourceScrollView = root?.findViewById(MainIds.sourceScrollText)
        targetScrollView = root?.findViewById(MainIds.targetScrollText)
        expandButton = root?.findViewById(MainIds.expandButton)
        collapseButton = root?.findViewById(MainIds.collapseButton)
        fromSpeakButton = root?.findViewById(MainIds.fromSpeakButton)
        toSpeakButton = root?.findViewById(MainIds.toSpeakButton)
        fromSpeakAnimation = root?.findViewById(MainIds.fromSpeakAnimation)
        toSpeakAnimation = root?.findViewById(MainIds.toSpeakAnimation)
        loadingAnimation = root?.findViewById(MainIds.loadingAnimation)
        bodyView = root?.findViewById(MainIds.body)
        sourceContainer = root?.findViewById(MainIds.sourceContainer)
        targetContainer = root?.findViewById(MainIds.targetContainer)

        // Footer 区域
        swapButton = root?.findViewById(MainIds.swapButton)
        copyButton = root?.findViewById(MainIds.copyButton)
        fromLanguageText = root?.findViewById(MainIds.fromLanguageText)
        toLanguageText = root?.findViewById(MainIds.toLanguageText)
        footerLayout = root?.findViewById(MainIds.footerLayout)
        noteButton = root?.findViewById(MainIds.noteButton)

        // 关闭按钮
        root?.findViewById<View>(MainIds.closeButton)?.setOnClickListener {
            // Every click handler first drops rapid repeats through ClickGuard.isRapidClick.
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            dismissPanel(true)
        }
        fromSpeakButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onFromSpeakerClick()
        }

        toSpeakButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onToSpeakerClick()
        }
        fromSpeakAnimation?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onFromSpeakerClick()
        }

        toSpeakAnimation?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onToSpeakerClick()
        }
        noteButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            // Saves the translated text, or an empty string when there is none.
            DI.translate.clickSaveToNote()
            NoteUtils.sendToNote(
                context,
                translateData?.toText?:"",
                StringIds.sendToNoteText,
                StringIds.sendToNoteHint,
                PanelNoteListener(this@TextTranslationPanel)
            )
        }

        fromLanguageText?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onLanguageClicked(true)
        }

        toLanguageText?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onLanguageClicked(false)
        }

        swapButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            onSwapClick()
        }

        copyButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            DI.translate.clickCopyTranslateText()
            NetworkUtils2.copyToClipboard(
                context,
                TAG, translateData?.toText?:"",
                StringIds.copySuccess
            )
        }

        expandButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            DI.translate.clickTextUnfold()
            LogUtils2.logDebug(TAG, "expandPanel")
            // If the sheet is not yet expanded, the text expansion is deferred through
            // pendingExpand until onStateChanged reports the settled state. Otherwise the text
            // expands at once.
            val sheetDialog = bottomSheetDialog
            if (sheetDialog != null) {
                val behavior = sheetDialog.behavior
                if (behavior is COUIBottomSheetBehavior<*>) {
                    if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        pendingExpand = true
                        behavior.setPanelState(BottomSheetBehavior.STATE_EXPANDED)
                    } else {
                        isExpanded = true
                        updateFrameLayout()
                    }
                }
            }
        }
        collapseButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            LogUtils2.logDebug(TAG, "collapsePanel")
            // Collapsing changes only the source text area and leaves the sheet's state alone.
            isExpanded = false
            updateFrameLayout()
        }

        retryButton?.setOnClickListener {
            if (ClickGuard.isRapidClick()) {
                return@setOnClickListener
            }
            doTranslate()
        }

        // 初始化视图内容
        fromLanguageText?.text = fromLanguageName
        toLanguageText?.text = toLanguageName
        // In right-to-left layouts the swap icon is turned 180 degrees.
        if (context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            swapButton?.rotation = 180f
        }
        if (swapped) {
            swapButton?.setImageResource(ScannerIcons.swapIconActive)
        } else {
            swapButton?.setImageResource(ScannerIcons.swapIconNormal)
        }
        sourceScrollView?.let {
            // The top padding centres the text vertically in the collapsed height. For example, a
            // collapsed height of 120 and text of 60 give a padding of 30. The target view copies
            // the source's top padding.
            val layout = buildStaticLayout(sourceScrollView!!)
            val textContentHeight = layout.height
            val totalHeight = context.resources.getDimension(DimenIds.collapsedTextHeight).toInt()
            val padding = (totalHeight - textContentHeight) / 2
            sourceScrollView?.let { sv ->
                sv.setPadding(sv.paddingLeft, padding, sv.paddingRight, sv.paddingBottom)
            }
        }
        targetScrollView?.let { sv ->
            targetScrollView?.setPadding(sv.paddingLeft, sourceScrollView?.paddingTop?:0, sv.paddingRight, sv.paddingBottom)
        }
        // 初始化内容
        titleTextView?.text = title
        sourceScrollView?.text = sourceText
        targetScrollView?.text = targetText
        // The body starts at height 0. showShrinkAnimation grows it to the body height and fades
        // it in when the text fits.
        bodyView?.let { body ->
            val layoutParams = body.layoutParams
            layoutParams.height = 0
            body.layoutParams = layoutParams
        }
    }

    private fun updatePanelInnerHeight(newHeight: Int, refreshMargins: Boolean = false) {
        // Worked example: with peek 1200, a slide height of 1100 is ignored unless refreshMargins
        // is true, and a height equal to the current one is always ignored. Otherwise the panel
        // height is written and the source height is clamped again.
        val panelHeight = panelView?.layoutParams?.height
        if (panelHeight != null && panelHeight == newHeight) {
            LogUtils2.logWarn(TAG, "updatePanelInnerHeight: height has not change")
            return
        }
        if (!refreshMargins) {
            if (newHeight < peekHeight) {
                LogUtils2.logWarn(TAG, "updatePanelInnerHeight: return")
                return
            }
        }
        panelView?.apply {
            val lp = layoutParams
            lp.height = newHeight
            layoutParams = lp
        }
        calculateTextHeight(true)
        if (refreshMargins) refreshLayoutMargins()
    }

    private fun refreshLayoutMargins() {
        // The source area gets side margins when its set height stays below half the frame minus
        // the reserved space. The target area gets them when its text plus top padding fits inside
        // its height. Bottom padding is enabled on whichever side does not fit.
        val textFrameHeight = calculateTextFrameHeight()
        var sourceMargin = 0
        var targetMargin = 0
        sourceScrollView?.let {
            var threshold = if (isTextFit) {
                textFrameHeight / 2
            }else{
                textFrameHeight / 2
            }
            val filterThreshold = if (isTextFit) {
                animThreshold
            } else {
                context.resources.getDimension(DimenIds.textFrameOffset).toInt()
            }
            threshold -= filterThreshold
            val sourceHeight =
                sourceScrollView?.layoutParams?.height ?: 0
            if (sourceHeight < threshold) {
                sourceScrollView?.setBottomPaddingEnabled(false)
                sourceMargin = context.resources.getDimension(DimenIds.textContainerMargin).toInt()
            } else {
                sourceScrollView?.setBottomPaddingEnabled(true)
            }
        }
        sourceContainer?.let {
            // Layout params of another type give a null lp here, and then no margins are set.
            val lp = it.layoutParams as? ConstraintLayout.LayoutParams
            lp?.setMargins(
                sourceMargin,
                lp.topMargin,
                sourceMargin,
                lp.bottomMargin
            )
            it.layoutParams = lp
        }
        targetScrollView?.let { sv ->
            if ((targetTextView?.measuredHeight
                    ?: 0) + sv.paddingTop < sv.height) {
                sv.setBottomPaddingEnabled(false)
                targetMargin = context.resources.getDimension(DimenIds.textContainerMargin).toInt()
            } else {
                sv.setBottomPaddingEnabled(true)
            }
        }
        targetContainer?.let {
            val lp = it.layoutParams as? LinearLayout.LayoutParams
            lp?.setMargins(
                targetMargin,
                lp.topMargin,
                targetMargin,
                lp.bottomMargin
            )
            it.layoutParams = lp
        }
    }

    // ==================== Animation ====================

    private fun showShrinkAnimation(start: Int, end: Int) {
        // Dragging is turned off while the source height animates from start to end. Over the same
        // time, the body height moves toward the body height (text fits) or toward 0, and the body
        // fades in or out.
        LogUtils2.logDebug(TAG, "showShrinkAnimation:$start,$end")
        bottomSheetDialog?.setDraggable(false)
        val finalStartPadding = bodyView?.layoutParams?.height ?: 0
        val finalEndPadding = if (isTextFit) {
            context.resources.getDimension(DimenIds.panelBodyHeight).toInt()
        } else {
            0
        }
        val animator = ValueAnimator.ofInt(start, end)
        val delta = Math.abs(start - end)
        // Worked example: animThreshold 100 and heights 300 to 450 give a delta of 150, so the
        // animation takes 650 ms. A delta of 80 takes 450 ms.
        val time = if (delta > animThreshold) {
            650L
        } else {
            450L
        }
        animator.duration = time
        animator.interpolator = ShadowInterpolator()
        animator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            sourceScrollView?.layoutParams?.apply {
                height = value
                sourceScrollView?.layoutParams = this
            }
            if (finalStartPadding != finalEndPadding) {
                bodyView?.layoutParams?.let { layoutParams ->
                    val progress = finalStartPadding + (finalEndPadding - finalStartPadding) * animation.animatedFraction
                    layoutParams.height = progress.toInt()
                    bodyView?.layoutParams = layoutParams
                    bodyView?.alpha = if (isTextFit) {
                        animation.animatedFraction
                    } else {
                        // The fade-out runs 1.2 times faster and is clamped at 0. At fraction 0.5
                        // alpha is 0.4, and it reaches 0 at about 0.83.
                        maxOf(1.toFloat() - animation.animatedFraction * 1.2f, 0f)
                    }
                }
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // When the animation ends, dragging is restored, the body's end height and alpha
                // are fixed, and the margins are recomputed for the new source height.
                bottomSheetDialog?.setDraggable(true)
                bodyView?.layoutParams?.let { lp ->
                    lp.height = finalEndPadding
                    bodyView?.layoutParams = lp
                    bodyView?.alpha = if (isTextFit) 1.toFloat() else 0f
                }
                refreshLayoutMargins()
            }

            override fun onAnimationStart(animation: Animator) {}
        })
        heightAnimator = animator
        animator.start()
    }

    // ==================== Interface Implementations ====================

    override fun onAudioData(bytes: ByteArray, requestId: String) {
        // Audio is routed to whichever player owns the request id, so chunks from a replaced
        // request are dropped.
        targetTtsPlayer?.takeIf { it.isOwnRequest(requestId) }?.appendAudio(bytes)
        sourceTtsPlayer?.takeIf { it.isOwnRequest(requestId) }?.appendAudio(bytes)
    }

    override fun onText(requestId: String) {
        targetTtsPlayer?.takeIf { it.isOwnRequest(requestId) }?.onTtsFinished()
        sourceTtsPlayer?.takeIf { it.isOwnRequest(requestId) }?.onTtsFinished()
    }

    override fun onError(code: Int, reason: String) {
        // Errors carry no request id, so both players are told.
        targetTtsPlayer?.onError(code, reason)
        sourceTtsPlayer?.onError(code, reason)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        LogUtils2.logDebug(TAG, "onAudioFocusChange focusChange=$focusChange $this")
        // Any focus loss, transient or permanent, stops both sides. Other focus changes are
        // ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            releaseFromTtsPlay()
            releaseToTtsPlay()
            return
        }
    }

    override fun onDismiss(languageChanged: Boolean) {
        // Called by the picker and by onSwapClick. Nothing happens unless the language changed and
        // there is data.
        LogUtils2.logDebug(TAG, "onLanguagePickerDismiss languageChanged=$languageChanged")
        if (!languageChanged) return
        val data = translateData ?: return
        val newFromLang = LanguageManager.getInstance().fromLanguage
        val newToLang = LanguageManager.getInstance().toLanguage
        // A changed pair clears the old translation, so the empty check below triggers a new
        // translation with both players stopped.
        if (newFromLang != data.fromLanguage || newToLang != data.toLanguage) {
            translateData?.toText = null
        }
        data.fromLanguage = newFromLang
        data.toLanguage = newToLang
        val swapped = LanguageManager.getInstance().canSwitch(data.fromLanguage, data.toLanguage)
        updateLanguage(data.fromLanguage, data.toLanguage, swapped)
        if (TextUtils.isEmpty(data.toText)) {
            releaseFromTtsPlay()
            releaseToTtsPlay()
            doTranslate()
        }
    }

    // ==================== PanelController ====================

    override fun show(title: String, themeId: Int, windowTypeOverride: Int?) {
        // A second call while the dialog is showing does nothing. A hidden but existing dialog is
        // shown again without being rebuilt.
        LogUtils2.logDebug(TAG, "show:$windowTypeOverride,${bottomSheetDialog?.isShowing}")
        if (bottomSheetDialog?.isShowing == true) {
            return
        }
        this.title = title
        theme = themeId
        windowType = windowTypeOverride
        if (bottomSheetDialog == null) {
            // Registration with TtsWsHolder happens once per dialog build and is undone in
            // dismissPanel.
            TtsWsHolder.setSpeechInitialized(false)
            TtsWsHolder.addCallback(this)
            val dialog = COUIBottomSheetDialog(
                ContextThemeWrapper(context, themeId), ThemeStyles.bottomSheetDialogStyle
            )
            windowTypeOverride?.let { type -> dialog.window?.setType(type) }
            val mContext = dialog.context
            // Must run before inflation because it sets isSmallLandscape, which picks the layout.
            val peekHeightArray = getPanelPeekHeight(mContext)
            val layoutId = if (isSmallLandscape) MainLayouts.textTranslationPanelSmall else MainLayouts.textTranslationPanel
            panelView = LayoutInflater.from(dialog.context).inflate(layoutId, null)
            dialog.setContentView(panelView!!)
            bindViews(dialog.contentView)
            dialog.setIsShowInMaxHeight(true)
            dialog.setCanPullUp(false)
            dialog.showDragView()
            dialog.setSkipCollapsed(false)
            peekHeight = peekHeightArray[1]
            dialog.setPeekHeight(peekHeight)
            dialog.setHeight(peekHeightArray[0])
            dialog.setFirstShowCollapsed(!isSmallLandscape)
            // Clearing the field first lets the next show() rebuild. dismissPanel then releases
            // playback, so a close-button dismissal runs that cleanup twice.
            dialog.setOnDismissListener {
                bottomSheetDialog = null
                dismissPanel(true)
                panelListener?.onPanelDismiss()
            }
            val behavior = dialog.behavior
            if (behavior is COUIBottomSheetBehavior<*>) {
                behavior.setPanelSkipCollapsed(true)
                behavior.setGestureInsetBottomIgnored(true)
                val navView = dialog.findViewById<ViewGroup>(ViewIds.panelContentLayout)
                behavior.addBottomSheetCallback(object : COUIBottomSheetBehavior.COUIBottomSheetCallback() {
                    override fun onSlide(view: View, slideOffset: Float) {
                        if (isSmallLandscape) {
                            LogUtils2.logWarn(TAG, "isSmallScreen ignore onSlide")
                            return
                        }
                        val navHeight = navView?.paddingBottom ?: 0
                        // Worked example: dialog 2000, nav padding 100 and peek 1200 give a
                        // maximum extra of 700. A slide offset of 0.5 adds 350, for a height of
                        // 1550.
                        val maxInnerHeight = dialog.dialogHeight - navHeight - peekHeight
                        val innerHeight = (maxInnerHeight.toFloat() * slideOffset)
                            .takeIf { it <= maxInnerHeight.toFloat() } ?: maxInnerHeight
                        val finalHeight = (peekHeight + innerHeight.toInt()).coerceAtMost(dialog.dialogHeight)
                        updatePanelInnerHeight(finalHeight)
                    }

                    override fun onStateChanged(view: View, state: Int) {
                        // Intermediate dragging reports and repeats of the last settled state are
                        // skipped. Only expanded, collapsed and half-expanded states re-run the
                        // text layout.
                        if (panelState == state || state == BottomSheetBehavior.STATE_DRAGGING) {
                            LogUtils2.logWarn(TAG, "onStateChanged:panelState has not change:$panelState,$state")
                            return
                        }
                        when (state) {
                            BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                                panelState = state
                                if (state != BottomSheetBehavior.STATE_EXPANDED) {
                                    isExpanded = false
                                }
                                if (pendingExpand) {
                                    pendingExpand = false
                                    isExpanded = true
                                }
                                updateFrameLayout()
                            }
                            else -> return
                        }
                    }
                })
            }
            bottomSheetDialog = dialog
        }
        bottomSheetDialog?.show()
        panelListener?.onPanelReady()
        if (isSmallLandscape) {
            LogUtils2.logDebug(TAG, "isSmallLandscapeScreen,ignore updatePanelInnerHeight")
            return
        }
        // Once the panel is first laid out, the bottom padding is fixed from the navigation bar
        // state and the panel is set to the peek height with the margins refreshed.
        panelView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                panelView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                bottomOffset = context.resources.getDimension(DimenIds.footerExtraSpace).toInt()
                if (ActivityStateUtils.hasNavigationBar(context)) {
                    val navHeight = ActivityStateUtils.getNavigationBarHeight(context)
                    LogUtils2.logDebug(TAG, "getNavigationBarHeight,$navHeight")
                    if (navHeight == 0) {
                        val offset = context.resources.getDimension(DimenIds.fontScaleOffset).toInt()
                        bottomOffset += offset
                    } else {
                        if (isFoldScreen) {
                            val offset = context.resources.getDimension(DimenIds.largeScreenOffset).toInt()
                            bottomOffset += offset
                        } else {
                            val offset = context.resources.getDimension(DimenIds.navigationBarOffset).toInt()
                            bottomOffset -= offset
                        }
                    }
                }
                panelView?.setPadding(panelView?.paddingStart ?: 0, panelView?.paddingTop ?: 0, panelView?.paddingEnd ?: 0, bottomOffset)
                updatePanelInnerHeight(peekHeight, true)
            }
        })
    }

    override fun dismissPanel(isPerformAnim: Boolean) {
        // Stops both players, resets the speaker UI, drops the picker and unregisters from
        // TtsWsHolder.
        LogUtils2.logDebug(TAG, "dismissPanel isPerformAnim=$isPerformAnim")
        if (isPerformAnim) {
            bottomSheetDialog?.dismiss(false)
        } else {
            bottomSheetDialog?.dismiss()
        }
        releaseFromTtsPlay()
        releaseToTtsPlay()
        pendingRunnable = null
        languagePicker?.dismissDialogs()
        languagePicker = null
        TtsWsHolder.removeCallback(this)
    }

    override fun setOnPanelCallback(callback: PanelListener?) {
        LogUtils2.logDebug(TAG, "setOnPanelCallback")
        panelListener = callback
    }

    // ==================== Loading State ====================

    fun getIsLoading() = isLoading

    // ==================== Translation ====================

    fun doTranslate() {
        // Needs data with source text. It shows the loading view and runs the translation on
        // WorkExecutor. The callback keeps the panel only weakly.
        LogUtils2.logDebug(TAG, "doTranslate")
        val data = translateData ?: return
        val textToTranslate = data.fromText ?: return
        showLoadingView()
        WorkExecutor.execute {
            val translateCallback = TranslateResultCallback(WeakReference(this))
            TranslateManager.getInstance().translateText(textToTranslate, translateCallback)
        }
    }

    /**
     * The weak reference keeps a pending translation from holding the panel. Results are applied
     * on the main thread through updateTranslateData.
     */
    class TranslateResultCallback(private val weakActivity: WeakReference<TextTranslationPanel>) : TextTranslateCallback2 {
        override fun onResult(translateResult: String) {
            val panel = weakActivity.get() ?: return
            val data = panel.translateData ?: return
            ThreadUtils.postToMain {
                // The result is written into the data captured when the callback fired, then shown
                // with a success code. An empty result ends in the empty state.
                data.toText = translateResult
                val p = weakActivity.get() ?: return@postToMain
                p.updateTranslateData(data, Constants.TranslateResultCode.SUCCESS.code)
            }
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            LogUtils2.logError(TAG, "onTranslateError errorCode=$errorCode errorMsg=$errorMsg")
            val panel = weakActivity.get() ?: return
            // Known error codes map to specific toast texts and all others to the generic failure
            // text. The panel then shows its error state.
            val resId = when (errorCode) {
                Constants.TranslateResultCode.NO_NETWORK.code -> StringIds.noNetwork
                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code -> StringIds.networkError
                Constants.TranslateResultCode.OFFLINE_PACKAGE_NOT_EXIST.code -> StringIds.offlinePackageMissing
                Constants.TranslateResultCode.PARAMS_ERROR.code -> StringIds.paramsError
                else -> StringIds.translateFailed
            }
            ThreadUtils.postToMain {
                ToastUtil.showResToastThrottled(CarApplication.instance.application, resId)
                val data = panel.translateData ?: return@postToMain
                panel.updateTranslateData(data, errorCode)
            }
        }
    }

    // ==================== Public API ====================

    fun updateTranslateData(translateData: TranslatePanelData, resultCode: Int) {
        // A non-success code shows the error state and an empty translation shows the empty state.
        // Only a real result hides the loading view, syncs the language manager and refreshes
        // labels, text and speech availability.
        LogUtils2.logDebug(TAG, "update translate data resultCode=$resultCode")
        this.translateData = translateData
        translateData.fromText?.let { LogUtils2.logDebug(TAG, "fromText=${it.encodeBase64Twice()}") }
        translateData.toText?.let { LogUtils2.logDebug(TAG, "toText=${it.encodeBase64Twice()}") }

        if (resultCode != Constants.TranslateResultCode.SUCCESS.code) {
            showErrorState()
            return
        }
        if (translateData.toText.isNullOrEmpty()) {
            showEmptyState()
            return
        }
        hideLoadingView()
        val languageManager = LanguageManager.getInstance()
        val isSwapped = languageManager.canSwitch(translateData.fromLanguage, translateData.toLanguage)
        syncLanguages(translateData.fromLanguage.code, translateData.toLanguage.code)
        updateLanguage(translateData.fromLanguage, translateData.toLanguage, isSwapped)
        updateTranslationText(
            translateData.fromText ?: "",
            translateData.toText ?: "",
            languageManager.isTtsSupported(translateData.fromLanguage),
            languageManager.isTtsSupported(translateData.toLanguage)
        )
    }

    // ==================== Loading / Error / Empty ====================

    override fun showLoadingView() {
        LogUtils2.logDebug(TAG, "showLoadingView")
        // Listeners are cleared before the loop listener is added, so repeated calls do not stack
        // listeners.
        isLoading = true
        resultContainer?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
        statusContainer?.visibility = View.VISIBLE
        loadingContainer?.visibility = View.VISIBLE
        errorContainer?.visibility = View.GONE
        loadingAnimation?.apply {
            removeAllAnimatorListeners()
            setMinFrame(0)
            setMaxFrame(344)
            addAnimatorListener(ShortLoopListener(this))
            playAnimation()
        }
    }

    override fun hideLoadingView() {
        LogUtils2.logDebug(TAG, "hideLoadingView")
        // Resets the loading animation to frame 0 with no listeners, so the next showLoadingView
        // starts fresh.
        isLoading = false
        resultContainer?.visibility = View.VISIBLE
        footerLayout?.visibility = View.VISIBLE
        statusContainer?.visibility = View.GONE
        loadingContainer?.visibility = View.GONE
        errorContainer?.visibility = View.GONE
        loadingAnimation?.apply {
            cancelAnimation()
            removeAllAnimatorListeners()
            setFrame(0)
        }
    }

    override fun showErrorState() {
        resultContainer?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
        statusContainer?.visibility = View.VISIBLE
        loadingContainer?.visibility = View.GONE
        errorContainer?.visibility = View.VISIBLE
        // The message depends on the current network state rather than on the error code.
        if (NetworkUtils.isNetworkAvailable(context)) {
            statusText?.text = context.resources.getString(StringIds.translateError)
            statusIcon?.contentDescription = context.resources.getString(StringIds.translateError)
        } else {
            statusText?.text = context.resources.getString(StringIds.noNetwork)
            statusIcon?.contentDescription = context.resources.getString(StringIds.noNetwork)
        }
    }

    fun showEmptyState() {
        resultContainer?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
        statusContainer?.visibility = View.VISIBLE
        loadingContainer?.visibility = View.GONE
        errorContainer?.visibility = View.VISIBLE
        statusText?.text = context.resources.getString(StringIds.translateFailed)
        statusIcon?.contentDescription = context.resources.getString(StringIds.translateFailed)
    }

    override fun updateLanguage(fromLanguage: Language, toLanguage: Language, swapped: Boolean) {
        // Chinese names are used only when the default locale's language equals the Chinese code;
        // every other locale gets English names.
        val targetLocale = Locale.getDefault()
        val fromLanguageName: String
        val toLanguageName: String
        if (targetLocale.language == Language.CHINESE.code) {
            fromLanguageName = context.resources.getString(fromLanguage.chineseNameRes)
            toLanguageName = context.resources.getString(toLanguage.chineseNameRes)
        } else {
            fromLanguageName = context.resources.getString(fromLanguage.englishNameRes)
            toLanguageName = context.resources.getString(toLanguage.englishNameRes)
        }

        LogUtils2.logDebug(TAG, "updateLanguage:$fromLanguageName,$toLanguageName")
        this.fromLanguageName = fromLanguageName
        this.toLanguageName = toLanguageName
        this.swapped = swapped
        fromLanguageText?.text = fromLanguageName
        toLanguageText?.text = toLanguageName
        if (swapped) {
            swapButton?.setImageResource(ScannerIcons.swapIconActive)
        } else {
            swapButton?.setImageResource(ScannerIcons.swapIconNormal)
        }
        // The label widths depend on the new text, so they are recomputed on the footer's next
        // layout pass.
        footerLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                footerLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                updateTextWidths()
            }
        })
    }

    fun isDialogShowing(): Boolean = bottomSheetDialog != null && (bottomSheetDialog as Dialog).isShowing

    override fun toggleSourcePlayer(isPlaying: Boolean) {
        // Playing hides the button and shows the looping animation only when speech is enabled.
        // Stopping restores the button only when speech is enabled. Listeners are cleared first so
        // loops do not stack.
        LogUtils2.logDebug(TAG, "toggleSourcePlayer:$isPlaying sourcePlayerEnable=$sourcePlayerEnabled  $this")
        if (isPlaying) {
            fromSpeakButton?.visibility = View.INVISIBLE
            fromSpeakAnimation?.apply {
                if (sourcePlayerEnabled) {
                    visibility = View.VISIBLE
                }
                removeAllAnimatorListeners()
                setMinFrame(0)
                setMaxFrame(69)
                addAnimatorListener(LoopListener(this))
                if (sourcePlayerEnabled) {
                    playAnimation()
                }
            }
        } else {
            if (sourcePlayerEnabled) {
                fromSpeakButton?.visibility = View.VISIBLE
            }
            fromSpeakAnimation?.apply {
                visibility = View.GONE
                cancelAnimation()
                removeAllAnimatorListeners()
                setFrame(0)
            }
        }
    }

    override fun toggleTargetPlayer(isPlaying: Boolean) {
        // Same as toggleSourcePlayer for the target side, using a pulse loop listener.
        LogUtils2.logDebug(TAG, "toggleTargetPlayer:$isPlaying $this")
        if (isPlaying) {
            toSpeakButton?.visibility = View.INVISIBLE
            toSpeakAnimation?.apply {
                if (targetPlayerEnabled) {
                    visibility = View.VISIBLE
                }
                removeAllAnimatorListeners()
                setMinFrame(0)
                setMaxFrame(69)
                addAnimatorListener(PulseLoopListener(this))
                if (targetPlayerEnabled) {
                    playAnimation()
                }
            }
        } else {
            if (targetPlayerEnabled) {
                toSpeakButton?.visibility = View.VISIBLE
            }
            toSpeakAnimation?.apply {
                visibility = View.GONE
                cancelAnimation()
                removeAllAnimatorListeners()
                setFrame(0)
            }
        }
    }
}
