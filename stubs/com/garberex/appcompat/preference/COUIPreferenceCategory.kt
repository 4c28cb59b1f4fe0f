// Stand-in for the UI kit's COUIPreferenceCategory: AndroidX's PreferenceCategory.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory

open class COUIPreferenceCategory @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    PreferenceCategory(context, attrs)
