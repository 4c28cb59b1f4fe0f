/*
 * Stores an on/off flag per document type as a "true"/"false" string in app preferences, keyed by
 * the type name; isEnabled compares the stored string with "true".
 */
package app.ixsavan

import app.core2.CoreApplication

object DocTypeSettings {

    /**
     * The default is stringified before lookup, so a null default becomes "null" and an unset type
     * then reads as disabled.
     */
    fun isEnabled(docType: String, defaultValue: Boolean? = true) =
        com.oplus.scanner.common.utils.PreferenceUtils.getPreference(
            CoreApplication.instance.application,
            docType,
            defaultValue.toString()
        ) == "true"

    fun setEnabled(docType: String, isEnable: String) {
        com.oplus.scanner.common.utils.PreferenceUtils.putPreference(
            CoreApplication.instance.application,
            docType,
            isEnable
        )
    }
}
