// Stand-in for the UI kit's COUINumberPicker: the framework NumberPicker.
package com.garberex.appcompat.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

open class COUINumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    /** The kit's value listener, told with the picker under its own type. */
    fun interface OnValueChangeListener {
        fun onValueChange(picker: COUINumberPicker, oldVal: Int, newVal: Int)
    }

    fun setOnValueChangedListener(listener: OnValueChangeListener?) {
        setOnValueChangedListener(if (listener == null) null else
            NumberPicker.OnValueChangeListener { _, oldVal, newVal -> listener.onValueChange(this, oldVal, newVal) })
    }

    /** The framework picker always shows three rows, the count the kit's callers ask for. */
    fun setPickerRowNumber(rows: Int) {
    }
}
