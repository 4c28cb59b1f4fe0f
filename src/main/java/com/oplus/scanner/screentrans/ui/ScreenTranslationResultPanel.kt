/*
 * Holds the shared behaviour of a screen-translation result panel: subclasses supply showLoading
 * and setExpanded, while this base class replaces the loading views with either a no-text tip or
 * the source and translated text. A TranslationResult enters through showTranslation, which sends
 * an empty source to showNoText and anything else to showResult. The no-text path schedules a
 * collapse 1.5 s later through showJob, and handleDismiss cancels it. Both the copy button handler
 * and the selection menu copy through putClip. NestedScrollView can stop its parent from
 * intercepting drags, and MoreSelectionTextView adds share and an optional text-processing item to
 * its selection menu.
 */
package com.oplus.scanner.screentrans.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.screentrans.util.ToastHelper
import com.oplus.scanner.unit.translate.engine.language.LanguageManager

import commonres.CommonDimens

import nightmode.NightModeUtils
import panel.ResultPanel
import panel.TranslationResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import transres.PanelDimens
import transres.PanelStrings

/**
 * 截屏翻译panel基类
 */
abstract class ScreenTranslationResultPanel(
    private val context: Context,
    protected val onEvent: PanelListener
) : ResultPanel {
    /** 视图距离顶部偏移距离 */
    protected val topOffset = context.resources.getDimension(CommonDimens.panelTopOffset)

    /** 视图距离底部偏移距离 */
    protected val bottomOffset = context.resources.getDimension(PanelDimens.panelBottomOffset)

    /** 加载视图中心的Lottie视图 */
    protected lateinit var lottie: LottieAnimationView

    /** 无文字时展示的图片视图 */
    protected lateinit var transNoTextImage: ImageView

    /** 加载视图 */
    protected var loadingGroup: View? = null

    /** 加载过程中的文案展示 */
    protected var statusText: TextView? = null

    /** 结果视图 */
    protected lateinit var resultView: View

    /** 源语言文案 */
    protected lateinit var fromLanguageTextView: TextView

    /** 源语言原文 */
    protected lateinit var fromResultTextView: MoreSelectionTextView

    /** 源语言原文滚动控件 */
    protected lateinit var fromResultTextScroll: NestedScrollView

    /** 源语言展开箭头 */
    protected lateinit var expandFromImageView: ImageView

    /** 目标语言文案 */
    protected lateinit var toLanguageTextView: TextView

    /** 目标语言翻译结果 */
    protected lateinit var toResultTextView: MoreSelectionTextView

    /** 结果展示滚动控件 */
    protected lateinit var toResultTextScroll: NestedScrollView

    protected lateinit var copyImageView: ImageView

    /** 动画距离顶部偏移量 */
    protected var animationOffsetStart = 0f

    /** 动画距离底部偏移量 */
    protected var animationOffsetEnd = 0f

    /** 当前展示状态 */
    protected var state: Int = 0

    /**
     * Pending delayed collapse from showNoText. It runs in its own Default-dispatcher scope, so it
     * stops only when a rerun of showNoText or handleDismiss cancels it.
     */
    private var showJob: Job? = null

    /**
     * 将无文案视图水平居中，并放在加载视图高度的45%处
     */
    private fun centerNoTextGroup(
        noTextLoadGroup: View,
        screenTransLoadTextDialog: ScreenTranslationResultPanel
    ) {
        // The cast requires the group to sit in a FrameLayout. The group's centre lands at 45% of
        // the loading view height: an 800 px loading view and a 200 px group give 800 * 0.45 - 100
        // = 260 px. Without a loading view the height counts as 0.
        val layoutParams = noTextLoadGroup.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        val loadingGroupHeight = screenTransLoadTextDialog.loadingGroup?.height ?: 0
        layoutParams.topMargin =
            (loadingGroupHeight * 0.45f - noTextLoadGroup.height / 2).toInt()
        noTextLoadGroup.layoutParams = layoutParams
    }

    abstract fun showLoading()

    /**
     * 无文字展示
     */
    fun showNoText() {
        LogUtils2.debug(TAG, "showNoText")
        (lottie.parent as? ViewGroup)?.removeView(lottie)
        transNoTextImage.visibility = View.VISIBLE
        statusText?.setText(PanelStrings.noTextTip)
        (transNoTextImage.parent as View).let {
            it.post {
                centerNoTextGroup(it, this)
            }
        }
        // Cancelling first keeps one pending collapse only. The new job waits 1500 ms off the main
        // thread, then switches to Main before touching views.
        showJob?.cancel()
        showJob = CoroutineScope(Dispatchers.Default).launch {
            delay(1500)
            withContext(Dispatchers.Main) {
                setExpanded(false)
            }
        }
    }

    /**
     * Requires the lateinit views to be bound first, because reading an unbound one throws.
     */
    open fun showResult(origin: String, result: String) {
        this.resultView.run {
            visibility = View.VISIBLE
            alpha = 1f
        }
        // The loading view is detached and both references are cleared, so later statusText?.
        // calls, such as the one in showNoText, do nothing.
        loadingGroup?.let {
            it.visibility = View.GONE
            (it.parent as ViewGroup).removeView(it)
        }
        loadingGroup = null
        statusText = null

        // Language labels come from the current LanguageManager configuration, not from the
        // result.
        val config = LanguageManager.getInstance()
        fromLanguageTextView.text = context.getString(config.fromLanguage.nameResId)
        toLanguageTextView.text = context.getString(config.toLanguage.nameResId)
        fromResultTextView.text = origin
        // With needScroll off, touch-down on the source text does not ask the parent to stop
        // intercepting.
        fromResultTextScroll.needScroll = false
        toResultTextView.text = result
    }

    /**
     * 设置面板是否展开
     */
    abstract fun setExpanded(expanded: Boolean)

    /** Shows the zone's text and translation; a zone without text gets the no-text tip. */
    override fun showTranslation(result: TranslationResult) {
        if (result.source.isEmpty()) showNoText() else showResult(result.source, result.translation)
    }

    /**
     * Dismissal is only a collapse; setExpanded in the subclass decides what that means.
     */
    override fun dismiss() = setExpanded(false)

    protected fun animateValue(
        from: Int,
        to: Int,
        onUpdate: (ValueAnimator) -> Unit,
        onEnd: ((Animator) -> Unit)?
    ) {
        // Animates integers over 367 ms on the shared curve and hands each frame to onUpdate.
        // onEnd, when given, runs at the end, which Animator also reports after a cancel.
        val valueAnimator = ValueAnimator.ofInt(from, to).apply {
            duration = 367L
            interpolator = SCREEN_PANEL_INTERPOLATOR
            addUpdateListener(onUpdate)
            onEnd?.let {
                addListener(EndCallbackListener(it))
            }
        }
        valueAnimator.start()
    }

    /**
     * Picks the night or day spinner asset from the current night-mode state.
     */
    protected fun startLoading(context: Context) {
        lottie.setAnimation(
            if (NightModeUtils.isNightMode(context)) {
                "coui_rotating_loading_night.json"
            } else {
                "coui_rotating_loading.json"
            }
        )

        // Restarts from the first frame on every loop, with no repeat limit.
        lottie.repeatMode = LottieDrawable.RESTART
        lottie.repeatCount = LottieDrawable.INFINITE

        lottie.playAnimation()
    }

    /**
     * Cancels any pending no-text collapse before reporting, so it cannot run after onDismiss.
     */
    protected open fun handleDismiss(dialogInterface: DialogInterface) {
        LogUtils2.debug(TAG, "onDismiss $this")
        showJob?.cancel()
        showJob = null

        onEvent.onDismiss()
    }

    /**
     * Copies the translation, not the source; an empty translation shows a tip instead. A
     * clipboard SecurityException is only logged, and onCopy is reported in every case.
     */
    protected fun onCopyClick(view: View) {
        if (!TextUtils.isEmpty(toResultTextView.text)) {
            try {
                putClip(view.context, toResultTextView.text)
            } catch (e: SecurityException) {
                LogUtils2.logError(TAG, "onCopyClickListener ${e.message}")
            }
        } else {
            ToastHelper.showToast(PanelStrings.copyEmptyTip)
        }
        onEvent.onCopy()
    }

    companion object {
        private const val TAG = "ScreenTranslationResultPanel"

        /**
         * Cubic-bezier easing with control points (0.3, 0) and (0.1, 1), used by every
         * animateValue run.
         */
        private val SCREEN_PANEL_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)

        /**
         * Shared by the copy button and the selection menu. The clip has no label, and the copied
         * tip appears only if setPrimaryClip returns without throwing.
         */
        private fun putClip(context: Context, text: CharSequence) {
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text))
            ToastHelper.showToast(PanelStrings.copiedTip)
        }
    }

    /**
     * listener回调
     */
    interface PanelListener {
        /**
         * 文本选择菜单操作完成回调
         */
        fun onActionFinished()

        /**
         * 复制操作回调
         */
        fun onCopy()

        /**
         * 弹窗dismiss回调
         */
        fun onDismiss()
    }

    /**
     * Scroll view whose first child must be a TextView. It scrolls itself unless that text has a
     * selection, and with needScroll set it blocks parent interception from touch-down until up or
     * cancel.
     */
    @SuppressLint("AppCompatCustomView")
    class NestedScrollView(context: Context, attributes: AttributeSet) :
        COUIMaxHeightScrollView(context, attributes) {
        var needScroll: Boolean = false
            set(value) {
                field = value
                LogUtils2.debug(TAG, "$tag needScroll $value")
            }

        private lateinit var textView: TextView

        /**
         * Prefix for the needScroll log line.
         */
        var tag: String = "NestedScrollView"

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (needScroll) {
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
                // Cleared on up and cancel whatever needScroll is, so a blocked gesture never
                // leaves the parent blocked.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // While text is selected, the view skips its own scroll handling, and the event only
            // goes through normal dispatch.
            if (!textView.hasSelection()) {
                super.onTouchEvent(ev)
            }
            return super.dispatchTouchEvent(ev)
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            // dispatchTouchEvent reads this cached child, so the first child must be a TextView
            // before any touch arrives.
            textView = getChildAt(0) as TextView
        }

        /**
         * Manually awakens the scroll bars, see [android.view.View.awakenScrollBars].
         */
        fun flashScrollbars() {
            awakenScrollBars()
        }
    }

    /**
     * TextView whose selection menu gains a share item, plus one more item when a matching
     * text-processing activity is found. The owner sets panel so menu actions can collapse it.
     */
    @SuppressLint("AppCompatCustomView")
    class MoreSelectionTextView(context: Context, attributes: AttributeSet) :
        TextView(context, attributes) {

        private inner class SelectionAction : ActionMode.Callback2() {

            /**
             * Written by the IO coroutine and read on the main thread when the menu is built and
             * clicked.
             */
            @Volatile
            private var intent: Intent? = null

            private fun loadSupportActivity() {
                // Runs on IO because it queries the package manager. The first activity in list
                // order is taken if it belongs to this app, or if it is exported with no
                // permission or a granted one (&& binds tighter than ||). No match leaves intent
                // null.
                CoroutineScope(Dispatchers.IO).launch {
                    val intent = Intent(Intent.ACTION_PROCESS_TEXT).apply {
                        type = "text/plain"
                    }
                    // API 33 and up use the ResolveInfoFlags overload.
                    val appList: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= 33) {
                        context.packageManager.queryIntentActivities(
                            intent,
                            PackageManager.ResolveInfoFlags.of(0)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        context.packageManager.queryIntentActivities(intent, 0)
                    }
                    val packageName: String = context.packageName
                    val ri: ResolveInfo = appList.firstOrNull {
                        packageName == it.activityInfo.packageName
                                || it.activityInfo.exported
                                && (it.activityInfo.permission == null
                                || context.checkSelfPermission(it.activityInfo.permission)
                                == PackageManager.PERMISSION_GRANTED)
                    } ?: return@launch
                    // The intent targets that activity explicitly and marks the text read-only.
                    // EXTRA_TEXT holds the activity label only until onCreateActionMode uses it as
                    // the item title.
                    intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name)
                    intent.putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true)
                    intent.putExtra(Intent.EXTRA_TEXT, ri.loadLabel(context.packageManager))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@SelectionAction.intent = intent
                }
            }

            /**
             * 对可能的字符串进行截断处理
             * @param charSequence 需要截断的字符串
             * @return 截断的字符串，长度不超过[100000]个字符，为null时则返回原对象
             */
            private fun <T : CharSequence> truncateText(charSequence: T?): CharSequence? {
                if (charSequence == null || charSequence.length <= 100000) {
                    return charSequence
                }

                // 截断位置落在代理对中间时，少取一位，避免拆开代理对
                val end = if ((charSequence[99999].isHighSurrogate()
                            && charSequence[100000].isLowSurrogate())
                ) {
                    99999
                } else {
                    100000
                }
                // Example: in a 150000-char text whose chars 99999 and 100000 form a surrogate
                // pair, the first 99999 chars are kept.
                return charSequence.subSequence(0, end)
            }

            /**
             * Copy finishes the mode and returns at once, so the panel stays open. Share and the
             * custom item fall through to the shared tail, and unknown items return false.
             */
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    android.R.id.copy -> {
                        getSelectedText()?.let {
                            if (it.isNotEmpty()) {
                                putClip(context, it)
                            }
                        }
                        mode.finish()
                        return true
                    }

                    android.R.id.shareText -> {
                        // The shared text is capped by truncateText and sent through a chooser
                        // started as a new, cleared task.
                        getSelectedText()?.let { text ->
                            if (text.isNotEmpty()) {
                                Intent(Intent.ACTION_SEND).apply {
                                    type = "text/plain"
                                    removeExtra(Intent.EXTRA_TEXT)
                                    putExtra(Intent.EXTRA_TEXT, truncateText(text)?.toString())
                                    Intent.createChooser(this, null).apply {
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        context.startActivity(this)
                                    }
                                }
                            }
                        }
                    }

                    // This item exists only if intent was set when the menu was built. An empty
                    // selection returns false and skips the tail, and an AndroidRuntimeException
                    // on start is only logged.
                    android.R.id.custom -> {
                        val text = getSelectedText()
                        if (text.isNullOrEmpty()) {
                            return false
                        }
                        val candidate = truncateText(text)?.toString()
                        intent?.putExtra(Intent.EXTRA_PROCESS_TEXT, candidate)

                        try {
                            context.startActivity(intent)
                        } catch (e: AndroidRuntimeException) {
                            LogUtils2.logError(TAG, "click search item ${e.stackTraceToString()}")
                        }
                    }

                    else -> {
                        return false
                    }
                }
                // Collapses the panel and reports onActionFinished, then drops the reference, so
                // later actions leave the panel alone until it is set again.
                mode.finish()
                panel?.setExpanded(false)
                panel?.onEvent?.onActionFinished()
                panel = null
                return true
            }

            /**
             * Share is added, with order 7, only when the menu lacks it. If the lookup has not
             * finished, intent is still null and the custom item is left out.
             */
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                menu.run {
                    if (findItem(android.R.id.shareText) == null) {
                        add(
                            Menu.NONE, android.R.id.shareText, 7,
                            context.getString(PanelStrings.share)
                        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    }
                }

                intent?.let { intent ->
                    menu.run {
                        add(
                            Menu.NONE, android.R.id.custom, 100,
                            intent.getStringExtra(Intent.EXTRA_TEXT)
                        ).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
                    }

                    // Removed after serving as the title, so the label is not sent to the
                    // activity.
                    intent.removeExtra(Intent.EXTRA_TEXT)
                }
                return true
            }

            /**
             * Returning false tells the framework that the menu did not change.
             */
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
            }

            /**
             * Each new callback starts its own lookup, so every attach queries activities again.
             */
            init {
                loadSupportActivity()
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            setCustomSelectionActionModeCallback(SelectionAction())
        }

        /**
         * Returns the selection in text order whichever end is the anchor: start 10 and end 4 give
         * characters 4 to 9. No selection gives null, which every menu branch treats as nothing to
         * act on.
         */
        private fun getSelectedText(): String? {
            val selectStart = selectionStart
            val selectedEnd = selectionEnd
            return if (hasSelection()) {
                if (selectStart > selectedEnd) {
                    text.subSequence(selectedEnd, selectStart)
                } else {
                    text.subSequence(selectStart, selectedEnd)
                }.toString()
            } else {
                null
            }
        }

        /**
         * 所属面板，菜单操作完成后用于收起面板并回调
         */
        var panel: ScreenTranslationResultPanel? = null
    }

}
