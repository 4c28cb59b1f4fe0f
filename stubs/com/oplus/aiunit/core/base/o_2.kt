// Stand-in for the on-device AI unit SDK's detector (short name o_2): a named model that the AI
// service runs. The service and its models are not on this machine, so start reports the service
// missing and process leaves the output slot empty, unless LocalDetectors has the model here (the
// document filter); a stand-in detector that can do the work here
// (see ocr.detector.OcrDetector) overrides start and process.
package com.oplus.aiunit.core.base

import android.content.Context
import android.os.Bundle
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.protocol.common.ErrorCode
import rensalia.callback.LocalDetectors

abstract class o_2<I, O>(context: Context, val name: String) : a_2(context) {
    private val extras = Bundle()

    abstract fun createInputSlot(): I

    abstract fun createOutputSlot(): O

    open fun getConfigMemoryPool(): IntArray? = intArrayOf()

    open fun getExtras(): Bundle = Bundle(extras)

    open fun start(): Int = if (LocalDetectors.runsModel(name)) 0 else ERROR_SERVICE_MISSING

    open fun checkActive(): Boolean = false

    open fun process(input: I, output: O): ErrorCode =
        LocalDetectors.process(name, input, output) ?: ErrorCode.kErrorServiceNotFound

    open fun stop() = Unit

    /** Prepares a request's slots before the service runs it (nothing to prepare here). */
    open fun preProcess(iSlot: InputSlot, oSlot: OutputSlot, framePackage: FramePackage) = Unit

    fun applyFrameUnit(size: Int): FrameUnit? = FrameUnit(size)

    fun freeFrameUnit(frameUnit: FrameUnit?) = Unit

    companion object {
        const val ERROR_SERVICE_MISSING = -1
    }
}
