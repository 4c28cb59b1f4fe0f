// Part of the AI unit SDK stand-in: the detectors whose work a stand-in on this machine does.
// OCR ("ocr", "ocr_ar", ...) is done by Debian's tesseract when its command is installed; the
// document filter by LocalDocumentFilter.
package rensalia.callback

import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.base.OutputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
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

    /** Whether a plain detector of this name (one that doesn't run its own work) has a model here. */
    @JvmStatic
    fun runsModel(name: String): Boolean = name == LocalDocumentFilter.NAME

    /** Runs the model of this name on a request's slots; null when there is none here. */
    @JvmStatic
    fun process(name: String, input: Any?, output: Any?): ErrorCode? =
        if (name == LocalDocumentFilter.NAME && input is InputSlot && output is OutputSlot) {
            LocalDocumentFilter.process(input, output)
        } else {
            null
        }
}
