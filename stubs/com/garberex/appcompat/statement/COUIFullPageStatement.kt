// Stand-in for the UI kit's COUIFullPageStatement: a full-page statement with a button.
package com.garberex.appcompat.statement

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class COUIFullPageStatement @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
