/*
 * Adds a link subtype, None until setLinkSubType is called; subclasses read it but change it only
 * through that overridable setter.
 */
package supertext.link

import app.selection.ItemManager
import com.oplus.supertext.core.data.LinkSubType

abstract class SubTypeLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val itemManager: ItemManager?
) : LinkFeature(
    onDeepLinkItemClickListener,
    itemManager
) {
    protected var subType: LinkSubType = LinkSubType.None
        private set

    open fun setLinkSubType(type: LinkSubType) {
        subType = type
    }
}
