// Stand-in for the vendor framework's record of an app on screen: its application info and windowing mode.
package android.app

import android.content.pm.ApplicationInfo

class OplusAppInfo(@JvmField val appInfo: ApplicationInfo?, @JvmField val windowingMode: Int)
