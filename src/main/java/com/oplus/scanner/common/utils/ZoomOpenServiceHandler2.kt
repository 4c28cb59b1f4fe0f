/*
 * Opens an intent in a zoom window when the caller asks for it and the resolved target app
 * supports zoom mode; otherwise it runs the caller's own start action. The target is found by
 * resolving the intent, and support is asked of the zoom window manager for the current user. The
 * user ID comes from a compat helper up to Android 13 and from the wrapper UserHandle after that.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.oplus.wrapper.os.UserHandle
import com.oplus.zoomwindow.OplusZoomWindowManager
import compat.UserIdUtils

object ZoomOpenServiceHandler2 {
    /**
     * Inspect whether needs to open in zoom window
     */
    private fun shouldOpenByZoom(context: Context, intent: Intent): Boolean {
        // Returns false when no activity resolves for the intent under the default-match flag.
        val activityInfo =
            context.packageManager.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo ?: return false
        val packageName = activityInfo.packageName
        AppLog.logDebug("ZoomOpenServiceHandler", "isShouldOpenByZoom:packageName=$packageName")
        // Uses the non-short-circuit and, so the support query runs even for an empty package
        // name; both must hold.
        return packageName!!.isNotEmpty() and isZoomModeSupported(context,
            packageName)
    }

    /**
     * Inspect whether zoom mode is supported by app
     */
    private fun isZoomModeSupported(context: Context, packageName: String): Boolean {
        AppLog.logDebug("ZoomOpenServiceHandler",
            "isSupportZoomMode:packageName = $packageName")
        // Up to TIRAMISU the compat helper gives the user ID; newer releases use the wrapper.
        val currentUserId = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            UserIdUtils.getUserId()
        } else {
            UserHandle.myUserId()
        }
        val isSupportZoomMode = OplusZoomWindowManager.getInstance().isSupportZoomMode(
            packageName,
            currentUserId,
            context.packageName,
            null
        )
        AppLog.logDebug("ZoomOpenServiceHandler",
            "isSupportZoomMode:isSupportZoomMode = $isSupportZoomMode")
        return isSupportZoomMode
    }

    /**
     * If it needs to open in zoom window, then open by zoom window, otherwise, run runnable.
     */
    @JvmStatic
    fun openByZoomOrRun(context: Context, shouldZoom: Boolean, intent: Intent, runnable: () -> Unit) {
        // The resolve and support queries run only when shouldZoom is true; in every other case
        // the runnable runs.
        if (shouldZoom && shouldOpenByZoom(context, intent)) {
            startActivityByZoom(context, intent)
        } else {
            runnable.invoke()
        }
    }

    /**
     * Start Activity In Zoom window
     */
    fun startActivityByZoom(context: Context, intent: Intent) {
        AppLog.logDebug("ZoomOpenServiceHandler",
            "startActivityByZoom:start activity by zoom")
        val options = Bundle()
        options.putInt("extra_window_mode", 100)
        val currentUserId = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            UserIdUtils.getUserId()
        } else {
            UserHandle.myUserId()
        }
        // The result is only logged; the runnable is not run as a fallback if the window fails to
        // start.
        val i = OplusZoomWindowManager.getInstance()
            .startZoomWindow(intent, options, (currentUserId), context.packageName)
        AppLog.logDebug("ZoomOpenServiceHandler", "startActivityByZoom:startZoomWindow = $i")
    }

    // The name another caller uses for openByZoomOrRun.
    @JvmStatic
    fun openIntent(context: Context, shouldZoom: Boolean, intent: Intent, runnable: () -> Unit) =
        openByZoomOrRun(context, shouldZoom, intent, runnable)
}
