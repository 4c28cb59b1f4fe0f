/*
 * Builds small string maps about scan-engine events and hands each one to SuperTextTracker under
 * one fixed app id and tag. The events are extreme scenes, identify results, decode and detect
 * counts, launch, route and setting choices. Every public reporter first checks the shared isOpen
 * flag, which starts true and is changed only by setOpenState; when it is false, nothing is built,
 * logged or sent. Each map is logged through LogUtils before it is reported. reportExtremeScene
 * and reportScanIdentify walk detectedResults and decodeResults by the same index, so
 * decodeResults must be at least as long as detectedResults.
 */
package com.oplus.scanengine.server.utils

import tracker.SuperTextTracker

import android.content.Context

import com.oplus.scanengine.common.data.DetectData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.detector.ExtremeSceneUtils

import java.util.ArrayList
import java.util.HashMap

object ReportManager {

    private const val APP_ID = "20148"
    private const val TAG_CODE_SCANNER = "2014804"

    private const val TYPE = "type"
    private const val COUNT = "count"
    private const val FROM = "from"

    private const val PAY_CHOICE = "pay_choice"
    private const val WX_CHOICE = "wx_choice"
    private const val ALI_CHOICE = "ali_choice"

    private const val EVENT_NEW_SUPER_SCAN_ROUTE = "new_super_scan_route"
    private const val EVENT_NEW_SUPER_SCAN_SETTING = "new_super_scan_setting"
    private const val EVENT_NEW_SUPER_SCAN_LAUNCH = "new_super_scan_launch"
    private const val EVENT_NEW_SUPER_SCAN_DETECT = "new_super_scan_detect"
    private const val EVENT_NEW_SUPER_SCAN_DECODE = "new_super_scan_decode"
    private const val EVENT_NEW_SUPER_SCAN_IDENTIFY = "new_super_scan_scan_identify"
    private const val EVENT_NEW_SUPER_SCAN_EXTREME_SCENE = "new_super_scan_extreme_scene"

    private const val TAG = "ReportManager"
    /**
     * Process-wide switch read by every reporter through checkConfigs; it is a plain var with no
     * synchronization.
     */
    private var isOpen: Boolean = true


    /**
     * 上报开关状态，默认开启
     */
    private fun checkConfigs(): Boolean {
        return isOpen
    }

    fun setOpenState(isOpen: Boolean) {
        this.isOpen = isOpen
    }


    /**
     * Single exit point for all events; the Boolean returned by isSaveSuccess is not used.
     */
    private fun report(context: Context, event: String, map: Map<String, String>) {
        SuperTextTracker.isSaveSuccess(context, APP_ID, TAG_CODE_SCANNER, event, map)
    }

    /**
     * 上报极限环境识别结果
     */
    fun reportExtremeScene(
        context: Context,
        detectedResults: ArrayList<DetectData>,
        decodeResults: ArrayList<QBarScanResult>,
        width: Int,
        height: Int,
        factor: Float
    ) {
        if (!checkConfigs()) {
            return
        }
        // Null means not yet computed, so the brightness check runs at most once per call and only
        // once a qualifying decoded result is found. It always uses the bitmap and bytes of
        // element 0, whatever i is.
        var isDark: Boolean? = null
        for (i in detectedResults.indices) {
            // Only results whose codeFormat is 1 or 2 and whose decode produced text are checked.
            if (detectedResults[i].codeFormat in 1..2) {
                if (decodeResults[i].mShowResult.isNotEmpty()) {
                    if (isDark == null) {
                        isDark = ExtremeSceneUtils.isDarkEnvironment(
                            context,detectedResults[0].originBitmap, detectedResults[0].byteEntity
                        )
                    }
                    val rect = detectedResults[i].rect
                    // Digits are appended in the fixed order far, dark, slope; for example, a far
                    // and tilted code in normal light gives "13". Each qualifying result can send
                    // its own event.
                    var value = ""
                    if (ExtremeSceneUtils.isSuperFarScene(factor, rect, width, height)) {
                        //二维码超远场景
                        value += "1"
                    }
                    if (isDark == true) {
                        //暗环境
                        value += "2"
                    }
                    if (ExtremeSceneUtils.isSlopeAngle(rect)) {
                        //特殊码轮倾斜角度大
                        value += "3"
                    }
                    LogUtils.d(TAG, "ExtremeScene value = $value")
                    // A result that meets none of the three conditions sends nothing.
                    if (value.isNotEmpty()) {
                        val map = HashMap<String, String>()
                        map[TYPE] = value
                        LogUtils.d(TAG, "reportExtremeScene map = $map")
                        report(context, EVENT_NEW_SUPER_SCAN_EXTREME_SCENE, map)
                    }
                }
            }
        }
    }

