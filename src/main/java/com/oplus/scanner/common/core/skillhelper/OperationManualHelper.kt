/*
 * Sends a fixed tag to the operation manual SDK once, recording this in preferences so later
 * launches skip the call.
 */
package com.oplus.scanner.common.core.skillhelper

import android.content.Context
import app.core2.CoreApplication
import com.coloros.operationmanual.sdk.OperationManualHelper as SdkOperationManualHelper
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.PreferenceUtils

/**
 * for Operation Manual
 */
object OperationManualHelper {
    private const val TAG: String = "OperationManualHelper"

    private val ctx: Context by lazy {
        CoreApplication.instance.application
    }

    private const val tag: String = "FZTJ00010"
    private const val key: String = "operation_send_tag"

    /**
     * Read when the object is first used, which also forces the lazy ctx; it starts true on any
     * launch after the tag was sent.
     */
    private var tagSent: Boolean = PreferenceUtils.getPreference(ctx, key, false)


    @JvmStatic
    fun sendTag() {
        if (!tagSent) {
            tagSent = true
            SdkOperationManualHelper.sendTag(ctx, tag)
            PreferenceUtils.putPreference(ctx, key, true)
            AppLog.logDebug(TAG, "sendTag OperationManual")
        }
    }

}
