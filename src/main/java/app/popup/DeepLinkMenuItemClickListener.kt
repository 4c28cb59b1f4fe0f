/*
 * Handles a click on a row of a deep-link popup list: it passes the clicked item, its popupItem
 * and the link string to the OnDeepLinkItemAction, then dismisses the popup if it is still
 * showing. The context, popup window and action are held only through WeakReference, so the
 * listener does not keep them alive; if any of them has been collected, the click does nothing.
 */
package app.popup

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import app.deeplink.OnDeepLinkItemAction
import com.garberex.appcompat.poplist.o_2
import com.oplus.supertext.core.utils.SuperTextLog
import java.lang.ref.WeakReference

class DeepLinkMenuItemClickListener(
    context: Context,
    itemList: List<DeepLinkPopupItem>,
    popupWindow: o_2,
    linkString: String,
    onDeepLinkItemAction: OnDeepLinkItemAction
) : AdapterView.OnItemClickListener {
    private val contextRef = WeakReference(context)
    private val itemList = itemList
    private val popupWindowRef = WeakReference(popupWindow)
    private val linkString = linkString
    private val actionRef = WeakReference(onDeepLinkItemAction)

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val context: Context? = contextRef.get()
        if (context != null) {
            val popupWindow: PopupWindow? = popupWindowRef.get()
            if (popupWindow != null) {
                val onDeepLinkItemAction: OnDeepLinkItemAction? = actionRef.get()
                if (onDeepLinkItemAction != null) {
                    SuperTextLog.debug(
                        TAG,
                        "onItemClick position=" + position
                    )
                    // Positions outside the list, such as -1 or itemList.size, are ignored and
                    // leave the popup open.
                    if (position in 0..<itemList.size) {
                        val deepLinkPopupItem = itemList.get(position)
                        onDeepLinkItemAction.onItemAction(
                            context,
                            deepLinkPopupItem.popupItem,
                            this.linkString,
                            deepLinkPopupItem
                        )
                        // The popup closes only after the action has run, and a window already
                        // hidden is not dismissed again.
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss()
                        }
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "MenuItemClickListener"
    }
}
