/*
 * Wraps NV21 frames into frame units taken from one detector and adds them to an input slot. Only
 * the latest unit is kept: the previous one is freed back to the detector before the new one is
 * stored.
 */
package app.frame

import com.oplus.aiunit.core.FrameUnit
import com.oplus.aiunit.core.base.o_2
import com.oplus.aiunit.core.base.p_2
import com.oplus.aiunit.core.protocol.common.ImageFormat
import com.oplus.supertext.core.data.d_2
import cvutils.ImageDecoder

class FrameFeeder(private val detector: o_2<*, *>) {
    private var frameUnit: FrameUnit? = null

    /**
     * With nothing held, this only clears the reference.
     */
    fun releaseFrameUnit() {
        frameUnit?.let {
            detector.freeFrameUnit(it)
        }
        frameUnit = null
    }

    /**
     * Optionally rotates the bytes, fills a frame unit sized to the resulting array, then attaches
     * it with the filter flag and any detection JSON.
     */
    fun feedInput(inputSlot: p_2, nv21Data: Nv21Data) {
        var data = nv21Data.nv21
        // Both checks read the unrotated buffer, so when both hold, the 180-degree result replaces
        // the 90-degree one.
        if (d_2.c()) {
            data = ImageDecoder.rotateYUV420Degree90(nv21Data.nv21, nv21Data.dataHeight, nv21Data.dataWidth)
        }
        if (d_2.d()) {
            data = ImageDecoder.rotateYUV420Degree180(nv21Data.nv21, nv21Data.dataHeight, nv21Data.dataWidth)
        }
        val frame: FrameUnit? = detector.applyFrameUnit(data.size)
        frame?.run {
            setImageFormat(ImageFormat.YUV_NV21.e())
            setTag("input_" + 0)
            setWidth(nv21Data.dataWidth)
            // NV21 holds a full-height luma plane plus a half-height chroma plane
            setHeight((nv21Data.dataHeight * 1.5f).toInt())
            setData(data)
        }
        // Frees only the earlier unit; the new frame stays live until the next feed or an explicit
        // release.
        releaseFrameUnit()
        inputSlot.addFrameUnit(frame)
        inputSlot.setCustomParam("filter_empty", "1")
        nv21Data.detResult?.let {
            inputSlot.setJsonSource(it)
        }
        frameUnit = frame
    }
}
