/*
 * Builds a schedule link menu from the default items plus a create-schedule entry. When that entry
 * is clicked, the feature reports the operation and passes a start and end time to
 * DeepLinkRouter.routeSchedule. createMenuItems stores the link's times in fields, and
 * onItemAction reads them later, so a click uses the times of the most recently built menu. The
 * start falls back to the clicked text when no stored start exists. Every item action, handled
 * here or not, ends by reporting the link type name.
 */
package app.deeplink.handler

import android.content.Context
import android.text.TextUtils
import app.car.control.DeepLinkUtils
import app.deeplink.router.DeepLinkRouter
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.data.TimedLinkTextData
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener

class ScheduleLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener,
    private val popupSource: ItemManager?
) :
    LinkFeature(onDeepLinkItemClickListener, popupSource) {
    companion object {
        private const val TAG = "ScheduleLinkFeature"
        private const val DEFAULT_PERIOD = 60 * 60 * 1000L // 1hour
    }

    /**
     * Set from TimedLinkTextData and cleared for any other link, so each menu uses only its own
     * values.
     */
    private var startTime: String? = null
    /**
     * Same rule as startTime. A stored end that differs from the start is passed on unchanged.
     */
    private var endTime: String? = null

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        super.onItemAction(context, popupItem, inputString, item)
        // The clicked text is the start unless a stored startTime is non-empty.
        var start = inputString
        when (popupItem) {
            // The schedule label lets return@schedule leave only this branch, so reportTextKind
            // below still runs when the start is not numeric.
            PopupItem.CREATE_SCHEDULE -> run schedule@{
                var end: String
                if (!TextUtils.isEmpty(startTime)) {
                    start = "$startTime"
                }
                // A missing end, or one equal to start, becomes start plus one hour, e.g. "1000"
                // gives "3601000". A non-numeric start creates no schedule.
                end = if (TextUtils.isEmpty(endTime) || start == endTime) {
                    val startMillis = start.toLongOrNull() ?: run {
                        SuperTextLog.debug(TAG, "start is not numeric")
                        return@schedule
                    }
                    "${startMillis + DEFAULT_PERIOD}"
                } else {
                    "$endTime"
                }
                SuperTextLog.debug(TAG, "start = $start end $end")
                // The id is the current millis plus a random 0..10000 and is shared by the tracker
                // report and the router call.
                val requestId =
                    (System.currentTimeMillis() + (0..10000).random()).toString()
                SuperTextTracker.reportAiOperation(
                    "",
                    item.nlpKey,
                    requestId,
                    context.packageName
                )
                DeepLinkRouter.routeSchedule(
                    context,
                    start,
                    end,
                    5,
                    requestId
                )
            }
            else -> {
            }
        }
        // This runs after every popup item, including the ones this class ignores.
        SuperTextTracker.reportTextKind(linkType.name)
    }

    override fun accepts(inputStr: String): Boolean {
        return inputStr.isNotEmpty()
    }

    override val linkType: LinkType
        get() = LinkType.Schedule

    override fun createSubItems(inputStr: String, context: Context): List<LinkBuilder?> {
        return listOf()
    }

    override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        // The times must be stored here, before any item can be clicked, because onItemAction has
        // no access to linkTextData.
        val list = DeepLinkUtils.buildDefaultMenuItems(context, popupSource)
        if (linkTextData is TimedLinkTextData) {
            endTime = linkTextData.endTimeMills
            startTime = linkTextData.startTimeMills
        } else {
            endTime = null
            startTime = null
        }
        // The create-schedule entry is always appended, even when no times were stored. In that
        // case the click relies on the clicked text as the start.
        list.add(
            DeepLinkPopupItem(
                context.getDrawable(DrawableRes.ic_schedule),
                context.getString(StringRes.create_schedule),
                PopupItem.CREATE_SCHEDULE,
                "calendar_add"
            )
        )
        return list
    }
}
