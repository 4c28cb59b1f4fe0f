// Stand-in for the UI kit's COUIPercentWidthRecyclerView: a RecyclerView.
package com.garberex.appcompat.grid

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

open class COUIPercentWidthRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs)
