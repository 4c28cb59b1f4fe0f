/*
 * Builds analytics events for text recognition and for the toolbar and link actions that follow
 * it, and sends them on two channels. General events go through reportEvent and sendGeneralEvent
 * with the caller's context, and only the three public general reporters check `enabled`.
 * AI-ability events go through sendAiEvent, which uses the application context stored by
 * setContext and silently drops events until that call has been made. Session id, start time,
 * per-step timestamps and staticFlag are shared state: the timestamp setters each send a
 * path-conversion event at once, timed from an earlier step's stored timestamp, so earlier steps
 * must be recorded first or the duration is measured from 0.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.text.TextUtils
import com.oplus.statistics.m0_2
import com.oplus.supertext.core.deeplink.DealSuperLink
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID

object SuperTextReportHelper {
    /**
     * Text-type values; getTaskName and getPathName only tell PURE_TEXT apart, so every other
     * value, null included for the task name, counts as a hyperlink type.
     */
    const val PURE_TEXT = "pure_text"
    const val WEB_URL = "web_url"
    const val PHONE_NUMBER = "phone_number"
    const val ADDRESS = "address"
    const val EMAIL = "email"
    /**
     * Click types that reportSuperTextClick derives from swipe-view actions and sends as path_end
     * of the text-action event.
     */
    private const val COPY = "copy"
    private const val SHARE = "share"
    private const val SELECT_ALL = "select_all"
    private const val SEARCH = "search"
    const val OPEN_URL = "open_url"
    const val ADD_TO_BOOKMARKS = "add_to_bookmarks"
    const val COPY_URL = "copy_url"
    const val FLOATING_WINDOW_OPEN = "floating_window_open"
    const val SEND_MAIL = "send_mail"
    const val SAVE_EMAIL_ADDRESSES = "save_email_addresses"
    const val COPY_THE_EMAIL_ADDRESS = "copy_the_email_address"
    const val MAKE_A_CALL = "make_a_call"
    const val SEND_MESSAGE = "send_message"
    const val SAVE_THE_NUMBER = "save_the_number"
    const val COPY_NUMBER = "copy_number"
    const val OPEN_IN_MAP = "open_in_map"
    const val COPY_ADDRESS = "copy_address"

    /**
     * Event ids for the general channel; callers pass them to reportWithType, while
     * RECOGNIZE_TEXT_EXTRACT and RECOGNIZE_TEXT_HYPERCHAIN are fixed by reportExtract and
     * reportHyperChain.
     */
    const val RECOGNIZE_TEXT_PREVIEW = "recognize_text_preview"
    const val RECOGNIZE_TEXT_PREVIEW_CONSUMING = "recognize_text_preview_consuming"
    const val RECOGNIZE_TEXT_EXTRACT = "recognize_text_extract"
    const val RECOGNIZE_TEXT_HYPERCHAIN = "recognize_text_hyperchain"
    const val RECOGNIZE_TEXT_EXPOSURE = "recognize_text_exposure"
    /**
     * Created on first use, so only once reportSuperTextClick runs.
     */
    private val dealSuperLink: DealSuperLink by lazy { DealSuperLink() }

    private const val TAG = "SuperTextReportHelper"
    /**
     * The general id is sent together with APP_ID by sendGeneralEvent; the AI id is used by
     * sendAiEvent without APP_ID.
     */
    private const val EVENT_GENERAL_ID = "2014811"
    private const val EVENT_AI_ID = "2014812"
    private const val APP_ID = "20148"
    private const val PARAM_TEST_ID = "test_id"
    private const val PARAM_SESSION_ID = "session_id"
    private const val PARAM_TEXT_TYPE = "text_type"
    private const val PARAM_OPER_INFO = "oper_info"
    private const val PARAM_PATH_DUR = "path_dur"
    private const val PARAM_PACK_NAME = "pack_name"
    private const val PARAM_APP_NAME = "app_name"
    private const val PARAM_ACT_TIME = "act_time"
    private const val PARAM_TASK_DUR = "task_dur"
    private const val PARAM_PATH_START = "path_start"
    private const val PARAM_PATH_END = "path_end"
    const val PARAM_TYPE = "type"
    const val PARAM_APPEAR_TYPE = "type_appear"
    const val PARAM_EXPOSURE_TEXT = "type_text"
    /**
     * Application context for the AI channel; null until setContext, and while null every AI event
     * is dropped.
     */
    private var sContext: Context? = null

    /**
     * Empty means no session yet; getSessionId fills it lazily.
     */
    private var sessionId = ""
    private var startTime = 0L
    /**
     * Formats act_time as local wall-clock time to the second in the default locale.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private var textType = ""
    private var clickType = ""
    /**
     * Chooses static versus dynamic path codes, task names and oper_info values for every AI
     * event.
     */
    private var staticFlag = false
    /**
     * Gates only reportWithType, reportExtract and reportHyperChain; path and task events ignore
     * it.
     */
    private var enabled = true

    /**
     * A null context drops the event without logging.
     */
    private fun reportEvent(context: Context?, eventId: String, eventMap: HashMap<String, String>) {
        context?.let {
            sendGeneralEvent(it, eventId, eventMap = eventMap, noAnonymous = false)
        }
    }

    // <editor-fold defaultstate="collapsed" desc="TaskId">
    private const val EVENT_AI_ABILITY_TASK_DO_1 = "task_do_1"
    private const val EVENT_AI_ABILITY_TASK_DO_2 = "task_do_2"
    private const val EVENT_AI_ABILITY_TASK_DO_3 = "task_do_3"
    private const val EVENT_AI_ABILITY_TASK_DO_4 = "task_do_4"
    /**
     * Event id shared by every path-conversion event; the start and end codes travel in the map.
     */
    private const val EVENT_AI_ABILITY_PATH_CONVERT = "path_conver"
    /**
     * Picks one of four task names from mode and type, e.g. static with EMAIL gives task_do_4 and
     * dynamic with PURE_TEXT gives task_do_1; a null type falls to task_do_4 or task_do_2.
     */
    fun getTaskName(textType: String?): String {
        return when (isStaticFlag()) {
            true -> {
                when (textType) {
                    PURE_TEXT -> EVENT_AI_ABILITY_TASK_DO_3
                    else -> EVENT_AI_ABILITY_TASK_DO_4
                }
            }

            else -> {
                when (textType) {
                    PURE_TEXT -> EVENT_AI_ABILITY_TASK_DO_1
                    else -> EVENT_AI_ABILITY_TASK_DO_2
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PathCode">
    const val PATH_CODE_A = "a"
    const val PATH_CODE_B = "b"
    const val PATH_CODE_C = "c"
    const val PATH_CODE_D = "d"
    const val PATH_CODE_E = "e"

    const val PATH_CODE_E1 = "e1"
    const val PATH_CODE_E2 = "e2"
    const val PATH_CODE_E3 = "e3"
    const val PATH_CODE_E4 = "e4"
    const val PATH_CODE_F1 = "f1"
    const val PATH_CODE_F2 = "f2"
    const val PATH_CODE_F3 = "f3"
    const val PATH_CODE_F4 = "f4"
    const val PATH_CODE_F5 = "f5"
    const val PATH_CODE_F6 = "f6"
    const val PATH_CODE_F7 = "f7"
    const val PATH_CODE_F8 = "f8"
    const val PATH_CODE_F9 = "f9"
    const val PATH_CODE_F10 = "f10"
    const val PATH_CODE_F11 = "f11"
    const val PATH_CODE_F12 = "f12"
    const val PATH_CODE_F13 = "f13"
    const val PATH_CODE_F14 = "f14"
    const val PATH_CODE_F16 = "f16"
    const val PATH_CODE_F17 = "f17"
    const val PATH_CODE_F18 = "f18"
    const val PATH_CODE_F19 = "f19"

    const val PATH_CODE_G = "g"
    const val ONE = "1"
    const val TWO = "2"
    const val THREE = "3"
    const val FOUR = "4"
    const val FIVE = "5"
    const val SIX = "6"
    const val SEVEN = "7"
    const val EIGHT = "8"
    const val NINE = "9"

    // 静态识别路径节点
    private const val STATIC_START_RECOGNIZE = "A"
    private const val COME_IN_RECOGNIZE = "B"
    private const val STATIC_CLICK_THE_TEXT_EXTRACTION_BUTTON = "C"
    private const val SELECT_TEXT = "D"
    private const val STATIC_CLICK_SUPER_LINK = "E"

    /**
     * Values for oper_info, chosen by getPathName.
     */
    private const val STATIC_TEXT_TOOLBAR_PATH = "static_text_toolbar_path"
    private const val STATIC_HYPERLINK_PATH = "static_hyperlink_path"
    private const val DYNAMIC_HYPERLINK_PATH = "dynamic_hyperlink_path"
    private const val DYNAMIC_TEXT_TOOLBAR_PATH = "dynamic_text_toolbar_path"

    // </editor-fold>

    private var packageName = "OcrScanner"
    private var scanAppName = "扫一扫"

    // <editor-fold defaultstate="collapsed" desc="Log">
    /**
     * 通用事件上报
     */
    private fun sendGeneralEvent(
        context: Context,
        eventId: String,
        eventMap: Map<String, String>,
        noAnonymous: Boolean
    ) {
        val applicationContext = context.applicationContext
        // Logs the id and the whole map at debug level before handing them off.
        SuperTextLog.debug(TAG, "[General] $eventId \n $eventMap")
        m0_2.p0(applicationContext, APP_ID, EVENT_GENERAL_ID, eventId, eventMap)
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AbilityData">
    //report A-B
    var comeInStaticRecognizeTime = 0L
        set(value) {
            field = value
            reportPathConvert(
                STATIC_START_RECOGNIZE,
                COME_IN_RECOGNIZE,
                startTime,
                false
            )
        }

    //report a-b（只上报一次）
    private var boxSelectionTime = 0L
    /**
     * Public one-shot switch: after the first setBoxSelectionTime it is false, so later calls
     * neither store a time nor report until a caller sets it back to true.
     */
    var boxSelectFlag = true
    fun setBoxSelectionTime(value: Long) {
        if (boxSelectFlag) {
            boxSelectionTime = value
            reportPathConvert(
                PATH_CODE_A,
                PATH_CODE_B,
                startTime,
                false
            )
        }
        // Cleared unconditionally, even on calls that reported nothing.
        boxSelectFlag = false
    }

    // report c-d
    private var selectTextTime = 0L
    /**
     * Static mode reports B→D from comeInStaticRecognizeTime, dynamic mode c→d from
     * clickExtractionButtonTime; isAddStatic is false, so codes are sent exactly as written.
     */
    fun setSelectTextTime(value: Long) {
        selectTextTime = value
        if (isStaticFlag()) {
            reportPathConvert(
                COME_IN_RECOGNIZE,
                SELECT_TEXT,
                comeInStaticRecognizeTime,
                false
            )
        } else {
            reportPathConvert(
                PATH_CODE_C,
                PATH_CODE_D,
                clickExtractionButtonTime,
                false
            )
        }
    }

    // 静态 B-C
    fun reportStaticTextSelection() {
        // Does nothing in dynamic mode.
        if (isStaticFlag()) {
            reportPathConvert(
                COME_IN_RECOGNIZE,
                STATIC_CLICK_THE_TEXT_EXTRACTION_BUTTON,
                comeInStaticRecognizeTime,
                false
            )
        }
    }

    // report b-c
    private var clickExtractionButtonTime = 0L
    /**
     * Duration runs from boxSelectionTime, which keeps the first box selection's time because
     * later selections are ignored while boxSelectFlag is false.
     */
    fun setClickExtractionButtonTime(value: Long) {
        clickExtractionButtonTime = value
        reportPathConvert(
            PATH_CODE_B,
            PATH_CODE_C,
            boxSelectionTime,
            false
        )
    }

    // report c-e
    private var clickSuperLinkTime = 0L
    fun getClickSuperLinkTime(): Long {
        return clickSuperLinkTime
    }

    /**
     * Besides reporting, this time becomes the start for the e→f events sent by
     * reportStaticSwipeAction.
     */
    fun setClickSuperLinkTime(value: Long) {
        clickSuperLinkTime = value
        if (isStaticFlag()) {
            reportPathConvert(
                COME_IN_RECOGNIZE,
                STATIC_CLICK_SUPER_LINK,
                comeInStaticRecognizeTime,
                false
            )
        } else {
            reportPathConvert(
                PATH_CODE_C,
                PATH_CODE_E,
                clickExtractionButtonTime,
                false
            )
        }
    }

    /**
     * 创建唯一标识（sessionId）
     */
    fun generateSessionId() {
        // Replaces any current id, so every event after this call carries the new session.
        sessionId = UUID.randomUUID().toString()
    }

    /**
     * 获取或创建唯一标识
     */
    fun getSessionId(): String? {
        // Creates an id on first read, so events sent before generateSessionId still share one
        // session.
        if (TextUtils.isEmpty(sessionId)) generateSessionId()
        return sessionId
    }

    /**
     * 记录开始进入应用的时刻
     */
    fun setStartTime(value: Long) {
        // Base time for A→B, a→b and task_dur.
        startTime = value
    }

    /**
     * 获取开始进入应用的时刻
     * @return startTime
     */
    fun getStartTime(): Long {
        return startTime
    }

    /**
     * 超文本识别工具：设置context
     */
    fun setContext(context: Context) {
        // Only the application context is stored, and sendAiEvent reads it for every AI event.
        sContext = context.applicationContext
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * 按事件ID上报类型参数
     */
    fun reportWithType(context: Context, strID: String, value: String) {
        if (!enabled) return

        val map = HashMap<String, String>()
        map[PARAM_TYPE] = value
        reportEvent(context, strID, map)
    }

    /**
     * 超文本识别工具：文本提取上报
     */
    fun reportExtract(context: Context, key: String, value: String) {
        if (!enabled) return

        val map = HashMap<String, String>()
        // Caller chooses the key, unlike the other reporters, which always use PARAM_TYPE.
        map[key] = value
        reportEvent(context, RECOGNIZE_TEXT_EXTRACT, map)
    }

    /**
     * 超文本识别工具：上报链接类型
     */
    fun reportHyperChain(context: Context, value: String) {
        if (!enabled) return

        val map = HashMap<String, String>()
        map[PARAM_TYPE] = value
        reportEvent(context, RECOGNIZE_TEXT_HYPERCHAIN, map)
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="AiEvent">
    private fun sendAiEvent(strID: String, map: Map<String, String>?) {
        // sContext already holds an application context; applicationContext is read again and a
        // null stops the send.
        val context = sContext?.applicationContext
        context?.let {
            SuperTextLog.debug(TAG, "[Ai] $strID \n $map")
            m0_2.q0(it, EVENT_AI_ID, strID, map)
        }
    }

    /**
     * Sends a task event named by getTaskName; task_dur is time since startTime with "ms", e.g.
     * startTime 1000 and now 3500 give "2500ms". A null textType leaves out oper_info and
     * text_type, and test_id is always sent empty.
     */
    fun reportTextAction(context: Context, textType: String?, pathEnd: String?) {
        val taskDO = getTaskName(textType)
        val operInfo = textType?.let { getPathName(it) }
        val packName = context.packageName
        val appName = scanAppName
        val actTime = dateFormat.format(Date())
        val sessionId = getSessionId()
        val taskDur = (System.currentTimeMillis() - startTime).toString() + "ms"

        /* 埋点 */
        val map: MutableMap<String, String> = HashMap()
        operInfo?.let { map[PARAM_OPER_INFO] = it }
        pathEnd?.let { map[PARAM_PATH_END] = it }
        textType?.let { map[PARAM_TEXT_TYPE] = it }
        map[PARAM_TEST_ID] = ""
        map[PARAM_PACK_NAME] = packName
        sessionId?.let { map[PARAM_SESSION_ID] = it }
        map[PARAM_TASK_DUR] = taskDur
        map[PARAM_APP_NAME] = appName
        map[PARAM_ACT_TIME] = actTime
        sendAiEvent(taskDO, map)
    }

    /**
     * Four outcomes, e.g. static with WEB_URL gives static_hyperlink_path and dynamic with
     * PURE_TEXT gives dynamic_text_toolbar_path.
     */
    private fun getPathName(textType: String): String {
        return if (isStaticFlag()) {
            if (textType == PURE_TEXT) STATIC_TEXT_TOOLBAR_PATH else STATIC_HYPERLINK_PATH
        } else {
            if (textType == PURE_TEXT) DYNAMIC_TEXT_TOOLBAR_PATH else DYNAMIC_HYPERLINK_PATH
        }
    }

    /**
     * Sends one path-conversion event; null codes leave their keys out, and isAddStatic only
     * uppercases codes when static mode is on.
     */
    fun reportPathConvert(
        pathStart: String?,
        pathEnd: String?,
        pathStartTime: Long,
        isAddStatic: Boolean
    ) {
        // Parameters are copied into vars so the uppercasing below can reassign them.
        var pathStart = pathStart
        var pathEnd = pathEnd
        if (isAddStatic && isStaticFlag()) {
            pathStart = pathStart?.uppercase(Locale.getDefault())
            pathEnd = pathEnd?.uppercase(Locale.getDefault())
        }
        val packageName = packageName
        val appName = scanAppName
        val actTime = dateFormat.format(Date())
        val sessionId = getSessionId()
        // Duration from the given start, e.g. start 2000 and now 2750 give "750ms"; a start of 0
        // yields the full epoch time.
        val pathDur = (System.currentTimeMillis() - pathStartTime).toString() + "ms"

        /* 埋点 */
        val map: MutableMap<String, String> = HashMap()
        pathStart?.let { map[PARAM_PATH_START] = it }
        pathEnd?.let { map[PARAM_PATH_END] = it }
        map[PARAM_TEST_ID] = ""
        map[PARAM_PACK_NAME] = packageName
        // The session id is only added when non-empty.
        if (sessionId != null) {
            if (!TextUtils.isEmpty(sessionId)) {
                map[PARAM_SESSION_ID] = sessionId
            }
        }
        map[PARAM_PATH_DUR] = pathDur
        map[PARAM_APP_NAME] = appName
        map[PARAM_ACT_TIME] = actTime
        sendAiEvent(EVENT_AI_ABILITY_PATH_CONVERT, map)
    }

    fun isStaticFlag(): Boolean {
        return staticFlag
    }

    fun setStaticFlag(staticFlag: Boolean) {
        this.staticFlag = staticFlag
    }

    fun reportSuperTextClick(context: Context?, action: String, message: String) {
        // Link type is computed even when context is null, although nothing is reported then.
        val matchType: Int = dealSuperLink.getLinkType(message)
        // 链接类型：纯文本（-1）、邮箱（0）、电话（1）、网址（2）。
        if (context != null) {
            // Actions outside these four leave clickType unchanged, so the text-action event
            // reuses the previous click type as path_end.
            when (action) {
                "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> clickType =
                    SELECT_ALL

                "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> clickType = COPY

                "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> clickType = SHARE

                "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> clickType = SEARCH
            }
            // Pure text goes to reportSwipeAction (d→e codes timed from the extraction click);
            // email, phone and URL go to reportStaticSwipeAction (e→f codes timed from the link
            // click); any other value reports nothing.
            when (matchType) {
                -1 -> {
                    textType = PURE_TEXT
                    reportTextAction(context, PURE_TEXT, clickType)
                    reportSwipeAction(action)
                }

                0 -> {
                    textType = EMAIL
                    reportTextAction(context, EMAIL, clickType)
                    reportStaticSwipeAction(action)
                }

                1 -> {
                    textType = PHONE_NUMBER
                    reportTextAction(context, PHONE_NUMBER, clickType)
                    reportStaticSwipeAction(action)
                }

                2 -> {
                    textType = WEB_URL
                    reportTextAction(context, WEB_URL, clickType)
                    reportStaticSwipeAction(action)
                }

                else -> {}
            }
        }
    }

    /**
     * Each of the four actions maps to d→e1…e4 with the extraction-button time as start; codes are
     * uppercased in static mode.
     */
    private fun reportSwipeAction(action: String) {
        when (action) {
            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_D,
                PATH_CODE_E3,
                clickExtractionButtonTime,
                isStaticFlag()
            )

            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_D,
                PATH_CODE_E1,
                clickExtractionButtonTime,
                isStaticFlag()
            )

            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_D,
                PATH_CODE_E2,
                clickExtractionButtonTime,
                isStaticFlag()
            )

            "com.oplus.intent.action.SEARCH_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_D,
                PATH_CODE_E4,
                clickExtractionButtonTime,
                isStaticFlag()
            )
        }
    }

    /**
     * Only select-all, copy and share are mapped, so a search on a link sends the task event but
     * no path event.
     */
    private fun reportStaticSwipeAction(action: String) {
        when (action) {
            "com.oplus.intent.action.SELECT_ALL_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_E,
                PATH_CODE_F7,
                clickSuperLinkTime,
                isStaticFlag()
            )

            "com.oplus.intent.action.COPY_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_E,
                PATH_CODE_F5,
                clickSuperLinkTime,
                isStaticFlag()
            )

            "com.oplus.intent.action.SHARE_FOR_TEXT_SWIPE_VIEW" -> reportPathConvert(
                PATH_CODE_E,
                PATH_CODE_F6,
                clickSuperLinkTime,
                isStaticFlag()
            )
        }
    }
    // </editor-fold>
}
