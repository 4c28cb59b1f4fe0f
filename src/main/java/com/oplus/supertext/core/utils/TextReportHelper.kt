/*
 * Collects analytics events for text recognition and sends them through two channels.
 * Path-conversion and task events go through sendAiReport, which needs setAppContext to have been
 * called. The other report methods go through sendReport with a context supplied by the caller.
 * Process-wide state ties the calls together: setAppContext stamps launchTime, each record method
 * stamps its stage's start time and reports the transition from the previous stage, and
 * handleLinkAction closes a flow by reporting the operation and the final transition. Most general
 * reports are skipped when reportEnabled is false, while path-conversion and task events ignore
 * that flag.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.text.TextUtils
import com.oplus.supertext.core.data.LinkType
import T7.i_2
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

object TextReportHelper {
    /**
     * Checked by most general report methods. Both setReportEnable and setReportEnabled write it.
     */
    private var reportEnabled = true
    /**
     * Makes recordFirstPathStart report the a->b path only once, until setFirstTime(true) arms it
     * again.
     */
    private var firstTime = true
    private var sessionId = ""
    private var launchTime : Long = 0
    private var dragStartTime : Long = 0
    private var linkStartTime : Long = 0
    private var swipeStartTime : Long = 0
    private var appContext: Context? = null
    private var linkTypeName = ""
    private var operationName = ""

    private var staticStartTime : Long = 0
    private var swipeEndTime : Long = 0
    /**
     * Selects the static path codes (B->D, B->E), uppercased path names, and the static task and
     * path-key names in place of the dynamic ones.
     */
    private var staticMode = false

    private var appName: String = "扫一扫"
    private var packName: String = "OcrScanner"
    private var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    fun setFirstTime(firstTime: Boolean) {
        this.firstTime = firstTime
    }


    fun setAppContext(context: Context) {
        appContext = context
        // Tracking starts here, so task_dur and the a->b path count from this launch.
        launchTime = System.currentTimeMillis()
    }

    fun getLaunchTime():Long{
        return launchTime
    }

    fun resetSessionId() {
        sessionId = UUID.randomUUID().toString()
    }

    fun getSessionId():String{
        // Created lazily as a random UUID on first use, then reused by every path and task event
        // until resetSessionId replaces it.
        if (TextUtils.isEmpty(sessionId))
            resetSessionId()
        return sessionId
    }
    fun recordFirstPathStart(currentTimeMillis: Long) {
        // dragStartTime is stamped only on the first call, and later calls only keep firstTime
        // false, so b->c durations are measured from the first drag.
        if (firstTime) {
            dragStartTime = currentTimeMillis
            reportPathConversion("a", "b", launchTime, false)
        }
        firstTime = false
    }

    fun recordSwipeStart(currentTime: Long) {
        swipeStartTime = currentTime
        // The b->c duration is measured from dragStartTime, which recordFirstPathStart sets.
        reportPathConversion("b", "c", dragStartTime, false)
    }

    fun recordLinkStart(currentTimeMillis: Long) {
        linkStartTime = currentTimeMillis
        // Static mode measures from staticStartTime and reports B->E. Dynamic mode measures from
        // the swipe start that recordSwipeStart recorded and reports c->e.
        if (isStaticMode())
            reportPathConversion("B","E",staticStartTime, false)
        else
            reportPathConversion("c", "e", swipeStartTime, false)
    }

    fun setReportEnable(enable: Boolean) {
        reportEnabled = enable
    }

    fun getLinkStartTime(): Long {
        return linkStartTime
    }

    fun recordSwipeEnd(currentTime: Long) {
        swipeEndTime = currentTime
        // Same static/dynamic split as recordLinkStart, ending the path at D or d.
        if (isStaticMode())
            reportPathConversion("B","D",staticStartTime, false)
        else
            reportPathConversion("c", "d", swipeStartTime, false)
    }

    fun handleLinkAction(context: Context?, action: String, linkType: LinkType) {
        if (context == null){
            return
        }
        // An action other than these four leaves operationName as the previous call set it, and
        // that value is then sent as path_end of the task event.
        when (action) {
            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> operationName =
                "select_all"

            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> operationName = "copy"
            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> operationName = "share"
            "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> operationName = "search"
        }
        // Phone, email and web links end the e->f path, measured from linkStartTime. Any other
        // type counts as pure text and ends a d->e path, measured from swipeStartTime.
        when (linkType) {
            LinkType.Phone -> {
                linkTypeName = "phone_number"
                reportTextEvent(context, "phone_number", operationName)
                reportSwipeEnd(action)
            }
            LinkType.Email -> {
                linkTypeName = "email"
                reportTextEvent(context, "email", operationName)
                reportSwipeEnd(action)
            }
            LinkType.Web -> {
                linkTypeName = "web_url"
                reportTextEvent(context, "web_url", operationName)
                reportSwipeEnd(action)
            }
            else -> {
                linkTypeName = "pure_text"
                reportTextEvent(context, "pure_text", operationName)
                reportSwipeAction(action)
            }
        }
    }

    private fun isStaticMode() : Boolean {
        return staticMode
    }

    private fun reportSwipeEnd(action: String) {
        // Copy gives e->f5, share gives e->f6 and select all gives e->f7. Search has no branch
        // here, so a search on a link reports the task event but no path conversion.
        when (action) {
            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "e",
                "f5",
                linkStartTime,
                isStaticMode()
            )

            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "e",
                "f6",
                linkStartTime,
                isStaticMode()
            )

            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "e",
                "f7",
                linkStartTime,
                isStaticMode()
            )

            else -> {}
        }
    }

    private fun reportSwipeAction(action: String) {
        // Copy, share, select all and search map to e1 through e4. In static mode the upCaseOp
        // flag turns these into uppercase, for example D->E1.
        when (action) {
            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "d",
                "e1",
                swipeStartTime,
                isStaticMode()
            )

            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "d",
                "e2",
                swipeStartTime,
                isStaticMode()
            )

            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "d",
                "e3",
                swipeStartTime,
                isStaticMode()
            )

            "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> reportPathConversion(
                "d",
                "e4",
                swipeStartTime,
                isStaticMode()
            )

            else -> {}
        }
    }

    fun reportPathConversion(pathStart: String?, pathEnd: String?, startTime: Long, upCaseOp : Boolean) {
        //static up case
        var startpath = pathStart
        var endpath = pathEnd
        // Names are uppercased only when the caller asks for it and static mode is on, so e and f5
        // become E and F5.
        if (upCaseOp && staticMode) {
            startpath = pathStart?.toUpperCase(Locale.getDefault())
            endpath = pathEnd?.toUpperCase(Locale.getDefault())
        }

        val packageName = packName
        val appName = appName
        val actTime = dateFormat.format(Date())
        val testId =""
        val sessionId = getSessionId()
        // The duration is the time since startTime with an ms suffix, so a start 1500 ms ago gives
        // "1500ms".
        val pathDur = (System.currentTimeMillis() - startTime).toString() + "ms"
        val map = HashMap<String, String>()
        // A null path name is left out of the map rather than sent as an empty value.
        if (startpath != null) {
            map["path_start"] = startpath
        }
        if (endpath != null) {
            map["path_end"] = endpath
        }
        map["pack_name"] = packageName
        map["app_name"] = appName
        if (!TextUtils.isEmpty(sessionId))
            map["session_id"] = sessionId
        map["act_time"] = actTime
        map["test_id"] = testId
        map["path_dur"] = pathDur
        sendAiReport("path_conver", map)
    }

    fun reportTextEvent(context: Context, textType: String?, pathEnd: String?) {
        // The event name depends on static mode and on whether textType is pure_text.
        val taskName = getTaskName(textType)
        val operInfo = textType?.let { getPathKey(it) }
        val packageName = context.packageName
        val appName = appName
        val actTime = dateFormat.format(Date())
        val testId =""
        val sessionId = getSessionId()
        // task_dur is measured from launchTime, so a call 12000 ms after setAppContext gives
        // "12000ms".
        val taskDur = (System.currentTimeMillis() - launchTime).toString() + "ms"
        val map: MutableMap<String, String> = HashMap()
        if (operInfo != null) {
            map["oper_info"] = operInfo
        }
        if (pathEnd != null) {
            // handleLinkAction passes its operation name here, so path_end may hold select_all,
            // copy, share or search.
            map["path_end"] = pathEnd
        }
        if (textType != null) {
            map["text_type"] = textType
        }
        map["pack_name"] = packageName
        map["app_name"] = appName
        map["act_time"] = actTime
        map["test_id"] = testId
        if (sessionId != null) {
            map["session_id"] = sessionId
        }
        map["task_dur"] = taskDur
        sendAiReport(taskName, map)
    }

    fun getTaskName(textType: String?): String {
        // There are four names: dynamic pure text gives task_do_1, dynamic link gives task_do_2,
        // static pure text gives task_do_3 and static link gives task_do_4. Any textType other
        // than pure_text, null included, counts as a link.
        return if (!isStaticMode()) {
            if (textType == "pure_text") {
                "task_do_1"
            } else {
                "task_do_2"
            }
        } else {
            if (textType == "pure_text") {
                "task_do_3"
            } else {
                "task_do_4"
            }
        }
    }

    private fun getPathKey(textType: String): String {
        // Uses the same static/dynamic and pure-text split as getTaskName and supplies the
        // oper_info value.
        return if (!isStaticMode()) {
            if (textType == "pure_text") {
                "dynamic_text_toolbar_path"
            } else {
                "dynamic_hyperlink_path"
            }
        } else {
            if (textType == "pure_text") {
                "static_text_toolbar_path"
            } else {
                "static_hyperlink_path"
            }
        }
    }

    fun reportTextSelect(context: Context?, triggerSource: Int, textType: String, sourcePkgName: String, resultSource: Int) {
        if (!reportEnabled) return
        try {
            val map = HashMap<String, String>()
            map["trigger_source"] = triggerSource.toString()
            map["text_type"] = textType
            // additional_info carries a JSON string such as
            // {"source_pkg_name":"pkg","result_source":"1"}, with result_source stored as text.
            val json = JSONObject().apply {
                put("source_pkg_name", sourcePkgName)
                put("result_source", resultSource.toString())
            }
            val value = json.toString()
            map["additional_info"] = value
            sendReport(context, "recognize_text_select", map)
        } catch (e: Throwable) {
            SuperTextLog.error("SuperTextReportHelper", "reportTextSelect error: ${e.message}")
        }
    }

    fun reportMenuExposure(context: Context?, triggerSource: Int, operationType: String, nlpType: String, sourcePkgName: String, resultSource: Int) {
        if (!reportEnabled) return
        try {
            val map = HashMap<String, String>()
            map["trigger_source"] = triggerSource.toString()
            map["operation_type"] = operationType
            map["nlp_type"] = nlpType
            val json = JSONObject().apply {
                put("source_pkg_name", sourcePkgName)
                put("result_source", resultSource.toString())
            }
            val value = json.toString()
            map["additional_info"] = value
            sendReport(context, "text_menu_exposure", map)
        } catch (e: Throwable) {
            SuperTextLog.error("SuperTextReportHelper", "reportMenuExposure error: ${e.message}")
        }
    }

    fun reportMenuClick(context: Context?, triggerSource: Int, operationType: String, nlpType: String, aiTrackId: String, sourcePkgName: String, resultSource: Int) {
        if (!reportEnabled) return
        try {
            val map = HashMap<String, String>()
            map["trigger_source"] = triggerSource.toString()
            map["operation_type"] = operationType
            map["nlp_type"] = nlpType
            map["ai_track_id"] = aiTrackId
            val json = JSONObject().apply {
                put("source_pkg_name", sourcePkgName)
                put("result_source", resultSource.toString())
            }
            val value = json.toString()
            map["additional_info"] = value
            sendReport(context, "text_menu_click", map)
        } catch (e: Throwable) {
            SuperTextLog.error("SuperTextReportHelper", "reportMenuClick error: ${e.message}")
        }
    }

    fun reportTextRecognitionClick(context: Context, type: String) {
        val map = HashMap<String, String>()
        // Unlike most report methods, this one and reportTextRecognition send even when reporting
        // is disabled.
        map["text_recognition_click"] = type
        sendReport(context, "text_recognition_operate", map)
    }

    fun reportTextRecognition(context: Context, textType: String, content: String) {
        val map = HashMap<String, String>()
        map["text_type"] = textType
        map["text_query"] = content
        sendReport(context, "text_recognition", map)
    }

    fun reportTypedEvent(context: Context, event: String, value: String) {
        if (!reportEnabled) return
        val map = HashMap<String, String>()
        map["type"] = value
        sendReport(context, event, map)
    }

    fun reportHyperchainClick(context: Context, type: String) {
        if (!reportEnabled) return
        val map = HashMap<String, String>()
        map["type"] = type
        sendReport(context, "recognize_text_hyperchain", map)
    }

    fun reportSendAddressToCar(context: Context?, addr: String) {
        if (!reportEnabled) return
        val map = HashMap<String, String>()
        map["text"] = addr
        sendReport(context, "recognize_send_address_to_car", map)
    }

    fun reportDownloadMapApp(context: Context?, map: String) {
        if (!reportEnabled) return
        val map1 = HashMap<String, String>()
        map1["type"] = map
        sendReport(context, "recognize_download_map_app", map1)
    }

    fun reportNavigateTo(context: Context?, content: String, map: String) {
        if (!reportEnabled) return
        val map1 = HashMap<String, String>()
        map1["text"] = content
        map1["type"] = map
        sendReport(context, "recognize_navigate_to", map1)
    }

    fun reportTextExtract(context: Context, type: String, content: String) {
        if (!reportEnabled) return
        val map = HashMap<String, String>()
        // The type argument itself becomes the map key, so each call sends a single entry named by
        // the caller.
        map[type] = content
        sendReport(context, "recognize_text_extract", map)
    }

    fun setReportEnabled(enabled: Boolean) {
        reportEnabled = enabled
    }

    private fun sendReport(context: Context?, event: String, map: HashMap<String, String>) {
        // A null context drops the event without logging.
        if (context != null) {
            sendGeneralReport(context, event, map, false)
        }
    }

    private fun sendAiReport(event: String, map: Map<String, String>) {
            // Path and task events are dropped silently until setAppContext has supplied a
            // context.
            val context = appContext?.applicationContext
        if (context != null){
            SuperTextLog.debug(
                "SuperTextReportHelper",
                "[Ai] $event \n $map"
            )
            i_2.j(context, "2014812", event, map)
        }
    }


    private fun sendGeneralReport(
        context: Context,
        event: String,
        map: Map<String, String>,
        isNeedTestFlag: Boolean
    ) {
        // Sends with the application context of whatever context the caller passed.
        val context1 = context.applicationContext
        SuperTextLog.debug(
            "SuperTextReportHelper",
            "[General] $event addActionForGeneral"
        )
        i_2.i(context1, "APP_ID_PLACEHOLDER", "2014811", event, map)
    }
}
