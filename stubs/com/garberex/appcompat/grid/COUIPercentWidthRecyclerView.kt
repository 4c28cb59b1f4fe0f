// Stand-in for the UI kit's COUIPercentWidthRecyclerView: a RecyclerView.
package com.garberex.appcompat.grid

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

open class COUIPercentWidthRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var pointerDownAction = true

    /** Whether a second finger going down still acts on the list. */
    fun setEnablePointerDownAction(enable: Boolean) { pointerDownAction = enable }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!pointerDownAction && ev.actionMasked == MotionEvent.ACTION_POINTER_DOWN) return true
        return super.dispatchTouchEvent(ev)
    }
}
