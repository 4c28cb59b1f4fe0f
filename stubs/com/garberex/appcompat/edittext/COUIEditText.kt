// Stand-in for the UI kit's COUIEditText: an AppCompat edit text.
package com.garberex.appcompat.edittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

open class COUIEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
