// Stand-in for the OCR service SDK's environment check: whether the device's OCR engine can run.
// Here that is Debian's tesseract (see ocr.detector.TesseractOcr).
package env

import android.content.Context
import ocr.detector.TesseractOcr

object EnvChecker {
    @JvmStatic
    fun isReady(context: Context): Boolean = TesseractOcr.isInstalled()
}
