// Stand-in for the UI kit's COUISwitchPreference: AndroidX's SwitchPreferenceCompat, which stores its value.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat

open class COUISwitchPreference @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    SwitchPreferenceCompat(context, attrs) {
    fun O0(checked: Boolean) { isChecked = checked }
    fun S0(checked: Boolean) { isChecked = checked }
}
