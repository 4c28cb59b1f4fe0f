// Stand-in for the on-device AI unit SDK's input slot base (short name p_2): what a detector is
// handed for one request (named parameters, text or JSON input, a target bitmap, frames, and the
// messenger that later results of the request go to).
package com.oplus.aiunit.core.base

import android.graphics.Bitmap
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode

open class p_2(val aiContext: AiContext?) {
    val params = LinkedHashMap<String, String>()
    val frameUnits = ArrayList<FrameUnit>()
    var textInput: String? = null
        private set
    var jsonInput: String? = null
        private set
    var targetBitmap: Bitmap? = null
        private set
    var messenger: ((FramePackage?) -> Int)? = null
        private set
    var errorCode: ErrorCode = ErrorCode.kErrorNone
        protected set

    fun setCustomParam(key: String, value: String) {
        params[key] = value
    }

    fun setParamString(key: String, value: String?) {
        if (value == null) params.remove(key) else params[key] = value
    }

    fun getParamString(key: String): String? = params[key]

    fun setTextInput(text: String?) {
        textInput = text
    }

    fun setJsonInput(json: String?) {
        jsonInput = json
    }

    fun setJsonSource(json: String?) {
        jsonInput = json
    }

    fun getJsonSource(): String? = jsonInput

    fun setTargetBitmap(bitmap: Bitmap?): Int = setTargetBitmap(bitmap, false)

    fun setTargetBitmap(bitmap: Bitmap?, isRotate: Boolean): Int {
        targetBitmap = bitmap
        errorCode = if (bitmap == null) ErrorCode.kErrorInvalidParam else ErrorCode.kErrorNone
        return errorCode.value()
    }

    fun cleanExistFrameUnit() {
        frameUnits.clear()
        targetBitmap = null
    }

    fun addFrameUnit(frameUnit: FrameUnit?): Int {
        if (frameUnit == null) return ErrorCode.kErrorInvalidParam.value()
        frameUnits.add(frameUnit)
        if (targetBitmap == null) targetBitmap = frameUnit.bitmap
        return ErrorCode.kErrorNone.value()
    }

    fun getFrameUnit(index: Int): FrameUnit? = frameUnits.getOrNull(index)

    fun setMessenger(messenger: IAIMessenger?) {
        this.messenger = messenger?.let { m -> { fp: FramePackage? -> m.send(fp) } }
    }

    fun setMessenger(callback: IAIMessenger.MessengerCallback?) {
        this.messenger = callback?.let { m -> { fp: FramePackage? -> m.send(fp) } }
    }
}
