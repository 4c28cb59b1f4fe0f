// Stand-in for the on-device OCR SDK's text pre-classification detector (is there text, and of
// what kind). Its model runs in the device's AI service, which is not on this machine: start
// reports the service missing (see o_2).
package ocr.detector

import android.content.Context
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import ocr.wrapper.OcrPreClassifyWrapper

class OcrTextPreClassifyDetector(context: Context, name: String) :
    Detector2<InputSlot, OcrPreClassifyWrapper>(context, name) {
    override fun createInputSlot(): InputSlot = InputSlot(this)

    override fun createOutputSlot(): OcrPreClassifyWrapper = OcrPreClassifyWrapper(this)
}
