/*
 * Shows a unit link menu whose extra foreign-exchange entry depends on a conversion queried in the
 * background. showLinkMenu runs UnitUtils.queryConversion on a work thread. It then, on the main
 * thread, stores the link data and the result in fields, builds the menu and shows it. A click on
 * the entry reports it and passes the stored data and the result's action to
 * UnitUtils.jumpToCalculator. Every item action ends by reporting the subType name.
 */
package app.deeplink.handler

import android.content.Context
import android.view.View
import app.car.control.DeepLinkUtils
import app.car.control.UnitUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.data.AiLinkData
import com.oplus.supertext.core.data.CalculateResponse
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.OnDeepLinkItemClickListener
import supertext.link.SubTypeLinkFeature

class UnitLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener, private val popupSource: ItemManager?
) : SubTypeLinkFeature(onDeepLinkItemClickListener, popupSource) {
    companion object {
        private const val TAG = "UnitLinkFeature"
    }

    /**
     * Written on the main thread once the query in showLinkMenu returns and read on the main
     * thread when an item is clicked.
     */
    private var exchangeRate: CalculateResponse? = null
    /**
     * This is overwritten on each showLinkMenu call and becomes null when the link data is not
     * AiLinkData.
     */
    private var unitData: AiLinkData? = null

    override fun showLinkMenu(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String,
        numberInListView: Int,
        archView: View
    ) {
        // The safe cast yields null for other link types, and then no conversion is queried.
        val data = linkTextData as? AiLinkData
        // The conversion is queried off the main thread, the menu is shown on it
        ThreadUtils2.runOnWorkThread {
            // The query runs only for AiLinkData. Otherwise rate is null.
            val rate = data?.let { UnitUtils.queryConversion(context, it) }
            ThreadUtils2.runOnMainThread {
                unitData = data
                // When data is null, exchangeRate keeps its previous value. createMenuItems still
                // adds no exchange entry in that case, because it also requires AiLinkData.
                if (data != null) {
                    exchangeRate = rate
                }
                // The menu is built only after the fields are set, because createMenuItems reads
                // exchangeRate.
                val items = createMenuItems(context, linkTextData, inputStr)
                showMenu(context, items, inputStr, numberInListView, archView)
            }
        }
    }

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.FOREIGN_EXCHANGE -> {
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    "",
                    context.packageName
                )
                // exchangeRate?.action is null when no conversion result is stored, and unitData
                // may also be null.
                UnitUtils.jumpToCalculator(context, unitData, exchangeRate?.action)
            }
            else -> {

            }
        }
        // This reports the sub type after every item action, including ones ignored here.
        SuperTextTracker.reportTextKind(subType.name)
    }

    override fun accepts(inputStr: String): Boolean {
        return inputStr.isNotEmpty()
    }

    override val linkType: LinkType
        get() = LinkType.Unit

    override fun createSubItems(inputStr: String, context: Context): List<LinkBuilder?> {
        return listOf()
    }

    override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        val list = DeepLinkUtils.buildDefaultMenuItems(context, popupSource)
        // The exchange entry is added only when a rate exists, the link is AiLinkData, and
        // isCalculateSuccess accepts the rate together with the link's unitFlag. Otherwise only
        // the default items remain.
        exchangeRate?.also {
            if (linkTextData is AiLinkData) {
                SuperTextLog.debug(TAG, "calculateResp isInMap=${linkTextData.unitFlag}")
                if (UnitUtils.isCalculateSuccess(it, linkTextData.unitFlag)) {
                    list.add(
                        DeepLinkPopupItem(
                            context.getDrawable(DrawableRes.ic_exchange),
                            context.getString(StringRes.foreign_exchange),
                            PopupItem.FOREIGN_EXCHANGE,
                            "conversion"
                        )
                    )
                }
            }
        }
        return list
    }
}
