/*
 * Shows a translation in a bottom sheet dialog that starts with a looping loading animation and
 * then switches either to a no-text message that dismisses itself after a delay (showNoText) or to
 * source and translated text cards (showResult). showResult posts adjustLayoutAfterShow, which
 * records collapsedHeight and cardHeight; onExpandClick reads both, so expanding gives sensible
 * sizes only after that post has run. Every height change goes through animateHeight, which
 * resizes A0() or one of the two NestedScrollView instances. Any dismissal passes through
 * onDismiss, which cancels the pending auto-dismiss job and notifies the callback. Each
 * NestedScrollView's needScroll flag decides whether it holds touch events back from its parent.
 */
package com.coloros.ocrscanner.translator.screen.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.coloros.ocrscanner.R
import com.coloros.ocrscanner.translator.screen.ScreenTranslationLanguageManager
import com.coloros.ocrscanner.translator.screen.utils.ScreenToastUtils
import com.coloros.ocrscanner.utils.DeviceUtils
import com.coloros.ocrscanner.utils.DisplayUtils
import com.coloros.ocrscanner.utils.LogUtils
import com.garberex.appcompat.darkmode.b_2
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.scrollview.COUIScrollView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * This class is responsible for displaying the translation result in a bottom sheet.
 *
 * @param context The context used to build the panel.
 * @param callback Notified when the result is copied and when the panel is dismissed.
 */
class ScreenTranslationResultPanel(context: Context, private val callback: ScreenTranslationResultPanel.ResultCallback?) {
    /**
     * Subtracted in onExpandClick when working out how tall the source text may grow inside its
     * card.
     */
    private val contentPadding: Float = context.resources.getDimension(R.dimen.dp_16)
    /**
     * Added below the result group's bottom edge whenever the height A0() needs is computed.
     */
    private val marginBottom: Float = context.resources.getDimension(R.dimen.translation_result_margin_bottom)
    /**
     * Subtracted from both the initial and the maximum height of A0(), so those targets leave room
     * for the drag view.
     */
    private val dragViewHeight: Float = context.resources.getDimension(R.dimen.coui_panel_drag_view_height)

