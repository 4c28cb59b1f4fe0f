package app.deeplink.handler

import android.content.Context
import app.car.control.DeepLinkUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener

/**
 * Book links: found by the entity detection (OIntentLinkDetector), they offer the default menu
 * entries.
 */
class BookLinkHandler(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val popupSource: ItemManager?
) : LinkFeature(onDeepLinkItemClickListener, popupSource) {

    override val linkType: LinkType
        get() = LinkType.Book

    override fun accepts(linkString: String): Boolean = linkString.isNotEmpty()

    override fun createSubItems(text: String, context: Context): List<LinkBuilder?> = listOf()

    override fun createMenuItems(context: Context, linkTextData: LinkTextData, inputStr: String): ArrayList<DeepLinkPopupItem> =
        ArrayList(DeepLinkUtils.buildDefaultMenuItems(context, popupSource))
}
