// Stand-in for the UI kit's COUIPageIndicator: a row of page dots.
package com.garberex.appcompat.indicator

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class COUIPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
