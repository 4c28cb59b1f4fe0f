// Stand-in for the UI kit's COUIListView: a framework ListView.
package com.garberex.appcompat.list

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

open class COUIListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs)
