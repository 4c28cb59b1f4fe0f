package device

import android.app.ActivityManager
import android.content.Context

/**
 * The device's performance level, read from its memory: 1 is the strongest. Pages pick lighter
 * effects from level 3 on (the translate tab draws a plain frame instead of its animation).
 */
object DeviceLevelUtils {
    private const val GB = 1024L * 1024L * 1024L

    @JvmStatic
    fun getDeviceLevel(context: Context?): Int {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 3
        val info = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
        return when {
            manager.isLowRamDevice -> 4
            info.totalMem >= 8 * GB -> 1
            info.totalMem >= 6 * GB -> 2
            info.totalMem >= 4 * GB -> 3
            else -> 4
        }
    }
}
