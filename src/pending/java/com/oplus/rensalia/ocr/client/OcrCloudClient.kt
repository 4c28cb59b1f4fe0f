/*
 * Runs OCR on a bitmap two ways at once: for the "ocr_ar" detector a cloud HTTP request runs on a
 * new thread, while the local detector always runs on the caller's thread through runAction. A
 * latch then bounds how long the caller waits for the cloud side. The cloud result is returned
 * when present, otherwise the local one, each tagged with its source. Init builds request headers
 * from this package's version code, and setDetectorParameters tunes the detector that later
 * process calls use.
 */
package com.oplus.rensalia.ocr.client

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.RectF
import com.oplus.rensalia.core.base.InputSlot
import com.oplus.rensalia.ocr.result.OCRCloudParams
import com.oplus.rensalia.ocr.result.OcrCompatResult
import com.oplus.rensalia.tools.odinheader.OdinHeaderTools
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import ocr.detector.OcrDetector
import ocr.mask.RectMaskEncoder
import ocr.wrapper.OcrResultWrapper
import aiclient.ActionRunner
import util.AssertPanic
import util.FileUtil
import util.OcrLog
import util.SystemPropUtil

/**
 * Preferentially request cloud api
 */
internal class OcrCloudClient(context: Context, name: String?) :
    ActionRunner<InputSlot, OcrResultWrapper>(context, OcrDetector(context, name), TAG) {

    /**
     * Read once at construction and used in seconds as the upper bound on the latch wait, which
     * starts only after local detection has finished.
     */
    private var cloudTimeout = SystemPropUtil.getTimeoutPeriod()

    init {
        // A failed package lookup or header build is caught and logged, so construction still
        // succeeds.
        kotlin.runCatching {
            // The long version code is turned into text and passed to buildHeaders as the version
            // name.
            val versionName = context.packageManager.getPackageInfo(
                "com.oplus.rensalia",
                PackageManager.PackageInfoFlags.of(0L)
            ).longVersionCode.toString()
            OdinHeaderTools.buildHeaders(context, versionName, "162",
                context.packageName)
            if (AssertPanic.enabled) {
                AssertPanic.panic()
            }
        }.onFailure {
            OcrLog.error(TAG) { "init failure. ${it.message}" }
        }
    }

    /**
     * Process bitmap
     */
    fun process(
        bitmap: Bitmap,
        rects: List<RectF>?,
        language: String,
        ocrTyp:Int
    ): OcrCompatResult? {
        // 标记处理开始时间
        val startTime = System.currentTimeMillis()
        (detector as? OcrDetector)?.setOcrType(ocrTyp)
        // When isAvailable is false, neither path runs and process returns null.
        val detectData = detector.detectData
        OcrLog.debug(TAG) { "[process] name:${detector.name} isAvailable: ${detectData.isAvailable}" }
        OcrLog.debug(TAG) { "SRW OcrCloudClient process" }

        var result: OcrCompatResult? = null
        if (detectData.isAvailable) {
            var cloudOcrResult: OcrCompatResult? = null
            // Count of 1, released either by the cloud thread when it finishes or at once when no
            // cloud request is made, so await returns immediately in the local-only case.
            val countDownLatch = CountDownLatch(1)
            //请求云侧OCR
            if (detector.name == "ocr_ar") {
                // A separate thread lets the cloud request overlap with the local detection below.
                Thread {
                    //保存bitmap
                    if (SystemPropUtil.isDebug) {
                        FileUtil.saveBitmap(System.currentTimeMillis().toString(), bitmap)
                    }
                    // If the timed wait ends before this assignment, cloudOcrResult is still null
                    // when the result is chosen, so the local result is returned.
                    cloudOcrResult = OcrHttpClient.getHttpClient()
                        .process(
                            OCRCloudParams(
                                bitmap = bitmap,
                                language = language,
                                modelType = SystemPropUtil.getRequireTextAlignment()
                            )
                        )
                    OcrLog.debug(TAG) { "[process] Cloud api request completed. cloudOcrResult: ${cloudOcrResult != null}" }
                    // This line is reached only after the HTTP call returns; if that call throws,
                    // the thread ends without counting down and await waits the full timeout.
                    countDownLatch.countDown()
                }.start()
            } else {
                OcrLog.debug(TAG) { "[process] name:${detector.name} can not request cloud." }
                countDownLatch.countDown()
            }
            //请求系统OCR
            OcrLog.debug(TAG) { "[process] start to process local detector. name: ${detector.name}" }
            val locationResult = runAction(object : ActionRunner.Action<OcrCompatResult> {
                override fun run(): OcrCompatResult? {
                    val inputSlot = detector.createInputSlot()
                    // Codes missing from languageMap, such as "fr", fall back to "auto", while
                    // "zh" becomes "ch".
                    val mappedLanguage = languageMap[language]
                    inputSlot.setCustomParam("language", if (mappedLanguage != null) mappedLanguage else "auto")
                    val outputSlot = detector.createOutputSlot()
                    val setTargetBitmapValue = inputSlot.setTargetBitmap(bitmap)
                    // Only 0 counts as success; any other value is logged and the local result
                    // becomes null.
                    return if (setTargetBitmapValue == 0) {
                        // The ROI mask is added only for a non-empty rect list and a non-null
                        // encoding; otherwise detection runs without the "roi_rect_mask"
                        // parameter.
                        if (!rects.isNullOrEmpty()) {
                            val maskRectJson = RectMaskEncoder(rects).encode()
                            if (maskRectJson != null) {
                                OcrLog.debug(TAG) { "maskRectJson = ${OcrLog.mask(maskRectJson)}" }
                                inputSlot.setCustomParam("roi_rect_mask", maskRectJson)
                            }
                        }
                        detector.process(inputSlot, outputSlot)
                        // Wraps whatever detector.process wrote into the output slot.
                        OcrCompatResult(outputSlot.result)
                    } else {
                        OcrLog.error(TAG) { "[process] setTargetBitmap error. value: $setTargetBitmapValue" }
                        null
                    }
                }
            })
            OcrLog.debug(TAG) { "[process] location api request completed. locationResult: ${locationResult != null}" }
            // 等待云侧结果，如果超时则丢弃结果
            if (detectData.isAvailable) {
                countDownLatch.await(cloudTimeout, TimeUnit.SECONDS)
            }
            OcrLog.debug(TAG) { "[process] end process. time: ${System.currentTimeMillis() - startTime}ms" }
            // 根据调用结果设置 source 字段
            result = cloudOcrResult?.apply { source = "cloud" }
                ?: locationResult?.apply { source = "local" }
            OcrLog.debug(TAG) { "SRW ${result?.source}Result item： ${OcrLog.mask(result?.allText)}" }
            OcrLog.debug(TAG) { "[process] end process. time: ${System.currentTimeMillis() - startTime}ms. source: ${result?.source}" }
        }
        return result
    }


    /**
     * The three values are built into one OcrParameters object and set on the same detector that
     * process uses.
     */
    fun setDetectorParameters(perfDetection: Int, perfRecognition: Int, perfAR: Int) {
        val parameters = OcrDetector.OcrParameters.Builder()
            .setPerformanceDetection(perfDetection)
            .setPerformanceRecognition(perfRecognition)
            .setPerformanceAR(perfAR)
            .build()
        detector.setParameters(parameters)
        OcrLog.debug(TAG) { "setDetectorParameters pD:$perfDetection, pR:$perfRecognition pAR:$perfAR" }
    }

    /**
     * Stops through ActionRunner first, then logs.
     */
    override fun stop() {
        super.stop()
        OcrLog.debug(TAG) { "SRW stop" }
    }

    companion object {
        /**
         * Keys are the caller's language codes, and values are what the local detector receives as
         * its "language" parameter.
         */
        private val languageMap: Map<String, String> = mapOf(
            "zh" to "ch",
            "en" to "en",
            "ch_en" to "ch_en",
            "ja" to "ja",
            "ko" to "ko",
            "ja_ko" to "ja_ko"
        )
        private const val TAG = "OcrCloudClient"
    }
}
