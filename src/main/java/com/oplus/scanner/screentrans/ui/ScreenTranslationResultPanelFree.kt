/*
 * Shows a translation result card inside a full-screen, transparent system dialog and places it
 * below, above or centred on the screen relative to dependingRect. The constructor builds the
 * themed context, the container and the dialog, inflates the card, and then computes its layout
 * params, which also fixes `position` for the panel's lifetime. showResult defers to a posted step
 * that records the collapsed height (`state`) and `animationOffsetStart`, and may grow the
 * translated text's scroll. The expand toggle later reads those values. Every animation frame
 * rewrites the shared `cardParams` and reassigns it, so the card's anchored edge follows
 * `position`. The close button, an outside touch, Back and Home all end in setExpanded, which
 * dismisses the dialog and notifies onEvent.
 */
package com.oplus.scanner.screentrans.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.RectF
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper

import baseres.BaseDimens
import baseres.BaseStyles

import com.airbnb.lottie.LottieAnimationView
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils

import commonres.Dimens
import commonres.Styles

import kotlin.math.max
import kotlin.math.min

import panelres.PanelDimens
import panelres.PanelDrawables
import panelres.PanelIds
import panelres.PanelLayouts
import panelres.PanelStrings

/**
 * dependingRect is compared directly with screen sizes and margins, so it is treated as screen
 * coordinates; it is also logged on creation.
 */
