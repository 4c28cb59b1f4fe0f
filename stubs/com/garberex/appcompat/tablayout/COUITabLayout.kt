// Stand-in for the UI kit's COUITabLayout: Material's TabLayout.
package com.garberex.appcompat.tablayout

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

open class COUITabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TabLayout(context, attrs)
