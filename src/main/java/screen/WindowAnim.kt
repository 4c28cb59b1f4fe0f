package screen

import android.app.Activity

/**
 * Window animations of the entrance screens.
 */
object WindowAnim {

    /**
     * Takes the activity's window out of sight at once, with no exit animation, so that a screenshot
     * taken right after shows the app below it.
     */
    @JvmStatic
    fun hideWindow(activity: Activity) {
        activity.window.setWindowAnimations(0)
        activity.overridePendingTransition(0, 0)
    }
}
