/*
 * Runs OCR on a bitmap through one of two paths. recognize uses the detector when its capability
 * is available, filling an input slot with an optional language and a JSON region mask. Otherwise,
 * if the caller opts in and local OCR is supported, it calls the lazily built OcrServiceClient. It
 * blocks on a latch until OcrResultWaiter reports, then converts the service result into a
 * NativeOcrResult.
 */
package com.oplus.rensalia.vision.client

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import capability.DetectorCapability
import client.BaseClient
import com.oplus.rensalia.core.base.InputSlot
import com.oplus.ocrservice.OcrResult
import detector.OcrDetector
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import log.Logger
import mask.MaskRectJson
import result.NativeOcrResult
import result.RecognizeResult
import result.TextRegion
import service.OcrServiceClient
import slot.OcrOutputSlot
import support.LocalOcrSupport

class OcrCompatClient(context: Context, detector: OcrDetector) : BaseClient<InputSlot, OcrOutputSlot>(context, detector, "OcrCompatClient") {
    /**
     * Built only on first local use. Bit 1 is always set and any reported mode other than -1 is
     * OR-ed in, so a reported 2 gives 1 or 2 = 3.
     */
    private val ocrClient by lazy {
        val ocrClient = OcrServiceClient.getInstance()
        ocrClient.init(context)
        var supportMode = 1
        if (ocrClient.getSupportMode() != -1) {
            supportMode = supportMode or ocrClient.getSupportMode()
        }
        ocrClient.setSupportMode(supportMode)
        ocrClient
    }
    /**
     * Computed once at construction and reused by both checkSupported and recognize.
     */
    private val localSupported = LocalOcrSupport.isSupported(context)

    override fun checkSupported(): Boolean {
        // Usable when either the RensaLia capability or the local OCR service is present.
        return super.checkSupported() || localSupported
    }

    /**
     * OCR扫描，先查询AIUnit能力，如果支持则走AIUnit，否则在允许时走本地OCR服务
     */
    fun recognize(bitmap: Bitmap, rects: List<RectF>?, allowLocal: Boolean = false, scanAll: Boolean = true, language: String? = null): RecognizeResult? {
        val name = detector.name
        if (DetectorCapability.query(context, name, extras).isAvailable()) {
            return runAction(object : BaseClient.Action<RecognizeResult> {
                override fun run(): RecognizeResult? {
                    val inputSlot = detector.createInputSlot()
                    if (language != null) {
                        inputSlot.setCustomParam("language", language)
                    }
                    val outputSlot = detector.createOutputSlot() as OcrOutputSlot
                    // A non-zero return from setTargetBitmap counts as failure, and null is
                    // returned without running the detector.
                    return if (inputSlot.setTargetBitmap(bitmap) == 0) {
                        // roi_rect_mask is set only for a non-empty rect list whose JSON
                        // conversion returns non-null.
                        if (!rects.isNullOrEmpty()) {
                            val maskRectJson = MaskRectJson(rects).toJson()
                            if (maskRectJson != null) {
                                Logger.d(TAG, "maskRectJson = $maskRectJson")
                                inputSlot.setCustomParam("roi_rect_mask", maskRectJson)
                            }
                        }
                        detector.process(inputSlot, outputSlot)
                        val result = outputSlot.result
                        RecognizeResult(result)
                    } else null
                }
            })
        } else {
            // allowLocal defaults to false, so the local fallback needs both an explicit opt-in
            // and local support.
            if (!allowLocal || !localSupported) {
                return null
            }
            val latch = CountDownLatch(1)
            val ref = Ref.ObjectRef<OcrResult>()
            // The callback is installed before recognize starts, so the waiter is in place for the
            // result.
            ocrClient.setCallback(OcrResultWaiter(latch, ref))
            ocrClient.recognize(bitmap, 0, scanAll)
            // Waits at most ten seconds and ignores the await result. After a timeout or onError,
            // ref.element is still null and recognize returns null.
            latch.await(10, TimeUnit.SECONDS)
            return ref.element?.let {
                val toNativeResult = it.toNativeResult()
                val mText = it.mText
                RecognizeResult(toNativeResult, mText)
            }
        }
    }

    /**
     * onResult stores the possibly null result, and onError stores nothing; both count the latch
     * down, releasing the waiting caller.
     */
    class OcrResultWaiter(private val latch: CountDownLatch, private val ref: Ref.ObjectRef<OcrResult>)
        : OcrServiceClient.Callback {
        override fun onResult(element: OcrResult?) {
            ref.element = element
            latch.countDown()
        }

        override fun onError(err: Int, msg: String?) {
            latch.countDown()
        }
    }

    companion object {
        private fun OcrResult.toNativeResult(): NativeOcrResult {
            return NativeOcrResult().also {
                it.textAngle = mTextAngle
                val regions = mRegions.indices.map { index ->
                    TextRegion().apply {
                        content = mRegions[index].mContent
                        boundingBox = mRegions[index].mBoundingBox.split(",").map {
                                numString ->
                            numString.toDouble()
                        }.toDoubleArray()
                    }
                }
                // An empty region list is stored as null rather than as an empty array.
                it.regions = if (regions.isEmpty()) {
                    null
                } else {
                    regions.toTypedArray()
                }
            }
        }
    }
}
