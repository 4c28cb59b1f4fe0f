/*
 * Receives ScanAnalytics callbacks for spreadsheet conversion, formula detection, page entries and
 * clicks, document actions, exports, transfers and timing starts, and discards each one, since
 * every override has an empty body. No state is kept, so the calls may arrive in any order, and
 * the timing-start methods record nothing that a later callback could use. No argument is read, so
 * empty strings, zero counts or odd flag values have no effect.
 */
package scanner.tracking

import app.scanner2.ScanAnalytics
import java.util.HashMap

class DocumentTrackingListener : ScanAnalytics {
    /**
     * The success flag is dropped, so a failed conversion leaves no trace here.
     */
    override fun convertExcel(success: Boolean) {
    }

    /**
     * No start time is stored, so repeated calls are harmless.
     */
    override fun startExcelTime() {
    }

    /**
     * runCount, detectMode and duration are not range-checked, so negative values are accepted and
     * ignored.
     */
    override fun detectFormula(success: Boolean, runCount: Int, detectMode: Int, duration: Long) {
    }

    /**
     * whichPage accepts any int, and no page numbering is enforced.
     */
    override fun enterSydeNiaViewPage(whichPage: Int) {
    }

    override fun enterSydeNiaSharePage(whichPage: Int) {
    }

    override fun enterSydeNiaSavePage(whichPage: Int) {
    }

    override fun sydeNiaViewPageClick(menuType: Int) {
    }

    /**
     * The three ints are dropped unvalidated, so a zero or negative number is accepted.
     */
    override fun sydeNiaSharePageClick(menuType: Int, shareType: Int, number: Int) {
    }

    override fun imgToPdfResult(value: Int) {
    }

    override fun sydeNiaSavePageClick(clickType: Int, docType: Int, more: Int) {
    }

    override fun valvoNoTime() {
    }

    /**
     * All six int arguments are ignored, and none is checked against a range.
     */
    override fun algorithmHandleResult(
        algorithmType: Int, errorCode: Int, jumpCode: Int, valueE: Int, isShot: Int, value: Int
    ) {
    }

    /**
     * menuType may be empty; it is never inspected.
     */
    override fun cutPageClick(menuType: String, value: Int) {
    }

    override fun cutPageExposure() {
    }

    override fun formulaResultExposure(state: Int) {
    }

    override fun formulaResultClick(menuType: String) {
    }

    /**
     * The state int is ignored, so any value is accepted.
     */
    override fun formulaResultSave(menuType: String, state: Int) {
    }

    //文档算法展现
    override fun aiDocumentEnter(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档返回
    override fun aiDocumentActionBack(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档拖拽
    override fun aiDocumentActionDrag(source: String, flag: Boolean, value: Int, id: String) {
    }

    /**
     * Has the same four-argument shape as the other document-action callbacks and is equally a
     * no-op.
     */
    override fun aiDocumentActionOrigin(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档超级文本
    override fun aiDocumentActionSupertext(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档对比
    override fun aiDocumentActionCompare(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档增添页面
    override fun aiDocumentActionAddPicture(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档删除页面
    override fun aiDocumentActionDeletePicture(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档角度
    override fun aiDocumentActionRotation(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档裁切
    override fun aiDocumentActionCrop(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档单一
    override fun aiDocumentActionMono(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档摩尔纹
    override fun aiDocumentActionDemoire(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档反光
    override fun aiDocumentActionDeReflect(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档模糊
    override fun aiDocumentActionDeblur(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档阴影
    override fun aiDocumentActionDeShadow(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档一键应用
    override fun aiDocumentActionApplyAll(source: String, flag: Boolean, value: Int, id: String) {
    }

    //文档导出
    override fun aiDocumentActionExport(source: String, flag: Boolean, value: Int, id: String) {
    }

    //点击首页tab事件
    override fun clickMainPageTab(sourcePackage: String, tabName: String) {
    }

    //点击通用功能按钮
    override fun clickDocCommonMenu(menuType: String) {
    }

    //点击处理类功能按钮
    override fun clickDocProcessMenu(menuType: String, resultStatus: String) {
    }

    //使用文档流转功能
    override fun clickDocTransfer(
        type: Int, transferType: String, transferTag: String, resultStatus: String, value: Int, extra: Int
    ) {
    }

    //流转耗时统计
    override fun startTransferTime() {
    }

    /**
     * No start time is kept, so calling it twice or never has the same effect.
     */
    override fun startPaperTime() {
    }

    //纸质存储结果
    override fun paperStore(success: Boolean) {
    }

    //文档处理时常
    override fun docProcessTime(processTime: String) {
    }

    /**
     * Holds no timer state, so it needs no matching stop call.
     */
    override fun startScanTime() {
    }

    /**
     * The map is neither read nor stored, so the caller keeps sole ownership and may change it
     * after the call.
     */
    override fun aiDocumentExportPdf(
        source: String, flag: Boolean, value: Int, id: String, map: HashMap<String, String?>
    ) {
    }

    /**
     * The map is ignored here too, so null values in it need no handling.
     */
    override fun aiDocumentExportWord(
        source: String, flag: Boolean, value: Int, id: String, map: HashMap<String, String?>
    ) {
    }

    override fun aiDocumentExportExcel(
        source: String, flag: Boolean, value: Int, id: String, map: HashMap<String, String?>
    ) {
    }

    override fun aiDocumentExportPpt(
        source: String, flag: Boolean, value: Int, id: String, map: HashMap<String, String?>
    ) {
    }

    override fun aiDocumentExportPicture(
        source: String, flag: Boolean, value: Int, id: String, map: HashMap<String, String?>
    ) {
    }

    /**
     * Takes a tag ahead of the usual document-action arguments, and the tag is ignored like the
     * rest.
     */
    override fun aiDocumentActionAlgo(tag: String, source: String, flag: Boolean, value: Int, id: String) {
    }

    /**
     * An empty sourceApp is accepted, since it is never read.
     */
    override fun enterScanDoc(sourceApp: String) {
    }

}
