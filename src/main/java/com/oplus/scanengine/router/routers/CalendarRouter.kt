package com.oplus.scanengine.router.routers

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.resolvePackageNameForUri
import java.text.SimpleDateFormat

/**
 * Turns five lines of text into a calendar insert screen. On any exception it reports onFail and
 * passes the text to BrowserRouter.
 */
class CalendarRouter : IRouter<RouterData> {
    companion object {
        private const val TAG = "CalendarRouter"
    }

    override fun route(context: Context, entity: RouterData,
                       callback: IResultRouterCallback?) {
        try {
            LogUtils.d(TAG, "start CalendarRouter")
            val list = entity.displayResult.split("\n")
            LogUtils.d(TAG, "start CalendarRouter :$list")
            // Exactly five lines are required, in the order title, start, end, location,
            // description. Any other count takes the browser fallback.
            if (list.isNullOrEmpty() || list.size != 5) {
                throw Exception("Calendar error ")
            }
            val title = list[0]
            val time = list[1]
            val timeEnd = list[2]
            val location = list[3]
            val description = list[4]
            val intent = Intent(Intent.ACTION_INSERT)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.data = CalendarContract.Events.CONTENT_URI
            intent.putExtra(CalendarContract.Events.TITLE, title)
            val startLenth = time.length
            val endLenth = timeEnd.length
            LogUtils.d(TAG, "time.length: $startLenth  $endLenth")
            // Two 10-character values are read as yyyy-MM-dd and make an all-day event. Otherwise
            // both are parsed with the time of day.
            if (startLenth == endLenth && endLenth == 10) {
                intent.putExtra(CalendarContract.Events.ALL_DAY, true)
                intent.putExtra("beginTime", parseCalendarTimeAllDay(time))
                intent.putExtra("endTime", parseCalendarTimeAllDay(timeEnd))
            } else {
                intent.putExtra("beginTime", parseCalendarTime(time))
                intent.putExtra("endTime", parseCalendarTime(timeEnd))
            }
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description)
            context.startActivity(intent)
            // The report uses TAG where the other routers pass a package name.
            ReportManager.reportRouter(context, entity, TAG, "3")
            callback?.onSuccess(resolvePackageNameForUri(context.packageManager,
                CalendarContract.Events.CONTENT_URI)
            )
        } catch (e: Exception) {
            callback?.onFail(e, resolvePackageNameForUri(context.packageManager,
                CalendarContract.Events.CONTENT_URI))
            LogUtils.e(TAG, "start CalendarRouter onFail: " + e.message)
            BrowserRouter().route(context, entity, null)
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds. An
     * unparseable value gives 0 instead of failing the route.
     */
    private fun parseCalendarTime(time: String): Long {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val d = sdf.parse(time)
            LogUtils.d(TAG, "parseCalendarTime time: " + d?.time)
            d?.time ?: 0
        } catch (e: Exception) {
            LogUtils.e(TAG, "parseCalendarTime error: $e")
            0
        }
    }

    /**
     * Gives midnight of that day in the default time zone, or 0 when the text does not parse.
     */
    private fun parseCalendarTimeAllDay(time: String): Long {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val d = sdf.parse(time)
            LogUtils.d(TAG, "parseCalendarTimeAllDay time: " + d?.time)
            d?.time ?: 0
        } catch (e: Exception) {
            LogUtils.e(TAG, "parseCalendarTimeAllDay error: $e")
            0
        }
    }
}
