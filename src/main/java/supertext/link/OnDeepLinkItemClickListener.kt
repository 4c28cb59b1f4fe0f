package supertext.link

import com.oplus.supertext.interfaces.PopupItem

/**
 * Told about every action chosen from a link's popup, after the link feature has run it.
 */
interface OnDeepLinkItemClickListener {
    fun onItemAction(popupItem: PopupItem)
}
