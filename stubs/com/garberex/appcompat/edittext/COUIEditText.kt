// Stand-in for the UI kit's COUIEditText: an AppCompat edit text that reports focus and error-state changes.
package com.garberex.appcompat.edittext

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class COUIEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** a(focused) on focus changes, b(errorState) on error-state changes. */
    interface i_2 {
        fun a(state: Boolean)
        fun b(errorState: Boolean)
    }

    private val listeners = ArrayList<i_2>()
    var isErrorState = false
        private set

    /** Adds a listener. */
    fun j(listener: i_2) { listeners.add(listener) }

    fun setErrorState(error: Boolean) {
        if (isErrorState == error) return
        isErrorState = error
        listeners.toList().forEach { it.b(error) }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        listeners?.toList()?.forEach { it.a(focused) }
    }
}
