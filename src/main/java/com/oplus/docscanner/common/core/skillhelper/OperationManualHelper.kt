/*
 * Sends a fixed tag through the operation-manual SDK at most once, keeping a flag in preferences
 * so later calls and later app starts skip the send.
 */
package com.oplus.docscanner.common.core.skillhelper

import android.content.Context
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.common.utils.PreferenceUtils

object OperationManualHelper {
    private val context: Context by lazy { AppContextHolder.getAppContext() }
    private var tagSent = PreferenceUtils.getPreference(context, "operation_send_tag", false)

    @JvmStatic
    fun sendTagOnce() {
        // The in-memory flag flips before the SDK call, so a repeat call in the same process
        // returns early even if the send throws.
        if (!tagSent) {
            tagSent = true
            com.coloros.operationmanual.sdk.OperationManualHelper.sendTag(context, "FZTJ00010")
            PreferenceUtils.putPreference(context, "operation_send_tag", true)
            DocScannerLog.debug("OperationManualHelper", "sendTag OperationManual")
        }
    }
}
