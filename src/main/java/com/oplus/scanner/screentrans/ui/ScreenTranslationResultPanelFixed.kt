/*
 * Shows a screen translation as loading, then as source and translated text inside a bottom sheet,
 * and sizes those views from the sheet's measured height. The constructor inflates the layout,
 * fills the superclass view fields and configures the sheet. showLoading shows it and, after
 * layout, adjustPanelHeight stores animationOffsetEnd. showResult then runs adjustResultLayout,
 * which stores state and animationOffsetStart, and onExpandClick reads both to switch the source
 * text between two lines and a larger height. The state callback is passed to the behavior in
 * showResult and passed again in handleDismiss, and panelState tracks what it reports.
 */
package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper

import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.c_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ScreenUtils

import commonres.CommonDimens
import commonres.Styles
import panelres.PanelDimens
import translationres.Ids
import translationres.Layouts
import translationres.Strings
import translationres.TranslationDimens

import kotlin.math.roundToInt

class ScreenTranslationResultPanelFixed(context: Context, onEvent: ScreenTranslationResultPanel.PanelListener) : ScreenTranslationResultPanel(context, onEvent) {

    private val behavior: COUIBottomSheetBehavior<*>
    private val dialog: c_2

    /**
     * Starts at 0. setupDialog sets it to half-expanded on large screens and to expanded
     * elsewhere, and after showResult each state reported to stateCallback replaces it.
     * onExpandClick chooses its large-screen branch from this value.
     */
    private var panelState = 0

    /**
     * Subtracted from the panel's maximum height in adjustPanelHeight and from the half-expanded
     * limit in onExpandClick.
     */
    private val verticalOffset = context.resources.getDimension(PanelDimens.panel_vertical_offset)

