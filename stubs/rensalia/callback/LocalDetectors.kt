// Part of the AI unit SDK stand-in: the detectors whose work a stand-in on this machine does.
// OCR ("ocr", "ocr_ar", ...) is done by Debian's tesseract when its command is installed.
package rensalia.callback

import ocr.detector.TesseractOcr

object LocalDetectors {
    private val OCR_DETECTORS = setOf("ocr", "ocr_ar", "ocr_local", "ocr_compat")

    @JvmStatic
    fun isAvailable(name: String): Boolean = when {
        name in OCR_DETECTORS -> TesseractOcr.isInstalled()
        else -> false
    }

    @JvmStatic
    fun anyAvailable(): Boolean = OCR_DETECTORS.any { isAvailable(it) }
}
