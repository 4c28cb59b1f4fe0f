/*
 * Declares the usage events a scan feature reports: page entries and clicks, timing starts,
 * conversion and export results, and actions on AI-processed documents with their document id,
 * page count and source. All methods are abstract and there is no shared state. A concrete
 * implementer must therefore supply every one, and must itself keep any timing begun by the
 * argument-less start*Time calls.
 */
package app.scanner2;

import java.util.HashMap;

public interface ScanAnalytics {

    void docProcessTime(String docType);

    void valvoNoTime();

    void enterScanDoc(String mode);

    void enterSydeNiaViewPage(int sourcePage);

    void sydeNiaViewPageClick(int target);

    void enterSydeNiaSavePage(int sourcePage);

    /**
     * All three parameters are ints, so a swapped removedCount, style or pageCount still compiles.
     */
    void sydeNiaSavePageClick(int removedCount, int style, int pageCount);

    void enterSydeNiaSharePage(int sourcePage);

    void sydeNiaSharePageClick(int target, int fileType, int pageCount);

    void clickDocProcessMenu(String feature, String target);

    void clickDocCommonMenu(String action);

    /**
     * content, mode and type are adjacent Strings, and pageCount and duration adjacent ints, so
     * swaps among them compile unnoticed.
     */
    void clickDocTransfer(int sourcePage, String content, String mode, String type, int pageCount, int duration);

    void startTransferTime();

    void formulaResultClick(String action);

    void formulaResultExposure(int type);

    void formulaResultSave(String action, int value);

    void convertExcel(boolean success);

    void startExcelTime();

    void imgToPdfResult(int result);

    void paperStore(boolean success);

    void startPaperTime();

    void aiDocumentEnter(String docId, boolean isAiDefault, int pageCount, String source);

    /**
     * Takes the same docId, isAiDefault, pageCount and source as the other aiDocumentAction calls,
     * plus a leading action string.
     */
    void aiDocumentActionAlgo(String action, String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionApplyAll(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionOrigin(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionCrop(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDeblur(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionMono(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionRotation(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionCompare(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDemoire(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionAddPicture(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDeReflect(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionBack(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDrag(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionExport(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDeShadow(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionDeletePicture(String docId, boolean isAiDefault, int pageCount, String source);

    void aiDocumentActionSupertext(String docId, boolean isAiDefault, int pageCount, String source);

    /**
     * The export calls add a map of extra parameters, declared as HashMap rather than Map, so
     * callers must pass a HashMap or a subclass of it.
     */
    void aiDocumentExportWord(String docId, boolean isAiDefault, int pageCount, String source, HashMap<String, String> hashMap);

    void aiDocumentExportPdf(String docId, boolean isAiDefault, int pageCount, String source, HashMap<String, String> params);

    void aiDocumentExportExcel(String docId, boolean isAiDefault, int pageCount, String source, HashMap<String, String> params);

    void aiDocumentExportPicture(String docId, boolean isAiDefault, int pageCount, String source, HashMap<String, String> params);

    void aiDocumentExportPpt(String docId, boolean isAiDefault, int pageCount, String source, HashMap<String, String> params);

    /**
     * duration is a long here, while clickDocTransfer takes its duration as an int.
     */
    void detectFormula(boolean hasFormula, int count, int source, long duration);

    /**
     * Six int parameters in a row, so their order rests on the caller alone.
     */
    void algorithmHandleResult(int algorithmId, int result, int status, int code, int imgCount, int scanType);

    void clickMainPageTab(String tabName, String action);

    void cutPageExposure();

    void cutPageClick(String btnId, int pageIndex);

    void startScanTime();
}
