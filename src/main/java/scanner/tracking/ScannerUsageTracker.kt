/*
 * Receives ScannerController callbacks on capture, album and photo clicks, preview, flashlight,
 * settings and scanner start and stop, and discards them all. Every body is empty and no state is
 * kept, so no call order is required.
 */
package scanner.tracking

import app.scanner2.ScannerController
import com.oplus.scanner.common.base.types.SubjectType

class ScannerUsageTracker: ScannerController {
    /**
     * mode, type and source are dropped without validation.
     */
    override fun onCaptureResult(mode: Int, type: String, source: Int) {

    }
    override fun onCaptureStart() {

    }


    override fun setSubjectType(objectType: SubjectType) {

    }

    override fun clickAlbum() {

    }

    override fun clickTakePhoto() {

    }

    override fun previewDetectQR(value: Int) {

    }

    override fun clickPreviewSuperText() {

    }

    override fun clickMenu() {

    }

    override fun clickFlashLight(open: Boolean) {

    }

    override fun clickAddToDisk(open: Boolean) {

    }

    /**
     * Neither sourcePkgName nor tag is used, so an empty package name is accepted.
     */
    override fun enterScanner(sourcePkgName: String, tag: Int) {

    }

    override fun viewMainPage() {

    }

    override fun startUseScanner() {

    }

    override fun stopUseScanner() {

    }

    override fun startPreview() {

    }

    override fun stopPreview() {

    }

    override fun clickSettings() {

    }

    override fun onScannerClosed() {

    }


}
