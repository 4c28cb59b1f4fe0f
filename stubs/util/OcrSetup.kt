// Stand-in for the older OCR service SDK's one-time setup (it prepares the service app's engine,
// which is not on this machine): nothing needs setting up for the tesseract stand-in.
package util

object OcrSetup {
    @JvmStatic
    val enabled: Boolean = false

    @JvmStatic
    fun setup() = Unit
}
