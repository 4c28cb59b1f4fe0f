package theme

import android.content.Context

object NightModeUtils {
    /** Whether the context is in the dark (night) UI mode: nightmode.NightModeUtils under this name. */
    @JvmStatic
    fun isNightMode(context: Context): Boolean = nightmode.NightModeUtils.isNightMode(context)
}
