// Stand-in for the UI kit's COUICardListSelectedItemLayout: a LinearLayout that shows a selected state.
package com.garberex.appcompat.cardlist

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class COUICardListSelectedItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
