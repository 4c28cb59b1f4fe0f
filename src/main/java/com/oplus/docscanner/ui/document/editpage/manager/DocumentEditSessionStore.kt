/*
 * Keeps one ordered list of file ids in preferences as a single string joined by '|', so the order
 * survives process restarts. Saving an empty list clears the stored value instead.
 */
package com.oplus.docscanner.ui.document.editpage.manager

import appcontext.AppContextHolder
import app.log.DocScannerLog
import com.oplus.docscanner.common.utils.PreferenceUtils

object DocumentEditSessionStore {
    private const val TAG = "DocumentEditSessionStore"
    private const val KEY_ORDERED_FILE_IDS = "document_edit_session_ordered_file_ids"
    private const val ORDER_SEPARATOR = "|"

    fun saveOrderedFileIds(orderedFileIds: List<String>) {
        if (orderedFileIds.isEmpty()) {
            clearSession()
            return
        }
        val encoded = orderedFileIds.joinToString(ORDER_SEPARATOR)
        PreferenceUtils.putPreference(AppContextHolder.getAppContext(), KEY_ORDERED_FILE_IDS, encoded)
        DocScannerLog.debug(TAG, "saveOrderedFileIds count=${orderedFileIds.size}")
    }

    fun getOrderedFileIds(): List<String> {
        val encoded = PreferenceUtils.getPreference(AppContextHolder.getAppContext(), KEY_ORDERED_FILE_IDS, "")
        if (encoded.isEmpty()) {
            return emptyList()
        }
        // Splits on '|', trims each piece and drops blank pieces, so '|a| b|' reads back as [a,
        // b].
        return encoded.split(ORDER_SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun clearSession() {
        // Writes an empty string rather than removing the key, and getOrderedFileIds reads that as
        // no session.
        PreferenceUtils.putPreference(AppContextHolder.getAppContext(), KEY_ORDERED_FILE_IDS, "")
        DocScannerLog.debug(TAG, "clear session snapshot")
    }
}
