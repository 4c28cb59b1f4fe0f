// Stand-in for the UI kit's COUIMaxHeightScrollView: a NestedScrollView.
package com.garberex.appcompat.statement

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

open class COUIMaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs)
