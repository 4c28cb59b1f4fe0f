/*
 * Loads a bitmap into an input slot, either as a video target or as a frame unit named input_0.
 */
package com.oplus.aiunit.core.base

import android.graphics.Bitmap
import com.oplus.aiunit.core.FrameUnit

open class BitmapInputSlot(aiContext: AiContext) : InputSlot(aiContext) {
    fun setValue(bitmap: Bitmap, isVideo: Boolean): Int {
        return setValue(bitmap, isVideo, false)
    }

    /**
     * Clears existing frame units first; isRotate is used only on the video path.
     */
    fun setValue(bitmap: Bitmap, isVideo: Boolean, isRotate: Boolean): Int {
        cleanExistFrameUnit()
        if (isVideo) {
            setTargetBitmap(bitmap, isRotate)
        } else {
            addFrameUnit(FrameUnit(bitmap, "input_0"))
        }
        return errorCode.value()
    }

    companion object {
        private const val TAG = "BitmapInputSlot"
    }
}
