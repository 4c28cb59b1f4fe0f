/*
 * Reserves a box in the text, sized by a layout handle that the owning view creates for the
 * extended-link key, and draws a drawable in that box. Unless isThread is true, the constructor
 * finds the renderer, creates and attaches the handle, sets the drawable bounds from the handle's
 * measure(), and registers a callback. getSize turns those bounds into line metrics and a width.
 * draw positions the drawable against the line bottom and reports its top offset to the handle.
 * When the bounds change on a redraw request, RefreshRunnable reassigns the view's text to force a
 * new layout.
 */
package app.markdown.span2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.style.LeadingMarginSpan
import android.text.style.ReplacementSpan
import android.widget.TextView
import markdown.FootnoteClickListener
import app.markdown.layout.SpanCallback
import app.markdown.layout.SpanLayoutHandle
import app.text.findOwnerView
import app.text.getExtraLineSpacing
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.markdown.core.extend.ExtendLinkKey
import markdown.SpanPositions
import res.ids.DimenIds

/**
 * A [ReplacementSpan] that reserves space for an extended link image. Its size comes from the
 * layout handle obtained through [FootnoteClickListener.createLayout]. When `isThread` is true
 * the span neither measures nor draws anything.
 */
class ImageSpan2(
    private val textView: TextView?,
    private val extendInfo: ExtendLinkKey,
    private val isThread: Boolean?
) : ReplacementSpan() {

    companion object
    /**
     * The drawable's bounds hold the span's size and are the state shared by invalidateSize,
     * trimExtraLineSpacing, getSize and draw.
     */
    private val drawable = ColorDrawable(0)
    private val refresher = RefreshRunnable(textView)
    /**
     * Holds the size at the last relayout. invalidateSize compares against it to choose between
     * reassigning the text and a plain invalidate.
     */
    private var lastBounds: Rect = Rect()
    private val context = textView?.context
    private var renderer: FootnoteClickListener? = null
    private var layoutHandle: SpanLayoutHandle? = null

    init {
        // A null isThread gets the full setup here, the same as false.
        if (isThread != true) {
            renderer = textView?.findOwnerView()
            // If the created layout is not a SpanLayoutHandle, the cast gives null and the bounds
            // stay 0x0, so getSize and draw return early.
            layoutHandle = renderer?.createLayout(extendInfo) as? SpanLayoutHandle
            layoutHandle?.attach(this)
            // Passing true sets the bounds without any invalidate or refresh.
            invalidateSize(true)
            registerCallback()
        }
    }

    /**
     * For example, 10.subtractClamped(4) is 6, while 3.subtractClamped(4) and 4.subtractClamped(4)
     * return 3 and 4 unchanged.
     */
    private fun Int.subtractClamped(subtrahend: Int): Int {
        return if (this > subtrahend) {
            this - subtrahend
        } else {
            this
        }
    }

    // When the bounds still equal the measured size, remove the doubled extra line spacing from the height.
    private fun trimExtraLineSpacing() {
        if (textView == null) {
            return
        }
        val measure = layoutHandle?.measure()
        val measureWidth = measure?.first ?: 0
        val measureHeight = measure?.second ?: 0
        // The trim happens only while the bounds still equal the measurement, so repeated getSize
        // calls do not subtract twice. With measureHeight 200 and a spacing of 6, bottom becomes
        // 188; the next call sees 188 ≠ 200 and leaves it.
        if (drawable.bounds.right == measureWidth && drawable.bounds.bottom == measureHeight) {
            val spacing = textView.extraLineSpacing * 2
            if (spacing > 0) {
                drawable.bounds.bottom = measureHeight - spacing
            }
        }
    }

    private fun CharSequence?.leadingMarginSum(start: Int, end: Int): Int {
        this ?: return 0
        val ownerText = findTextView()
        // Adds the non-first-line margins of every LeadingMarginSpan over start..end in the text
        // of the view from findTextView(). The receiver is only checked for null, and the result
        // is 0 when that text is not Spannable.
        return ownerText?.text.let { it as? Spannable }
            ?.getSpans(start, end, LeadingMarginSpan::class.java)
            ?.sumOf { it.getLeadingMargin(false) }
            ?: return 0
    }

    private fun CharSequence?.resolveOffset(end: Int): Int {
        this ?: return 0
        val resources = context?.resources
        // The dimenLowK offset applies only when a newline follows the span and resources are
        // available.
        if (SpanPositions.isSpanFollowedByNewline(end, this, this@ImageSpan2) && resources != null) {
            return resources.getDimensionPixelOffset(DimenIds.dimenLowK)
        }
        return 0
    }

    private fun CharSequence?.resolveBottomOffset(start: Int): Int {
        this ?: return 0
        val resources = context?.resources
        // This offset applies only when newlines precede the span and resources are available.
        if (SpanPositions.isSpanPrecededByNewlines(start, this, this@ImageSpan2) && resources != null) {
            return resources.getDimensionPixelOffset(DimenIds.dimenLowK)
        }
        return 0
    }

    private fun registerCallback() {
        if (isThread == true) {
            return
        }
        layoutHandle?.setCallback(object : SpanCallback {

        })
    }

    private fun invalidateSize(isSkipDraw: Boolean) {
        val layout = layoutHandle
        if (isThread == true) {
            LogUtils2.logInfo("ExtendLinkImageSpan", "invalidateSize isThread[$isThread]")
            return
        }
        val measure = layout?.measure()
        val measureWidth = measure?.first ?: 0
        val measureHeight = measure?.second ?: 0
        // If there is no measurement, the bounds are empty, which makes getSize and draw return
        // early.
        drawable.setBounds(0, 0, measureWidth, measureHeight)
        if (isSkipDraw) {
            return
        }
        drawable.invalidateSelf()
        // A changed size needs a new layout, so the text is reassigned. The same size only needs
        // the view redrawn.
        if (lastBounds != drawable.bounds) {
            refresher.refresh()
            lastBounds = Rect(drawable.bounds)
            return
        }
        textView?.postInvalidate()
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (isThread == true) {
            return
        }
        if (drawable.bounds.isEmpty) {
            return
        }

        // --- Layout / geometry ---
        val subtractBottomBound = text.resolveBottomOffset(start)
        val resolveOffset = text.resolveOffset(end)
        // With bottom 300, drawable bottom 188 and both offsets 8, the drawable is translated to y
        // 96, so its bottom sits 16 above the line bottom.
        val computedDrawY = bottom - drawable.bounds.bottom - subtractBottomBound - resolveOffset
        val subtractBottomTop = top.subtractClamped(subtractBottomBound)
        // The handle is told the top, less the bottom offset (clamped), only once the view has a
        // layout.
        if (textView != null && textView.layout != null) {
            // Report the vertical draw offset to the layout handle
            layoutHandle?.adjust(0, subtractBottomTop)
        }

        // --- Draw ---
        val saveCount = canvas.save()
        // Restoring in finally keeps the translation from affecting later drawing, even if the
        // draw throws.
        try {
            canvas.translate(x, computedDrawY.toFloat())
            drawable.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        if (isThread == true) {
            return 0
        }
        if (drawable.bounds.isEmpty) {
            return 0
        }

        trimExtraLineSpacing()
        // --- Leading margin / compatibility ---
        val sumOfMargins = text.leadingMarginSum(start, end)

        val bounds = drawable.bounds
        if (fmi != null) {
            // With bottom 188 and offsets 8 + 8, ascent becomes -172 and descent 0, so the line
            // rises above the baseline by the box height. If the offsets reach or exceed the
            // height, the full height is kept.
            val offsetDrawableBottom = bounds.bottom.subtractClamped(text.resolveBottomOffset(start) + text.resolveOffset(end))
            fmi.ascent = -offsetDrawableBottom
            fmi.descent = 0
            fmi.top = fmi.ascent
            fmi.bottom = 0
        }
        // The width is the box width less the leading margins; for example, 500 - 40 gives 460.
        return bounds.right - sumOfMargins
    }

    private inner class RefreshRunnable(private val view: TextView?) : Runnable {
        fun refresh() {
            // Removing the callback first collapses repeated refresh calls into a single pending
            // post.
            view?.removeCallbacks(this)
            view?.post(this)
        }

        override fun run() {
            view ?: return
            // Reassigning the text makes the TextView lay out again, which calls getSize again.
            view.text = view.text
        }
    }

}
