/*
 * Keeps one optional DIInterface and forwards each of its static calls to it, with the arguments
 * unchanged and in the same order. setDIInterface stores the target, and all other methods read
 * it. Until it is called, every Unit method does nothing, and the two methods that return values
 * fall back to an empty list and false. No call checks or transforms its input, so argument ranges
 * and meanings are whatever the DIInterface implementation expects.
 */
package valvono.bridge

import android.content.Context
import android.os.Bundle
import app.camera.ui.CameraModule
import com.oplus.docscanner.host.di.DIInterface

object ValvoNoBridge {

    /**
     * Null until setDIInterface runs. Every method reads it through ?., so a missing
     * implementation never throws here; the call is silently dropped instead.
     */
    private var diInterface: DIInterface? = null

    /**
     * JvmStatic lets Java callers write ValvoNoBridge.method() instead of going through INSTANCE;
     * every method here carries it.
     */
    @JvmStatic
    fun enterSydeNiaSavePage(page: Int) {
        // Example: a call with page 3 before setDIInterface returns with no effect; after it, the
        // same 3 reaches the implementation.
        diInterface?.enterSydeNiaSavePage(page)
    }

    @JvmStatic
    fun enterSydeNiaSharePage(page: Int) {
        diInterface?.enterSydeNiaSharePage(page)
    }

    @JvmStatic
    fun enterSydeNiaViewPage(page: Int) {
        diInterface?.enterSydeNiaViewPage(page)
    }

    @JvmStatic
    fun enterScanDoc(key: String) {
        diInterface?.enterScanDoc(key)
    }

    @JvmStatic
    fun execute(runnable: Runnable) {
        // With no implementation set, the runnable is dropped and not run on the caller's thread,
        // so callers cannot count on it running.
        diInterface?.execute(runnable);
    }

    @JvmStatic
    fun formulaResultClick(menuType: String) {
        diInterface?.formulaResultClick(menuType);
    }

    @JvmStatic
    fun formulaResultExposure(page: Int) {
        diInterface?.formulaResultExposure(page)
    }

    @JvmStatic
    fun formulaResultSave(menuType: String, page: Int) {
        diInterface?.formulaResultSave(menuType, page)
    }

    @JvmStatic
    fun getPreviewCameraActivityModule(): ArrayList<CameraModule> {
        // When no implementation is set, the elvis fallback builds a new empty ArrayList, so the
        // result is never null and callers can iterate it without a null check.
        return diInterface?.getPreviewCameraActivityModule() ?: arrayListOf()
    }

    @JvmStatic
    fun imgToPdfResult(page: Int) {
        diInterface?.imgToPdfResult(page);
    }

    @JvmStatic
    fun setDIInterface(dIInterfaceImpl: DIInterface) {
        // Overwrites any earlier implementation, so the last call wins; calls made before the
        // first one are lost, not queued.
        diInterface = dIInterfaceImpl
    }

    @JvmStatic
    fun isEnable(key: String): Boolean {
        // Any key reads as false while no implementation is set, so features gated on this stay
        // off.
        return diInterface?.isEnable(key) ?: false
    }

    @JvmStatic
    fun jumpToCamera(context: Context,transform: String?,bundle: Bundle?,isShowFilter: Boolean,sendDraft: Boolean) {
        // transform and bundle may be null and are passed on as nulls; the context is handed over
        // as given, so its lifetime is up to the implementation.
        diInterface?.jumpToCamera(context,transform,bundle,isShowFilter, sendDraft);
    }

    @JvmStatic
    fun paperStore(store: Boolean) {
        diInterface?.paperStore(store)
    }

    @JvmStatic
    fun sydeNiaSavePageClick(page: Int,fileContent: Int,extraHiddenContent: Int) {
        // The three ints keep their order: page, fileContent, extraHiddenContent. Swapping two of
        // them at a call site would still compile.
        diInterface?.sydeNiaSavePageClick(page, fileContent, extraHiddenContent);
    }

    @JvmStatic
    fun sydeNiaSharePageClick(page: Int, fileContent: Int, extraHiddenContent: Int) {
        diInterface?.sydeNiaSharePageClick(page, fileContent, extraHiddenContent);
    }

    @JvmStatic
    fun sydeNiaViewPageClick(page: Int) {
        diInterface?.sydeNiaViewPageClick(page);
    }

    @JvmStatic
    fun startExcelTime() {
        diInterface?.startExcelTime()
    }

    @JvmStatic
    fun startPaperTime() {
        diInterface?.startPaperTime()
    }

    @JvmStatic
    fun startScanTime() {
        diInterface?.startScanTime()
    }

