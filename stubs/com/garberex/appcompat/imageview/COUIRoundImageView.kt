// Stand-in for the UI kit's COUIRoundImageView: an AppCompat image view.
package com.garberex.appcompat.imageview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class COUIRoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
