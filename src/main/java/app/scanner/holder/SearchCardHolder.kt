/*
 * Base for search result cards: binds the title, subtitle, picture and abstract from UiBaiduData
 * and exposes kvView for subclasses to fill after calling super.bindData. In collapsed mode
 * bindAbstract waits for layout, hides kvView, and cuts the abstract to five lines with a
 * clickable show-all suffix. Clicking the suffix restores the full text and shows kvView when
 * there are pairs to show. The collapsed flag also hides the divider.
 */
package app.scanner.holder

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.scanner.result.UiBaiduData
import com.oplus.scanner.common.base.datas.SecuritySearchResult.CardKv
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.LinkClickSpan
import com.oplus.scanner.ui.panel.PanelIdResources
import res.ids.StringIds

abstract class SearchCardHolder(
    itemView: View,
    private val collapsed: Boolean,
) : BaseSearchViewHolder(itemView) {

    companion object {
        private const val MAX_ABSTRACT_LINES = 5
    }

    private val titleView: TextView = itemView.findViewById(PanelIdResources.title)
    private val subTitleView: TextView = itemView.findViewById(PanelIdResources.subTitle)
    private val imageContainer: FrameLayout = itemView.findViewById(PanelIdResources.imageContainer)
    private val thumbnailView: ImageView = itemView.findViewById(PanelIdResources.thumbnail)
    private val thumbnailBorderView: ImageView = itemView.findViewById(PanelIdResources.thumbnailBorder)
    private val badgeView: ImageView = itemView.findViewById(PanelIdResources.badge)
    private val subtitleView: TextView = itemView.findViewById(PanelIdResources.subtitleLabel)
    private val abstractView: TextView = itemView.findViewById(PanelIdResources.abstractText)
    /**
     * Protected so subclasses can render their key/value text into it after the shared binding.
     */
    protected val kvView: TextView = itemView.findViewById(PanelIdResources.kvText)
    private val dividerView: TextView = itemView.findViewById(PanelIdResources.divider)

    init {
        updateDividerVisibility()
    }

    override fun bindData(searchData: Any, query: String?) {
        searchData.let {
            when (it) {
                is UiBaiduData -> {
                    setTrimmedText(titleView, it.data.title)
                    setTrimmedText(subTitleView, it.data.subTitle)
                    loadPicture(
                        thumbnailView,
                        thumbnailBorderView,
                        badgeView,
                        imageContainer,
                        it.data.imageUrl
                    )
                    bindAbstract(abstractView, it.data.abstract, it.data.title, it.data.cardKv)
                }
            }
        }
    }

    protected fun bindAbstract(
        textView: TextView,
        text: String?,
        title: String?,
        cardKv: List<CardKv>?,
    ) {
        // A null or blank abstract hides the view and returns before any post, so kvView
        // visibility is left as it was.
        val trimText = text?.trim().orEmpty()
        if (TextUtils.isEmpty(trimText)) {
            textView.visibility = View.GONE
            return
        }
        textView.text = trimText
        // INVISIBLE rather than GONE keeps the view in layout, so lineCount and layout are usable
        // in the posted block.
        textView.visibility = View.INVISIBLE
        // Measured after layout: in collapsed mode the abstract is cut to the line limit
        // and ends with a clickable suffix that expands the text and the key/value view.
        textView.post {
            if (collapsed) {
                kvView.visibility = View.GONE
                // In SecuritySearchViewHolder and TrimmedKvCardHolder the first two entries do not
                // count, matching TrimmedKvCardHolder, which renders only from index 2. For
                // example, two complete pairs give false there but true in other holders.
                var isHasKv = false
                cardKv?.let {
                    for ((index, kv) in cardKv.withIndex()) {
                        if (this is SecuritySearchViewHolder || this is TrimmedKvCardHolder) {
                            if (index < 2) continue
                            if (kv.key == null || kv.value == null) continue
                        } else {
                            if (kv.key == null || kv.value == null) continue
                        }
                        isHasKv = true
                    }
                }

                val lineCount = textView.lineCount
                val showAllText =
                    context.resources?.getString(StringIds.showAll) ?: ""
                // At exactly five lines the suffix is appended to test whether it spills past the
                // limit.
                val newLineCount =
                    if (lineCount == MAX_ABSTRACT_LINES) {
                        textView.text = trimText + showAllText
                        textView.lineCount
                    } else {
                        lineCount
                    }
                // Truncation is needed if the abstract alone exceeds five lines or the suffix
                // pushes it past five.
                val isNeedShowAll = lineCount > MAX_ABSTRACT_LINES
                        || newLineCount > MAX_ABSTRACT_LINES
                // With no truncation and no hidden pairs, the plain abstract is shown and no
                // suffix is added.
                if (!isNeedShowAll && !isHasKv) {
                    textView.text = trimText
                    textView.visibility = View.VISIBLE
                    return@post
                }
                // The three dots counted in allLength are the "..." prefix added only when
                // truncating.
                val showAll =
                    if (isNeedShowAll) "..." + showAllText else showAllText
                val allLength =
                    if (isNeedShowAll) showAllText.length + 3 else showAllText.length
                // The fifth line's end is used when truncating, otherwise the last line's end.
                val bottomLineEndIndex =
                    textView.layout.getLineEnd(if (isNeedShowAll) MAX_ABSTRACT_LINES - 1 else lineCount - 1)
                // For example, if line five ends at 200 and showAllText is 4 chars, then 200 - (4
                // + 3) = 193 chars are kept. With no truncation and lineCount other than 5,
                // nothing is cut. The min keeps the end within trimText.
                val lastDrawIndex = Math.min(
                    bottomLineEndIndex - (if (!isNeedShowAll && lineCount != MAX_ABSTRACT_LINES) 0 else allLength),
                    trimText.length
                )
                val finalText = trimText.substring(0, lastDrawIndex)
                val span = SpannableStringBuilder(finalText + showAll)
                // The click span runs from the first occurrence of showAllText to the end of the
                // text.
                val index = span.indexOf(showAllText)
                val clickSpan = LinkClickSpan(context)
                span.setSpan(
                    clickSpan,
                    index,
                    span.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // LinkMovementMethod lets the click span receive taps; the transparent highlight
                // hides the press color.
                textView.movementMethod = LinkMovementMethod.getInstance()
                textView.highlightColor = Color.TRANSPARENT
                textView.text = span
                textView.visibility = View.VISIBLE
                // Restoring the text drops the span, so the suffix disappears once the abstract is
                // expanded.
                clickSpan.setOnClickAction {
                    DI.panel.onNameChanged(title)
                    textView.text = trimText
                    if (isHasKv) {
                        kvView.visibility = View.VISIBLE
                    }
                }
            }
            // The non-collapsed path reaches only this line, showing the text as laid out.
            textView.visibility = View.VISIBLE
        }
    }

    /**
     * Collapsed cards hide the divider; expanded ones show it.
     */
    protected fun updateDividerVisibility() {
        if (collapsed) {
            dividerView.visibility = View.GONE
        } else {
            dividerView.visibility = View.VISIBLE
        }
    }
}
