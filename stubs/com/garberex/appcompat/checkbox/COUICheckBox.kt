// Stand-in for the UI kit's COUICheckBox: an AppCompat check box.
package com.garberex.appcompat.checkbox

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

open class COUICheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs) {
    /** The kit's check state: 0 unchecked, 2 checked (the kit's partial state 1 is not drawn here). */
    var state: Int
        get() = if (isChecked) 2 else 0
        set(value) {
            isChecked = value != 0
        }

    /** Told of every state change, with the kit's state number. */
    fun interface OnStateChangeListener {
        fun onStateChanged(checkBox: COUICheckBox, state: Int)
    }

    fun setOnStateChangeListener(listener: OnStateChangeListener?) {
        setOnCheckedChangeListener(if (listener == null) null else { _, _ -> listener.onStateChanged(this, state) })
    }
}
