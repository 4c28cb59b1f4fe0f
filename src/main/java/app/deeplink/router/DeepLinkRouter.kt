/*
 * Sends text or schedule data to another app through a deep link. routeBody and routeSchedule each
 * serialize a BodyData with Gson and pass the JSON to startRoute. startRoute puts that JSON and
 * the caller's package name in a Bundle on an ACTION_VIEW intent for a fixed URI, then starts it.
 * Failures are logged, not thrown.
 */
package app.deeplink.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.oplus.supertext.core.deeplink.router.BodyData
import com.oplus.supertext.core.deeplink.router.TextScheduleData
import com.oplus.supertext.core.utils.SuperTextLog

object DeepLinkRouter {


    /**
     * 拼装跳转信息
     */
    @JvmStatic
    private fun startRoute(context: Context, msgBody: String?) {
        // runCatching turns any exception from startActivity, such as ActivityNotFoundException
        // when nothing handles the URI, into a logged error instead of a crash.
        runCatching {
            // 构造Bundle对象
            val bundle = Bundle().apply {
                putString("msgBody", msgBody)
                putString("from", context.packageName)
            }
            // 构造跳转Intent
            val deepLinkUri = Uri.parse("ti://com.oplus.textintent")
            val intent = Intent(Intent.ACTION_VIEW, deepLinkUri).apply {
                // NEW_TASK lets a non-Activity context, such as an Application, start the
                // activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtras(bundle)
            }
            // 启动新Activity
            context.startActivity(intent)
            // Only whether the body is empty is logged, never its content.
            SuperTextLog.debug("DeepLinkRouter", "actionRoute: ${msgBody.isNullOrEmpty()}")
        }.onFailure {
            SuperTextLog.error("DeepLinkRouter", "actionRoute error:${it.message}")
        }
    }

    /**
     * 文本跳转
     */
    @JvmStatic
    fun routeBody(context: Context, inputStr: String, type: Int, aiTrackId: String) {
        val bodyData = BodyData(inputStr, type, aiTrackId)
        val msgBody = Gson().toJson(bodyData)
        startRoute(context, msgBody)
    }

    /**
     * 日程跳转
     *
     * @param context 上下文对象
     * @param startTimeMills 日程开始时间毫秒数
     * @param endTimeMills 日程结束时间毫秒数
     * @param type 日程类型
     * @param aiTrackId AI跟踪ID
     */
    @JvmStatic
    fun routeSchedule(
        context: Context,
        startTimeMills: String,
        endTimeMills: String,
        type: Int,
        aiTrackId: String
    ) {
        val gson = Gson()
        val textScheduleData = TextScheduleData(startTimeMills, endTimeMills)
        // The schedule JSON becomes a plain string field of BodyData, so it is escaped again
        // inside the outer JSON.
        val inputStr = gson.toJson(textScheduleData)
        val bodyData = BodyData(inputStr, type, aiTrackId)
        val msgBody = gson.toJson(bodyData)
        startRoute(context, msgBody)
    }

}
