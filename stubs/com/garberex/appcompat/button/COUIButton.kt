// Stand-in for the UI kit's COUIButton: an AppCompat button.
package com.garberex.appcompat.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class COUIButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    /** Tints the button's compound drawables. */
    fun setDrawableColor(color: Int) {
        compoundDrawablesRelative.forEach { it?.setTintList(ColorStateList.valueOf(color)) }
        invalidate()
    }

    /** Redraws with the current theme's colours, after a change between light and dark. */
    fun t() {
        refreshDrawableState()
        invalidate()
    }
}
