package iconloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanengine.common.utils.DrawableUtils

/**
 * Titles and icons of the result list's rows: one row per scan tag, titled with the tag's
 * description, with the icon of the installed app that serves it (none when it isn't installed),
 * drawn at the preference icon size.
 */
object PreferenceIconLoader {

    @JvmStatic
    fun loadIcons(context: Context, tags: List<UrlParseData>, size: Int): List<Pair<String?, Drawable?>> {
        return tags.map { tag -> Pair(tag.getDescription(context), loadIcon(context, tag, size)) }
    }

    private fun loadIcon(context: Context, tag: UrlParseData, size: Int): Drawable? {
        val icon = runCatching {
            context.packageManager.getApplicationIcon(tag.urlInfo.packageName)
        }.getOrNull()
        return icon?.let { DrawableUtils.zoomDrawable(it, size, size) }
    }
}
