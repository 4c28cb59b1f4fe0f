// Stand-in for the UI kit's COUIButton: an AppCompat button.
package com.garberex.appcompat.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class COUIButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
