package com.coloros.ocrscanner.objects

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.coloros.ocrscanner.R

/**
 * The result panel that slides over the photo of the older object screens: the panel sits at the
 * bottom of the screen's sliding layout, a drag down by more than a third of its height closes the
 * screen, and touches above the panel go on to the photo behind it (so it stays croppable).
 */
class SlideGestureHelper(private val activity: Activity) {

    interface Callback {
        fun onDismiss()

        /** Hands a touch that the panel doesn't take to the view behind it. */
        fun dispatchTouchToBackground(event: MotionEvent): Boolean
    }

    private var callback: Callback? = null
    private var downY = 0f
    private var dragging = false

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachTo(panel: View) {
        val container = activity.findViewById<ViewGroup>(R.id.sliding_layout) ?: return
        (panel.parent as? ViewGroup)?.removeView(panel)
        container.addView(panel, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // touches outside the panel reach the container: they belong to the photo
        container.setOnTouchListener { _, event -> callback?.dispatchTouchToBackground(event) ?: false }
        panel.setOnTouchListener { view, event -> onPanelTouch(view, event) }
    }

    private fun onPanelTouch(panel: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                dragging = true
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                panel.translationY = (event.rawY - downY).coerceAtLeast(0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                if (event.actionMasked == MotionEvent.ACTION_UP && panel.translationY > panel.height / DISMISS_FRACTION) {
                    callback?.onDismiss()
                } else {
                    panel.animate().translationY(0f).start()
                }
            }
        }
        return true
    }

    companion object {
        private const val DISMISS_FRACTION = 3f
    }
}
