/*
 * Draws the scan results it holds over its own area: every result's rectangle is stroked in red,
 * and a result scoring at least 0.4 also gets a green label with its scan type and score, followed
 * by a debug log line. The array is given at construction and replaced by updateResultList; a new
 * array appears on the next draw.
 */
package com.coloros.ocrscanner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout
import com.coloros.ocrscanner.utils.LogUtils
import com.oplus.scanengine.common.data.QBarScanResult

/**
 * Rectangle View
 */
class RectView(context: Context, attrs: AttributeSet?, resultList: Array<QBarScanResult>) :
    FrameLayout(context, attrs) {

    var resultList: Array<QBarScanResult>

    constructor(context: Context, resultList: Array<QBarScanResult>) : this(context, null, resultList) {
        this.resultList = resultList
    }

    init {
        this.resultList = resultList
    }

    fun updateResultList(resultList: Array<QBarScanResult>) {
        this.resultList = resultList
    }

    override fun onDraw(canvas: Canvas?) {
        val paint = Paint()
        val textPaint = Paint()
        paint.color = Color.RED
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 5f

        textPaint.textSize = 20f
        textPaint.color = Color.GREEN
        textPaint.strokeWidth = 3f

        for (result in resultList) {
            val rect = result.mRect
            canvas?.drawRect(rect, paint)
            // Low scores get only the box: a score of 0.39 is skipped here, while 0.5 gets a
            // label.
            if (result.mScore < 0.4) {
                continue
            }
            // The text baseline sits on the rectangle's top edge, so the label appears just above
            // the box; a score of 0.87654 shows as 0.8765.
            canvas?.drawText(
                result.mScanType.toString() + " : " + String.format("%.4f", result.mScore),
                rect.left.toFloat(),
                rect.top.toFloat(),
                textPaint
            )
            LogUtils.debug(
                TAG, " onDraw  rect= " + rect.left + "   " + rect.top + "  "
                        + rect.right + "  " + rect.bottom + "  " + result.mScore + " "
            )
        }
    }

    companion object {
        const val TAG = "RectView"
    }
}
