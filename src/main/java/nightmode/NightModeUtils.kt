package nightmode

import android.content.Context
import android.content.res.Configuration

/**
 * Tells whether the context's configuration uses the dark (night) theme.
 */
object NightModeUtils {
    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