    @JvmStatic
    fun startTransferTime() {
        diInterface?.startTransferTime()
    }

    @JvmStatic
    fun viewMainPage() {
        diInterface?.viewMainPage()
    }

    @JvmStatic
    fun aiDocumentActionAlgo(tag: String, source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        // Unlike its sibling aiDocumentAction methods, this one takes an extra leading tag before
        // the shared source, isDrag, imagesCount, id group.
        diInterface?.aiDocumentActionAlgo(tag, source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionApplyAll(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionApplyAll(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionBack(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionBack(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionCompare(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionCompare(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionCrop(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionCrop(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionDeletePicture(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionDeletePicture(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionDrag(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionDrag(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionExport(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionExport(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentActionRotation(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentActionRotation(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentEnter(source: String, isDrag: Boolean, imagesCount: Int,id: String) {
        diInterface?.aiDocumentEnter(source, isDrag, imagesCount, id)
    }

    @JvmStatic
    fun aiDocumentExportExcel(source: String, isDrag: Boolean, imagesCount: Int,id: String,map: HashMap<String, String>) {
        // The export methods add a HashMap, passed by reference as the same object the caller
        // holds, so changes made to it after the call are visible to the implementation if it
        // keeps the map.
        diInterface?.aiDocumentExportExcel(source, isDrag, imagesCount, id, map)
    }

    @JvmStatic
    fun aiDocumentExportPdf(source: String, isDrag: Boolean, imagesCount: Int,id: String,map: HashMap<String, String>) {
        diInterface?.aiDocumentExportPdf(source, isDrag, imagesCount, id, map)
    }

    @JvmStatic
    fun aiDocumentExportPicture(source: String, isDrag: Boolean, imagesCount: Int,id: String,map: HashMap<String, String>) {
        diInterface?.aiDocumentExportPicture(source, isDrag, imagesCount, id, map)
    }

    @JvmStatic
    fun aiDocumentExportPpt(source: String, isDrag: Boolean, imagesCount: Int,id: String,map: HashMap<String, String>) {
        diInterface?.aiDocumentExportPpt(source, isDrag, imagesCount, id, map)
    }

    @JvmStatic
    fun aiDocumentExportWord(source: String, isDrag: Boolean, imagesCount: Int,id: String,map: HashMap<String, String>) {
        diInterface?.aiDocumentExportWord(source, isDrag, imagesCount, id, map)
    }

    @JvmStatic
    fun algorithmHandleResult(processCode: Int, location: Int, modeFrom: Int, action: Int, totalTime: Int,cameraModeFrom:Int) {
        // Six Int parameters in a row, all forwarded by position; cameraModeFrom comes last, after
        // totalTime.
        diInterface?.algorithmHandleResult(processCode, location, modeFrom, action, totalTime, cameraModeFrom)
    }

    @JvmStatic
    fun clickDocCommonMenu(menu: String) {
        diInterface?.clickDocCommonMenu(menu)
    }

    @JvmStatic
    fun clickDocProcessMenu(menuType: String, result: String) {
        diInterface?.clickDocProcessMenu(menuType, result)
    }

    @JvmStatic
    fun clickDocTransfer(fileContent: Int, diType: String, trackType: String, result: String, modeFrom: Int,handleResult: Int) {
        // Int and String parameters alternate here (fileContent, three strings, then modeFrom and
        // handleResult), so types only partly check the argument order.
        diInterface?.clickDocTransfer(fileContent, diType, trackType, result, modeFrom, handleResult)
    }

    @JvmStatic
    fun clickMainPageTab(sourcePackage: String,tabName:String) {
        diInterface?.clickMainPageTab(sourcePackage,tabName)
    }

    @JvmStatic
    fun clickMenu() {
        diInterface?.clickMenu()
    }

    @JvmStatic
    fun convertExcel(result: Boolean) {
        diInterface?.convertExcel(result)
    }

    @JvmStatic
    fun cutPageClick(menuType: String, menu: Int) {
        diInterface?.cutPageClick(menuType, menu)
    }

    @JvmStatic
    fun detectFormula(isShowHitPic: Boolean,horizontalAngle:Int,verticalAngle:Int,exceptionMode:Long) {
        // exceptionMode is a Long while both angles are Int; the values go through without range
        // checks.
        diInterface?.detectFormula(isShowHitPic,horizontalAngle,verticalAngle,exceptionMode)
    }

    @JvmStatic
    fun docProcessTime(time: String) {
        diInterface?.docProcessTime(time)
    }

    @JvmStatic
    fun valvoNoTime() {
        diInterface?.valvoNoTime()
    }
}
