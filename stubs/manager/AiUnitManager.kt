// Stand-in for the AI unit SDK's feature switches, which the device's AI service keeps. The
// service is not on this machine, so no feature of it is switched on.
package manager

import android.content.Context

object AiUnitManager {
    @JvmStatic
    fun isFeatureEnabled(context: Context, feature: String): Boolean = false
}
