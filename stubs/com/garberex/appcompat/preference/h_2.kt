// Stand-in for the UI kit's preference fragment (short name h_2): AndroidX's PreferenceFragmentCompat under the kit's short member names.
package com.garberex.appcompat.preference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.recyclerview.widget.RecyclerView

open class h_2 : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    /** Handles a click on a preference. */
    open fun G(preference: Preference?): Boolean = super.onPreferenceTreeClick(preference)

    override fun onPreferenceTreeClick(preference: Preference?): Boolean = G(preference)

    /** Creates the list that shows the preferences. */
    open fun Y(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView =
        super.onCreateRecyclerView(inflater, parent, savedInstanceState)

    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): RecyclerView =
        Y(inflater, parent, savedInstanceState)

    /** Creates the list's layout manager. */
    open fun W(): RecyclerView.LayoutManager = super.onCreateLayoutManager()

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager = W()

    /** Adds the preferences of an XML resource. */
    fun O(xmlRes: Int) = addPreferencesFromResource(xmlRes)

    fun c(key: CharSequence): Preference? = findPreference(key)
    fun n(key: CharSequence): Preference? = findPreference(key)
}
