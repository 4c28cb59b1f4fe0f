/*
 * Builds analytics event maps for scan results, routing, install prompts, panel clicks and decode
 * failures, and sends them through SuperTextTracker. The shared isOpen flag gates every report
 * path; it starts true and Router.openReport changes it through setOpenState. Most events go
 * through report, which adds the fixed app id and log tag. reportAccessibility calls reportByTag
 * directly instead. reportDecodeFailed also throttles itself through reportFailedTime.
 */
package com.oplus.scanengine.router

import tracker.SuperTextTracker
import android.content.Context
import android.graphics.Bitmap
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.tools.statistics.ReportUtils
import com.oplus.scanengine.tools.statistics.StatisticsData

object ReportManager {
    const val TAG = "ReportManager"
    private const val EVENT_NEW_SCAN_CODE_RESULT = "new_scan_code_result"
    private const val EVENT_NEW_SUPER_SCAN_RESULT = "new_super_scan_result"
    private const val EVENT_NEW_SUPER_SCAN_ROUTER_ACCESSIBILITY = "new_super_scan_router_accessibility"
    private const val EVENT_NEW_SCAN_CODE_INSTALL_APP = "new_scan_code_install_app"
    private const val EVENT_NEW_SCAN_CODE_MULTI_PANEL_CLICK = "new_scan_code_multi_panel_click"
    private const val EVENT_NEW_SCAN_CODE_TEXT_PANEL_CLICK = "new_scan_code_text_panel_click"

    private const val PARSE_TYPE = "parse_type"
    private const val PARSE_RULE_SOURCE = "parse_rule_source"
    private const val NEW_SCAN_RESULT = "result"
    private const val NEW_SCAN_RESULT_FROM = "from_package"
    private const val NEW_SCAN_RESULT_TO = "to_package"

    private const val APP_ID = "YOUR_APP_ID"
    private const val TAG_CODE_SCANNER = "YOUR_LOG_TAG"

    const val PARSE_RULE_SOURCE_NET = "1"
    const val PARSE_RULE_SOURCE_LOCAL = "2"

    const val ROUTER_TYPE_SCANNER = "1"
    const val ROUTER_TYPE_FRONT_PAGE = "2"
    const val ROUTER_TYPE_DETAIL_PAGE = "3"
    const val ROUTER_TYPE_DEFAULT_WX = "4"
    const val ROUTER_TYPE_DEFAULT_BROWSER = "5"
    const val ROUTER_TYPE_DIALOG = "6"

    private const val ROUTER_RESULT_TYPE = "router_result_type"

    // 解析规则来自网络的类型
    private val netList = arrayListOf(
        ParsedResultType.NET_ACCESSIBILITY,
        ParsedResultType.NET_ACTIVITY,
        ParsedResultType.NET_SCHEME,
        ParsedResultType.MULTI
    )

    const val NEW_SCAN_INSTALL_PACKAGE = "package"
    const val NEW_SCAN_INSTALL_OPERATION = "operation"
    const val NEW_SCAN_INSTALL_CLICK_INSTALL = "install"
    const val NEW_SCAN_INSTALL_CLICK_CANCEL = "cancel"

    const val NEW_SCAN_TEXT_CODE_OPERATION = "operation"
    const val NEW_SCAN_TEXT_CODE_COPY = "copy"
    const val NEW_SCAN_TEXT_CODE_SEARCH = "search"

    /**
     * A single switch for the whole object, read by checkConfigs. Reports are sent until
     * setOpenState(false) is called.
     */
    private var isOpen = true

    private fun report(context: Context, event: String, map:Map<String, String>){
        SuperTextTracker.reportByAppId(
            context,
            APP_ID,
            TAG_CODE_SCANNER,
            event,
            map
        )
    }

    fun checkConfigs(): Boolean {
        return isOpen
    }

    fun setOpenState(isOpen: Boolean){
        this.isOpen = isOpen
    }

    /**
     * Sends only the result, the source package and the target package under the scan-code result
     * event. It carries no parse type, rule source or router type, unlike the six-argument
     * overload.
     */
    fun reportRouter(context: Context, entity: RouterData, toPackage: String) {
        if(!checkConfigs()){
            return
        }
        val map = HashMap<String, String>()
        map[NEW_SCAN_RESULT] = entity.displayResult
        map[NEW_SCAN_RESULT_FROM] = context.packageName
        map[NEW_SCAN_RESULT_TO] = toPackage
        LogUtils.d(TAG, "Router map = ${map}")
        report(context, EVENT_NEW_SCAN_CODE_RESULT, map)
    }

