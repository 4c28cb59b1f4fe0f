// Stand-in for the vendor framework's activity manager (a system service of the device, not rebuilt).
// It cannot see other apps' activities, so it names no top activity.
package android.app

import android.content.ComponentName

class OplusActivityManager {
    val topActivityComponentName: ComponentName?
        get() = null
}
