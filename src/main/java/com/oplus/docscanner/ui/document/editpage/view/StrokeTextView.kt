package com.oplus.docscanner.ui.document.editpage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text is outlined, so that it stays readable over a picture (the editors' page
 * indicator). Without [setStroke] it draws as a plain text view.
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var strokeWidth = 0f
    private var strokeColor = 0
    private var drawingStroke = false

    fun setStroke(width: Float, color: Int) {
        strokeWidth = width
        strokeColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0f) {
            // The outline is drawn first with the stroke colour, then the text over it.
            val textColor = currentTextColor
            drawingStroke = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(textColor)
            drawingStroke = false
        }
        super.onDraw(canvas)
    }

    // Swapping colours for the outline must not lay out or redraw the view again.
    override fun invalidate() {
        if (!drawingStroke) super.invalidate()
    }

    override fun requestLayout() {
        if (!drawingStroke) super.requestLayout()
    }
}
