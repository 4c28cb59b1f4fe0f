/*
 * Base for link features that show a popup menu for a detected link and carry out the chosen
 * action. showLinkMenu asks the subclass for items, and showMenu opens the popup with this object
 * as the action listener and keeps it in popupList. On a tap, onItemAction records the item,
 * reports it, runs the action and forwards it to the click listener. The dismiss listener then
 * removes that item from itemManager and clears both fields, but dismissMenu detaches listeners
 * before closing, so that cleanup is skipped.
 */
package supertext.link

import android.content.Context
import android.view.View
import app.car.control.DeepLinkUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.garberex.appcompat.poplist.j_2
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.PopMenuUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.interfaces.PopupItem

abstract class LinkFeature(
    private val onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val itemManager: ItemManager?
) : LinkActionListener {

    /**
     * Last item acted on, set in onItemAction and removed from itemManager when the popup
     * dismisses itself.
     */
    private var menuItem: DeepLinkPopupItem? = null

    /**
     * Popup currently shown, or null once dismissed; dismissMenu acts only while it is set.
     */
    private var popupList: j_2? = null

    abstract val linkType: LinkType

    abstract fun accepts(linkString: String): Boolean

    /**
     * Show links menu.
     */
    open fun showLinkMenu(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String,
        position: Int,
        archView: View
    ) {
        showMenu(context, createMenuItems(context, linkTextData, inputStr), inputStr, position, archView)
    }


    open fun onMenuShown() {
    }

    /**
     * Subclasses build the entries for the given link data and input text, and showLinkMenu passes
     * them straight to showMenu.
     */
    abstract fun createMenuItems(context: Context, linkTextData: LinkTextData, inputStr: String):
            ArrayList<DeepLinkPopupItem>

    fun showMenu(
        context: Context,
        items: ArrayList<DeepLinkPopupItem>,
        inputStr: String,
        position: Int,
        archView: View
    ) {
        val popList = PopMenuUtils
            .showPopMenu(context, items, position, archView, inputStr, this)
        // Registered before the popup is stored, so a dismiss by the user clears menuItem and
        // popupList. onMenuShown runs last, once popupList is set.
        popList.setOnDismissListener { onMenuDismissed(this) }
        this.popupList = popList
        onMenuShown()
    }

    private fun onMenuDismissed(linkFeature: LinkFeature) {
        // Called only from showMenu's dismiss listener with this instance; menuItem may still be
        // null here if nothing was tapped.
        linkFeature.itemManager?.remove(linkFeature.menuItem)
        linkFeature.menuItem = null
        linkFeature.popupList = null
    }

    override fun onItemAction(context: Context, popupItem: PopupItem, linkString: String, item: DeepLinkPopupItem) {
        SuperTextLog.info(TAG, "onItemAction popupItem=$popupItem")
        menuItem = item
        // Each listed action reports item.nlpKey with empty extra fields before acting. ALL_SELECT
        // only reports, CUSTOM labels the item through itemManager, and unlisted items neither
        // report nor act.
        when (popupItem) {
            PopupItem.COPY -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
                DeepLinkUtils.copyToClipboard(context, linkString)
            }

            PopupItem.SEARCH -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
                DeepLinkUtils.webSearch(context, linkString)
            }

            PopupItem.ALL_SELECT -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
            }

            PopupItem.TRANSLATE -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
                DeepLinkUtils.directTranslate(context, linkString)
            }

            PopupItem.SHARE -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
                DeepLinkUtils.shareText(context, linkString)
            }

            PopupItem.CUSTOM -> {
                SuperTextTracker.reportAiOperation(
                    item.nlpKey,
                    "",
                    "",
                    context.packageName
                )
                itemManager?.setLabel(item, linkString)
            }

            else -> {
                // Do nothing.
            }
        }
        // Reached for every popupItem, including unlisted ones, so the listener hears about each
        // tap.
        onDeepLinkItemClickListener.onItemAction(popupItem)
    }

    abstract fun createSubItems(text: String, context: Context): List<LinkBuilder?>

    /**
     * Dismiss menu.
     * @param force true to force dismiss, false to dismiss normally.
     */
    fun dismissMenu(force: Boolean) {
        SuperTextLog.info(TAG, "dismissLinkMenu force=$force")
        // Listeners are swapped out before closing: item clicks now only log. Because the dismiss
        // listener is cleared, onMenuDismissed does not run on this path and menuItem stays set.
        popupList?.run {
            setOnItemClickListener { _, _, _, _ ->
                // remove all these listener immediately once this menu dismiss.
                SuperTextLog.info(TAG, "dismissLinkMenu empty click")
            }
            setSubMenuClickListener(null)
            setOnDismissListener(null)
            if (force) {
                forceDismiss()
            } else {
                dismiss()
            }
        }
        // Cleared even when no popup was shown, so a second call does nothing.
        popupList = null
    }

    companion object {
        private const val TAG = "LinkFeature"
    }
}
