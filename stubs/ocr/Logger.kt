// Stand-in for the OCR SDK's logger: writes to the Android log.
package ocr

import android.util.Log

object Logger {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
