/*
 * Attaches a detector-allocated NV21 buffer to an input slot and later frees it. bindFrame
 * allocates a new unit, frees the unit from the previous bind, adds the new one with custom
 * parameters and records it. release must run after processing to return the recorded buffer to
 * the detector.
 */
package com.oplus.scanner.sdk.detect.feature

import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.base.Detector2
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.aiunit.core.protocol.common.ImageFormat

class FrameUnitManager(private val detector: Detector2<*, *>) {

    companion object {
        private const val INPUT_PARAM_KEY_FILTER_EMPTY = "filter_empty"
        private const val INPUT_PARAM_KEY_FILTER_EMPTY_VALUE = "1"
        private const val INPUT_PARAM_KEY_SHOULD_ROTATE = "rotate"
    }

    private var frameUnit: FrameUnit? = null

    fun bindFrame(inputSlot: InputSlot, it: DetectNv21Data) {
        val nv21 = it.nv21
        val unit =
            detector.applyFrameUnit(nv21.size)?.apply {
                imageFormat = ImageFormat.YUV_NV21.value
                tag = "input_0"
                width = it.width
                // NV21 stores height luma rows plus height/2 interleaved chroma rows, so the
                // buffer spans 1.5 × height rows; for example, 480 becomes 720.
                height = (1.5f * it.height).toInt()
                data = nv21
            }
        release()
        inputSlot.addFrameUnit(unit)
        inputSlot.setCustomParam(INPUT_PARAM_KEY_FILTER_EMPTY, INPUT_PARAM_KEY_FILTER_EMPTY_VALUE)
        inputSlot.setCustomParam(INPUT_PARAM_KEY_SHOULD_ROTATE, "true")
        it.detectResult?.let {
            inputSlot.setJsonSource(it)
        }
        frameUnit = unit
    }

    fun release() {
        frameUnit?.let {
            detector.freeFrameUnit(it)
        }
        frameUnit = null
    }
}
