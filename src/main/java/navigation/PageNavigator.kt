package navigation

import android.app.Activity
import com.oplus.scanner.common.core.contract.Scanner

/**
 * Leaves a document screen whose pages were saved: the camera home starts in a fresh task and the
 * screen closes, so the saved session is not shown again.
 */
object PageNavigator {

    fun navigate(activity: Activity) {
        Scanner.startCamera(activity)
        activity.finish()
    }
}
