/*
 * Starts an activity by sending the intent through an Epona call to the startActivity action of
 * the Context component, and reports the outcome as a Boolean instead of throwing.
 */
package com.oplus.scanengine.router.utils

import android.content.Intent
import com.oplus.epona.Epona
import com.oplus.epona.Request
import com.oplus.epona.Response
import com.oplus.scanengine.common.utils.LogUtils
import stat.StatHelper

object ContextNativeUtil {

    const val TAG = "ContextNativeUtil"

    fun startActivity(intent: Intent?): Boolean {
        try {
            StatHelper.record(22)
            val response: Response = Epona.newCall(Request.Builder()
                .setComponentName("android.content.Context")
                .setActionName("startActivity")
                .withParcelable("intent", intent)
                .build())
                .execute()
            if (response.isSuccessful) {
                return true
            }
            // A failed response, or any Exception thrown while building or running the call, is
            // logged and ends in false, so callers get no error detail.
            LogUtils.e(TAG, response.message)
        } catch (e: Exception) {
            LogUtils.e(TAG, e.message)
        }
        return false
    }
}
