/*
 * Reads and writes Boolean preferences keyed directly by the caller's string. Reads default to
 * true when no value has been stored.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.PreferenceUtils

object FeatureFlagStore {
    fun readFlag(algoType: String, defaultValue: Boolean = true): Boolean =
        PreferenceUtils.getPreference(AppContextHolder.getAppContext(), algoType, defaultValue)

    fun writeFlag(docType: String, value: Boolean) {
        PreferenceUtils.putPreference(AppContextHolder.getAppContext(), docType, value)
    }
}
