/*
 * Turns each ScanAnalytics callback into a named event: it fills a string-to-string ArrayMap and
 * passes it to EventTracker.logDocumentEvent, usually after a debug line through LogUtils2. The
 * many aiDocumentAction* overrides differ only in the button code they hand to one shared action
 * reporter. The aiDocumentExport* overrides likewise share one export reporter, which also merges
 * extra fields supplied by the caller. Most events that carry a source package read it from
 * PkgUtils.getReferrer at call time. Four start/stop pairs share private start-time fields: a
 * start call records SystemClock.elapsedRealtime only while its field is 0, and the matching
 * report measures from that value and sets the field back to 0 so the next start can take effect.
 */
package com.oplus.scanner.other.di.impl

import android.os.SystemClock
import android.util.ArrayMap
import app.main2.EventTracker
import app.mode.ModeNames
import app.scanner2.ScanAnalytics
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PkgUtils
import java.util.HashMap

/**
 * Holds no state besides the four start timestamps, so each report depends only on its arguments,
 * the referrer, the current mode code and those timestamps.
 */
class DIDocumentImpl : ScanAnalytics {

    companion object {
        private const val TAG = "DIDocumentImpl"
    }

    /**
     * Each start timestamp is an elapsedRealtime value in milliseconds, or 0 when no interval is
     * open. startScanTime/valvoNoTime, startTransferTime/clickDocTransfer,
     * startExcelTime/convertExcel and startPaperTime/paperStore each read and reset only their own
     * field.
     */
    private var scanStartTime = 0L
    private var transferStartTime = 0L
    private var excelStartTime = 0L
    private var paperStartTime = 0L


