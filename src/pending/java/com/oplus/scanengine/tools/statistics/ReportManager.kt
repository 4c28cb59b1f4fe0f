/*
 * Sends scan statistics events through m0_2.q0, always under TAG_CODE_SCANNER. On the routing
 * path, reportRouter fills the shared StatisticsData through setStatisticsData, sends it with
 * reportData and then resets it. reportWXRouter only sets the WX flag before sending and
 * resetting. The result-event methods reportRouter, reportWXRouter and reportDecodeFailed return
 * without sending if codeImgOrg has not been set. reportRouter and reportDecodeFailed are
 * throttled by timestamps held in the companion object. The text, install and multi-code methods
 * forward maps built by the caller, each under its own event name.
 */
package com.oplus.scanengine.tools.statistics

import android.content.Context
import android.graphics.Bitmap
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.statistics.m0_2
import com.oplus.zxing.k_2

class ReportManager {

    companion object {
        private const val TAG_CODE_SCANNER = "2014804"

        private const val EVENT_NEW_SCAN_CODE_RESULT = "new_scan_code_result"
        private const val NEW_SCAN_RESULT_IS_SUCCESS = "is_success"
        private const val NEW_SCAN_RESULT_IS_WX_SUCCESS = "is_wx_success"
        private const val NEW_SCAN_RESULT_CODE_TYPE = "code_type"
        private const val NEW_SCAN_RESULT_CODE_IMG = "code_img"
        private const val NEW_SCAN_RESULT_CODE_IMG_ORG = "code_img_org"
        private const val NEW_SCAN_RESULT = "result"
        private const val NEW_SCAN_RESULT_FROM = "from_package"
        private const val NEW_SCAN_RESULT_TO = "to_package"

        /**
         * Throttle windows in seconds, compared against System.currentTimeMillis() / 1000: 120 for
         * routed results and 600 for decode failures.
         */
        private const val REPORT_SUCCESS_INTERVAL = 2 * 60L
        private const val REPORT_FAILED_INTERVAL = 10 * 60L

        /**
         * These public values are not read anywhere in this class.
         */
        const val NEW_SCAN_TEXT_CODE_COPY = "copy"
        const val NEW_SCAN_TEXT_CODE_SEARCH = "search"
        const val NEW_SCAN_TEXT_CODE_OPERATION = "operation"

        private const val EVENT_NEW_SCAN_CODE_TEXT_PANEL_CLICK = "new_scan_code_text_panel_click"

        const val NEW_SCAN_INSTALL_PACKAGE = "package"
        const val NEW_SCAN_INSTALL_CLICK_INSTALL = "install"
        const val NEW_SCAN_INSTALL_CLICK_CANCEL = "cancel"
        const val NEW_SCAN_INSTALL_OPERATION = "operation"

        private const val EVENT_NEW_SCAN_CODE_INSTALL_APP = "new_scan_code_install_app"
        const val TAG = "ReportManager"
        private const val EVENT_NEW_SCAN_CODE_MULTI_PANEL_CLICK = "new_scan_code_multi_panel_click"
        /**
         * Epoch seconds of the last accepted call on each path; the starting value of zero lets
         * the first call pass the interval check.
         */
        private var reportSuccessTime: Long = 0L
        private var reportFailedTime: Long = 0L

        /**
         * 上报路由结果，同一条路由2min内无法上报多次
         */
        fun reportRouter(context: Context, entity: k_2, toPackage: String) {
            LogUtils.d(TAG, "reportRouter")
            val currentTime = System.currentTimeMillis() / 1000L
            // A send at t = 1000 stores 1000, so calls up to t = 1119 return here and t = 1120
            // goes through; skipped calls leave StatisticsData untouched.
            if (currentTime - reportSuccessTime < REPORT_SUCCESS_INTERVAL) {
                return
            }
            val statisticsData = StatisticsData
            // Nothing is sent until setCodeImgOrg has stored the original image, and the reset
            // below is skipped, so the collected data is kept.
            if (statisticsData.codeImgOrg.isEmpty()) {
                LogUtils.d(TAG, "codeImgOrg error!!!")
                return
            }
            ReportManager.setStatisticsData(context, entity, toPackage)
            ReportManager.reportData(context)
            // The reset and the timestamp follow reportData, which catches its own exceptions, so
            // a failed send still starts the two-minute window.
            statisticsData.resetAllData()
            reportSuccessTime = currentTime
        }

        fun setStatisticsData(
            context: Context,
            entity: k_2,
            toPackage: String
        ) {
            val statisticsData = StatisticsData
            val displayResult = entity.displayResult
            // The decoded text is stored encrypted; parsedImg goes through getValueFromBitmap with
            // the 300-pixel default, so a null image leaves codeImg empty.
            statisticsData.result = ReportUtils.aESEncode(displayResult)
            statisticsData.fromPackage = context.packageName
            statisticsData.toPackage = toPackage
            // setType appends, so codeType keeps types set earlier in the same scan: a prior "_A"
            // followed by type "B" becomes "_A_B".
            statisticsData.setType(entity.type.toString())
            statisticsData.isSuccess = 1
            statisticsData.codeImg = ReportUtils.getValueFromBitmap(entity.parsedImg)
        }

        /**
         * 上报微信路由的结果，不用考虑上报次数的限制
         */
        fun reportWXRouter(context: Context, result: Boolean) {
            LogUtils.d(TAG, "reportWXRouter :$result")
            val statisticsData = StatisticsData
            if (statisticsData.codeImgOrg.isEmpty()) {
                LogUtils.d(TAG, "codeImgOrg error!!!")
                return
            }
            // There is no interval check on this path; a false result leaves isWXSuccess at its
            // current value and still sends.
            if (result) {
                statisticsData.isWXSuccess = 1
            }
            ReportManager.reportData(context)
            statisticsData.resetAllData()
        }

        /**
         * 上报结果数据
         */
        fun reportData(context: Context) {
            val instance = StatisticsData
            // All eight fields go out as strings, with the Int flags converted by toString, so
            // isSuccess 1 becomes "1".
            val data = HashMap<String, String>().apply {
                this[NEW_SCAN_RESULT] = instance.result
                this[NEW_SCAN_RESULT_FROM] = instance.fromPackage
                this[NEW_SCAN_RESULT_TO] = instance.toPackage
                this[NEW_SCAN_RESULT_CODE_TYPE] = instance.codeType
                this[NEW_SCAN_RESULT_IS_SUCCESS] = instance.isSuccess.toString()
                this[NEW_SCAN_RESULT_CODE_IMG] = instance.codeImg
                this[NEW_SCAN_RESULT_CODE_IMG_ORG] = instance.codeImgOrg
                this[NEW_SCAN_RESULT_IS_WX_SUCCESS] = instance.isWXSuccess.toString()
            }
            LogUtils.d(StatisticsData.TAG, "reportData map : ${instance.result}")
            // Send failures are logged and not rethrown, so callers always go on to reset
            // StatisticsData.
            try {
                m0_2.q0(
                    context,
                    TAG_CODE_SCANNER,
                    EVENT_NEW_SCAN_CODE_RESULT,
                    data
                )
            } catch (e: Exception) {
                LogUtils.e(StatisticsData.TAG, "reportData   error :" + e.message)
            }
        }

        /**
         * 上报解码失败的数据，10min内只上报一次
         */
        fun reportDecodeFailed(context: Context, codeType: String, bitmap: Bitmap?) {
            val currentTime = System.currentTimeMillis() / 1000L
            if (currentTime - reportFailedTime < REPORT_FAILED_INTERVAL) {
                return
            }
            val instance = StatisticsData
            if (instance.codeImgOrg.isEmpty()) {
                LogUtils.d(TAG, "codeImgOrg error!!!")
                return
            }
            LogUtils.d(TAG, "reportDecodeFailed")
            // This map is built here rather than by reportData. The routing fields are blank and
            // the code type comes from the argument. The failed frame is encrypted through
            // getValueFromBitmap at size 300. Only isSuccess and codeImgOrg come from
            // StatisticsData.
            val data = HashMap<String, String>().apply {
                this[NEW_SCAN_RESULT] = ""
                this[NEW_SCAN_RESULT_FROM] = ""
                this[NEW_SCAN_RESULT_TO] = ""
                this[NEW_SCAN_RESULT_CODE_TYPE] = codeType
                this[NEW_SCAN_RESULT_IS_SUCCESS] = instance.isSuccess.toString()
                this[NEW_SCAN_RESULT_CODE_IMG] = ReportUtils.getValueFromBitmap(bitmap)
                this[NEW_SCAN_RESULT_CODE_IMG_ORG] = instance.codeImgOrg
                this[NEW_SCAN_RESULT_IS_WX_SUCCESS] = 0.toString()
            }
            // This call is not inside a try block, so an exception from it propagates and
            // reportFailedTime keeps its old value.
            m0_2.q0(
                context,
                TAG_CODE_SCANNER,
                EVENT_NEW_SCAN_CODE_RESULT,
                data
            )
            // StatisticsData is not reset here, so codeImgOrg stays available for a later routed
            // result.
            reportFailedTime = currentTime
        }

        /**
         * Logs and forwards the caller's map unchanged; like reportInstall and reportMultiCode, it
         * has no throttle and does not read StatisticsData.
         */
        fun reportTextCode(context: Context, eventMap: Map<String, String>) {
            LogUtils.d(TAG, "TextCode map = $eventMap")
            m0_2.q0(
                context,
                TAG_CODE_SCANNER,
                EVENT_NEW_SCAN_CODE_TEXT_PANEL_CLICK,
                eventMap
            )
        }

        fun reportInstall(context: Context, eventMap: Map<String, String>) {
            LogUtils.d(TAG, "Install map = $eventMap")
            m0_2.q0(
                context,
                TAG_CODE_SCANNER,
                EVENT_NEW_SCAN_CODE_INSTALL_APP,
                eventMap
            )
        }

        fun reportMultiCode(context: Context, eventMap: Map<String, String>) {
            LogUtils.d(TAG, "MultiCode map = $eventMap")
            m0_2.q0(
                context,
                TAG_CODE_SCANNER,
                EVENT_NEW_SCAN_CODE_MULTI_PANEL_CLICK,
                eventMap
            )
        }
    }
}