    /**
     * Built once per panel; the apply block runs before any of the view lookups below, which all
     * search inside A0().
     */
    private val dialog: COUIBottomSheetDialog = COUIBottomSheetDialog(ContextThemeWrapper(context,
        R.style.AppTheme), R.style.ThemeCOUIBottomSheetDialog).apply {
            setTitle(R.string.screen_trans_result)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG)
            (behavior as? COUIBottomSheetBehavior<FrameLayout>)?.M(false)
            // Routes every dismissal, whether back press, outside tap, the no-text timer or
            // dismiss(), into onDismiss.
            setOnDismissListener { onDismiss(it) }
            setContentView(layoutInflater.inflate(R.layout.layout_trans_result, null))
            // Starts at 60% of the screen height minus the drag view; e.g. a 2400 px screen with a
            // 40 px drag view gives 2400 * 0.6 - 40 = 1400 px.
            A0().layoutParams.height = (DisplayUtils.getScreenHeight() * CONTENT_HEIGHT_RATIO - dragViewHeight).toInt()
            // Assigning the params object back is what requests a new layout; changing the height
            // field alone does not. The same pattern recurs wherever a height is animated.
            A0().layoutParams = A0().layoutParams
            LogUtils.debug(TAG, "contentView height ${A0().layoutParams.height}")
            this.context.setTheme(R.style.ThemeCOUIBottomSheetDialog)
        }

    /**
     * Picks the night or day animation file from b_2.b(context) and loops it until showNoText
     * removes the view or showResult removes its group.
     */
    private val loadingView: LottieAnimationView = dialog.A0()
        .findViewById<LottieAnimationView>(R.id.loading_lottie)
        .apply {
            setAnimation(if (b_2.b(context)) LOADING_ANIMATION_NIGHT else LOADING_ANIMATION)
            repeatMode = LottieDrawable.RESTART
            repeatCount = LottieDrawable.INFINITE
            B()
        }
    /**
     * Nullable because showResult detaches the group and clears this field; positionNoTextGroup
     * then treats the missing height as 0.
     */
    private var loadingGroup: View? = dialog.A0().findViewById(R.id.loading)
    private val noTextImage: ImageView = dialog.A0().findViewById(R.id.trans_no_text_image)
    private val loadingText: TextView? = dialog.A0().findViewById(R.id.loading_text)

    private val resultGroup: View = dialog.A0().findViewById(R.id.result)
    private val fromLanguageText: TextView = dialog.A0().findViewById(R.id.tool_language_text_from)
    private val fromResultText: TextView = dialog.A0().findViewById(R.id.result_from)
    /**
     * The label appears only in the needScroll log line, to tell the two scroll views apart.
     */
    private val fromResultScroll: NestedScrollView = dialog.A0().findViewById<NestedScrollView>(R.id.result_from_scroll).apply {
        label = "from"
    }
    private val expandButton: ImageView = dialog.A0().findViewById<ImageView>(R.id.expand).apply {
        setOnClickListener { onExpandClick(it) }
    }
    private val toLanguageText: TextView = dialog.A0().findViewById(R.id.tool_language_text_to)
    private val toResultText: TextView = dialog.A0().findViewById(R.id.result_to)
    private val toResultScroll: NestedScrollView = dialog.A0().findViewById<NestedScrollView>(R.id.result_to_scroll).apply {
        label = "to"
    }
    private val copyButton: ImageView = dialog.A0().findViewById<ImageView>(R.id.copy).apply {
        setOnClickListener { onCopyClick(it) }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so create() runs
     * after all the view lookups above.
     */
    init {
        dialog.create()
    }

    /**
     * Height of the source scroll view as first laid out after showResult; collapsing animates
     * back to it.
     */
    private var collapsedHeight = 0
    /**
     * Zero until showResult computes it; adjustLayoutAfterShow and onExpandClick both use it as
     * the ceiling for A0().
     */
    private var contentViewMaxHeight = 0f
    /**
     * Half of the vertical space left for the two cards; set in adjustLayoutAfterShow and used to
     * cap the expanded source height.
     */
    private var cardHeight = 0f
    /**
     * Auto-dismiss coroutine started by showNoText; cancelled and cleared in onDismiss.
     */
    private var job: Job? = null

    /**
     * Show the translation result panel.
     */
    fun show() {
        dialog.show()
    }

    /**
     * Show no text view in panel and dismiss the panel after a short delay.
     */
    fun showNoText() {
        // Puts the group's centre at 45% of the loading group's height; e.g. a 1000 px loading
        // group and a 200 px group give a top margin of 450 - 100 = 350 px.
        fun positionNoTextGroup(noTextGroup: View) {
            (noTextGroup.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                topMargin = (NO_TEXT_TOP_RATIO * (loadingGroup?.height ?: 0)
                        - noTextGroup.height / 2).toInt()
                noTextGroup.layoutParams = this
            }
        }
        LogUtils.debug(TAG, "showNoText")
        // Stop showing the loading animation.
        (loadingView.parent as? ViewGroup)?.removeView(loadingView)
        noTextImage.visibility = View.VISIBLE
        loadingText?.setText(R.string.screen_error_not_recognize)
        val noTextGroup = noTextImage.parent as View
        // Posted so the group has its measured height when the margin is computed.
        noTextGroup.post {
            positionNoTextGroup(noTextGroup)
        }
        // Waits 1500 ms off the main thread, then dismisses on Main; because onDismiss cancels
        // this job, an earlier dismissal stops the timer.
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(NO_TEXT_DELAY_MS)
            withContext(Dispatchers.Main) {
                dismiss(false)
            }
        }
    }

    /**
     * Show the translation result with the given origin and translated text.
     *
     * @param origin The original text.
     * @param result The translated text.
     */
    fun showResult(origin: String, result: String) {
        if (!dialog.isShowing) {
            dialog.show()
        }
        // Takes the smaller of the max-height dimension and D0(), minus the drag view; e.g. 1800
        // and 1600 with a 40 px drag view give 1560.
        contentViewMaxHeight = min(dialog.context.resources.getDimension(R.dimen.coui_panel_max_height), dialog.D0()) - dragViewHeight
        LogUtils.debug(TAG, "contentViewMaxHeight $contentViewMaxHeight")
        resultGroup.apply {
            visibility = View.VISIBLE
            alpha = 1f
        }
        // Detaches the loading group from A0() and clears the field, so a second call skips this
        // block.
        loadingGroup?.let {
            it.visibility = View.GONE
            (dialog.A0() as ViewGroup).removeView(it)
            loadingGroup = null
        }
        ScreenTranslationLanguageManager.getInstance().let {
            fromLanguageText.text = it.getFromLanguageName()
            toLanguageText.text = it.getToLanguageName()
        }
        fromResultText.text = origin
        // Clears any scroll state left on the source card by an earlier expand.
        fromResultScroll.needScroll = false
        toResultText.text = result
        // Posted so line counts, heights and screen positions reflect the new text before the
        // layout is adjusted.
        resultGroup.post {
            adjustLayoutAfterShow()
        }
    }

    /**
     * Dismiss the translation result panel.
     *
     * @param hide If true, hide the dialog before dismissing it.
     */
    fun dismiss(hide: Boolean) {
        LogUtils.debug(TAG, "dismiss $this")
        // With hide set, the window is hidden first and then dismissed; either way the dismiss
        // listener fires.
        if (hide) {
            dialog.hide()
        }
        dialog.dismiss()
    }

    private fun onDismiss(di: DialogInterface) {
        LogUtils.debug(TAG, "onDismiss $this")
        job?.cancel()
        job = null
        callback?.onDismiss()
    }

    /**
     * Copies the translated text as plain text and shows a toast; a SecurityException from the
     * clipboard is only logged. onConfirm is called in every case, including empty text and a
     * failed copy.
     */
    private fun onCopyClick(view: View) {
        if (!TextUtils.isEmpty(toResultText.text)) {
            try {
                (view.context.getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager).setPrimaryClip(ClipData.newPlainText(null, toResultText.text))
                ScreenToastUtils.showToast(R.string.screen_trans_has_copy)
            } catch (e: SecurityException) {
                LogUtils.error(TAG, "onCopyClickListener ${e.message}")
            }
        } else {
            ScreenToastUtils.showToast(R.string.empty_content)
        }
        callback?.onConfirm()
    }

    /**
     * Animates an integer height from [from] to [to], calling [onUpdate] on every frame
     * and [onEnd], if given, when the animation ends.
     */
    private fun animateHeight(from: Int, to: Int, onUpdate: (ValueAnimator) -> Unit, onEnd: ((Animator) -> Unit)?) {
        // Runs an integer animator for 367 ms with the expand interpolator; onUpdate reads
        // animatedValue as Int and applies it as a height.
        ValueAnimator.ofInt(from, to).apply {
            duration = ANIMATION_DURATION
            interpolator = EXPAND_INTERPOLATOR
            addUpdateListener { onUpdate(it) }
            // An end listener is attached only when onEnd is given.
            onEnd?.let { addListener(AnimationEndListener(it)) }
            start()
        }
    }

    /**
     * The button's rotation is the expand state: 0 means collapsed, and any other value makes the
     * click collapse.
     */
    private fun onExpandClick(view: View) {
        if (view.rotation == 0f) {
            view.rotation = ROTATION_EXPANDED
            fromResultText.maxLines = fromResultText.lineCount
            // Re-measure with unlimited height to get the full text height.
            fromResultText.measure(
                MeasureSpec.makeMeasureSpec(fromResultText.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), MeasureSpec.UNSPECIFIED)
            )
            // Allowed source height is the card height minus the source container's top and the
            // padding; e.g. 626 - 120 - 48 = 458 px.
            val fromResultMaxHeight = cardHeight - (fromResultScroll.parent as ViewGroup).y - contentPadding
            // Extra height the source needs beyond its current scroll box once fully measured.
            val fixedHeight = fromResultText.measuredHeight - fromResultScroll.height
            // Positive when the result group's bottom plus margin, grown by that extra height,
            // would overrun A0()'s current height.
            val needExpandHeight = resultGroup.y + resultGroup.height + marginBottom + fixedHeight - dialog.A0().height
            // True when the full source text is taller than its card allows, so it must be capped
            // and made scrollable.
            val isExpandToFullScreen = (fromResultText.measuredHeight > fromResultMaxHeight)
            if (DeviceUtils.DisplayHelper.isLargeScreen(dialog.context)) {
                // On large screens A0() may still grow up to contentViewMaxHeight; once it is
                // already there, only the source box changes.
                if (dialog.A0().height != contentViewMaxHeight.toInt()) {
                    // When the content no longer fits, the source box is sized at once (capped or
                    // full) and A0() itself animates up to its maximum.
                    if (needExpandHeight > 0) {
                        if (isExpandToFullScreen) {
                            fromResultScroll.layoutParams.height = fromResultMaxHeight.toInt()
                            fromResultScroll.layoutParams = fromResultScroll.layoutParams
                            fromResultScroll.needScroll = true
                        } else {
                            fromResultScroll.layoutParams.height = fromResultText.measuredHeight
                            fromResultScroll.layoutParams = fromResultScroll.layoutParams
                            fromResultScroll.needScroll = false
                        }
                        val currentHeight = dialog.A0().height
                        animateHeight(currentHeight, contentViewMaxHeight.toInt(), { animation ->
                            dialog.A0().layoutParams.height = animation.animatedValue as Int
                            dialog.A0().layoutParams = dialog.A0().layoutParams
                        }, {
                            // Once sizes settle, the translation box needs scrolling only if its
                            // text is taller than the box.
                            toResultScroll.needScroll = toResultText.height > toResultScroll.height
                        })
                    } else {
                        // Content still fits inside A0(), so only the source box grows to the full
                        // text height.
                        fromResultScroll.needScroll = false
                        val currentHeight = fromResultScroll.height
                        animateHeight(currentHeight, fromResultText.measuredHeight, { animation ->
                            fromResultScroll.layoutParams.height = animation.animatedValue as Int
                            fromResultScroll.layoutParams = fromResultScroll.layoutParams
                        }, {
                            toResultScroll.needScroll = toResultText.height > toResultScroll.height
                        })
                    }
                } else {
                    // A0() is already at its maximum, so the source box grows to at most its card
                    // allowance and scrolls beyond that.
                    if (isExpandToFullScreen) {
                        fromResultScroll.needScroll = true
                        val currentHeight = fromResultScroll.height
                        animateHeight(currentHeight, fromResultMaxHeight.toInt(), { animation ->
                            fromResultScroll.layoutParams.height = animation.animatedValue as Int
                            fromResultScroll.layoutParams = fromResultScroll.layoutParams
                        }, {
                            toResultScroll.needScroll = toResultText.height > toResultScroll.height
                        })
                    } else {
                        fromResultScroll.needScroll = false
                        val currentHeight = fromResultScroll.height
                        animateHeight(currentHeight, fromResultText.measuredHeight, { animation ->
                            fromResultScroll.layoutParams.height = animation.animatedValue as Int
                            fromResultScroll.layoutParams = fromResultScroll.layoutParams
                        }, {
                            toResultScroll.needScroll = toResultText.height > toResultScroll.height
                        })
                    }
                }
            } else {
                // On other screens A0() is never grown here; the source box alone grows, capped at
                // its card allowance.
                if (isExpandToFullScreen) {
                    fromResultScroll.needScroll = true
                    val currentHeight = fromResultScroll.height
                    animateHeight(currentHeight, fromResultMaxHeight.toInt(), { animation ->
                        fromResultScroll.layoutParams.height = animation.animatedValue as Int
                        fromResultScroll.layoutParams = fromResultScroll.layoutParams
                    }, {
                        toResultScroll.needScroll = toResultText.height > toResultScroll.height
                    })
                } else {
                    fromResultScroll.needScroll = false
                    val currentHeight = fromResultScroll.height
                    animateHeight(currentHeight, fromResultText.measuredHeight, { animation ->
                        fromResultScroll.layoutParams.height = animation.animatedValue as Int
                        fromResultScroll.layoutParams = fromResultScroll.layoutParams
                    }, {
                        toResultScroll.needScroll = toResultText.height > toResultScroll.height
                    })
                }
            }
        } else {
            // Collapsing animates back to collapsedHeight and restores the two-line limit only
            // after the animation ends, so the text shrinks after its box does.
            view.rotation = 0f
            fromResultText.scrollTo(0, 0)
            val currentHeight = fromResultScroll.height
            animateHeight(currentHeight, collapsedHeight, { animation ->
                fromResultScroll.layoutParams.height = animation.animatedValue as Int
                fromResultScroll.layoutParams = fromResultScroll.layoutParams
            }, {
                fromResultScroll.needScroll = false
                fromResultText.maxLines = MAX_COLLAPSED_LINES
                toResultScroll.needScroll = (toResultText.height > toResultScroll.height)
            })
        }
    }

    /**
     * Run after layout: toggles the expand button, records collapsedHeight and cardHeight, then
     * resizes A0() or the translation box so the translation fits or scrolls.
     */
    private fun adjustLayoutAfterShow() {
        LogUtils.debug(TAG, "lines fromResultTextView ${fromResultText.lineCount} " +
                "toResultTextView ${toResultText.lineCount}")
        // With two lines or fewer, the button is set to GONE, not just invisible, so it takes no
        // space.
        if (fromResultText.lineCount <= MAX_COLLAPSED_LINES) {
            expandButton.visibility = View.GONE
        } else {
            expandButton.visibility = View.VISIBLE
            // Reserves 36 dp for the expand button on the left in right-to-left layouts and on the
            // right otherwise, so text does not run under it.
            if (fromResultText.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                val width = fromResultScroll.context.resources.getDimension(R.dimen.dp_36).toInt()
                fromResultScroll.setPadding(width, fromResultScroll.paddingTop, 0, fromResultScroll.paddingBottom)
            } else {
                val width = fromResultScroll.context.resources.getDimension(R.dimen.dp_36).toInt()
                fromResultScroll.setPadding(0, fromResultScroll.paddingTop, width, fromResultScroll.paddingBottom)
            }
        }
        collapsedHeight = fromResultScroll.height
        // Only index 1 (the y coordinate) of each on-screen location is used.
        val popupWindowArea = IntArray(2)
        dialog.A0().getLocationOnScreen(popupWindowArea)
        val parentTop = popupWindowArea[1]
        resultGroup.getLocationOnScreen(popupWindowArea)
        val resultGroupTop = popupWindowArea[1]
        // Splits the space below the result group's top, less 16 dp and the bottom margin, into
        // two equal cards; e.g. (1560 - 200 - 48 - 60) / 2 = 626 px.
        cardHeight = (contentViewMaxHeight - (resultGroupTop - parentTop) -
                dialog.context.resources.getDimension(R.dimen.dp_16) -
                dialog.context.resources.getDimension(R.dimen.translation_result_margin_bottom)) / 2
        LogUtils.debug(TAG, "cardHeight $cardHeight")
        // The translation is taller than its scroll box.
        if (toResultScroll.height < toResultText.height) {
            // hasSpace is how much more A0() may grow; needSpace is how much the translation box
            // lacks.
            val hasSpace = contentViewMaxHeight - dialog.A0().height
            val needSpace = toResultText.height - toResultScroll.height
            // Large screens grow A0() to its maximum instead of resizing the translation box.
            if (DeviceUtils.DisplayHelper.isLargeScreen(dialog.context)) {
                val currentHeight = dialog.A0().height
                animateHeight(currentHeight, contentViewMaxHeight.toInt(), { animation ->
                    dialog.A0().layoutParams.height = animation.animatedValue as Int
                    dialog.A0().layoutParams = dialog.A0().layoutParams
                }, null)
            } else {
                // Other screens let A0() wrap its content and grow the translation box by the
                // smaller of the two amounts; e.g. hasSpace 300 and needSpace 500 grow it by 300
                // px and leave it scrollable.
                dialog.A0().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog.A0().layoutParams = dialog.A0().layoutParams
                if (hasSpace < needSpace) {
                    animateHeight(toResultScroll.height, (toResultScroll.height + hasSpace).toInt(), { animation ->
                        toResultScroll.layoutParams.height = animation.animatedValue as Int
                        toResultScroll.layoutParams = toResultScroll.layoutParams
                    }, {
                        toResultScroll.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        toResultScroll.layoutParams = toResultScroll.layoutParams
                    })
                } else {
                    animateHeight(toResultScroll.height, toResultText.height, { animation ->
                        toResultScroll.layoutParams.height = animation.animatedValue as Int
                        toResultScroll.layoutParams = toResultScroll.layoutParams
                    }, {
                        toResultScroll.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        toResultScroll.layoutParams = toResultScroll.layoutParams
                    })
                }
            }
            // Scrolling is enabled only when the available space fell short, on large screens too.
            toResultScroll.needScroll = hasSpace < needSpace
        } else {
            // The translation fits; on non-large screens A0() shrinks to end just below the result
            // group and then returns to wrap content.
            toResultScroll.needScroll = false
            if (!DeviceUtils.DisplayHelper.isLargeScreen(dialog.context)) {
                // Result group bottom plus margin, relative to A0()'s top; e.g. 900 + 800 + 60 -
                // 700 = 1060 px.
                val targetHeight = (resultGroupTop + resultGroup.height + marginBottom - parentTop).toInt()
                animateHeight(dialog.A0().height, targetHeight, { animation ->
                    dialog.A0().layoutParams.height = animation.animatedValue as Int
                    dialog.A0().layoutParams = dialog.A0().layoutParams
                }, { _ ->
                    dialog.A0().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dialog.A0().layoutParams = dialog.A0().layoutParams
                })
            }
        }
    }

    /**
     * Callback interface for the translation result panel.
     */
    interface ResultCallback {
        /**
         * Called after the copy button was clicked.
         */
        fun onConfirm()

        /**
         * Called when the translation result panel is dismissed.
         */
        fun onDismiss()
    }

    /**
     * Adapts a lambda to the animator listener so only the end event needs handling.
     */
    private class AnimationEndListener(private val onEnd: (Animator) -> Unit) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd.invoke(animation)
        }
    }

    /**
     * Scroll view used for both text cards; while needScroll is set, a touch stream from DOWN
     * until UP or CANCEL asks the parent not to intercept, so the gesture stays with this view.
     */
    @SuppressLint("AppCompatCustomView")
    class NestedScrollView : COUIScrollView {

        /**
         * Set on attach from the first child, which must be a TextView for the cast to succeed.
         */
        private lateinit var textView: TextView
        var needScroll = false
            set(value) {
                LogUtils.debug(TAG, "$label needScroll $value")
                field = value
            }
        var label = "NestedScrollView"

        constructor(context: Context) : super(context)
        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        )

        /**
         * The disallow request is made only on DOWN with needScroll set, but it is always released
         * on UP or CANCEL.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (needScroll) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // While the text has no selection the event is also fed to onTouchEvent directly
            // before normal dispatch; with a selection only normal dispatch runs.
            if (!textView.hasSelection()) {
                super.onTouchEvent(ev)
            }
            return super.dispatchTouchEvent(ev)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            textView = getChildAt(0) as TextView
        }
    }

    /**
     * Shared timing and layout constants; times are in milliseconds and the ratios are fractions
     * of a height.
     */
    companion object {
        private const val ANIMATION_DURATION = 367L
        private const val LOADING_ANIMATION = "coui_rotating_loading.json"
        private const val LOADING_ANIMATION_NIGHT = "coui_rotating_loading_night.json"
        private const val CONTENT_HEIGHT_RATIO = 0.6f
        private const val NO_TEXT_TOP_RATIO = 0.45f
        private const val NO_TEXT_DELAY_MS = 1500L
        private const val TAG = "ScreenTranslationResultPanel"
        private const val ROTATION_EXPANDED = 180f
        /**
         * Source text lines shown while collapsed; more lines than this make the expand button
         * visible.
         */
        private const val MAX_COLLAPSED_LINES = 2
        /**
         * Cubic curve with control points (0.3, 0.0) and (0.1, 1.0), used by every height
         * animation.
         */
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }
}
