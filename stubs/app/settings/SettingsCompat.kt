// Stand-in for the system compat SDK's SettingsCompat (the vendor wrapper of android.provider.Settings,
// not served here): reads the platform's global settings.
package app.settings

import android.content.ContentResolver
import android.provider.Settings

object SettingsCompat {
    object Global {
        @JvmStatic
        fun getInt(resolver: ContentResolver, name: String, default: Int): Int = Settings.Global.getInt(resolver, name, default)
    }
}
