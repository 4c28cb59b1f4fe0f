package com.oplus.scanner.markdown.core

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint

/**
 * Sizes and colours of rendered markdown. A value left at 0 falls back to one worked out from the
 * text paint (colours) or the screen density (sizes).
 */
class MarkdownTheme private constructor(builder: Builder) {

    private val density = builder.density
    private val blockMargin = builder.blockMargin
    private val linkColor = builder.linkColor
    private val blockQuoteWidth = builder.blockQuoteWidth
    private val bulletWidth = builder.bulletWidth
    private val codeBlockMargin = builder.codeBlockMargin
    private val codeBackgroundColor = builder.codeBackgroundColor
    private val codeTextSize = builder.codeTextSize
    private val codeTextColor = builder.codeTextColor
    private val codeBlockBackgroundColor = builder.codeBlockBackgroundColor
    private val codeBlockTextSize = builder.codeBlockTextSize
    private val codeBlockTextColor = builder.codeBlockTextColor
    private val headingTextSizeMultipliers = builder.headingTextSizeMultipliers
    private val thematicBreakHeight = builder.thematicBreakHeight
    private val thematicBreakColor = builder.thematicBreakColor
    private val headingBreakHeight = builder.headingBreakHeight
    private val headingBreakColor = builder.headingBreakColor
    private val paragraphMarginTop = builder.paragraphMarginTop
    private val paragraphMarginBottom = builder.paragraphMarginBottom
    private val listItemSpacing = builder.listItemSpacing
    private val listItemColor = builder.listItemColor

    private fun dp(value: Int): Int = (value * density + 0.5f).toInt()

    fun blockMargin(): Int = if (blockMargin > 0) blockMargin else dp(DEFAULT_BLOCK_MARGIN_DP)

    fun blockQuoteWidth(): Int = if (blockQuoteWidth > 0) blockQuoteWidth else dp(DEFAULT_QUOTE_WIDTH_DP)

    fun bulletWidth(): Int = if (bulletWidth > 0) bulletWidth else dp(DEFAULT_BULLET_WIDTH_DP)

    fun codeBlockMargin(): Int = if (codeBlockMargin > 0) codeBlockMargin else dp(DEFAULT_CODE_MARGIN_DP)

    fun paragraphMarginTop(): Int = paragraphMarginTop

    fun paragraphMarginBottom(): Int = paragraphMarginBottom

    fun listItemSpacing(): Int = listItemSpacing

    /** The bullet or number colour of a list item; the text colour when none is set. */
    fun listItemColor(paint: Paint): Int = if (listItemColor != 0) listItemColor else paint.color

    fun applyLinkStyle(paint: TextPaint) {
        paint.isUnderlineText = true
        paint.color = if (linkColor != 0) linkColor else paint.linkColor
    }

    /** A quote's bar colour: the text colour at a quarter alpha. */
    fun blockQuoteColor(paint: Paint): Int = applyAlpha(paint.color, QUOTE_ALPHA)

    fun applyCodeTextStyle(paint: TextPaint) {
        paint.typeface = Typeface.MONOSPACE
        if (codeTextColor != 0) paint.color = codeTextColor
        if (codeTextSize > 0) paint.textSize = codeTextSize.toFloat()
    }

    fun codeBackgroundColor(paint: Paint): Int =
        if (codeBackgroundColor != 0) codeBackgroundColor else applyAlpha(paint.color, CODE_ALPHA)

    fun applyCodeBlockTextStyle(paint: TextPaint) {
        paint.typeface = Typeface.MONOSPACE
        if (codeBlockTextColor != 0) paint.color = codeBlockTextColor
        if (codeBlockTextSize > 0) paint.textSize = codeBlockTextSize.toFloat()
    }

    fun codeBlockBackgroundColor(paint: Paint): Int =
        if (codeBlockBackgroundColor != 0) codeBlockBackgroundColor else applyAlpha(paint.color, CODE_ALPHA)

    /** Text size factor of a heading of [level] 1..6. */
    fun headingTextSizeMultiplier(level: Int): Float {
        val multipliers = headingTextSizeMultipliers ?: DEFAULT_HEADING_MULTIPLIERS
        return multipliers[(level - 1).coerceIn(0, multipliers.size - 1)]
    }

    fun thematicBreakHeight(paint: Paint): Int =
        if (thematicBreakHeight > 0) thematicBreakHeight else (paint.strokeWidth + 0.5f).toInt().coerceAtLeast(1)

