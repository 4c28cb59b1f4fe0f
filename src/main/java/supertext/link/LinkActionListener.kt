package supertext.link

import android.content.Context
import app.popup.DeepLinkPopupItem
import com.oplus.supertext.interfaces.PopupItem

/**
 * Runs the action of a popup item chosen for a link string.
 */
interface LinkActionListener {
    fun onItemAction(context: Context, popupItem: PopupItem, linkString: String, item: DeepLinkPopupItem)
}
