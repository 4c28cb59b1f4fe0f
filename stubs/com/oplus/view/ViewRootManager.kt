// Stand-in for the OS extension com.oplus.view.ViewRootManager. Window blur belongs to the host's compositor; this
// keeps the settings and offers a plain rounded drawable in the given colour as the background.
package com.oplus.view

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

class ViewRootManager(private val view: View?) {
    private var blurRadius = 0
    private var cornerRadius = 0
    private var color = 0

    fun setBlurRadius(radius: Int) { blurRadius = radius }
    fun setCornerRadius(radius: Int) { cornerRadius = radius }
    fun setColor(color: Int) { this.color = color }

    val backgroundBlurDrawable: Drawable?
        get() = GradientDrawable().apply {
            cornerRadius = this@ViewRootManager.cornerRadius.toFloat()
            setColor(color)
        }
}
