/*
 * Exposes a Fragment property backed by its activity's preferences, using the property name as the
 * key.
 */
package com.oplus.docscanner.ui.document.scandoc.util

import androidx.fragment.app.Fragment
import com.oplus.docscanner.common.utils.getPreference
import com.oplus.docscanner.common.utils.putPreference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityBooleanProperty : ReadOnlyProperty<Fragment, Boolean> {
    override fun getValue(thisRef: Fragment, property: KProperty<*>): Boolean {
        // Reads default to true when there is no attached activity or no stored value, and writes
        // are dropped when there is no activity.
        return thisRef.activity?.getPreference(property.name, true) ?: true
    }

    operator fun setValue(thisRef: Fragment, property: KProperty<*>, value: Boolean) {
        thisRef.activity?.putPreference(property.name, value)
    }
}
