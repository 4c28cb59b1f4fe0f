// Stand-in for the UI kit's COUILoadingButton: a button that can show a loading state.
package com.garberex.appcompat.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class COUILoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
