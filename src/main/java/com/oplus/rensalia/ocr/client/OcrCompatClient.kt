/*
 * Runs OCR on a bitmap through the detector-backed ActionRunner when the permission query reports
 * it available; otherwise, if the caller asks for it and the legacy service is supported, through
 * OcrClient, whose asynchronous callback is made blocking. The init block sets compatSupported
 * once at construction, and both checkSupported and the fallback branch read it. Legacy results
 * become OCRResult items by parsing comma-separated bounding boxes, and either path yields an
 * OcrCompatResult or null.
 */
package com.oplus.rensalia.ocr.client

import ocrclient.OcrClient
import ocr.mask.RectMaskEncoder
import ocr.detector.OcrDetector
import ocr.wrapper.OcrResultWrapper
import util.OcrAvailability
import util.OcrLog
import util.OcrSetup
import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import com.oplus.rensalia.core.base.InputSlot
import com.oplus.rensalia.ocr.result.OCRItem
import com.oplus.rensalia.ocr.result.OCRResult
import com.oplus.rensalia.ocr.result.OcrCompatResult
import com.coloros.ocrservice.OcrResult
import rensalia.callback.PermissionChecker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import aiclient.ActionRunner

class OcrCompatClient(context: Context, detector: OcrDetector) :
    ActionRunner<InputSlot, OcrResultWrapper>(context, detector, "OcrCompatClient") {
    /**
     * Written only in init; it stays false if the availability check or setup throws.
     */
    private var compatSupported: Boolean = false

    /**
     * Lazy, so the legacy client is built only when the fallback branch first runs.
     */
    private val ocrClient: OcrClient by lazy {
        OcrClient.create().apply {
            setContext(context)
            val flag = flags
            // Sets bit 1 in the existing flags, so 4 becomes 5; a value of -1 is replaced by 1
            // rather than combined.
            val newFlag = if (flag != -1) 1 or flag else 1
            flags = newFlag
        }
    }

    /**
     * Reports support when either the base check passes or the legacy service is available.
     */
    override fun checkSupported() = super.checkSupported() || compatSupported

    /**
     * Passes useLegacyFallback as isCompat, keeping the default isOnline true and no language.
     */
    fun recognize(bitmap: Bitmap, rects: List<RectF>?, useLegacyFallback: Boolean): OcrCompatResult? {
        return process(bitmap, rects, useLegacyFallback)
    }

    fun process(
        bitmap: Bitmap,
        rects: List<RectF>?,
        isCompat: Boolean = false,
        isOnline: Boolean = true,
        language: String? = null
    ): OcrCompatResult? {
        OcrLog.debug(TAG) { "SRW detector.name: " + detector.name + " compatSupported:" + compatSupported }
        // This answer picks the path: detector when available, legacy fallback otherwise.
        val queryData = PermissionChecker.query(context, detector.name, extras)
        OcrLog.debug(TAG) { "SRW queryData.isAvailable: " + queryData.isAvailable + ", isCompat: " + isCompat }
        if (queryData.isAvailable) {
            return runAction(object : ActionRunner.Action<OcrCompatResult> {
                override fun run(): OcrCompatResult? {
                    val input = detector.createInputSlot()
                    language?.let {
                        input.setCustomParam("language", it)
                    }
                    val oSlot = detector.createOutputSlot() as OcrResultWrapper
                    // Only a return of 0 counts as success; any other value returns null without
                    // running the detector.
                    if (input.setTargetBitmap(bitmap) == 0) {
                        OcrLog.debug(TAG) { "SRW setTargetBitmap 0" }
                        // A null or empty list adds no mask parameter.
                        if (rects != null && rects.isNotEmpty()) {
                            val maskJson = RectMaskEncoder(rects).encode()
                            if (maskJson != null) {
                                OcrLog.debug(TAG) { "maskRectJson = " + OcrLog.mask(maskJson) }
                                input.setCustomParam("roi_rect_mask", maskJson)
                            }
                        }
                        OcrLog.debug(TAG) { "SRW OcrCompatClient process" }
                        detector.process(input, oSlot)
                        // The check avoids building the masked JSON string when logging is off.
                        if (OcrLog.isDebuggable()) {
                            OcrLog.debug(TAG) { "SRW OcrCompatClient process result:" + OcrLog.mask(oSlot.jsonResult) }
                        }
                        OcrLog.debug(TAG) { "SRW OcrCompatClient process end" }
                        return OcrCompatResult(oSlot.result)
                    } else {
                        OcrLog.debug(TAG) { "SRW OcrCompatClient process error" }
                        return null
                    }
                }
            })
        } else if (isCompat && compatSupported) {
            // Fall back to the legacy OCR service and wait up to 10 seconds for its callback
            val countDownLatch = CountDownLatch(1)
            // The Ref holder lets the callback store the result that is read after the wait.
            val compatResult = Ref.ObjectRef<OcrResult>()
            ocrClient.setCallback(object : OcrClient.OcrResultCallback {
                override fun onResult(result: OcrResult) {
                    compatResult.element = result
                    countDownLatch.countDown()
                }

                override fun onError(code: Int, msg: String?) {
                    // Releases the wait with no result stored, so the method ends up returning
                    // null.
                    countDownLatch.countDown()
                }
            })
            ocrClient.recognize(bitmap, 0, isOnline)
            // The await result is ignored; after a timeout the element is normally still null,
            // giving null.
            countDownLatch.await(10, TimeUnit.SECONDS)
            compatResult.element?.let {
                return OcrCompatResult(convertResult(it), it.text)
            }
        }
        return null
    }

    private fun convertResult(result: OcrResult): OCRResult {
        val compat = OCRResult()
        compat.angle = result.angle
        // One item per region, each filled with its text and parsed box.
        val items = arrayOfNulls<OCRItem>(result.regions.size)
        for (i in items.indices) {
            items[i] = OCRItem()
            items[i]?.text = result.regions[i].content
            items[i]?.rect = parseRect(result.regions[i].boundingBox)
        }
        // Zero regions give null items instead of an empty array.
        if (items.isEmpty()) {
            compat.items = null
        } else {
            compat.items = items
        }
        return compat
    }

    /**
     * Splits on commas and converts each piece, so "1,2,3,4" gives [1.0, 2.0, 3.0, 4.0]; a
     * non-numeric piece throws NumberFormatException, and the array length follows the piece
     * count.
     */
    private fun parseRect(boundingBox: String): DoubleArray {
        val coords = boundingBox.split(",")
        val rect = DoubleArray(coords.size)
        for (i in coords.indices) {
            rect[i] = coords[i].toDouble()
        }
        return rect
    }

    init {
        // Any Throwable from the availability check or setup is caught, leaving compatSupported
        // false and logging the message.
        try {
            compatSupported = OcrAvailability.isOcrAvailable(context)
            if (OcrSetup.enabled) {
                OcrSetup.setup()
            }
        } catch (t: Throwable) {
            compatSupported = false
            OcrLog.error(TAG) { "init failure. " + t.message }
        }
    }

    companion object
}
