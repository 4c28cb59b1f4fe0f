// Stand-in for the UI kit's COUIScrollView: an AndroidX NestedScrollView.
package com.garberex.appcompat.scrollview

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

open class COUIScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs)