    /**
     * Passed to behavior.c1 in showResult and to behavior.m1 in handleDismiss. While passed in, it
     * keeps panelState current.
     */
    private val stateCallback = object : COUIBottomSheetBehavior.i_2 {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            LogUtils2.debug(TAG, "stateCallback $newState")
            panelState = newState
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    init {
        // Every view is looked up and stored in the superclass fields before create() is called on
        // the panel. The view fields are read by the methods below without null checks.
        dialog = c_2(ContextThemeWrapper(context, Styles.base_theme), Styles.panel_theme).apply {
            setContentView(layoutInflater.inflate(Layouts.panel_screen_translation_result, null))
            this.context.setTheme(Styles.panel_theme)
            // On large screens the root view first takes the full screen height. adjustPanelHeight
            // later replaces it with animationOffsetEnd.
            if (ScreenUtils.isLargeScreen(context)) {
                e1().layoutParams.height = ScreenUtils.getScreenHeight(context)
            }
            lottie = e1().findViewById(Ids.lottie_loading)
            startLoading(context)
            loadingGroup = e1().findViewById(Ids.loading_group)
            transNoTextImage = e1().findViewById(Ids.trans_no_text_image)
            statusText = e1().findViewById(Ids.status_text)
            resultView = e1().findViewById(Ids.result_view)
            fromLanguageTextView = e1().findViewById(Ids.from_language_text)
            fromResultTextView = e1().findViewById(Ids.from_result_text)
            // Both result text views hold a reference back to this panel.
            fromResultTextView.panel = this@ScreenTranslationResultPanelFixed
            fromResultTextScroll = e1().findViewById(Ids.from_result_scroll)
            fromResultTextScroll.tag = "from"
            expandFromImageView = e1().findViewById(Ids.expand_from_image)
            expandFromImageView.setOnClickListener {
                onExpandClick(it)
            }
            toLanguageTextView = e1().findViewById(Ids.to_language_text)
            toResultTextView = e1().findViewById(Ids.to_result_text)
            toResultTextView.panel = this@ScreenTranslationResultPanelFixed
            toResultTextScroll = e1().findViewById(Ids.to_result_scroll)
            toResultTextScroll.tag = "to"
            copyImageView = e1().findViewById(Ids.copy_image)
            copyImageView.setOnClickListener(::onCopyClick)
            create()
        }
        // behavior must be assigned before setupDialog runs, because setupDialog reads it.
        behavior = dialog.q() as COUIBottomSheetBehavior<*>
        dialog.setupDialog()
    }

    private fun c_2.setupDialog() {
        setTitle(Strings.screen_translation_title)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        g2(false)
        setOnDismissListener(::handleDismiss)
        n2(false)
        N2(true)
        // 2008 is the system dialog window type
        window?.apply {
            setType(2008)
        }
        this@ScreenTranslationResultPanelFixed.behavior.apply {
            j0(true)
            this@setupDialog.g2(false)
            v0(true)
            n0(0.6f)
            // Large screens start half-expanded and are the only case that calls l0(false). Phones
            // start expanded. The same value goes to both w0 and v1.
            panelState = if (ScreenUtils.isLargeScreen(this@setupDialog.context)) {
                l0(false)
                BottomSheetBehavior.STATE_HALF_EXPANDED
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
            w0(panelState)
            v1(panelState)
        }
    }

    /**
     * The arrow's rotation is the expanded flag: 0 means collapsed, so this call expands, and 180
     * means expanded, so this call collapses.
     */
    private fun onExpandClick(view: View) {
        if (view.rotation == 0f) {
            view.rotation = 180f
            // Raising maxLines to lineCount and measuring at the exact current width with an
            // unspecified height gives the full text height in measuredHeight without a layout
            // pass.
            fromResultTextView.maxLines = fromResultTextView.lineCount
            fromResultTextView.measure(
                View.MeasureSpec.makeMeasureSpec(
                    fromResultTextView.width,
                    View.MeasureSpec.EXACTLY
                ),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(view.context), View.MeasureSpec.UNSPECIFIED)
            )
            // The tallest the source scroll may grow, for example animationOffsetStart 750 minus
            // parent y 150 minus topOffset 30 gives 570.
            val maxHeight =
                animationOffsetStart - (fromResultTextScroll.parent as ViewGroup).y - topOffset
            // How much the source scroll would grow to show all the text, for example measured 700
            // minus current 120 gives 580.
            val deltaHeight = fromResultTextView.measuredHeight - fromResultTextScroll.height
            if (ScreenUtils.isLargeScreen(dialog.context)) {
                // When expanded, the scroll height is capped at maxHeight with scrolling enabled,
                // otherwise it grows to the full text. Each completion callback checks again
                // whether the translated text overflows its scroll, since the space it has has
                // changed.
                if (panelState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (fromResultTextView.measuredHeight > maxHeight) {
                        fromResultTextScroll.needScroll = true
                        val limitHeight = maxHeight.toInt()
                        animateValue(fromResultTextScroll.height, limitHeight, {
                            fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                            fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                        }, {
                            toResultTextScroll.needScroll = (
                                toResultTextView.height > toResultTextScroll.height
                            )
                            fromResultTextScroll.flashScrollbars()
                        })
                    } else {
                        fromResultTextScroll.needScroll = false
                        animateValue(
                            fromResultTextScroll.height,
                            fromResultTextView.measuredHeight,
                            {
                                fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                                fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                            },
                            {
                                toResultTextScroll.needScroll = (
                                    toResultTextView.height > toResultTextScroll.height
                                )
                            }
                        )
                    }
                } else {
                    // The room the result card has while half-expanded, for example 1960 × 0.6 −
                    // 40 − resultView.y 300 gives 836. A card of 500 plus a delta of 580 gives
                    // 1080, more than 836, so the heights are set at once and STATE_EXPANDED is
                    // passed to behavior.v1.
                    val otherHeight =
                        animationOffsetEnd * MAX_EXPANDED_RATIO - verticalOffset - resultView.y
                    if (resultView.height + deltaHeight > otherHeight) {
                        if (fromResultTextView.measuredHeight > maxHeight) {
                            fromResultTextScroll.layoutParams.height = maxHeight.toInt()
                            fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                            fromResultTextScroll.needScroll = true
                            fromResultTextScroll.flashScrollbars()
                        } else {
                            val limitHeight = fromResultTextView.measuredHeight
                            fromResultTextScroll.layoutParams.height = limitHeight
                            fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                            fromResultTextScroll.needScroll = false
                        }
                        behavior.v1(BottomSheetBehavior.STATE_EXPANDED)
                    } else {
                        fromResultTextScroll.needScroll = false
                        animateValue(
                            fromResultTextScroll.height,
                            fromResultTextView.measuredHeight,
                            {
                                fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                                fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                            },
                            {
                                toResultTextScroll.needScroll = (
                                    toResultTextView.height > toResultTextScroll.height
                                )
                            }
                        )
                    }
                }
            } else {
                if (fromResultTextView.measuredHeight > maxHeight) {
                    fromResultTextScroll.needScroll = true
                    val limitHeight = maxHeight.toInt()
                    animateValue(fromResultTextScroll.height, limitHeight, {
                        fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                        fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                    }, {
                        toResultTextScroll.needScroll = (
                            toResultTextView.height > toResultTextScroll.height
                        )
                    })
                } else {
                    fromResultTextScroll.needScroll = false
                    animateValue(
                        fromResultTextScroll.height,
                        fromResultTextView.measuredHeight,
                        {
                            fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                            fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
                        },
                        {
                            toResultTextScroll.needScroll = (
                                toResultTextView.height > toResultTextScroll.height
                            )
                        }
                    )
                }
            }
        } else {
            // Collapsing scrolls back to the top and animates to the height saved in state.
            // maxLines returns to 2 only when the animation ends, so the full text stays laid out
            // while the view shrinks.
            view.rotation = 0f
            fromResultTextScroll.scrollTo(0, 0)
            animateValue(fromResultTextScroll.height, state, {
                fromResultTextScroll.layoutParams.height = it.animatedValue as Int
                fromResultTextScroll.layoutParams = fromResultTextScroll.layoutParams
            }, {
                fromResultTextScroll.needScroll = false
                fromResultTextView.maxLines = 2
                toResultTextScroll.needScroll = (
                    toResultTextView.height > toResultTextScroll.height
                )
            })
        }
    }

    /**
     * The post defers adjustPanelHeight until the shown panel has been laid out, so dialog.g1()
     * and loadingGroup.y are read after layout.
     */
    override fun showLoading() {
        dialog.show()
        dialog.e1().post {
            adjustPanelHeight()
        }
    }

    /**
     * Shows the panel only if it is not already showing, so this works with or without an earlier
     * showLoading. adjustResultLayout still reads the animationOffsetEnd that adjustPanelHeight
     * stored.
     */
    override fun showResult(origin: String, result: String) {
        if (!dialog.isShowing) {
            dialog.show()
        }
        super.showResult(origin, result)
        dialog.g2(true)
        dialog.k2(true)
        behavior.j0(true)
        // This is passed again on every showResult call. handleDismiss passes the same callback to
        // m1.
        behavior.c1(stateCallback)
        // Posted so that line counts, heights and screen positions are read after the new text has
        // been laid out.
        resultView.post {
            adjustResultLayout()
        }
    }

    /**
     * dismiss() always runs. hide() runs first only when the flag is true.
     */
    override fun setExpanded(dismiss: Boolean) {
        LogUtils2.debug(TAG, "dismiss $this")
        if (dismiss) {
            dialog.hide()
        }
        dialog.dismiss()
    }

    override fun handleDismiss(dialogInterface: DialogInterface) {
        // The callback is passed to m1 before the superclass handles the dismissal.
        behavior.m1(stateCallback)
        super.handleDismiss(dialogInterface)
    }

    /**
     * With dialog.g1() 2000 and verticalOffset 40, animationOffsetEnd becomes 1960. The loading
     * area gets 2000 × 0.6 − 40 − y, for example 1060 when y is 100, and the result view gets that
     * minus bottomOffset. When loadingGroup is null, neither view is resized.
     */
    private fun adjustPanelHeight() {
        val panelMaxHeight = dialog.g1()
        animationOffsetEnd = panelMaxHeight - verticalOffset
        LogUtils2.debug(
            TAG,
            "panelMaxHeight $panelMaxHeight contentViewMaxHeight $animationOffsetEnd"
        )
        if (ScreenUtils.isLargeScreen(dialog.context)) {
            dialog.e1().layoutParams.height =
                animationOffsetEnd.roundToInt()
            dialog.e1().layoutParams = dialog.e1().layoutParams
        }
        loadingGroup?.apply {
            val loadingViewMaxHeight = panelMaxHeight * MAX_EXPANDED_RATIO - verticalOffset - y
            layoutParams.height =
                loadingViewMaxHeight.roundToInt()
            layoutParams = layoutParams
            resultView.layoutParams.height =
                (loadingViewMaxHeight - bottomOffset).roundToInt()
            resultView.layoutParams = resultView.layoutParams
        }
    }

    /**
     * Sizes the result views once the text is known. Its order matters: state must hold the
     * collapsed source height before any expansion, and animationOffsetStart must be set before
     * onExpandClick can use it.
     */
    private fun adjustResultLayout() {
        LogUtils2.debug(
            TAG,
            "lines fromResultTextView ${fromResultTextView.lineCount} toResultTextView ${toResultTextView.lineCount}"
        )
        // Text of two lines or fewer already fits the collapsed view. The arrow is set to GONE,
        // not INVISIBLE, so it takes no space.
        if (fromResultTextView.lineCount <= 2) {
            expandFromImageView.visibility = View.GONE
        } else {
            expandFromImageView.visibility = View.VISIBLE
            // The horizontal scroll padding goes on the end side of the text: the left in
            // right-to-left layouts and the right otherwise.
            if (fromResultTextView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                fromResultTextScroll.setPadding(
                    fromResultTextScroll.context.resources.getDimension(CommonDimens.scroll_padding_horizontal).toInt(),
                    fromResultTextScroll.paddingTop,
                    0,
                    fromResultTextScroll.paddingBottom
                )
            } else {
                val fromOffsetScrollHorizontal =
                    fromResultTextScroll.context.resources.getDimension(CommonDimens.scroll_padding_horizontal).toInt()
                fromResultTextScroll.setPadding(
                    0,
                    fromResultTextScroll.paddingTop,
                    fromOffsetScrollHorizontal,
                    fromResultTextScroll.paddingBottom
                )
            }
        }
        // The collapsed height of the source scroll, which onExpandClick animates back to.
        state = fromResultTextScroll.height
        // One array is reused for both screen positions, so the card's top is measured relative to
        // the panel root.
        val location = IntArray(2)
        dialog.e1().getLocationOnScreen(location)
        val parentTop = location[1]
        resultView.getLocationOnScreen(location)
        val cardTop = location[1]
        // For example 1960 − (900 − 500) − 40 − 20 gives a card height of 1500. Half of it, 750,
        // becomes animationOffsetStart, the base of onExpandClick's maxHeight.
        val cardHeight =
            animationOffsetEnd - (cardTop - parentTop) - dialog.context.resources.getDimension(CommonDimens.panel_padding_bottom) - dialog.context.resources.getDimension(
                TranslationDimens.result_card_margin_bottom
            )
        animationOffsetStart = cardHeight / 2
        LogUtils2.debug(TAG, "cardHeight $animationOffsetStart")
        // Puts the result card back to wrap content, replacing the fixed height set in
        // adjustPanelHeight.
        resultView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        resultView.layoutParams = resultView.layoutParams
        if (toResultTextScroll.height < toResultTextView.height) {
            // The translated scroll may grow by at most 40% of animationOffsetEnd, for example
            // 1960 × 0.4 = 784. An overflow of 1000 grows it by 784 and turns scrolling on. An
            // overflow of 300 grows it to the full text height.
            val targetLimitHeight = animationOffsetEnd * (1 - MAX_EXPANDED_RATIO)
            val delta = toResultTextView.height - toResultTextScroll.height
            val needScroll = targetLimitHeight < delta
            // needScroll is computed before this branch and applied to both. On large screens,
            // STATE_EXPANDED is passed to v1 and no height animation runs.
            if (ScreenUtils.isLargeScreen(dialog.context)) {
                (dialog.q() as? COUIBottomSheetBehavior<FrameLayout>)?.v1(
                    BottomSheetBehavior.STATE_EXPANDED
                )
                toResultTextScroll.flashScrollbars()
            } else {
                dialog.e1().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                dialog.e1().layoutParams = dialog.e1().layoutParams
                if (targetLimitHeight < delta) {
                    animateValue(toResultTextScroll.height, (toResultTextScroll.height + targetLimitHeight).toInt(), {
                        toResultTextScroll.layoutParams.height = it.animatedValue as Int
                        toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
                    }, {
                        // After growing, the translated scroll returns to wrap content rather than
                        // keeping a fixed height.
                        toResultTextScroll.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
                    })
                } else {
                    animateValue(toResultTextScroll.height, toResultTextView.height, {
                        toResultTextScroll.layoutParams.height = it.animatedValue as Int
                        toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
                    }, {
                        toResultTextScroll.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        toResultTextScroll.layoutParams = toResultTextScroll.layoutParams
                    })
                }
            }
            toResultTextScroll.needScroll = needScroll
        } else {
            toResultTextScroll.needScroll = false
            if (!ScreenUtils.isLargeScreen(dialog.context)) {
                toResultTextScroll.getLocationOnScreen(location)
                val targetHeight = (location[1] + toResultTextScroll.height + bottomOffset - parentTop).toInt()
                animateValue(
                    dialog.e1().height,
                    targetHeight,
                    {
                        dialog.e1().layoutParams.height =
                            it.animatedValue as Int
                        dialog.e1().layoutParams = dialog.e1().layoutParams
                    },
                    {
                        dialog.e1().layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        dialog.e1().layoutParams = dialog.e1().layoutParams
                    }
                )
            }
        }
    }

    private companion object {
        private const val TAG = "ScreenTranslationResultPanelFixed"
        /**
         * Used as 60% for the loading area height and the half-expanded limit, and as the
         * remaining 40% for how much the translated scroll may grow.
         */
        private const val MAX_EXPANDED_RATIO = 0.6f
    }
}
