// Stand-in for the UI kit's COUICheckBox: an AppCompat check box.
package com.garberex.appcompat.checkbox

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

open class COUICheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatCheckBox(context, attrs)
