/*
 * Turns capture-screen callbacks into analytics events sent through EventTracker.logCaptureEvent,
 * each with a string-to-string ArrayMap of parameters or none. Text and QR detection are timed in
 * the same way. A start callback stamps SystemClock.elapsedRealtime once, and the matching result
 * callback reports the elapsed milliseconds and clears the stamp back to 0. The object result
 * event also carries a result source and an error code that earlier callbacks store in fields, so
 * those callbacks must run before onSubjectsLoaded for their values to be reported.
 */
package com.oplus.scanner.other.di.impl

import android.os.SystemClock
import android.util.ArrayMap
import app.main2.EventTracker
import app.scanner2.ScanSubjectListener
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.ClassifyType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.PkgUtils

class CaptureTrackerImpl : ScanSubjectListener {
    /**
     * Zero means no text detection is being timed; onEmptyState sets it and setSelectAllState
     * clears it.
     */
    private var textStartTime: Long = 0 // 文本识别开始时间
    private var qrStartTime: Long = 0 // 二维码识别开始时间
    /**
     * Null until onItemRemoved stores a value; the first value wins until onSubjectsLoaded logs it
     * and sets it back to null.
     */
    private var resultSource: Int? = null // 物体识别结果来源
    /**
     * Unlike resultSource, it is never reset here, so each later object result reports the last
     * code stored, or the text null if none was stored.
     */
    private var errorCode: Int? = null // 物体识别错误码

    /** 物体图标点击 */
    override fun onSubjectTypeChanged(subjectType: SubjectType) {
        // The subject type name fills both text_result and object_label.
        EventTracker.logCaptureEvent(
            "click_capture_object_icon",
            ArrayMap<String, String>().apply {
                put("text_result", subjectType.name)
                put("source_pkg_name", PkgUtils.referrer)
                put("object_label", subjectType.name)
            }
        )
    }

    /** 二维码识别开始 */
    override fun onLoadStart() {
        // Keeping an existing stamp means repeated start calls are timed from the earliest one
        // until a result clears it.
        if (qrStartTime == 0L) {
            qrStartTime = SystemClock.elapsedRealtime()
        }
    }

    /** 捕获区域外部点击 */
    override fun setMultiSelect(showNavigation: Boolean) {
        EventTracker.logCaptureEvent(
            "click_capture_outside",
            ArrayMap<String, String>().apply {
                put("show_navigation", showNavigation.toString())
            }
        )
    }

    /** 二维码结果获取 */
    override fun onPageSelected(qrResult: Int) {
        // Elapsed milliseconds since onLoadStart; for example, a stamp of 10000 and a current
        // reading of 10350 give "350 ms".
        val time = SystemClock.elapsedRealtime() - qrStartTime
        // Clearing the stamp lets the next onLoadStart take a fresh one.
        qrStartTime = 0
        EventTracker.logCaptureEvent(
            "capture_detect_qr_result",
            ArrayMap<String, String>().apply {
                put("qr_result", "$qrResult")
                put("time", "$time ms")
            }
        )
    }

    /** 记录结果来源 */
    override fun onItemRemoved(source: Int) {
        if (resultSource != null) return // 避免多次赋值
        resultSource = source
    }

    /** 文本识别结果 */
    override fun setSelectAllState(textResult: Boolean) {
        // Needs onEmptyState to have run first so textStartTime holds a stamp; the reset to 0 on
        // the next line lets the following onEmptyState start a new timing.
        val time = SystemClock.elapsedRealtime() - textStartTime
        textStartTime = 0
        EventTracker.logCaptureEvent(
            "capture_detect_text_result",
            ArrayMap<String, String>().apply {
                put("text_result", "$textResult")
                put("source_pkg_name", PkgUtils.referrer)
                put("time", "$time ms")
            }
        )
    }

    /** 记录识别错误码 */
    override fun onCountChanged(count: Int) {
        errorCode = count
    }

    /** 物体识别结果 */
    override fun onSubjectsLoaded(objectResult: Int, subjectInfoList: List<SubjectInfo>) {
        // Keeps only subjects classified as Object and reports their types as a list string such
        // as [A, B], or [] when none match.
        val objectLabel = subjectInfoList.filter {
            it.subjectType.classifyType == ClassifyType.Object
        }.map {
            it.subjectType
        }
        EventTracker.logCaptureEvent(
            "capture_detect_object_result",
            ArrayMap<String, String>().apply {
                put("object_result", "$objectResult")
                put("source_pkg_name", PkgUtils.referrer)
                put("object_label", objectLabel.toString())
                // The string template turns a null field into the text null instead of dropping
                // the key.
                put("result_source", "$resultSource")
                // 标记错误码
                put("error_code", "$errorCode")
            }
        )
        // Only the source is cleared here, so the next detection can record its own first source.
        resultSource = null // 重置
    }

    /** 超级文本点击 */
    override fun onProgressUpdate(type: Int) {
        EventTracker.logCaptureEvent(
            "click_capture_super_text",
            ArrayMap<String, String>().apply {
                put("type", "$type")
            }
        )
    }

    /** 文本识别开始 */
    override fun onEmptyState() {
        if (textStartTime == 0L) {
            textStartTime = SystemClock.elapsedRealtime()
        }
    }

    /** 捕获页面埋点 */
    override fun onFinish() {
        EventTracker.logCaptureEvent("enter_capture", null)
    }
}
