/*
 * Paints a filled rectangle behind the laid-out item view at one adapter position, or nothing
 * while that position is -1. The fill colour is read again on every draw from the night or day
 * resource, so a theme switch shows up on the next frame.
 */
package com.oplus.docscanner.ui.document.dragsort

import resources.ColorResources
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import nightmode.NightModeUtils

class DragHighlightDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    /**
     * -1 turns the highlight off: onDraw returns before touching the layout manager.
     */
    private var highlightPosition: Int = -1
    private val paint: Paint = Paint().apply {
        color = context.getColor(ColorResources.drag_highlight)
        style = Paint.Style.FILL
    }
    /**
     * Reused on every draw so that onDraw allocates nothing per frame.
     */
    private val highlightRect = Rect()

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (highlightPosition == -1) return

        val layoutManager = parent.layoutManager ?: return
        // A position that is not laid out, for example scrolled off screen, gets no highlight.
        val highlightView = layoutManager.findViewByPosition(highlightPosition) ?: return

        highlightRect.apply {
            left = highlightView.left
            top = highlightView.top
            right = highlightView.right
            bottom = highlightView.bottom
        }
        paint.color = if (NightModeUtils.isNightMode(context)) {
            context.getColor(ColorResources.drag_highlight_night)
        } else {
            context.getColor(ColorResources.drag_highlight)
        }

        c.drawRect(highlightRect, paint)
    }


    /**
     * Only stores the value and does not invalidate; the rectangle appears or moves when the
     * RecyclerView next redraws its decorations.
     */
    fun setHighlightPosition(position: Int) {
        this.highlightPosition = position
    }
}
