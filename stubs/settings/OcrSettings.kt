// Stand-in for the OCR service SDK's settings: the service's offline switch (the service app is not
// on this machine, so it is off) and whether the device can recognise text (here: whether Debian's
// tesseract is installed).
package settings

import android.content.Context
import ocr.detector.TesseractOcr

object OcrSettings {
    @JvmStatic
    fun isOfflineSwitchOn(context: Context): Boolean = false

    @JvmStatic
    fun isSupported(context: Context): Boolean = TesseractOcr.isInstalled()
}
