/*
 * Runs a pre-classification detector named "ocr_text_classify_super" on a bitmap and returns its
 * integer class, or null. fillInput passes the bitmap straight through as the target, and
 * convertResult reads the result field of toPreClassifyResult.
 */
package ocr2

import android.content.Context
import android.graphics.Bitmap
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.supertext.core.ai.base.RensaLiaBaseFeature
import ocr.detector.OcrTextPreClassifyDetector
import ocr.wrapper.OcrPreClassifyWrapper

open class TextClassifyFeature(private val videoContext: Context) :
    RensaLiaBaseFeature<OcrTextPreClassifyDetector, InputSlot, OcrPreClassifyWrapper, Int?, Bitmap?, Void?>(
        videoContext
    ) {

    override fun createDetector(): OcrTextPreClassifyDetector = OcrTextPreClassifyDetector(
        videoContext.applicationContext, "ocr_text_classify_super"
    )

    /**
     * Sets no parameters on the detector.
     */
    override fun configure(detector: OcrTextPreClassifyDetector) {
    }

    override fun fillInput(inputSlot: InputSlot, inputData: Bitmap?, params: Void?) {
        inputSlot.setTargetBitmap(inputData)
    }

    override fun convertResult(
        outputSlot: OcrPreClassifyWrapper,
        inputData: Bitmap?,
        params: Void?,
    ): Int? {
        // Returns null when toPreClassifyResult gives null.
        return outputSlot.toPreClassifyResult()?.result
    }
}
