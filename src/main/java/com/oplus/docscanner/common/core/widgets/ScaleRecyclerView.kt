package com.oplus.docscanner.common.core.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that a pinch switches between its two styles: pinching in asks for the grid
 * ([onScaleChangedListener] gets true), spreading out for the single column (false). Taps and long
 * presses on an item are handed to the listeners with the item's holder.
 */
class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var onScaleChangedListener: ((Boolean) -> Unit)? = null
    var onPointerUpListener: (() -> Unit)? = null
    private var onLongPressListener: ((ViewHolder) -> Unit)? = null
    private var onSingleTapListener: ((ViewHolder) -> Unit)? = null
    private var onScaleStateChangedListener: ((Boolean) -> Unit)? = null
    private var enableScale = true
    private var scaleFactor = 1f
    private var scaling = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (!enableScale) return false
            scaling = true
            scaleFactor = 1f
            onScaleStateChangedListener?.invoke(true)
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            onScaleStateChangedListener?.invoke(false)
            when {
                scaleFactor < SCALE_IN -> onScaleChangedListener?.invoke(true)
                scaleFactor > SCALE_OUT -> onScaleChangedListener?.invoke(false)
            }
            scaleFactor = 1f
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            holderAt(e)?.let { onSingleTapListener?.invoke(it) }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            if (!scaling) holderAt(e)?.let { onLongPressListener?.invoke(it) }
        }
    })

    private fun holderAt(e: MotionEvent): ViewHolder? = findChildViewUnder(e.x, e.y)?.let { getChildViewHolder(it) }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(e)
        gestureDetector.onTouchEvent(e)
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            onPointerUpListener?.invoke()
        }
        return scaling || super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (scaling || e.pointerCount > 1) {
            scaleDetector.onTouchEvent(e)
            return true
        }
        return super.onTouchEvent(e)
    }

    fun setOnLongPressListener(listener: (ViewHolder) -> Unit) {
        onLongPressListener = listener
    }

    fun setOnSingleTapListener(listener: (ViewHolder) -> Unit) {
        onSingleTapListener = listener
    }

    fun setOnScaleStateChangedListener(listener: (Boolean) -> Unit) {
        onScaleStateChangedListener = listener
    }

    fun setEnableScale(enable: Boolean) {
        enableScale = enable
    }

    /** Drops a pinch under way, as when the style is switched by the menu. */
    fun resetScale() {
        scaleFactor = 1f
        if (scaling) {
            scaling = false
            onScaleStateChangedListener?.invoke(false)
        }
    }

    private companion object {
        const val SCALE_IN = 0.8f
        const val SCALE_OUT = 1.25f
    }
}
