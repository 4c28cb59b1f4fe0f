/*
 * Declares everything the scanner code needs from its host: running work, opening the camera and
 * text pages, feature checks, camera modules for the preview, and a long list of event hooks whose
 * parameters describe the action taken. Only signatures are declared, so the behaviour of each
 * call lies with the implementing class. @Keep tells code shrinking to leave the interface
 * unremoved and unrenamed.
 */
package com.oplus.docscanner.host.di;

import app.camera.ui.CameraModule;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public interface DIInterface {
    /**
     * Hands a Runnable to the host for execution. The parameter is marked non-null, and whether it
     * runs on another thread is up to the implementation.
     */
    void execute(@NonNull Runnable runnable);

    /**
     * Receives an algorithm id, the index of the first picture handled, a result code, the source,
     * the total count and a type, all as plain ints.
     */
    void algorithmHandleResult(int algorithm, int startHandlePicIndex, int resultCode, int from,
                               int total, int type);

    // 打开相机
    void jumpToCamera(Context context, String entrance, Bundle bundle, boolean needTakeAction, boolean needCheckShowPaperStore);

    // 打开预审
    void previewDetectQR(int resultType);

    void startUseScanner();

    void stopUseScanner();

    /**
     * Returns whether the host reports the named feature string as enabled.
     */
    boolean isEnable(String feature);

    void imgToPdfResult(int result);

    // 跳转到SuperText页面
    void jumpToSuperText(Context context, boolean fromCamera, String entrance);

    void clickMainPageTab(String type,String name);

    void clickDocTransfer(int type, String typeDocument, String w, String pdf, int pageCount, int position);

    void startTransferTime();

    //智能纸仓 
    void paperStore(boolean scannerCard);

    void valvoNoTime();

    void startExcelTime();

    void startPaperTime();

    void formulaResultClick(String scene);

    void formulaResultExposure(int result);

    void formulaResultSave(String type, int result);

    void detectFormula(boolean custom, int count, int type, long time);

    void docProcessTime(String type);

    void sydeNiaViewPageClick(int buttonId);

    void sydeNiaSavePageClick(int buttonId, int type, int count);

    void clickPreviewSuperText();

    void viewMainPage();

    void cutPageClick(String type, int count);

    void cutPageExposure();

    void clickDocCommonMenu(String type);

    /**
     * Returns an ArrayList of CameraModule supplied by the host. The interface sets no rule on
     * null results or on copying.
     */
    ArrayList<CameraModule> getPreviewCameraActivityModule();

    void clickDocProcessMenu(String type, String name);

    void enterScanDoc(String type);

    void enterScanner(String type, int value);

    /**
     * The aiDocumentAction hooks from here down to aiDocumentActionBack all take the same four
     * values: a type string, a boolean state, an int boardingType, and a time passed as a String
     * rather than a number.
     */
    void aiDocumentActionDeReflect(String type, boolean state, int boardingType, String time);

    void aiDocumentActionDeShadow(String type, boolean state, int boardingType, String time);

    void aiDocumentActionSupertext(String type, boolean state, int boardingType, String time);

    void aiDocumentActionDeblur(String type, boolean state, int boardingType, String time);

    void aiDocumentActionDemoire(String type, boolean state, int boardingType, String time);

    void aiDocumentActionMono(String type, boolean state, int boardingType, String time);

    void aiDocumentActionCompare(String type, boolean state, int boardingType, String time);

    void aiDocumentActionOrigin(String type, boolean state, int boardingType, String time);

    void aiDocumentActionApplyAll(String type, boolean state, int boardingType, String time);

    void aiDocumentActionCrop(String type, boolean state, int boardingType, String time);

    void aiDocumentActionDrag(String type, boolean state, int boardingType, String time);

    void aiDocumentActionRotation(String type, boolean state, int boardingType, String time);

    void aiDocumentActionAddPicture(String type, boolean state, int boardingType, String time);

    void aiDocumentActionDeletePicture(String type, boolean state, int boardingType, String time);

    void aiDocumentActionBack(String type, boolean state, int boardingType, String time);

    /**
     * The five export hooks add a HashMap of string parameters to the same four values.
     */
    void aiDocumentExportPdf(String type, boolean state, int boardingType, String time, HashMap<String, String> params);

    void aiDocumentExportWord(String type, boolean state, int boardingType, String time, HashMap<String, String> params);

    void aiDocumentExportExcel(String type, boolean state, int boardingType, String time, HashMap<String, String> params);

    void aiDocumentExportPpt(String type, boolean state, int boardingType, String time, HashMap<String, String> params);

    void aiDocumentExportPicture(String type, boolean state, int boardingType, String time, HashMap<String, String> params);

    void aiDocumentActionExport(String type, boolean state, int boardingType, String time);

    void aiDocumentEnter(String type, boolean state, int boardingType, String time);

    void sydeNiaSharePageClick(int buttonId, int type, int count);

    void enterSydeNiaSavePage(int type);

    void enterSydeNiaSharePage(int type);

    void enterSydeNiaViewPage(int type);

    /**
     * Works like the other action hooks, but with an extra algo string after the type.
     */
    void aiDocumentActionAlgo(String type, String algo, boolean state, int boardingType, String time);

    void startScanTime();

    void convertExcel(boolean success);

    void startPreview();

    void stopPreview();

    void clickTakePhoto();

    void clickAlbum();

    /**
     * The disk and flash light click hooks pass a boolean isChecked along with the click.
     */
    void clickAddToDisk(boolean isChecked);

    void clickFlashLight(boolean isChecked);

    void clickSettings();

    void clickMenu();
}
