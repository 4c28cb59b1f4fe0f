// Stand-in for the UI kit's COUIHorizontalProgressBar: a framework progress bar.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

open class COUIHorizontalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs)
