/*
 * fillInputSlot and processResult both branch on which input is non-null. The frame path binds
 * through FrameUnitManager, frees the buffer after processing and keeps at most two objects. The
 * bitmap path sets the compressed bitmap on the slot and passes the parsed list to the
 * compressor's revertOcrScale.
 */
package com.oplus.scanner.sdk.detect.feature

import airesult.ObjectDetectionParser
import android.content.Context
import com.oplus.aiunit.core.base.InputSlot
import com.oplus.scanner.sdk.detect.feature.base.RensaLiaBaseFeature
import image.compress.BitmapCompressor
import app.geometry.ObjectInfo
import image.MultiObjectDetection

/**
 * Runs object detection through RensaLia on either an NV21 camera frame or a compressed bitmap,
 * choosing the model by DetectType.
 */
open class ObjectDetectFeature(
    private val context: Context,
    private val type: DetectType
) : RensaLiaBaseFeature<MultiObjectDetection, InputSlot, ObjectDetectionParser, List<ObjectInfo>?, DetectNv21Data?, BitmapCompressor?>(
    context
) {

    /**
     * Lazy, so the manager is only built once a frame arrives, and it shares the base class's
     * detector.
     */
    private val dataSetter by lazy { FrameUnitManager(detector) }

    override fun createDetector(): MultiObjectDetection {
        return buildDetector(context)
    }

    override fun fillInputSlot(
        inputSlot: InputSlot,
        nv21Data: DetectNv21Data?,
        compressor: BitmapCompressor?
    ) {
        // If both inputs are given, both are applied to the same slot.
        nv21Data?.let {
            dataSetter.bindFrame(inputSlot, it)
        }
        compressor?.let {
            inputSlot.setTargetBitmap(it.getCompressedBitmap())
        }
    }

    override fun processResult(
        outputSlot: ObjectDetectionParser,
        nv21Data: DetectNv21Data?,
        compressor: BitmapCompressor?
    ): List<ObjectInfo>? {
        // The frame path wins whenever nv21Data is non-null, even if a compressor is also given;
        // with both null the result is null.
        return nv21Data?.let {
            dataSetter.release()
            return@let it.limitResults(outputSlot.parseObjectList()?.filterNotNull())
        } ?: compressor?.revertOcrScale(outputSlot.parseObjectList()?.filterNotNull())
    }

    private fun buildDetector(context: Context): MultiObjectDetection {
        // QR selects a named model; every other type uses the default constructor.
        if (type == DetectType.QR) {
            return MultiObjectDetection(context, "multi_code_detection")
        }
        return MultiObjectDetection(context)
    }

}
