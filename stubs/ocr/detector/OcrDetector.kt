// Stand-in for the on-device OCR SDK's detector (the OCR model runs in the device's AI service,
// which is not on this machine). Recognition is handed to Debian's tesseract (TesseractOcr); the
// parameters choose the service's run devices and are kept only for the service's sake.
package ocr.detector

import android.content.Context
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
import ocr.wrapper.OcrResultWrapper
import rensalia.callback.LocalDetectors

open class OcrDetector(context: Context, name: String) : Detector2<InputSlot, OcrResultWrapper>(context, name) {
    var parameters: Any? = null
        private set
    var ocrType: Int = 0
        private set
    private var started = false

    fun setParameters(parameters: OcrParameters) {
        this.parameters = parameters
    }

    fun setParameters(parameters: OcrNpuParameters) {
        this.parameters = parameters
    }

    fun setOcrType(type: Int) {
        ocrType = type
    }

    override fun createInputSlot(): InputSlot = InputSlot(this)

    override fun createOutputSlot(): OcrResultWrapper = OcrResultWrapper(this)

    override fun start(): Int {
        started = LocalDetectors.isAvailable(name)
        return if (started) 0 else ERROR_SERVICE_MISSING
    }

    override fun checkActive(): Boolean = started

    override fun stop() {
        started = false
    }

    override fun process(input: InputSlot, output: OcrResultWrapper): ErrorCode {
        val bitmap = input.targetBitmap ?: input.getFrameUnit(0)?.bitmap ?: return ErrorCode.kErrorInvalidParam
        val json = TesseractOcr.recognize(bitmap, input.getParamString("language")) ?: return ErrorCode.kErrorProcessFail
        output.setJsonResult(json)
        return ErrorCode.kErrorNone
    }

    class OcrParameters private constructor(val values: Map<String, Int>) {
        class Builder {
            private val values = LinkedHashMap<String, Int>()
            fun setPerformanceDetection(value: Int) = apply { values["performance_detection"] = value }
            fun setPerformanceRecognition(value: Int) = apply { values["performance_recognition"] = value }
            fun setPerformanceAR(value: Int) = apply { values["performance_ar"] = value }
            fun build() = OcrParameters(values)
        }
    }

    class OcrNpuParameters private constructor(val values: Map<String, Int>) {
        class Builder {
            private val values = LinkedHashMap<String, Int>()
            fun setPerformanceOcrDetection(value: Int) = apply { values["performance_ocr_detection"] = value }
            fun setPerformanceOcrRecognition(value: Int) = apply { values["performance_ocr_recognition"] = value }
            fun setPerformanceOcrLanguagedetection(value: Int) = apply { values["performance_ocr_languagedetection"] = value }
            fun setPerformanceOcrPredetection(value: Int) = apply { values["performance_ocr_predetection"] = value }
            fun setPerformanceOcrTextorientation(value: Int) = apply { values["performance_ocr_textorientation"] = value }
            fun setPerformanceOcrLanguageJako(value: Int) = apply { values["performance_ocr_language_jako"] = value }
            fun setPerformanceOcrDetectionQuantized(value: Int) = apply { values["performance_ocr_detection_quantized"] = value }
            fun setPslOcrDetection(value: Int) = apply { values["psl_ocr_detection"] = value }
            fun setPslOcrRecognition(value: Int) = apply { values["psl_ocr_recognition"] = value }
            fun setPslOcrLanguagedetection(value: Int) = apply { values["psl_ocr_languagedetection"] = value }
            fun setPslOcrPredetection(value: Int) = apply { values["psl_ocr_predetection"] = value }
            fun setPslOcrTextorientation(value: Int) = apply { values["psl_ocr_textorientation"] = value }
            fun build() = OcrNpuParameters(values)
        }
    }
}
