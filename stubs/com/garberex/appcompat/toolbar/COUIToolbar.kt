// Stand-in for the UI kit's COUIToolbar: an AndroidX Toolbar.
package com.garberex.appcompat.toolbar

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.Toolbar

open class COUIToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.toolbarStyle
) : Toolbar(context, attrs, defStyleAttr) {

    /** Centres the title, as the kit's toolbar does in its centre style. */
    var isTitleCenterStyle: Boolean = false
        set(value) {
            field = value
            requestLayout()
        }

    /** Re-reads the theme colours, after a change between light and dark. */
    fun refresh() {
        invalidate()
    }

    open class LayoutParams : Toolbar.LayoutParams {
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: android.view.ViewGroup.LayoutParams) : super(source)
    }
}
