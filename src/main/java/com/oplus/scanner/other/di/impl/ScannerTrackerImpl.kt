/*
 * Turns scanner preview callbacks into analytics events through EventTracker.logPreviewEvent.
 * Three durations are timed by stamp-and-report pairs: startUseScanner with stopUseScanner,
 * startPreview with stopPreview, and onScannerClosed with onCaptureStart. Each report call
 * converts the elapsed milliseconds to whole seconds and passes them through roundToFiveSeconds.
 * Stamps are not cleared after a report, so each report measures from the most recent start call.
 * Many events add the current mode name from ModeNames, and the source package passed to
 * enterScanner is kept in a companion field that viewMainPage later reads.
 */
package com.oplus.scanner.other.di.impl

import android.os.SystemClock
import android.text.TextUtils
import android.util.ArrayMap
import app.main2.EventTracker
import app.mode.ModeNames
import app.scanner2.ScannerController
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.PkgUtils
import java.util.concurrent.TimeUnit

class ScannerTrackerImpl : ScannerController {
    private var scannerStartTime: Long = 0 // 记录使用时间
    private var previewStartTime: Long = 0 // 记录预览时间
    /**
     * Set by onScannerClosed and read by onCaptureStart.
     */
    private var objectPreviewStartTime: Long = 0 // 物体预览开始时间
    companion object {
        /**
         * Lives in the companion object, so every instance shares one value; enterScanner writes
         * it and viewMainPage sends it only when it is not empty.
         */
        private var currentSourcePkg: String = ""
    }

    /** 物体图标点击 */
    override fun setSubjectType(objectType: SubjectType) {
        EventTracker.logPreviewEvent(
            "click_preview_object_icon",
            ArrayMap<String, String>().apply {
                put("is_add", objectType.name)
                put("source_pkg_name", PkgUtils.referrer)
                put("object_label", objectType.name)
            }
        )
    }

    /** 扫码结果埋点 */
    override fun onCaptureResult(count: Int, type: String, from: Int) {
        EventTracker.logPreviewEvent(
            "new_scan_code",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("count", "$count")
                put("type", type)
                put("from", "$from")
            }
        )
    }

    /** 物体预览时长 */
    override fun onCaptureStart() {
        val time = SystemClock.elapsedRealtime()
        EventTracker.logPreviewEvent(
            "object_preview_time",
            ArrayMap<String, String>().apply {
                // Example: a stamp of 1000 ms and a current reading of 13500 ms give 12500 ms,
                // toSeconds truncates that to 12, and rounding reports 15.
                put("time", "${roundToFiveSeconds(TimeUnit.MILLISECONDS.toSeconds(time - objectPreviewStartTime))}")
            }
        )
    }

    /** 添加按钮点击 */
    override fun clickAddToDisk(isAdd: Boolean) {
        EventTracker.logPreviewEvent(
            "click_add_to_disk",
            ArrayMap<String, String>().apply {
                put("is_add", "$isAdd")
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 相册按钮点击 */
    override fun clickAlbum() {
        EventTracker.logPreviewEvent(
            "click_album",
            ArrayMap<String, String>().apply {
                // tab_name and type both carry the mode name, read twice.
                put("tab_name", ModeNames.getModeName())
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 开启/关闭手电筒按钮点击 */
    override fun clickFlashLight(isOn: Boolean) {
        EventTracker.logPreviewEvent(
            "click_flash_light",
            ArrayMap<String, String>().apply {
                put("switch_status", "$isOn")
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 菜单按钮点击 */
    override fun clickMenu() {
        EventTracker.logPreviewEvent(
            "click_menu",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 预览超级文本点击 */
    override fun clickPreviewSuperText() {
        EventTracker.logPreviewEvent(
            "click_preview_super_text",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }

    /** 设置按钮点击 */
    override fun clickSettings() {
        EventTracker.logPreviewEvent(
            "click_settings",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 拍照按钮点击 */
    override fun clickTakePhoto() {
        EventTracker.logPreviewEvent(
            "click_take_photo",
            ArrayMap<String, String>().apply {
                put("tab_name", ModeNames.getModeName())
                put("source_pkg_name", PkgUtils.referrer)
                put("type", ModeNames.getModeName())
            }
        )
    }

    /** 物体预览开始 */
    override fun onScannerClosed() {
        // Only stamps the time; onCaptureStart sends the event later.
        objectPreviewStartTime = SystemClock.elapsedRealtime()
    }

    /** 扫描仪入口 */
    override fun enterScanner(sourcePkgName: String, featureType: Int) {
        // Stored before logging so a later viewMainPage can report the same source.
        currentSourcePkg = sourcePkgName
        EventTracker.logPreviewEvent(
            "enter_scanner",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", sourcePkgName)
                put("feature_type", "$featureType")
            }
        )
    }

    /** 识别到二维码次数 */
    override fun previewDetectQR(count: Int) {
        EventTracker.logPreviewEvent(
            "preview_detect_qr",
            ArrayMap<String, String>().apply {
                put("qr_count", "$count")
            }
        )
    }
    /** 预览开始 */
    override fun startPreview() {
        // Overwrites any earlier stamp; stopPreview reads it without clearing it.
        previewStartTime = SystemClock.elapsedRealtime()
    }
    /** 扫描仪使用开始 */
    override fun startUseScanner() {
        scannerStartTime = SystemClock.elapsedRealtime()
    }
    /** 预览结束 */
    override fun stopPreview() {
        val time = SystemClock.elapsedRealtime()
        EventTracker.logPreviewEvent(
            "stop_preview",
            ArrayMap<String, String>().apply {
                // For example, 4999 ms truncates to 4 s and is reported as 5, while exactly 5000
                // ms is reported as 10.
                put("preview_usage_time", "${roundToFiveSeconds(TimeUnit.MILLISECONDS.toSeconds(time - previewStartTime))}")
                put("type", ModeNames.getModeName())
            }
        )
    }
    /** 扫描仪使用结束 */
    override fun stopUseScanner() {
        val time = SystemClock.elapsedRealtime()
        EventTracker.logPreviewEvent(
            "stop_use_scanner",
            ArrayMap<String, String>().apply {
                put("scanner_usage_time", "${roundToFiveSeconds(TimeUnit.MILLISECONDS.toSeconds(time - scannerStartTime))}")
            }
        )
    }

    /** 主页面标签以及来源包 */
    override fun viewMainPage() {
        EventTracker.logPreviewEvent(
            "view_main_page",
            ArrayMap<String, String>().apply {
                put("tab_name", ModeNames.getModeName())
                // When no source was recorded the key is left out, so the map may hold only
                // tab_name.
                if (!TextUtils.isEmpty(currentSourcePkg)) {
                    put("source_pkg_name", currentSourcePkg)
                }
            }
        )
    }

    /**
     * Integer division drops the remainder and one step of 5 is then added, so each value rounds
     * up to the next multiple of 5 strictly above it: 0 to 4 give 5, and 5 to 9 give 10.
     */
    private fun roundToFiveSeconds(seconds: Long): Long = (seconds / 5 + 1) * 5
}
