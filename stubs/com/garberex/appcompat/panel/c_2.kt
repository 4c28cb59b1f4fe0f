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
    fun I1(height: Number) = setHeight(height.toInt())
    fun o0(animate: Boolean) = dismiss(animate)
    fun Y1(peekHeight: Int) = setPeekHeight(peekHeight)
    fun w1(collapsed: Boolean) = setFirstShowCollapsed(collapsed)
    fun c2(canPullUp: Boolean) = setCanPullUp(canPullUp)
    fun G1(maxHeight: Boolean) = setIsShowInMaxHeight(maxHeight)
    fun O1(color: Int) = setPanelBackgroundTintColor(color)
    /** A fixed panel width in pixels. */
    fun f2(width: Int) { window?.let { it.setLayout(width, it.attributes.height) } }
}
