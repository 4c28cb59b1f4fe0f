package app.scanner2;

import com.oplus.scanner.common.base.types.SubjectType;

public interface ScannerController {

    void clickAddToDisk(boolean isChecked);

    void clickAlbum();

    void clickFlashLight(boolean isChecked);

    void clickMenu();

    void clickPreviewSuperText();

    void clickSettings();

    void clickTakePhoto();

    /**
     * requestCode is passed through as given. Nothing here limits its range.
     */
    void enterScanner(String source, int requestCode);

    /**
     * imagePath and count are taken as given. This interface does not check them.
     */
    void onCaptureResult(int resultCode, String imagePath, int count);

    void onCaptureStart();

    void onScannerClosed();

    void previewDetectQR(int qrCount);

    void startPreview();

    /** Called by PreviewModule once the camera preview has been started; no tracker needs it yet. */
    default void finishStart() {
    }

    /** Usage statistics of a preview detection: count, subject type codes, source; no tracker records it yet. */
    default void reportDetect(int count, String types, int source) {
    }

    void startUseScanner();

    void stopPreview();

    void stopUseScanner();

    void viewMainPage();

    void setSubjectType(SubjectType subjectType);

    /** Usage statistics of the preview: the selected subject is cleared; no tracker records it yet. */
    default void reset() {
    }

}
