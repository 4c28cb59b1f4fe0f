// Stand-in for the on-device AI unit SDK's output slot: what a detector writes its answer to (a
// JSON result, named frames, parameters).
package com.oplus.aiunit.core.base

import android.graphics.Bitmap
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.protocol.common.ErrorCode

open class OutputSlot(val aiContext: AiContext?) {
    private var result: String? = null
    private val framePackage = FramePackage()

    open val jsonResult: String?
        get() = result

    fun setJsonResult(json: String?) {
        result = json
    }

    fun getFramePackage(): FramePackage = framePackage

    fun addFrameUnit(frameUnit: FrameUnit?): Int {
        if (frameUnit == null) return ErrorCode.kErrorInvalidParam.value()
        framePackage.frameUnits.add(frameUnit)
        return ErrorCode.kErrorNone.value()
    }

    fun getFrameUnit(index: Int): FrameUnit? = framePackage.getFrameUnit(index)

    fun getBitmap(name: String): Bitmap? = framePackage.getFrameUnit(name)?.bitmap
}
