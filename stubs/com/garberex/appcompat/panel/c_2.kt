// Stand-in for the UI kit's bottom-sheet dialog under its short name c_2: COUIBottomSheetDialog with the kit's short member names.
package com.garberex.appcompat.panel

import android.content.Context
import android.view.View

open class c_2 @JvmOverloads constructor(context: Context, theme: Int = 0) : COUIBottomSheetDialog(context, theme) {
    fun q() = behavior
    fun e1(): View = contentView
    fun g1(): Int = dialogMaxHeight
    fun g2(draggable: Boolean) = setDraggable(draggable)
    fun k2(draggable: Boolean) = setDraggable(draggable)
    fun n2(showDrag: Boolean) { dragableLinearLayout.dragView.visibility = if (showDrag) View.VISIBLE else View.GONE }
    fun N2(maxHeight: Boolean) = setIsShowInMaxHeight(maxHeight)
}