    /**
     * Shared body for every aiDocumentAction* override, which differ only in actionCode. The debug
     * line prints the raw source and Boolean, but the event stores their numeric codes from
     * getSourceCode and getTypeCode.
     */
    private fun reportAiDocumentAction(source: String, type: Boolean, size: Int, id: String, actionCode: String) {
        // The referrer is read once and reused for both the log line and the event, so the two
        // always agree.
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(
            TAG,
            "aiDocumentAction soucre=$source type=$type size=$size id=$id actionButton=$actionCode sourcePkg=$sourcePkg"
        )
        EventTracker.logDocumentEvent(
            "ai_document_action", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                // The source package name becomes 1 or 2 and the Boolean becomes 2 or 1; for
                // example, type=true is stored as "2".
                this["source"] = getSourceCode(source).toString()
                this["type"] = getTypeCode(type).toString()
                this["size"] = size.toString()
                this["id"] = id
                this["button"] = actionCode
            }
        )
    }

    /**
     * Reports with the fixed code "16". aiDocumentActionAlgo uses it for the "one_optimization"
     * tag, which has no override of its own.
     */
    private fun reportAiDocumentActionDefault(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "16"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    /**
     * Shared body for the aiDocumentExport* overrides; exportType is the per-format code chosen by
     * the caller ("1" picture, "2" pdf, "3" ppt, "4" word, "5" excel).
     */
    private fun reportAiDocumentExport(
        source: String,
        type: Boolean,
        size: Int,
        id: String,
        exportType: String,
        map: HashMap<String, String>
    ) {
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(
            TAG,
            "aiDocumentExport soucre=${
                getSourceCode(source)
            } type=${getTypeCode(type)} size=$size id=$id sourcePkg=$sourcePkg exportType=$exportType"
        )
        // Unlike the action reporter, the map is built into a local first so the caller's extra
        // fields can be merged before logging.
        val eventMap = ArrayMap<String, String>().apply {
            this["source_pkg_name"] = sourcePkg
            this["source"] = getSourceCode(source).toString()
            this["type"] = getTypeCode(type).toString()
            this["size"] = size.toString()
            this["id"] = id
            this["export"] = exportType
            // Extra entries are copied last, so a key that is already set is overwritten. For
            // example, map = {"id" to "x", "page" to "3"} turns id into "x" and adds page=3. An
            // empty map leaves the base fields unchanged.
            map.forEach(this::put)
        }
        EventTracker.logDocumentEvent("ai_document_export", eventMap)
    }

    /**
     * Only an exact match with the one hard-coded package name gives 1; every other string,
     * including an empty one, gives 2.
     */
    private fun getSourceCode(source: String): Int {
        return if (source == "com.coloros.gallery3d") 1 else 2
    }

    /**
     * Maps true to 2 and false to 1, the reverse of the usual 1/0 order.
     */
    private fun getTypeCode(type: Boolean): Int {
        return if (type) 2 else 1
    }

    override fun aiDocumentActionAddPicture(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "1"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    /**
     * Routes an algorithm tag to the matching action override, so the event carries that
     * override's code. For example, "de_moire" → aiDocumentActionDemoire → "11", and
     * "originalImage" → aiDocumentActionOrigin → "7". Tag matching is exact and case-sensitive.
     */
    override fun aiDocumentActionAlgo(tag: String, source: String, type: Boolean, size: Int, id: String) {
        when (tag) {
            "one_optimization" -> {
                reportAiDocumentActionDefault(source, type, size, id)
            }

            "de_moire" -> {
                aiDocumentActionDemoire(source, type, size, id)
            }

            "de_reflection" -> {
                aiDocumentActionDeReflect(source, type, size, id)
            }

            "blackAndWhite" -> {
                aiDocumentActionMono(source, type, size, id)
            }

            "de_shadow" -> {
                aiDocumentActionDeShadow(source, type, size, id)
            }

            "de_blur" -> {
                aiDocumentActionDeblur(source, type, size, id)
            }

            "originalImage" -> {
                aiDocumentActionOrigin(source, type, size, id)
            }

            else -> {
                // An unknown tag only produces a warning and sends no event.
                LogUtils2.logWarn(TAG, "not support tag")
            }
        }
    }

    override fun aiDocumentActionApplyAll(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "3"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionBack(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "13"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionCompare(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "17"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionCrop(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "4"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDeReflect(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "10"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDeShadow(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "12"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDeblur(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "9"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDeletePicture(
        source: String,
        type: Boolean,
        size: Int,
        id: String
    ) {
        val actionCode = "2"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDemoire(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "11"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionDrag(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "15"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionExport(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "14"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionMono(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "8"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionOrigin(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "7"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionRotation(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "5"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    override fun aiDocumentActionSupertext(source: String, type: Boolean, size: Int, id: String) {
        val actionCode = "6"
        reportAiDocumentAction(source, type, size, id, actionCode)
    }

    /**
     * Builds the same five base fields as the action reporter but with no button code, under its
     * own event name.
     */
    override fun aiDocumentEnter(source: String, type: Boolean, size: Int, id: String) {
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "aiDocumentEnter source=$source type=$type size=$size id=$id, sourcePkg=$sourcePkg")
        EventTracker.logDocumentEvent(
            "ai_document_enter",
            ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["source"] = getSourceCode(source).toString()
                this["type"] = getTypeCode(type).toString()
                this["size"] = size.toString()
                this["id"] = id
            }
        )
    }

    /**
     * The five export overrides pass their caller map on without copying it;
     * reportAiDocumentExport only reads it.
     */
    override fun aiDocumentExportExcel(
        source: String,
        type: Boolean,
        size: Int,
        id: String,
        map: HashMap<String, String>
    ) {
        val eventCode = "5"
        reportAiDocumentExport(source, type, size, id, eventCode, map)
    }

    override fun aiDocumentExportPdf(source: String, type: Boolean, size: Int, id: String, map: HashMap<String, String>) {
        val eventCode = "2"
        reportAiDocumentExport(source, type, size, id, eventCode, map)
    }

    override fun aiDocumentExportPicture(
        source: String,
        type: Boolean,
        size: Int,
        id: String,
        map: HashMap<String, String>
    ) {
        val eventCode = "1"
        reportAiDocumentExport(source, type, size, id, eventCode, map)
    }

    override fun aiDocumentExportPpt(source: String, type: Boolean, size: Int, id: String, map: HashMap<String, String>) {
        val eventCode = "3"
        reportAiDocumentExport(source, type, size, id, eventCode, map)
    }

    override fun aiDocumentExportWord(
        source: String,
        type: Boolean,
        size: Int,
        id: String,
        map: HashMap<String, String>
    ) {
        val eventCode = "4"
        reportAiDocumentExport(source, type, size, id, eventCode, map)
    }

    /**
     * Every numeric argument is sent as its decimal string. Nothing checks that successCount and
     * failCount add up to imgCount.
     */
    override fun algorithmHandleResult(
        algoType: Int,
        time: Int,
        imgCount: Int,
        successCount: Int,
        failCount: Int,
        resultCode: Int
    ) {
        LogUtils2.logDebug(
            TAG,
            "algorithmHandleResult algoType=$algoType time=$time imgCount=$imgCount " +
                    "successCount=$successCount failCount=$failCount resultCode=$resultCode"
        )
        EventTracker.logDocumentEvent(
            "event_algo_process",
            ArrayMap<String, String>().apply {
                this["algoType"] = algoType.toString()
                this["time"] = time.toString()
                this["imgCount"] = imgCount.toString()
                this["successCount"] = successCount.toString()
                this["failCount"] = failCount.toString()
                this["resultCode"] = resultCode.toString()
            }
        )
    }

    /**
     * Carries only the menu type, with no referrer or timing.
     */
    override fun clickDocCommonMenu(menuType: String) {
        LogUtils2.logDebug(TAG, "clickDocCommonMenu, menuType:$menuType")
        EventTracker.logDocumentEvent(
            "click_doc_common_menu", ArrayMap<String, String>().apply {
                this["menu_type"] = menuType
            }
        )
    }

    override fun clickDocProcessMenu(menuType: String, resultStatus: String) {
        LogUtils2.logDebug(TAG, "clickDocProcessMenu, menuType:$menuType, resultStatus:$resultStatus")
        EventTracker.logDocumentEvent(
            "click_doc_process_menu", ArrayMap<String, String>().apply {
                this["menu_type"] = menuType
                this["result_status"] = resultStatus
            }
        )
    }

    /**
     * Stop half of the transfer interval started by startTransferTime.
     */
    override fun clickDocTransfer(
        type: Int,
        transferType: String,
        transferTag: String,
        resultStatus: String,
        count: Int,
        code: Int
    ) {
        // Elapsed milliseconds since startTransferTime. For example, a start at 10_000 and a call
        // at 12_345 gives 2345.
        val time = SystemClock.elapsedRealtime() - transferStartTime
        // The reset lets the next startTransferTime record a fresh start; without it, later
        // transfers would keep measuring from the first start.
        transferStartTime = 0L
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "clickDocTransfer, transferType:$transferType,transferTag:$transferTag,sourcePkg:$sourcePkg," +
                "resultStatus:$resultStatus, $count,$code,$time")
        EventTracker.logDocumentEvent(
            "click_doc_transfer", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["type"] = type.toString()
                this["transfer_type"] = transferType
                this["transfer_tag"] = transferTag
                this["result_status"] = resultStatus
                this["count"] = count.toString()
                this["code"] = code.toString()
                // Unlike valvoNoTime, the time stays in milliseconds and gets a " ms" suffix, for
                // example "2345 ms".
                this["time"] = "$time ms"
            }
        )
    }

    /**
     * Uses the package name passed by the caller, not PkgUtils.getReferrer like most other events.
     */
    override fun clickMainPageTab(sourcePackage: String, tabName: String) {
        LogUtils2.logDebug(TAG, "clickMainPageTab, sourcePackage:$sourcePackage, tabName:$tabName")
        EventTracker.logDocumentEvent(
            "main_page_tab_click", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePackage
                this["tab_name"] = tabName
            }
        )
    }

    /**
     * Stop half of the Excel interval: it measures from excelStartTime, then clears it so
     * startExcelTime can record again.
     */
    override fun convertExcel(status: Boolean) {
        val dtTime = SystemClock.elapsedRealtime() - excelStartTime
        excelStartTime = 0L
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "convertExcel, $status,$dtTime,$sourcePkg")
        EventTracker.logDocumentEvent(
            "convert_excel", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["status"] = status.toString()
                this["time"] = "$dtTime ms"
            }
        )
    }

    /**
     * The "type" field is the current ModeNames.modeCode read at click time, not a caller
     * argument, so it follows whichever mode is active when the event fires.
     */
    override fun cutPageClick(menuType: String, isCut: Int) {
        val sourcePkg = PkgUtils.getReferrer()
        val currentTabName = ModeNames.modeCode
        LogUtils2.logDebug(
            TAG,
            "cutPageExposure sourcePkg=$sourcePkg currentTabName=$currentTabName menuType=$menuType isCut=$isCut"
        )
        EventTracker.logDocumentEvent(
            "cut_page_click", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["menu_type"] = menuType
                this["type"] = currentTabName
                this["is_cut"] = isCut.toString()
            }
        )
    }

    /**
     * Sends the same referrer and mode-code fields as cutPageClick, without the menu and cut
     * values.
     */
    override fun cutPageExposure() {
        val sourcePkg = PkgUtils.getReferrer()
        val currentTabName = ModeNames.modeCode
        LogUtils2.logDebug(
            TAG,
            "cutPageExposure sourcePkg=$sourcePkg currentTabName=$currentTabName"
        )
        EventTracker.logDocumentEvent(
            "cut_page_exposure", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["type"] = currentTabName
            }
        )
    }

    /**
     * Unlike the other timed events, the start comes from the caller's startTime argument rather
     * than a field. Nothing is reset, and the caller must pass an elapsedRealtime-based value for
     * the difference to mean anything.
     */
    override fun detectFormula(
        status: Boolean,
        count: Int,
        code: Int,
        startTime: Long
    ) {
        // For example, startTime=50_000 and a call at 50_800 gives "800 ms".
        val dtTime = SystemClock.elapsedRealtime() - startTime
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "detectFormula, $status,$count,$code,$dtTime,$sourcePkg")
        EventTracker.logDocumentEvent(
            "formula_detect", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["status"] = status.toString()
                this["count"] = count.toString()
                this["code"] = code.toString()
                this["time"] = "$dtTime ms"
            }
        )
    }

    /**
     * Forwards processTime exactly as given. No timing is computed here.
     */
    override fun docProcessTime(processTime: String) {
        LogUtils2.logDebug(TAG, "docProcessTime, processTime:$processTime")
        EventTracker.logDocumentEvent(
            "doc_process_time", ArrayMap<String, String>().apply {
                this["process_time"] = processTime
            }
        )
    }

    /**
     * Stop half of the scan interval begun by startScanTime; it clears scanStartTime afterward.
     */
    override fun valvoNoTime() {
        // Integer division turns milliseconds into whole seconds and drops the remainder. For
        // example, 2_999 ms gives 2 and 999 ms gives 0. The value is stored with no unit suffix.
        val scanTime = ((SystemClock.elapsedRealtime() - scanStartTime) / 1000)
        scanStartTime = 0L
        LogUtils2.logDebug(TAG, "valvoNoTime, scanTime:$scanTime")
        EventTracker.logDocumentEvent(
            "doc_scan_time", ArrayMap<String, String>().apply {
                this["scan_time"] = "$scanTime"
            }
        )
    }

    /**
     * This and the two following enter*Page methods differ only in event name; each sends the
     * integer source as a string.
     */
    override fun enterSydeNiaSavePage(source: Int) {
        LogUtils2.logDebug(TAG, "enterSydeNiaSavePage source=$source")
        EventTracker.logDocumentEvent(
            "event_enter_scan_copy_save_page", ArrayMap<String, String>().apply {
                this["source"] = source.toString()
            }
        )
    }

    override fun enterSydeNiaSharePage(source: Int) {
        LogUtils2.logDebug(TAG, "enterSydeNiaSharePage source=$source")
        EventTracker.logDocumentEvent(
            "event_enter_scan_copy_share_page", ArrayMap<String, String>().apply {
                this["source"] = source.toString()
            }
        )
    }

    override fun enterSydeNiaViewPage(source: Int) {
        LogUtils2.logDebug(TAG, "enterSydeNiaViewPage source=$source")
        EventTracker.logDocumentEvent(
            "event_enter_scan_copy_view_page", ArrayMap<String, String>().apply {
                this["source"] = source.toString()
            }
        )
    }

    /**
     * Takes the source app as an argument instead of reading the referrer.
     */
    override fun enterScanDoc(sourceApp: String) {
        LogUtils2.logDebug(TAG, "enterScanDoc, sourceApp:$sourceApp")
        EventTracker.logDocumentEvent(
            "enter_scan_doc", ArrayMap<String, String>().apply {
                this["source_app"] = sourceApp
            }
        )
    }

    /**
     * The referrer is read twice, once for the log and once for the event, instead of being kept
     * in a local as the other reporters do.
     */
    override fun formulaResultClick(menuType: String) {
        LogUtils2.logDebug(TAG, "formulaResultClick sourcePkg=${PkgUtils.getReferrer()} menuType=$menuType")
        EventTracker.logDocumentEvent(
            "formula_result_click", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = PkgUtils.getReferrer()
                this["menu_type"] = menuType
            }
        )
    }

    /**
     * Sends no debug log, unlike most reporters.
     */
    override fun formulaResultExposure(isHasResult: Int) {
        EventTracker.logDocumentEvent(
            "formula_result_exposure", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = PkgUtils.getReferrer()
                this["is_has_result"] = isHasResult.toString()
            }
        )
    }

    /**
     * isSuccess is sent in the event but left out of the debug line.
     */
    override fun formulaResultSave(menuType: String, isSuccess: Int) {
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "formulaResultSave sourcePkg=$sourcePkg menuType=$menuType")
        EventTracker.logDocumentEvent(
            "formula_result_save", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["menu_type"] = menuType
                this["is_success"] = isSuccess.toString()
            }
        )
    }

    /**
     * The argument is sent as the "result" field with no debug log.
     */
    override fun imgToPdfResult(toInt: Int) {
        EventTracker.logDocumentEvent(
            "picture_convert_pdf", ArrayMap<String, String>().apply {
                this["result"] = toInt.toString()
            }
        )
    }

    /**
     * Stop half of the interval begun by startPaperTime. It reports milliseconds with a " ms"
     * suffix and clears paperStartTime so the next start is recorded.
     */
    override fun paperStore(status: Boolean) {
        val dtTime = SystemClock.elapsedRealtime() - paperStartTime
        paperStartTime = 0L
        val sourcePkg = PkgUtils.getReferrer()
        LogUtils2.logDebug(TAG, "paperStore, $status,$dtTime,$sourcePkg")
        EventTracker.logDocumentEvent(
            "paper_restore", ArrayMap<String, String>().apply {
                this["source_pkg_name"] = sourcePkg
                this["status"] = status.toString()
                this["time"] = "$dtTime ms"
            }
        )
    }

    /**
     * Sends three integer fields as strings under one event name, with no referrer or timing.
     */
    override fun sydeNiaSavePageClick(source: Int, functionType: Int, pageCount: Int) {
        LogUtils2.logDebug(
            TAG,
            "sydeNiaSavePageClick source=$source functionType=$functionType pageCount=$pageCount"
        )
        EventTracker.logDocumentEvent(
            "event_scan_copy_save_page_click", ArrayMap<String, String>().apply {
                this["source"] = source.toString()
                this["function_type"] = functionType.toString()
                this["page_count"] = pageCount.toString()
            }
        )
    }

    /**
     * Same pattern for the share page, with type and format instead of function and page count.
     */
    override fun sydeNiaSharePageClick(source: Int, type: Int, format: Int) {
        LogUtils2.logDebug(TAG, "sydeNiaSharePageClick source=$source type=$type format=$format")
        EventTracker.logDocumentEvent(
            "event_scan_copy_share_page_click", ArrayMap<String, String>().apply {
                this["source"] = source.toString()
                this["type"] = type.toString()
                this["format"] = format.toString()
            }
        )
    }

    /**
     * Carries only the function type; unlike the save and share clicks, it has no source field.
     */
    override fun sydeNiaViewPageClick(functionType: Int) {
        LogUtils2.logDebug(TAG, "sydeNiaViewPageClick functionType=$functionType")
        EventTracker.logDocumentEvent(
            "event_scan_copy_view_page_click", ArrayMap<String, String>().apply {
                this["function_type"] = functionType.toString()
            }
        )
    }

    /**
     * Repeated calls before convertExcel keep the earliest timestamp, so the reported time covers
     * the whole span from the first start.
     */
    override fun startExcelTime() {
        if (excelStartTime == 0L) {
            excelStartTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Keeps the first start until paperStore clears it; later calls in the same interval are
     * ignored.
     */
    override fun startPaperTime() {
        if (paperStartTime == 0L) {
            paperStartTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Same rule as startExcelTime: only the first call after valvoNoTime records the time.
     */
    override fun startScanTime() {
        if (scanStartTime == 0L) {
            scanStartTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Ignores further calls until clickDocTransfer resets transferStartTime to 0, so overlapping
     * starts do not shorten the measured transfer.
     */
    override fun startTransferTime() {
        if (transferStartTime == 0L) {
            transferStartTime = SystemClock.elapsedRealtime()
        }
    }
}
