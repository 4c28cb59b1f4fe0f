package com.oplus.scanner.screentrans.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Zone mode's layer over the screen: the user drags a rectangle over the text to translate. On
 * lifting the finger the zone, in screen coordinates, becomes [selectedRect] and [onSelected] runs.
 */
@SuppressLint("ViewConstructor")
class ScreenTranslationZoneView(
    context: Context,
    private val onTouchDown: () -> Unit,
    private val onSelected: () -> Unit,
) : View(context) {

    /** The zone chosen last; null while none is chosen or one is being dragged. */
    var selectedRect: Rect? = null
        private set

    private val dragRect = RectF()
    private var startX = 0f
    private var startY = 0f
    private val minSize = context.resources.displayMetrics.density * MIN_SIZE_DP

    private val dimPaint = Paint().apply { color = DIM_COLOR }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = context.resources.displayMetrics.density * 2
    }

    fun clearSelection() {
        selectedRect = null
        dragRect.setEmpty()
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouchDown()
                selectedRect = null
                startX = event.rawX
                startY = event.rawY
                dragRect.set(startX, startY, startX, startY)
            }

            MotionEvent.ACTION_MOVE -> dragTo(event.rawX, event.rawY)

            MotionEvent.ACTION_UP -> {
                dragTo(event.rawX, event.rawY)
                if (dragRect.width() >= minSize && dragRect.height() >= minSize) {
                    val zone = Rect()
                    dragRect.round(zone)
                    selectedRect = zone
                    onSelected()
                } else {
                    dragRect.setEmpty()
                }
            }

            MotionEvent.ACTION_CANCEL -> dragRect.setEmpty()
        }
        invalidate()
        return true
    }

    private fun dragTo(x: Float, y: Float) {
        dragRect.set(min(startX, x), min(startY, y), max(startX, x), max(startY, y))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val location = IntArray(2)
        getLocationOnScreen(location)
        val zone = RectF(dragRect).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
        // Dims the screen around the zone, and frames the zone.
        canvas.drawRect(0f, 0f, width.toFloat(), zone.top, dimPaint)
        canvas.drawRect(0f, zone.bottom, width.toFloat(), height.toFloat(), dimPaint)
        canvas.drawRect(0f, zone.top, zone.left, zone.bottom, dimPaint)
        canvas.drawRect(zone.right, zone.top, width.toFloat(), zone.bottom, dimPaint)
        if (!zone.isEmpty) canvas.drawRect(zone, framePaint)
    }

    private companion object {
        private const val MIN_SIZE_DP = 24
        private val DIM_COLOR = Color.argb(0x66, 0, 0, 0)
    }
}
