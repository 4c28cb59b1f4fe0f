// Stand-in for the UI kit's COUIHorizontalProgressBar: the framework's horizontal ProgressBar.
package com.garberex.appcompat.progressbar

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

open class COUIHorizontalProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