    fun reportRouter(
        context: Context,
        entity: RouterData,
        toPackage: String,
        routerType: String
    ) {
        // The rule source comes from the type. NET_SCHEME is in netList, so it yields
        // PARSE_RULE_SOURCE_NET ("1"); a type outside the list, such as TEXT, yields
        // PARSE_RULE_SOURCE_LOCAL ("2").
        val ruleSource = if(netList.contains(entity.type)) PARSE_RULE_SOURCE_NET else PARSE_RULE_SOURCE_LOCAL
        // There is no config check here because the six-argument overload it calls performs one.
        reportRouter(context, entity.displayResult, entity.type.toString(), ruleSource, toPackage, routerType)
    }

    /**
     * Sends the full result event. routerType is stored as given under router_result_type; the
     * ROUTER_TYPE_* constants are the values defined for it in this object.
     */
    fun reportRouter(
        context: Context,
        displayResult: String,
        type: String,
        source: String,
        toPackage: String,
        routerType: String
    ) {
        if(!checkConfigs()){
            return
        }
        val map = HashMap<String, String>()
        map[NEW_SCAN_RESULT] = displayResult
        map[NEW_SCAN_RESULT_FROM] = context.packageName
        map[NEW_SCAN_RESULT_TO] = toPackage
        map[PARSE_RULE_SOURCE] = source
        map[PARSE_TYPE] = type
        map[ROUTER_RESULT_TYPE] = routerType
        LogUtils.d(TAG, "Router new map = ${map}")
        report(context, EVENT_NEW_SUPER_SCAN_RESULT, map)
    }

    fun reportAccessibility(
        context: Context,
        toPackage: String
    ) {
        if(!checkConfigs()){
            return
        }
        val map = HashMap<String, String>()
        map[NEW_SCAN_RESULT_TO] = toPackage
        LogUtils.d(TAG, "reportAccessibility map = ${map}")
        // Skips report, so the event carries no APP_ID and holds only the target package.
        SuperTextTracker.reportByTag(context, TAG_CODE_SCANNER, EVENT_NEW_SUPER_SCAN_ROUTER_ACCESSIBILITY, map)
    }


    /**
     * The caller's map is forwarded unchanged; the NEW_SCAN_INSTALL_* constants are the keys and
     * values defined for it.
     */
    fun reportInstall(context: Context, eventMap:Map<String, String>) {
        if(!checkConfigs()){
            return
        }
        LogUtils.d(TAG, "Install map = ${eventMap}")
        report(context, EVENT_NEW_SCAN_CODE_INSTALL_APP, eventMap)
    }

    fun reportMultiCode(context: Context, eventMap:Map<String, String>) {
        if(!checkConfigs()){
            return
        }
        LogUtils.d(TAG, "MultiCode map = ${eventMap}")
        report(context, EVENT_NEW_SCAN_CODE_MULTI_PANEL_CLICK, eventMap)
    }

    /**
     * The caller's map is forwarded unchanged; the NEW_SCAN_TEXT_CODE_* constants are the keys and
     * values defined for it.
     */
    fun reportTextCode(context: Context, eventMap:Map<String, String>) {
        if(!checkConfigs()){
            return
        }
        LogUtils.d(TAG, "TextCode map = ${eventMap}")
        report(context, EVENT_NEW_SCAN_CODE_TEXT_PANEL_CLICK, eventMap)
    }

    /**
     * Time of the last decode-failure report, in seconds. Zero means none has been sent yet, so
     * the first call passes the throttle.
     */
    private var reportFailedTime = 0L

    /**
     * A failed decode, at most once in 10 min and only while StatisticsData holds the original
     * image.
     */
    fun reportDecodeFailed(context: Context, codeType: String, bitmap: Bitmap?) {
        val now = System.currentTimeMillis() / 1000L
        // The throttle is 600 seconds. After a report at 1000 s, a call at 1500 s is dropped (500
        // < 600) and a call at 1600 s is sent. Nothing is sent while StatisticsData.codeImgOrg is
        // empty.
        if (!checkConfigs() || now - reportFailedTime < 10 * 60L || StatisticsData.codeImgOrg.isEmpty()) {
            return
        }
        // Reuses the scan-code result event with blank result and package fields. It adds the code
        // type, the success flag and both image values.
        report(context, EVENT_NEW_SCAN_CODE_RESULT, mapOf(NEW_SCAN_RESULT to "", NEW_SCAN_RESULT_FROM to "",
            NEW_SCAN_RESULT_TO to "", "code_type" to codeType, "is_success" to StatisticsData.isSuccess.toString(),
            "code_img" to ReportUtils.getValueFromBitmap(bitmap), "code_img_org" to StatisticsData.codeImgOrg,
            "is_wx_success" to "0"))
        // Set only after a send, so dropped calls never extend the quiet window.
        reportFailedTime = now
    }
}