    /**
     * 上报智能识别结果
     */
    fun reportScanIdentify(
        context: Context,
        detectedResults: ArrayList<DetectData>,
        decodeResults: ArrayList<QBarScanResult>,
        from: Int
    ) {
        if (!checkConfigs()) {
            return
        }
        // num counts the decoded results and value appends codeFormat + 1 for each one.
        var num = 0
        var value = ""
        for (i in detectedResults.indices) {
            if (decodeResults[i].mShowResult.isNotEmpty()) {
                num++
                val codeFormat = detectedResults[i].codeFormat
                // The Int sum is computed first and then appended as text; for example, formats 1
                // then 0 give "21".
                value += codeFormat + 1
            }
        }
        // The count is capped, so "2" means two or more decoded codes.
        if (num >= 2) {
            num = 2
        }
        // Unlike reportExtremeScene, this event is sent even when nothing decoded, with count "0"
        // and an empty type.
        val map = HashMap<String, String>()
        map[COUNT] = num.toString()
        map[TYPE] = value
        map[FROM] = from.toString()
        LogUtils.d(TAG, "reportScanIdentify map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_IDENTIFY, map)
    }

    /**
     * 上报智能识别-解码
     */
    fun reportSuperDecode(context: Context, count: Int) {
        if (!checkConfigs()) {
            return
        }
        val map = HashMap<String, String>()
        map[COUNT] = count.toString()
        LogUtils.d(TAG, "reportSuperDecode map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_DECODE, map)
    }

    /**
     * 上报智能识别-检测
     */
    fun reportSuperDetect(context: Context, count: Int) {
        if (!checkConfigs()) {
            return
        }
        val map = HashMap<String, String>()
        map[COUNT] = count.toString()
        LogUtils.d(TAG, "reportSuperDetect map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_DETECT, map)
    }

    /**
     * 上报智能识别-拉起识别框
     */
    fun reportSuperLaunch(context: Context) {
        if (!checkConfigs()) {
            return
        }
        val map = HashMap<String, String>()
        // Launch and route events carry a fixed count of "1" per call.
        map[COUNT] = "1"
        LogUtils.d(TAG, "reportSuperLaunch map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_LAUNCH, map)
    }

    /**
     * 上报智能识别-路由
     */
    fun reportSuperRoute(context: Context) {
        if (!checkConfigs()) {
            return
        }
        val map = HashMap<String, String>()
        map[COUNT] = "1"
        LogUtils.d(TAG, "reportSuperRoute map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_ROUTE, map)
    }

    /**
     * 上报智能识别-设置
     */
    fun reportSuperScanSettings(
        context: Context, payChoice: String, wxChoice: String, aliChoice: String
    ) {
        if (!checkConfigs()) {
            return
        }
        val map = HashMap<String, String>()
        // The three choice strings are stored as given, with no check.
        map[PAY_CHOICE] = payChoice
        map[WX_CHOICE] = wxChoice
        map[ALI_CHOICE] = aliChoice
        LogUtils.d(TAG, "reportSuperScanSettings map = $map")
        report(context, EVENT_NEW_SUPER_SCAN_SETTING, map)
    }
}
