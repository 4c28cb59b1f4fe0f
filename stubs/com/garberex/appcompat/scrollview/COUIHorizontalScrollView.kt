// Stand-in for the UI kit's COUIHorizontalScrollView: a framework HorizontalScrollView.
package com.garberex.appcompat.scrollview

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

open class COUIHorizontalScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs)
