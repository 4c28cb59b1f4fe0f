package com.oplus.scanner.screentrans.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The full-screen result: the screenshot of the region with the translation drawn over its text,
 * laid exactly over that region of the screen.
 */
class ScreenTranslationFullPanel(context: Context, private val rootView: FrameLayout) {

    val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_XY
        visibility = View.GONE
    }

    init {
        rootView.addView(imageView, FrameLayout.LayoutParams(0, 0, Gravity.TOP or Gravity.START))
    }

    fun show(bitmap: Bitmap, region: Rect) {
        val lp = imageView.layoutParams as FrameLayout.LayoutParams
        lp.width = region.width()
        lp.height = region.height()
        lp.leftMargin = region.left
        lp.topMargin = region.top
        imageView.layoutParams = lp
        imageView.setImageBitmap(bitmap)
        setVisible(true)
    }

    fun setVisible(visible: Boolean) {
        imageView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun removeFromParent() {
        rootView.removeView(imageView)
    }
}
