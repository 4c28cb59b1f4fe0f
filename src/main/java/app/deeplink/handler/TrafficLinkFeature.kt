/*
 * Builds a traffic link menu from the default items plus one entry chosen by subType, which comes
 * from SubTypeLinkFeature. When the entry is clicked, the selected text, with every space removed,
 * is routed through DeepLinkRouter.routeBody. Flights use code 6 and trains use code 7. Each
 * routed click is reported with a fresh request id that both the tracker and the router receive.
 * Every action, handled or not, ends by reporting the subType name.
 */
package app.deeplink.handler

import android.content.Context
import app.car.control.DeepLinkUtils
import app.deeplink.router.DeepLinkRouter
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkSubType
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.OnDeepLinkItemClickListener
import supertext.link.SubTypeLinkFeature

class TrafficLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val popupSource: ItemManager?
) :
    SubTypeLinkFeature(onDeepLinkItemClickListener, popupSource) {

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        // The superclass handles the item first. Only the two view-info items get extra handling
        // here.
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.VIEW_FLIGHT_INFO -> {
                val requestId =
                    (System.currentTimeMillis() + (0..10000).random()).toString()
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    requestId,
                    context.packageName
                )
                DeepLinkRouter.routeBody(
                    context,
                    inputString.replace(" ", ""),
                    6,
                    requestId
                )
            }
            PopupItem.VIEW_TRAIN_INFO -> {
                val requestId =
                    (System.currentTimeMillis() + (0..10000).random()).toString()
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    requestId,
                    context.packageName
                )
                // This call matches the flight branch except for the code, which is 7 here instead
                // of 6.
                DeepLinkRouter.routeBody(
                    context,
                    inputString.replace(" ", ""),
                    7,
                    requestId
                )
            }
            else -> {

            }
        }
        // This reports the sub type rather than the link type, so flights and trains are counted
        // apart.
        SuperTextTracker.reportTextKind(subType.name)
    }

    override fun accepts(inputStr: String): Boolean {
        return inputStr.isNotEmpty()
    }

    override val linkType: LinkType
        get() = LinkType.Traffic

    override fun createSubItems(inputStr: String, context: Context): List<LinkBuilder?> {
        return listOf()
    }

    override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        val list = DeepLinkUtils.buildDefaultMenuItems(context, popupSource)
        // Any sub type other than a flight gets the train entry
        subType.takeIf { it != LinkSubType.None }?.let {
            if (it == LinkSubType.Fight) {
                list.add(
                    DeepLinkPopupItem(
                        context.getDrawable(DrawableRes.ic_flight),
                        context.getString(StringRes.view_flight_info),
                        PopupItem.VIEW_FLIGHT_INFO,
                        "airplane_num"
                    )
                )
                // The early return keeps a flight menu from also getting the train entry.
                return list
            }
            list.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_train),
                    context.getString(StringRes.view_train_info),
                    PopupItem.VIEW_TRAIN_INFO,
                    "train_num"
                )
            )
        }
        return list
    }
}