    fun thematicBreakColor(paint: Paint): Int =
        if (thematicBreakColor != 0) thematicBreakColor else applyAlpha(paint.color, BREAK_ALPHA)

    fun headingBreakHeight(): Int = headingBreakHeight

    fun headingBreakColor(paint: Paint): Int =
        if (headingBreakColor != 0) headingBreakColor else applyAlpha(paint.color, BREAK_ALPHA)

    /** A heading of [level] 1..6: its text size factor, in bold. */
    fun applyStyle(paint: TextPaint, level: Int) {
        paint.textSize = paint.textSize * headingTextSizeMultiplier(level)
        paint.typeface = Typeface.create(paint.typeface, Typeface.BOLD)
    }

    /** The line under a heading: its colour, and its height as the stroke width. */
    fun applyBarPaint(paint: Paint) {
        paint.style = Paint.Style.FILL
        paint.color = headingBreakColor(paint)
        paint.strokeWidth = headingBreakHeight().toFloat()
    }

    private fun applyAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha shl 24)

    class Builder internal constructor(internal val density: Float) {
        internal var blockMargin = 0
        internal var linkColor = 0
        internal var blockQuoteWidth = 0
        internal var bulletWidth = 0
        internal var codeBlockMargin = 0
        internal var codeBackgroundColor = 0
        internal var codeTextSize = 0
        internal var codeTextColor = 0
        internal var codeBlockBackgroundColor = 0
        internal var codeBlockTextSize = 0
        internal var codeBlockTextColor = 0
        internal var headingTextSizeMultipliers: FloatArray? = null
        internal var thematicBreakHeight = 0
        internal var thematicBreakColor = 0
        internal var headingBreakHeight = 0
        internal var headingBreakColor = 0
        internal var paragraphMarginTop = 0
        internal var paragraphMarginBottom = 0
        internal var listItemSpacing = 0
        internal var listItemColor = 0

        fun blockMargin(value: Int) = apply { blockMargin = value }
        fun linkColor(value: Int) = apply { linkColor = value }
        fun blockQuoteWidth(value: Int) = apply { blockQuoteWidth = value }
        fun bulletWidth(value: Int) = apply { bulletWidth = value }
        fun codeBlockMargin(value: Int) = apply { codeBlockMargin = value }
        fun codeBackgroundColor(value: Int) = apply { codeBackgroundColor = value }
        fun codeTextSize(value: Int) = apply { codeTextSize = value }
        fun codeTextColor(value: Int) = apply { codeTextColor = value }
        fun codeBlockBackgroundColor(value: Int) = apply { codeBlockBackgroundColor = value }
        fun codeBlockTextSize(value: Int) = apply { codeBlockTextSize = value }
        fun codeBlockTextColor(value: Int) = apply { codeBlockTextColor = value }
        fun headingTextSizeMultipliers(value: FloatArray) = apply { headingTextSizeMultipliers = value }
        fun thematicBreakHeight(value: Int) = apply { thematicBreakHeight = value }
        fun thematicBreakColor(value: Int) = apply { thematicBreakColor = value }
        fun headingBreakHeight(value: Int) = apply { headingBreakHeight = value }
        fun headingBreakColor(value: Int) = apply { headingBreakColor = value }
        fun paragraphMarginTop(value: Int) = apply { paragraphMarginTop = value }
        fun paragraphMarginBottom(value: Int) = apply { paragraphMarginBottom = value }
        fun listItemSpacing(value: Int) = apply { listItemSpacing = value }
        fun listItemColor(value: Int) = apply { listItemColor = value }

        fun build() = MarkdownTheme(this)
    }

    companion object {
        private const val DEFAULT_BLOCK_MARGIN_DP = 24
        private const val DEFAULT_QUOTE_WIDTH_DP = 4
        private const val DEFAULT_BULLET_WIDTH_DP = 6
        private const val DEFAULT_CODE_MARGIN_DP = 8
        private const val QUOTE_ALPHA = 0x40
        private const val CODE_ALPHA = 0x19
        private const val BREAK_ALPHA = 0x19
        private val DEFAULT_HEADING_MULTIPLIERS = floatArrayOf(2f, 1.5f, 1.17f, 1f, .83f, .67f)

        @JvmStatic
        fun builderWithDefaults(context: Context) = Builder(context.resources.displayMetrics.density)
    }
}
