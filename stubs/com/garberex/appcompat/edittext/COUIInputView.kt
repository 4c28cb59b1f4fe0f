// Stand-in for the UI kit's COUIInputView: a LinearLayout holding a COUIEditText.
package com.garberex.appcompat.edittext

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class COUIInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs)
