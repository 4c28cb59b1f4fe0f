// Stand-in for the UI kit's COUIMenuPreference: AndroidX's ListPreference, which stores the chosen entry.
package com.garberex.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

open class COUIMenuPreference @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    ListPreference(context, attrs) {
    /** The menu's entries are its values too: a pick hands the chosen label to the change listener. */
    override fun setEntries(entries: Array<CharSequence?>?) {
        super.setEntries(entries)
        entryValues = entries
    }

    /** Sets the summary shown for the choice. */
    fun U0(text: CharSequence?) { summary = text }
    fun d1(entries: Array<CharSequence?>?) {
        setEntries(entries)
        setEntryValues(entries)
    }
    fun f1(value: String?) { setValue(value) }

    /** Sets the change listener. */
    fun E0(listener: OnPreferenceChangeListener?) { onPreferenceChangeListener = listener }
}
