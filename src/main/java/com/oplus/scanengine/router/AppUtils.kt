/*
 * Looks up the top activity's component name through OplusActivityManager; any exception is logged
 * and turns into a null return.
 */
package com.oplus.scanengine.router

import android.app.OplusActivityManager
import android.content.ComponentName
import com.oplus.scanengine.tools.utils.LogUtils

object AppUtils {

    const val TAG = "AppUtils"

    fun getTopComponentName(): ComponentName? {
        val mAm = OplusActivityManager()
        var cn: ComponentName? = null
        try {
            cn = mAm.topActivityComponentName
        } catch (e: Exception) {
            LogUtils.e(TAG, "exception = " + e.message)
        }
        return cn
    }
}
