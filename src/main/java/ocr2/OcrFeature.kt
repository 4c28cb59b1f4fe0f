/*
 * Adapts an OcrDetector to the feature base. configure sets GPU/CPU or NPU performance parameters
 * on the detector. fillInput copies the language, compressed bitmap, flags and source path into
 * the InputSlot. convertResult wraps the detector output as OcrResultText and uses the
 * BitmapCompressor it receives to call revertOcrScale and, when debug saving is on, to save the
 * bitmap with the result JSON. Subclasses such as ArabicOcrFeature provide the detector, and
 * setLanguage affects only inputs filled afterwards.
 */
package ocr2

import android.content.Context
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.supertext.core.ai.base.RensaLiaBaseFeature
import com.oplus.supertext.core.data.OcrResultText
import com.oplus.supertext.core.utils.BitmapSaver
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.ostatic.DeviceType
import ocr.wrapper.OcrResultWrapper
import ocr.compress.BitmapCompressor
import ocr.detector.OcrDetector

abstract class OcrFeature(private val videoContext: Context) :
    RensaLiaBaseFeature<OcrDetector, InputSlot, OcrResultWrapper, OcrResultText, BitmapCompressor?, Void?>(
        videoContext
    ) {

    /**
     * Device choices for the two stages: detectDeviceType and getRecognitionDeviceType map GPU to
     * 1 and anything else to 0, so these defaults send 1 for detection and 0 for recognition.
     */
    private var detectType = DeviceType.GPU
    private var recognitionType = DeviceType.CPU
    private var language: String? = null
    /**
     * When true, fillInput adds remove_black_region=1 to the input.
     */
    private var removeBlackRegion = false
    /**
     * When true, convertResult saves the compressed bitmap and the result JSON on a worker thread.
     */
    private var saveDebugResult = false

    /**
     * Selects the parameter set in configure: -1 means the GPU/CPU parameters, and any other value
     * means the NPU parameters, with this value passed for every PSL stage.
     */
    private val npuPslOcrType = -1

    /**
     * These values reach the NPU builder only when npuPslOcrType is not -1.
     */
    private val npuBatchSize = -1
    private val npuDetectMode = -1
    private val npuDirection = -1
    private val npuRotation = -1
    private val npuThreshold = -1
    private val npuScale = -1
    private val npuPadding = -1

    override fun configure(detector: OcrDetector) {
        if (npuPslOcrType == -1) {
            val ocrParametersBuilder = OcrDetector.OcrParameters.Builder()
            ocrParametersBuilder.setPerformanceDetection(detectDeviceType())
            ocrParametersBuilder.setPerformanceRecognition(getRecognitionDeviceType())
            SuperTextLog.info(
                TAG,
                "<OCRDetector parameters> detect type:$detectType, recognition type:$recognitionType"
            )
            detector.setParameters(ocrParametersBuilder.build())
        } else {
            val ocrParametersBuilder = OcrDetector.OcrNpuParameters.Builder()
            ocrParametersBuilder.setPerformanceOcrDetection(npuBatchSize)
            ocrParametersBuilder.setPerformanceOcrRecognition(npuDetectMode)
            ocrParametersBuilder.setPerformanceOcrLanguagedetection(npuDirection)
            ocrParametersBuilder.setPerformanceOcrPredetection(npuRotation)
            ocrParametersBuilder.setPerformanceOcrTextorientation(npuThreshold)
            ocrParametersBuilder.setPerformanceOcrLanguageJako(npuScale)
            ocrParametersBuilder.setPerformanceOcrDetectionQuantized(npuPadding)
            ocrParametersBuilder.setPslOcrDetection(getNpuPslOcrType())
            ocrParametersBuilder.setPslOcrRecognition(getNpuPslOcrType())
            ocrParametersBuilder.setPslOcrLanguagedetection(getNpuPslOcrType())
            ocrParametersBuilder.setPslOcrPredetection(getNpuPslOcrType())
            ocrParametersBuilder.setPslOcrTextorientation(getNpuPslOcrType())
            SuperTextLog.info(TAG, "<OCRDetector OcrNpuParameters> npuPSLOcrType: $npuPslOcrType")
            detector.setParameters(ocrParametersBuilder.build())
        }
    }

    private fun detectDeviceType(): Int {
        return when (detectType) {
            DeviceType.GPU -> 1
            else -> 0
        }
    }

    private fun getRecognitionDeviceType(): Int {
        return when (recognitionType) {
            DeviceType.GPU -> 1
            else -> 0
        }
    }

    private fun getNpuPslOcrType(): Int = npuPslOcrType

    override fun fillInput(inputSlot: InputSlot, inputData: BitmapCompressor?, params: Void?) {
        // The language parameter is sent only after setLanguage has stored a non-null value.
        if (language != null) {
            inputSlot.setCustomParam("language", language!!)
        }
        // A null compressor leaves the target bitmap null.
        inputSlot.setTargetBitmap(inputData?.compressedBitmap)
        inputSlot.setCustomParam("filter_empty", "1")
        if (removeBlackRegion) {
            inputSlot.setCustomParam("remove_black_region", "1")
        }
        // The JSON source is set only when both the compressor and its source path are non-null.
        if (inputData != null) {
            inputData.getSourcePath()?.let {
                inputSlot.setJsonSource(it)
            }
        }
    }

    override fun convertResult(
        outputSlot: OcrResultWrapper,
        inputData: BitmapCompressor?,
        params: Void?,
    ): OcrResultText {
        val result = outputSlot.result
        // The result is always tagged with kErrorNone here, and no error code is read from the
        // output.
        val resultText = OcrResultText(result, ErrorCode.kErrorNone.value())
        // Without a compressor, revertOcrScale is skipped and no debug copy is saved.
        inputData?.apply {
            revertOcrScale(resultText)
            if (saveDebugResult) {
                // Saving runs on a worker thread so the result returns without waiting for the
                // save. The bitmap and JSON are read there, after convertResult may already have
                // returned.
                ThreadUtils2.runOnWorkThread {
                    val compressedBitmap = inputData.compressedBitmap
                    val hocrString = outputSlot.result.toJsonString()
                    BitmapSaver.saveStaticContent(videoContext, compressedBitmap, hocrString)
                }
            }
        }
        return resultText
    }

    fun setLanguage(language: String?) {
        this.language = language
    }

    companion object {
        private const val TAG = "SuperTextStatic"
    }
}
