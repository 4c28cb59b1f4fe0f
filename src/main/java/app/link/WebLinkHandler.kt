/*
 * Recognizes web-style addresses in text with one regex and turns them into Web link spans and a
 * popup menu. accepts tests a whole string, while createSubItems scans for every occurrence and
 * builds a LinkBuilder range for each. showLinkMenu builds the menu from the default items plus an
 * open-URL entry. When an item is picked, onItemAction lets the base class act first and then
 * reports tracking. Opening goes through normalizeUrl before the subclass's openUrl receives the
 * URL.
 */
package app.link

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener
import app.car.control.DeepLinkUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import java.util.Locale
import java.util.regex.Pattern

/**
 * Handles standard web URLs.
 */
abstract class WebLinkHandler(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val itemManager: ItemManager?,
) : LinkFeature(onDeepLinkItemClickListener, itemManager) {

    /**
     * Only reports the copy-panel event; no menu behavior is added here.
     */
    override fun onMenuShown() {
        SuperTextTracker.reportCopyPanel()
    }

    override val linkType: LinkType
        get() = LinkType.Web

    override fun accepts(inputStr: String): Boolean = when {
        TextUtils.isEmpty(inputStr) -> false
        else -> URL_PATTERN.matcher(inputStr).matches()
    }


    /**
     * Text with no hit yields an empty list. A hit at start 4 with length 9 gets start 4 and end
     * 12.
     */
    override fun createSubItems(inputStr: String, context: Context): List<LinkBuilder> {
        val linkList = mutableListOf<LinkBuilder>()
        val m = URL_PATTERN.matcher(inputStr)
        var matchedSubStr: String? = null
        while (m.find()) {
            matchedSubStr = m.group()
            // The matcher's start is used, so a URL that appears twice in the text gets a
            // separate start for each occurrence.
            val start = m.start()
            linkList.add(
                LinkBuilder().apply {
                    this.start = start
                    // end is inclusive, so it is one less than the exclusive end that substring
                    // uses just below.
                    this.end = start + matchedSubStr!!.length - 1
                    this.linkType = LinkType.Web
                    this.text = inputStr.substring(start, start + matchedSubStr!!.length)
                }
            )
        }
        return linkList
    }

    override fun showLinkMenu(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String,
        position: Int,
        archView: View
    ) {
        // The menu items are rebuilt on every call.
        showMenu(context, createMenuItems(context, linkTextData, inputStr), inputStr, position, archView)

    }

    override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        // The open-URL entry is appended after whatever default items the helper returns, so it
        // sits last in the menu.
        return DeepLinkUtils.buildDefaultMenuItems(context, itemManager).apply {
            add(
                openUrlItem(context)
            )
        }
    }

    /**
     * PopupItem.OPEN_URL is the key that onItemAction switches on to open the address.
     */
    private fun openUrlItem(context: Context): DeepLinkPopupItem = DeepLinkPopupItem(
        context.getDrawable(DrawableRes.ic_open_url),
        context.getString(StringRes.open_url),
        PopupItem.OPEN_URL, "link"
    )


    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        // The base handling runs before the tracking below, for every item, including those that
        // fall to the else branch.
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.OPEN_URL -> {
                openUrl(context, normalizeUrl(inputString), item)
                SuperTextTracker.reportOpenUrl()
                SuperTextTracker.reportTextKind(linkType.name)
            }

            PopupItem.COPY -> {
                SuperTextTracker.reportCopyUrl()
            }

            // Only tracking is reported for saving and for opening in a zoom window; this class
            // performs no action of its own for them.
            PopupItem.SAVE_URL -> {
                SuperTextTracker.reportAddBookmark()
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    "",
                    context.packageName
                )
            }

            PopupItem.OPEN_URL_IN_ZOOM -> {
                SuperTextTracker.reportFloatingWindowOpen()
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    "",
                    context.packageName
                )
            }

            else -> {
                //no-op
            }
        }
    }

    /**
     * Subclasses decide how the normalized URL is opened, and they get the chosen popup item with
     * it.
     */
    abstract fun openUrl(
        context: Context,
        url: String,
        deepLinkItem: DeepLinkPopupItem
    )

    // If url has no scheme to be normalized, add 'http'.
    private fun normalizeUrl(url: String): String {
        // Get the scheme.
        val colonIndex = url.indexOf(':')
        // The scheme is lowercased only when every character before the first colon is a letter
        // and at least one is not lowercase. "HTTP:a.com" becomes "http:a.com", while "Ab1:x"
        // stays unchanged because the digit stops the loop.
        var allowCap = true
        var result = url
        // With no colon, colonIndex is -1 and the range is empty, so the string goes straight to
        // the prefix checks.
        for (index in 0 until colonIndex) {
            val c = result[index]
            if (!Character.isLetter(c)) { // Cannot be a scheme if contains invalid chars.
                break
            }
            allowCap = allowCap and Character.isLowerCase(c)
            if (index == colonIndex - 1 && !allowCap) {
                result = result.substring(0, colonIndex).lowercase(Locale.getDefault()) +
                        result.substring(colonIndex)
            }
        }

        if (result.startsWith("http://") || result.startsWith("https://")) { // Fine
            return result
        } else if (result.startsWith("http:") || result.startsWith("https:")) {
            // correct scheme. Add slashes here.
            // Check for single slash
            if (result.startsWith("http:/") || result.startsWith("https:/")) {
                result = result.replaceFirst(":/", "://")
            } else {
                result = result.replaceFirst(":", "://")
            }
            return result
        } else if (result.startsWith("rtsp://") ||
            result.startsWith("rtspu://") ||
            result.startsWith("ftp://") ||
            result.startsWith("news://") ||
            result.startsWith("file://")
        ) { // Fine
            return result
        } else if (result.startsWith("rtsp:") ||
            result.startsWith("rtspu:")
        ) { // correct scheme. Add slashes here.
            // Check for single slash
            if (result.startsWith("rtsp:/") ||
                result.startsWith("rtspu:/")
            ) {
                result = result.replaceFirst(":/", "://")
            } else {
                result = result.replaceFirst(":", "://")
            }
            return result
        } else {
            return "http://$result"
        }
    }

    companion object {
        /**
         * The regex has three alternatives. The first is a scheme with "://" and a host ending in
         * two to four letters. The second is a host that starts with one of several fixed
         * prefixes. The third is up to 200 letters, digits or hyphens followed by one of a fixed
         * list of endings. The first two alternatives also allow an optional port and path.
         */
        private val URL_PATTERN =
            Pattern.compile("((http[s]{0,1}|ftp|rtsp[u]{0,1}|news|file)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|((www.|wap.|blog.|bbs.|alm.|news.)[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|[a-zA-Z0-9-]{1,200}\\.(com|net|cn|me|tw|fr|org|hk|aero|arpa|biz|coop|edu|gov|info|int|jobs|mil|nato|pro)")
    }

}
