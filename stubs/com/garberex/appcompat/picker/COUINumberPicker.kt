// Stand-in for the UI kit's COUINumberPicker: the framework NumberPicker.
package com.garberex.appcompat.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

open class COUINumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs)
