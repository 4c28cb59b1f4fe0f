// Stand-in for the UI kit's IgnoreWindowInsetsFrameLayout: a FrameLayout that lets window insets pass untouched.
package com.garberex.appcompat.panel

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

class IgnoreWindowInsetsFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets = insets
}
