/*
 * Opens an intent in a zoom window through the system zoom window manager, and falls back to a
 * normal activity start if that call throws. The window mode goes in a bundle, and the user id
 * passed is -1 when it cannot be read.
 */
package app.text.selection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.wrapper.os.UserHandle
import com.oplus.zoomwindow.OplusZoomWindowManager

object ZoomWindowLauncher {
    private fun getCurrentUserId(): Int {
        var userId = -1
        try {
            userId = UserHandle.myUserId()
        } catch (_: Throwable) {
            SuperTextLog.error("OplusZoomWindowManager", "UserHandleNative.myUserId ")
        }

        return userId
    }

    fun launchZoomWindow(context: Context, intent: Intent) {
        try {
            val bundle = Bundle().apply {
                putInt("extra_window_mode", 100) // 小窗模式
            }

            // Added before the attempt, so the fallback start also carries the new-task flag,
            // which starting from a non-activity context needs.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            OplusZoomWindowManager.getInstance().startZoomWindow(
                intent,
                bundle,
                getCurrentUserId(),
                context.packageName
            )
        } catch (error: Throwable) {
            SuperTextLog.debug("OplusZoomWindowManager", "startZoomWindow failed")
            context.startActivity(intent)
        }
    }
}
