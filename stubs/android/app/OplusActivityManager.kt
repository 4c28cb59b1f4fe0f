// Stand-in for the vendor framework's activity manager (a system service of the device, not rebuilt).
// It cannot see other apps' activities, so it names no top activity and no top apps.
package android.app

import android.content.ComponentName

class OplusActivityManager {
    val topActivityComponentName: ComponentName?
        get() = null

    /** The apps on top of the screen, each with its windowing mode. */
    val allTopAppInfos: List<OplusAppInfo?>
        get() = emptyList()
}
