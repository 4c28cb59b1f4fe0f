package callback

import ocr.wrap.OcrResultWrap
import org.opencv.core.RotatedRect

/**
 * One tracking result of the super-text engine: the frame it was found in (null data, zero size
 * and frame number -1 clear what was shown), the scale from frame to preview, the focused text box
 * and the text regions around it.
 */
fun interface ResultCallback {
    fun onResult(
        data: ByteArray?,
        width: Int,
        height: Int,
        scale: Float,
        box: RotatedRect?,
        ocrResult: OcrResultWrap?,
        frameNumber: Long
    )
}
