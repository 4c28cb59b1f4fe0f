// Stand-in for the UI kit's COUICardListSelectedItemLayout: a LinearLayout row of a card list, rounded by its place in the group.
package com.garberex.appcompat.cardlist

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

open class COUICardListSelectedItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** 1 first, 2 middle, 3 last, 4 alone, 5 neither rounded at the top nor the bottom. */
    var positionInGroup = 0
        private set

    fun setPositionInGroup(position: Int) {
        positionInGroup = position
        val radius = 16 * resources.displayMetrics.density
        val top = position == 1 || position == 4
        val bottom = position == 3 || position == 4
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val extraTop = if (top) 0 else radius.toInt()
                val extraBottom = if (bottom) 0 else radius.toInt()
                outline.setRoundRect(0, -extraTop, view.width, view.height + extraBottom, if (top || bottom) radius else 0f)
            }
        }
        clipToOutline = top || bottom
        invalidateOutline()
    }
}
