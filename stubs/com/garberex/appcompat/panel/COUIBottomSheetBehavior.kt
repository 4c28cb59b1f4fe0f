// Stand-in for the UI kit's COUIBottomSheetBehavior: Material's BottomSheetBehavior under the kit's names.
package com.garberex.appcompat.panel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

open class COUIBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {
    constructor() : super()
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** State listener under the kit's short name; c1 adds one, m1 removes it. */
    interface i_2 {
        fun onStateChanged(bottomSheet: View, newState: Int)
        fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    abstract class COUIBottomSheetCallback : BottomSheetCallback()

    private val listeners = HashMap<i_2, BottomSheetCallback>()

    fun c1(listener: i_2) {
        if (listeners.containsKey(listener)) return
        val callback = object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) = listener.onStateChanged(bottomSheet, newState)
            override fun onSlide(bottomSheet: View, slideOffset: Float) = listener.onSlide(bottomSheet, slideOffset)
        }
        listeners[listener] = callback
        addBottomSheetCallback(callback)
    }

    fun m1(listener: i_2) {
        listeners.remove(listener)?.let { removeBottomSheetCallback(it) }
    }

    fun setPanelSkipCollapsed(skip: Boolean) = setSkipCollapsed(skip)

    fun setPanelState(state: Int) = setState(state)

    fun j0(hideable: Boolean) = setHideable(hideable)
    fun v0(skipCollapsed: Boolean) = setSkipCollapsed(skipCollapsed)
    fun n0(ratio: Float) = setHalfExpandedRatio(ratio)
    fun l0(fitToContents: Boolean) = setFitToContents(fitToContents)
    fun w0(state: Int) = setState(state)
    fun v1(state: Int) = setState(state)
    fun M(draggable: Boolean) = setDraggable(draggable)
}