class ScreenTranslationResultPanelFree(
    context: Context,
    onEvent: ScreenTranslationResultPanel.PanelListener,
    private val dependingRect: RectF,
) : ScreenTranslationResultPanel(context, onEvent) {
    /**
     * Gap kept between the card and dependingRect, and added to both screen insets below.
     */
    private val yOffset = context.resources.getDimension(BaseDimens.panel_offset_y)
    /**
     * Smallest top margin the card may take: the top inset plus yOffset.
     */
    private val topLimit = ScreenUtils.getTopInset(context) + yOffset
    /**
     * Bottom bound for the card: it is used as the card's bottomMargin and subtracted from the
     * screen height when clamping.
     */
    private val bottomInset = ScreenUtils.getBottomInset(context) + yOffset
    /**
     * Index 0 is read as the width and index 1 as the height throughout.
     */
    private val screenSize = ScreenUtils.getScreenSize(context)
    /**
     * Only a default: createCardParams overwrites it during init.
     */
    private var position = Position.CENTER
    private val themedContext: Context
    private val contentContainer: ResultContainer
    private val dialog: Dialog
    private val cardLayout: LinearLayout
    private val cardParams: FrameLayout.LayoutParams

    init {
        LogUtils2.debug(
            "ScreenTranslationResultPanelFree",
            dependingRect.toString()
        )
        // Must be assigned before createDialog, because createWindowParams reads this field for
        // the window title.
        themedContext = ContextThemeWrapper(context, BaseStyles.panel_theme)
        contentContainer = ResultContainer(this, themedContext)
        contentContainer.clipToPadding = false
        dialog = createDialog(themedContext)
        dialog.setContentView(contentContainer)
        // The card is inflated into the container, so the container's child 0 is the card; both
        // the cast below and ResultContainer's hit test rely on that.
        LayoutInflater.from(themedContext).inflate(PanelLayouts.panel_card, contentContainer)
        cardLayout = contentContainer.getChildAt(0) as LinearLayout
        // Has to run after cardLayout is set, since it mutates the card's existing layout params
        // object.
        cardParams = createCardParams()
        // Needs cardParams; it also sets animationOffsetEnd, which the later animations read.
        setupCard()
        lottie = cardLayout.findViewById<LottieAnimationView>(PanelIds.loading_lottie)
        startLoading(themedContext)
        loadingGroup = cardLayout.findViewById<View>(PanelIds.loading_group)
        transNoTextImage = cardLayout.findViewById<ImageView>(PanelIds.trans_no_text_image)
        statusText = cardLayout.findViewById<TextView>(PanelIds.status_text)
        resultView = cardLayout.findViewById<View>(PanelIds.result_view)
        fromLanguageTextView = cardLayout.findViewById<TextView>(PanelIds.from_language_text)
        fromResultTextView = cardLayout.findViewById<MoreSelectionTextView>(PanelIds.from_result_text)
        fromResultTextView.panel = this
        fromResultTextScroll = cardLayout.findViewById<NestedScrollView>(PanelIds.from_result_scroll)
        fromResultTextScroll.tag = "from"
        expandFromImageView = cardLayout.findViewById<ImageView>(PanelIds.expand_from_image)
        expandFromImageView.setOnClickListener {
            onToggleExpand(it)
        }
        toLanguageTextView = cardLayout.findViewById<TextView>(PanelIds.to_language_text)
        toResultTextView = cardLayout.findViewById<MoreSelectionTextView>(PanelIds.to_result_text)
        toResultTextView.panel = this
        toResultTextScroll = cardLayout.findViewById<NestedScrollView>(PanelIds.to_result_scroll)
        toResultTextScroll.tag = "to"
        copyImageView = cardLayout.findViewById<ImageView>(PanelIds.copy_image)
        copyImageView.setOnClickListener {
            onCopyClick(it)
        }
    }

    /**
     * Outside-touch cancelling is off; the window fills the screen, so ResultContainer decides
     * what an outside touch does.
     */
    private fun createDialog(context: Context): Dialog {
        return Dialog(context).apply {
            setCanceledOnTouchOutside(false)
            // create() builds the window before its decor background and attributes are changed
            // below.
            create()
            setOnDismissListener { handleDismiss(it) }

            window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
            window?.attributes = createWindowParams()
        }
    }

    /**
     * hiddenHeight is the part of the translated text not shown by its scroll. If the usable
     * height (animationOffsetEnd) holds the card plus that part, the scroll grows to show all the
     * text. Otherwise it grows only until the card fills the usable height, and scrolling stays
     * on. Example: with usable 2100, card 600, scroll 300 and text 900, hidden is 600; 2100 >
     * 1200, so the end height is 900. With text 2500, hidden is 2200, so the end is 300 + 2100 -
     * 600 = 1800.
     */
    private fun animateFirstStageHeight() {
        val hiddenHeight = toResultTextView.height - toResultTextScroll.height
        val end = if (animationOffsetEnd > cardLayout.height + hiddenHeight) {
            toResultTextScroll.needScroll = false
            (toResultTextScroll.height + hiddenHeight)
        } else {
            toResultTextScroll.needScroll = true
            (toResultTextScroll.height + animationOffsetEnd - cardLayout.height).toInt()
        }

        val startCardHeight = cardLayout.height
        val startScrollHeight = toResultTextScroll.height
        // Each frame derives the card height from the scroll's change, because the view has not
        // laid out yet. ABOVE keeps the bottom edge at yOffset above the rect, clamped to
        // topLimit. CENTER recentres the card. BELOW leaves the top alone unless the card would
        // cross the bottom bound.
        animateValue(startScrollHeight, end, {
            toResultTextScroll.layoutParams.apply {
                // The fixed card height from createCardParams is dropped once, so the card can
                // wrap its growing content.
                if (cardParams.height != FrameLayout.LayoutParams.WRAP_CONTENT) {
                    cardParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
                }
                this.height = it.animatedValue as Int
            }
            val frameCardHeight = startCardHeight + (it.animatedValue as Int) - startScrollHeight
            when (position) {
                Position.ABOVE -> {
                    cardParams.topMargin = (dependingRect.top - yOffset - frameCardHeight).toInt()
                    if (cardParams.topMargin < topLimit) {
                        cardParams.topMargin = topLimit.toInt()
                    }
                }

                Position.CENTER -> {
                    cardParams.topMargin = (screenSize[1] - frameCardHeight) / 2
                }

                Position.BELOW -> {
                    val maxTopMargin = screenSize[1] - bottomInset - frameCardHeight
                    if (cardParams.topMargin > maxTopMargin) {
                        cardParams.topMargin = maxTopMargin.toInt()
                    }
                }
            }
            // Reassigning the same params object requests a new layout; changing its fields alone
            // does not.
            toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
            cardLayout.layoutParams = cardParams
        }, {
            toResultTextScroll.layoutParams.apply {
                this.height = FrameLayout.LayoutParams.WRAP_CONTENT
            }
            toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
            toResultTextScroll.flashScrollbars()
        })
    }

    /**
     * The window is full screen with TOP|START gravity and translucent bars, so the card's margins
     * are used as screen coordinates and line up with dependingRect.
     */
    private fun createWindowParams(): WindowManager.LayoutParams =
        WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            0,
            0,
            WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
            PixelFormat.RGBA_8888
        ).apply {
            title = themedContext.getString(PanelStrings.window_title)
            gravity = Gravity.TOP or Gravity.START
            windowAnimations = Styles.window_animation
        }

    /**
     * Horizontally, the card goes to the screen side nearest the rect's centre. In RTL,
     * marginStart counts from the right edge, so it becomes width - margin - cardWidth. Example:
     * width 1080, margin 40 and card 900 give 40 on the near side, or 1080 - 40 - 900 = 140 when
     * the opposite edge must sit 40 from the right.
     */
    private fun createCardParams(): FrameLayout.LayoutParams {
        val cardWidth = themedContext.resources.getDimension(Dimens.card_width)
        val cardHeight = themedContext.resources.getDimension(PanelDimens.card_height)
        val centerX = dependingRect.left + dependingRect.width() / 2
        var cardMarginStart = themedContext.resources.getDimension(PanelDimens.card_margin_horizontal)
        return (cardLayout.layoutParams as FrameLayout.LayoutParams).apply {
            this.width = cardWidth.toInt()
            this.height = cardHeight.toInt()
            gravity = Gravity.TOP or Gravity.START
            if (screenSize[0] / 2 >= centerX) {
                if (themedContext.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    cardMarginStart = screenSize[0] - cardMarginStart - cardWidth
                }
            } else {
                if (themedContext.resources.configuration.layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                    cardMarginStart = screenSize[0] - cardMarginStart - cardWidth
                }
            }
            marginStart = cardMarginStart.toInt()

            val bottom = dependingRect.bottom + yOffset
            // The local copy has the same value as the field; it names it plainly inside the apply
            // block.
            val topLimit = this@ScreenTranslationResultPanelFree.topLimit
            // Tries BELOW first, then ABOVE if the top stays under topLimit, then CENTER. BELOW
            // requires bottom + card height + topLimit to fit the screen height. Example: screen
            // 2400, rect bottom 1000, yOffset 24, card 600 and topLimit 120 give 1024 + 600 + 120
            // = 1744 < 2400, so BELOW with topMargin 1024.
            topMargin =
                if (bottom + cardHeight + topLimit < screenSize[1]) {
                    position = Position.BELOW
                    bottom
                } else {
                    val top = dependingRect.top - yOffset - cardHeight
                    if (top > topLimit) {
                        position = Position.ABOVE
                        top
                    } else {
                        position = Position.CENTER
                        (screenSize[1] - cardHeight) / 2f
                    }
                }.toInt()
            bottomMargin = bottomInset.toInt()
        }
    }

    private fun setupCard() {
        // 皮肤和位置设置
        themedContext.getDrawable(PanelDrawables.card_background)?.let {
            cardLayout.background = it
            cardLayout.elevation = 60f
            cardLayout.invalidate()
        }

        cardLayout.layoutParams = cardParams
        // Vertical room between topLimit and the bottom bound; the animations treat it as the
        // card's largest height.
        animationOffsetEnd =
            screenSize[1] - topLimit - bottomInset
        // 收起键设置
        cardLayout.findViewById<View>(PanelIds.close_button)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { setExpanded(false) }
        }
    }

    /**
     * The icon's rotation holds the toggle state: 0 means collapsed and 180 means expanded.
     * Collapsing first scrolls the source text back to its top.
     */
    private fun onToggleExpand(view: View) {
        if (view.rotation == 0f) {
            view.rotation = 180f
            animateExpand()
        } else {
            view.rotation = 0f
            fromResultTextView.scrollTo(0, 0)
            animateCollapse()
        }
    }

    /**
     * Lifting maxLines to lineCount and measuring with an exact width and an unspecified height
     * gives the full height of the source text. The scroll then grows to that height, capped by
     * scrollBudget, which is animationOffsetStart less the scroll parent's y and topOffset.
     * needScroll is turned on only when the text is taller than the budget.
     */
    private fun animateExpand() {
        fromResultTextView.maxLines = fromResultTextView.lineCount
        fromResultTextView.measure(
            View.MeasureSpec.makeMeasureSpec(
                fromResultTextView.width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                ScreenUtils.getScreenHeight(themedContext), View.MeasureSpec.UNSPECIFIED
            )
        )
        val parent = fromResultTextScroll.parent as ViewGroup
        val scrollBudget = animationOffsetStart - parent.y - topOffset
        val startCardHeight = cardLayout.height
        val startScrollHeight = fromResultTextScroll.height
        fromResultTextScroll.needScroll = fromResultTextView.measuredHeight > scrollBudget
        animateValue(
            fromResultTextScroll.height,
            min(fromResultTextView.measuredHeight, scrollBudget.toInt()),
            {
                fromResultTextScroll.layoutParams.apply {
                    this.height = it.animatedValue as Int
                }
                val frameCardHeight = startCardHeight + (it.animatedValue as Int) - startScrollHeight
                // ABOVE keeps the bottom edge anchored, CENTER recentres, and BELOW moves up only
                // as far as needed to stay above the bottom bound; every case is then clamped to
                // topLimit.
                when (position) {
                    Position.ABOVE -> {
                        cardParams.topMargin = (dependingRect.top - yOffset - frameCardHeight).toInt()
                    }

                    Position.CENTER -> {
                        cardParams.topMargin = (screenSize[1] - frameCardHeight) / 2
                    }

                    Position.BELOW -> {
                        cardParams.topMargin =
                            min(
                                (screenSize[1] - bottomInset - frameCardHeight).toInt(),
                                cardParams.topMargin
                            )
                    }
                }
                if (cardParams.topMargin < topLimit) cardParams.topMargin = topLimit.toInt()
                fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                cardLayout.layoutParams = cardParams
            },
            {
                // Checks again whether the translated text overflows its scroll, now that the card
                // has changed size.
                toResultTextScroll.needScroll = toResultTextView.height > toResultTextScroll.height
                fromResultTextScroll.flashScrollbars()
            }
        )
    }

    /**
     * Shrinks the source scroll back to `state`, the height recorded in showResult. The formula
     * assumes the translated scroll takes the freed space until it reaches its text's full height,
     * so the card only moves after that point. Example: card 1500, source 800, target 400, text
     * 600; at 500 the sum 700 ≥ 600, so the card height becomes 1500 - (300 - 200) = 1400.
     */
    private fun animateCollapse() {
        val startCardHeight = cardLayout.height
        val startSourceScrollHeight = fromResultTextScroll.height
        val startTargetScrollHeight = toResultTextScroll.height
        animateValue(
            fromResultTextScroll.height,
            state,
            {
                fromResultTextScroll.layoutParams.apply {
                    this.height = it.animatedValue as Int
                }
                if (startSourceScrollHeight + startTargetScrollHeight - (it.animatedValue as Int) >= toResultTextView.height) {
                    val frameCardHeight = startCardHeight - (startSourceScrollHeight - (it.animatedValue as Int) - (toResultTextView.height - startTargetScrollHeight))
                    when (position) {
                        Position.ABOVE -> {
                            // max stops an ABOVE card from moving up while it shrinks.
                            cardParams.topMargin = max((dependingRect.top - yOffset - frameCardHeight).toInt(), cardParams.topMargin)
                        }

                        Position.CENTER -> {
                            cardParams.topMargin = (screenSize[1] - frameCardHeight) / 2
                        }

                        Position.BELOW -> {
                            // A BELOW card never goes lower than its first anchor under the rect.
                            cardParams.topMargin =
                                min(
                                    screenSize[1] - bottomInset - frameCardHeight,
                                    dependingRect.bottom + yOffset
                                ).toInt()
                        }
                    }
                    cardLayout.layoutParams = cardParams
                }
                fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
            },
            {
                // Restores the two-line collapsed state that showResult used to decide whether the
                // toggle is shown.
                fromResultTextScroll.needScroll = false
                fromResultTextView.maxLines = 2
                toResultTextScroll.needScroll = toResultTextView.height > toResultTextScroll.height
            }
        )
    }

    override fun showLoading() {
        // The dialog first appears in the loading state; showResult only fills it in later.
        dialog.show()
    }

    override fun showResult(origin: String, result: String) {
        super.showResult(origin, result)
        // Posted so line counts, heights and screen locations are read after the new text has been
        // laid out.
        resultView.post {
            LogUtils2.debug(
                "ScreenTranslationResultPanelFree",
                "lines fromResultTextView ${fromResultTextView.lineCount} toResultTextView ${toResultTextView.lineCount}"
            )
            when {
                // With two lines or fewer there is nothing to expand, so the toggle is set to GONE,
                // not INVISIBLE, and takes no space.
                fromResultTextView.lineCount <= 2 -> {
                    expandFromImageView.visibility = View.GONE
                }

                else -> {
                    // The scroll is padded on the side where the toggle icon sits (the left in
                    // RTL, the right otherwise), so the text does not run under the icon.
                    expandFromImageView.visibility = View.VISIBLE
                    if (fromResultTextView?.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        fromResultTextScroll.setPadding(
                            fromResultTextScroll.context.resources.getDimension(BaseDimens.expand_icon_padding).toInt(),
                            fromResultTextScroll.paddingTop,
                            0,
                            fromResultTextScroll.paddingBottom
                        )
                    } else {
                        fromResultTextScroll.setPadding(
                            0,
                            fromResultTextScroll.paddingTop,
                            fromResultTextScroll.context.resources.getDimension(BaseDimens.expand_icon_padding).toInt(),
                            fromResultTextScroll.paddingBottom
                        )
                    }
                }
            }
            // The collapsed source scroll height, used later as animateCollapse's target.
            state = fromResultTextScroll.height
            val location1 = IntArray(2)
            cardLayout.getLocationOnScreen(location1)
            val cardTop = location1[1]
            val location2 = IntArray(2)
            resultView.getLocationOnScreen(location2)
            val resultViewTop = location2[1]
            // Half of the usable height left after the result view's offset in the card and the
            // top and bottom spacing. Example: (2100 - 200 - 16 - 16) / 2 = 934. animateExpand
            // builds its scroll budget from this value.
            animationOffsetStart =
                (animationOffsetEnd - (resultViewTop - cardTop) -
                        themedContext.resources.getDimension(BaseDimens.result_top_spacing) -
                        themedContext.resources.getDimension(PanelDimens.result_bottom_spacing)) / 2f
            LogUtils2.debug(
                "ScreenTranslationResultPanelFree", "cardHeight $animationOffsetStart"
            )
            // The first-stage growth runs only when the translated text overflows its scroll.
            if (toResultTextScroll.height < toResultTextView.height) {
                animateFirstStageHeight()
            }
        }
    }

    /**
     * Dismisses and notifies onEvent whatever the argument is. With true, the content is hidden
     * and the window is hidden first.
     */
    override fun setExpanded(expanded: Boolean) {
        LogUtils2.debug(
            "ScreenTranslationResultPanelFree", "dismiss $this"
        )
        if (expanded) {
            contentContainer.visibility = View.GONE
            dialog.hide()
        }
        dialog.dismiss()
        onEvent.onDismiss()
    }

    /**
     * Chosen once in createCardParams; it decides which card edge each animation keeps anchored.
     */
    private enum class Position {
        ABOVE, CENTER, BELOW
    }

    /**
     * Fills the whole window. panel is cleared after the first dismissal, so later touches or keys
     * cannot call setExpanded again.
     */
    private class ResultContainer(private var panel: ScreenTranslationResultPanel?, context: Context) :
        FrameLayout(context) {

        /**
         * 工作面板消失有两种方式，分别在 ResultContainer 处理
         * 1. 触屏面板以外区域
         * 2. 点击返回键或 Home 键
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // With no card inflated, any touch dismisses the panel.
            val childAt = getChildAt(0)
            if (childAt == null) {
                panel?.setExpanded(expanded = false)
                panel = null
                return true
            }
            // 点击了工作面板以内的区域
            if (event.x >= childAt.x && event.y >= childAt.y &&
                event.x <= childAt.x + childAt.width &&
                event.y <= childAt.y + childAt.height
            ) {
                return true
            }
            // 点击了工作面板以外的区域
            panel?.setExpanded(expanded = false)
            panel = null
            return true
        }

        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            // Back and Home are consumed and dismiss the panel. When a second event for the same
            // key arrives, panel is already null, so it does nothing.
            if ((event?.keyCode == KeyEvent.KEYCODE_BACK) || (event?.keyCode == KeyEvent.KEYCODE_HOME)) {
                panel?.setExpanded(expanded = false)
                panel = null
                return true
            }
            return super.dispatchKeyEvent(event)
        }

        override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode {
            return super.startActionMode(callback, type)
        }
    }
}
