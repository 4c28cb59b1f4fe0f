package iconloader

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.DrawableUtils

/**
 * Titles and icons of the result list's rows: one row per scan tag, for the app that serves it.
 * An installed app gives its label and its icon, drawn at the preference icon size; a missing one
 * gives the tag's description and no icon.
 */
object PreferenceIconLoader {

    @JvmStatic
    fun loadIcons(context: Context, tags: List<UrlParseData>, size: Int): List<Pair<String?, Drawable?>> {
        val pm = context.packageManager
        return tags.map { tag ->
            val app: ApplicationInfo? = runCatching { pm.getApplicationInfo(tag.urlInfo.packageName, 0) }.getOrNull()
            if (app == null) {
                Pair(tag.getDescription(context), null)
            } else {
                Pair(app.loadLabel(pm).toString(), DrawableUtils.zoomDrawable(app.loadIcon(pm), size, size))
            }
        }
    }
}
