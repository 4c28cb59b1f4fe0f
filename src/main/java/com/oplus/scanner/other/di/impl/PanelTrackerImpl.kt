/*
 * Turns result-panel callbacks into analytics events through EventTracker.logPanelEvent, most of
 * them tagged with the referrer package from PkgUtils. Three fields carry values between
 * callbacks. onIndexChanged records a result source that onPathChanged reports and clears,
 * onSelectionChanged sets an object label that onNameChanged reads, and onTitleChanged sets a mall
 * request id that onToggle and onPairChanged read. Until their setters run, the label and the
 * request id are sent as empty strings. onFilterChanged also converts a source package string into
 * a number and writes a debug log line before sending its event.
 */
package com.oplus.scanner.other.di.impl

import android.util.ArrayMap
import app.main2.EventTracker
import app.scanner2.ScanUiListener
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils

class PanelTrackerImpl : ScanUiListener {
    /**
     * Null until onIndexChanged runs; the first value wins until onPathChanged reports it and
     * resets it.
     */
    private var resultSource: Int? = null // 结果来源
    /**
     * Holds the toString of the last cloud tag list, for example [cup, mug]; it is overwritten by
     * each onSelectionChanged and never cleared.
     */
    private var objectLabel: String = "" // 物体标签
    /**
     * Kept after each use, so every mall event sends the most recent id until onTitleChanged
     * replaces it.
     */
    private var requestId: String = "" // 商城商品请求id
    /**
     * Maps a source package string to a numeric code for start_mall_source: the five listed
     * branches give 2 to 6, with the branch for 5 accepting either of two strings, and any other
     * string gives 1.
     */
    private fun mapSourceToValue(source: String): Int {
        return when (source) {
            "com.coloros.gallery3d" -> 2
            "com.coloros.smartsidebar" -> 3
            "com.oplus.screenshot" -> 4
            "com.coloros.directui", "com.coloros.colordirectservice" -> 5
            "com.heytap.speechassist" -> 6
            else -> 1
        }
    }

    /** 百科加载结果 */
    override fun onModeChanged(
        hasResult: Boolean,
        errorCode: Int,
        source: Int,
    ) {
        // Reports the source argument passed in, not the resultSource field, so this event neither
        // reads nor clears the recorded source.
        EventTracker.logPanelEvent(
            "load_baike_result",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("has_result", "$hasResult")
                put("error_code", "$errorCode")
                put("result_source", "$source") // 物体识别结果
            }
        )
    }

    /** 商城商品请求id */
    override fun onTitleChanged(mallProductRequestId: String) {
        this.requestId = mallProductRequestId
    }

    /** 面板进入 */
    override fun onPathChanged(objectLabel: String, objectType: String) {
        EventTracker.logPanelEvent(
            "enter_panel",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                // Sent as the text null when onIndexChanged has not run since the last panel
                // entry.
                put("result_source", "$resultSource") // 物体识别结果
                put("object_label", objectLabel)
                put("object_type", objectType)
            }
        )
        resultSource = null // 重置
    }

    /** 面板关闭点击 */
    override fun onRefresh() {
        EventTracker.logPanelEvent(
            "click_panel_close",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }

    /** 商城启动来源 */
    override fun onFilterChanged(sourceFrom: String, expose: Boolean, clickCount: Int) {
        // For example, an unlisted package string becomes 1, and the debug line logs it next to
        // the raw string.
        val source = mapSourceToValue(sourceFrom)
        LogUtils2.logDebug(
            "DIPanelImpl",
            "START_MALL_SOURCE source=$sourceFrom value=$source expose=$expose clickCount=$clickCount"
        )
        EventTracker.logPanelEvent(
            "start_mall_source",
            ArrayMap<String, String>().apply {
                put("source", "$source")
                put("expose", "$expose")
                put("click", "$clickCount")
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }

    /** 更多点击 */
    override fun onNameChanged(name: String?) {
        EventTracker.logPanelEvent(
            "click_panel_result_more",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("ency_name", name)
                // Uses the label from the most recent onSelectionChanged, or an empty string if it
                // has not run.
                put("object_label", objectLabel)
            }
        )
    }

    /** 云端标签 */
    override fun onSelectionChanged(cloudSideTag: List<String>) {
        objectLabel = cloudSideTag.toString()
    }

    /** 记录结果来源 */
    override fun onIndexChanged(index: Int) {
        // Later calls are ignored, so the first source recorded since the last panel entry is the
        // one reported.
        if (resultSource != null) return
        resultSource = index
    }

    /** 商城曝光 */
    override fun onToggle(expose: Boolean) {
        LogUtils2.logDebug("DIPanelImpl", "showMall expose=$expose")
        EventTracker.logPanelEvent(
            "show_mall_expose",
            ArrayMap<String, String>().apply {
                // click_mall_product sends the same field, so both events carry the id from the
                // latest onTitleChanged.
                put("request_id", requestId)
                put("source_pkg_name", PkgUtils.referrer)
                put("expose", "$expose")
            }
        )
    }

    /** 缩略图点击 */
    override fun onTypeChanged(subjectType: SubjectType) {
        EventTracker.logPanelEvent(
            "click_panel_thumbnail",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("object_type", subjectType.name)
            }
        )
    }

    /** 商城商品点击 */
    override fun onPairChanged(mallType: String, productLink: String) {
        EventTracker.logPanelEvent(
            "click_mall_product",
            ArrayMap<String, String>().apply {
                put("request_id", requestId)
                put("source_pkg_name", PkgUtils.referrer)
                put("mall_type", mallType)
                put("product_link", productLink)
            }
        )
    }

    /** 面板拖动 */
    override fun onTagChanged(dragDirection: String) {
        EventTracker.logPanelEvent(
            "drag_panel",
            ArrayMap<String, String>().apply {
                put("drag_panel", dragDirection)
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }

    /** 商城类型点击 */
    override fun onMessageShown(mallType: String) {
        EventTracker.logPanelEvent(
            "click_mall_type",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
                put("mall_type", mallType)
            }
        )
    }

    /** 自定义裁剪面板物体 */
    override fun onReset() {
        EventTracker.logPanelEvent(
            "custom_crop_panel_object",
            ArrayMap<String, String>().apply {
                put("source_pkg_name", PkgUtils.referrer)
            }
        )
    }
}
