/*
 * Shows a streamed LLM answer under a title whose label is drawn as an icon. The answer text is
 * revealed through COUIAnimateTextView, and contentLayout fades in only once the answer is both
 * finished and fully shown. bindData compares each incoming answer with lastAnswerState: a new
 * string restarts the animated text, while a repeat of the same string can only trigger a reveal
 * that is still pending. The text view's callbacks mark the text as shown and, for finished data,
 * reveal the content and forward the event to the outer listener. cancelAnimations stops the text
 * view and detaches its listener.
 */
package app.scanner.holder

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.scanner.result.UiLLMData
import app.ui.compat.CompatResources
import com.oplus.scanner.ui.panel.PanelDrawableResources
import com.oplus.scanner.ui.panel.PanelIdResources
import com.oplus.scanner.ui.panel.widget.COUIAnimateTextView
import com.oplus.scanner.ui.panel.widget.COUIAnimateTextView.AnimationListener
import com.oplus.scanner.ui.panel.widget.WeakDrawableSpan
import res.ids.DimenIds
import res.ids.StringIds

/**
 * listener is read at each callback, so a later setListener applies to the events that follow it,
 * while showDivider is applied to the divider only in init.
 */
class AnswerCardHolder(
    itemView: View,
    private var listener: AnimationListener?,
    private var showDivider: Boolean,
) : BaseSearchViewHolder(itemView) {

    companion object

    private val answerText: COUIAnimateTextView = itemView.findViewById(PanelIdResources.answerText)
    private val contentLayout: LinearLayout = itemView.findViewById(PanelIdResources.contentLayout)
    private val titleView: TextView = itemView.findViewById(PanelIdResources.answerTitle)
    private val dividerView: View = itemView.findViewById(PanelIdResources.answerDivider)
    /**
     * Callbacks read finished from this field when the animation reports, not from the data that
     * started the animation.
     */
    private var currentData: UiLLMData? = null
    /**
     * first is the answer last handed to the text view; second is whether that text has been fully
     * shown. A null answer equals the initial null, so bindData leaves the text view untouched for
     * it.
     */
    private var lastAnswerState: Pair<String?, Boolean> = Pair(null, false)
    // Whether the finished answer has already revealed contentLayout and notified the listener.
    private var contentRevealed = false

    init {
        titleView.text = buildTitleSpan()
        // contentLayout stays transparent until one of the three reveal paths sets or fades its
        // alpha.
        contentLayout.alpha = 0f
        titleView.visibility = View.VISIBLE
        if (showDivider) {
            dividerView.visibility = View.VISIBLE
        } else {
            dividerView.visibility = View.GONE
        }
        answerText.setAnimationListener(object : AnimationListener {
            override fun onTextSetImmediately() {
                // The shown flag is set even for unfinished data, so a later finished bind of the
                // same answer can still reveal the content through bindData.
                lastAnswerState = Pair(lastAnswerState.first, true)
                currentData?.apply {
                    if (finished) {
                        contentRevealed = true
                        contentLayout.alpha = 1f
                        listener?.onTextSetImmediately()
                    }
                }
            }

            override fun onCharRevealed(drawIndex: Int) {
                listener?.onCharRevealed(drawIndex)
            }

            override fun onAnimationEnd() {
                lastAnswerState = Pair(lastAnswerState.first, true)
                currentData?.apply {
                    if (finished) {
                        contentRevealed = true
                        fadeIn(contentLayout, 200)
                        listener?.onAnimationEnd()
                    }
                }
            }
        })
    }

    /**
     * Wraps inner in a one-layer LayerDrawable inset on the left and right; the caller must widen
     * the bounds by twice the inset to keep the icon's size.
     */
    private fun createInsetDrawable(inner: Drawable?, inset: Int): Drawable {
        val layer = LayerDrawable(arrayOf(inner))
        layer.setLayerInset(0, inset, 0, inset, 0)
        return layer
    }

    private fun buildTitleSpan(): SpannableString {
        val labelString = context.resources.getString(StringIds.titleLabel)
        val labelText = context.resources.getString(
            StringIds.answerTitleFormat,
            labelString
        )
        val span = SpannableString(labelText)
        // Without the icon the title keeps the formatted text as plain characters.
        val icon = CompatResources.getDrawable(context, PanelDrawableResources.titleIcon) ?: return span
        val iconSize = context.resources.getDimensionPixelSize(DimenIds.titleIconWidth)
        val iconTextSize = context.resources.getDimensionPixelSize(DimenIds.titleIconHeight)
        val horizontalPadding = context.resources.getDimensionPixelSize(DimenIds.titleIconPadding)
        icon.setBounds(0, 0, iconSize, iconTextSize)
        val insetIcon = createInsetDrawable(icon, horizontalPadding)
        // For example, an iconSize of 20 and a padding of 4 give bounds 28 wide, so the icon keeps
        // its width of 20 between the two insets.
        insetIcon.setBounds(0, 0, iconSize + horizontalPadding * 2, iconTextSize)
        // The label inside the title text is drawn as the padded icon.
        val iconSpan = WeakDrawableSpan(insetIcon, 4)
        val labelIndex = labelText.indexOf(labelString)
        span.setSpan(
            iconSpan,
            labelIndex,
            labelIndex + labelString.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return span
    }

    private fun bindAnswer(uiData: UiLLMData) {
        if (TextUtils.isEmpty(uiData.data.answer)) {
            answerText.visibility = View.GONE
        } else {
            // Both flags are reset before the new text starts, so a reveal recorded for the
            // previous answer does not carry over.
            lastAnswerState = Pair(uiData.data.answer, false)
            contentRevealed = false
            answerText.setAnimatedText(
                uiData.data.answer,
                uiData.finished,
                uiData.lastTextPosition.get()
            )
            answerText.visibility = View.VISIBLE
        }
    }

    override fun bindData(searchData: Any, query: String?) {
        searchData.let {
            when (it) {
                is UiLLMData -> {
                    currentData = it
                    if (it.data.answer != lastAnswerState.first) {
                        bindAnswer(it)
                    } else if (it.finished && lastAnswerState.second && !contentRevealed) {
                        contentRevealed = true
                        fadeIn(contentLayout, 200)
                        listener?.onAnimationEnd()
                    }
                }
            }
        }
    }

    /**
     * Clears the text view's listener, so no further callbacks reach this holder until one is set
     * again.
     */
    fun cancelAnimations() {
        answerText.stopAnimation()
        answerText.clearAnimationListener()
        answerText.resetState()
    }

    fun setListener(listener: AnimationListener?, showDivider: Boolean) {
        this.listener = listener
        this.showDivider = showDivider
    }
}
