package ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Whether a dialog may be shown on a context: only on an activity that is neither finishing nor
 * destroyed (a context wrapper is unwrapped to its activity).
 */
object DialogUtils {
    @JvmStatic
    fun canShow(context: Context?): Boolean {
        var current = context
        while (current is ContextWrapper && current !is Activity) {
            current = current.baseContext
        }
        val activity = current as? Activity ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }
}
