// Stand-in for the UI kit's COUIPreference: an AndroidX Preference.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

open class COUIPreference @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    Preference(context, attrs) {
    /** Sets the summary. */
    fun H0(summary: CharSequence?) { setSummary(summary) }

    /** Sets the click listener. */
    fun F0(listener: OnPreferenceClickListener?) { onPreferenceClickListener = listener }

    /** Sets the row's layout. */
    fun C0(layoutRes: Int) { layoutResource = layoutRes }
    fun y0(layoutRes: Int) { layoutResource = layoutRes }
}
