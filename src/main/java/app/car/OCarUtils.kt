/*
 * Thin entry points over OCarState, plus a check that varies by version. It returns false when the
 * com.oplus.ocar package info is unavailable.
 */
package app.car

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import app.util.AppUtils
import app.util.Logger

object OCarUtils {
    private const val TAG = "OCarUtils"

    @JvmStatic
    fun isCarConnected(context: Context): Boolean {
        return OCarState.isCarConnected(context)
    }

    fun isInCarCast(context: Context): Boolean {
        return OCarState.isInCarCast(context)
    }

    /**
     * 版本高于13004003时还需检查是否支持导航接续
     */
    fun isConnectedByVersion(context: Context): Boolean {
        val ocarInfo: PackageInfo? = AppUtils.getPackageInfo2(context, "com.oplus.ocar")
        ocarInfo ?: return false
        // Above version code 13004003, a connection also requires navigation-handoff support. At
        // or below it, connection alone suffices.
        if (PackageInfoCompat.getLongVersionCode(ocarInfo) > 13004003) {
            Logger.d(
                TAG,
                "ocar version: ${PackageInfoCompat.getLongVersionCode(ocarInfo)}, call OCarNavigationControl.isSupport"
            )
            return isCarConnected(context) && OCarState.isSupportNaviHandoff(context)
        } else {
            Logger.d(TAG, "ocar version: ${PackageInfoCompat.getLongVersionCode(ocarInfo)}, call OCarState.isCarConnected")
            return isCarConnected(context)
        }
    }
}
