/*
 * Turns a bitmap into an OcrResult through one of two OCR clients and reports it to an
 * OcrTranslateCallback. recognize first asks RensaLiaManager whether the "ocr_ar" ability exists.
 * If it does, recognize runs OcrCompatClient synchronously; if not, recognizeWithFallback drives
 * the callback-based OcrClient and blocks for up to 8 s. In the fallback, a Ref holding the
 * caller's callback is locked on by both OcrResultChannel and the timeout path, and a
 * CountDownLatch records that an outcome was reported, so the outcome is reported once.
 */
package com.oplus.scanner.unit.translate.engine.ocr

import android.graphics.Bitmap
import com.oplus.rensalia.ocr.client.OcrCompatClient
import com.oplus.rensalia.ocr.result.OCRResult
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.translate.OcrTranslateCallback
import ocrclient.OcrClient
import processor.OcrProcessor
import app.main.CarApplication
import ocr.detector.OcrDetector
import format.DoubleFormatter
import rensalia.RensaLiaManager
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class OcrProcessorRensaLiaImpl : OcrProcessor {

    companion object {
        private const val TAG = "TranslateEngine.OcrProcessorRensaLiaImpl"
    }

    /**
     * Order matters: getLanguageIndex passes a language's position in this list to OcrClient, so
     * reordering changes the index each language maps to.
     */
    private val supportedLanguages = listOf(
        Language.CHINESE,
        Language.ENGLISH,
        Language.JAPANESE,
        Language.KOREAN,
        Language.ITALIANO,
        Language.FRENCH,
        Language.SPANISH,
        Language.GERMAN,
        Language.VIETNAMESE,
        Language.HINDI,
        Language.AUTO
    )

    private val ocrClient: OcrClient by lazy {
        val create = OcrClient.create()
        create.setMode(7)
        val context = CarApplication.instance.application
        create.setContext(context)
        create
    }

    /**
     * Built only when the "ocr_ar" ability is present, because recognize checks for it before
     * first touching this client.
     */
    private val ocrRClient: OcrCompatClient by lazy {
        val context = CarApplication.instance.application
        val ocrDetector = OcrDetector(context, "ocr_ar")

        val params = OcrDetector.OcrParameters.Builder().apply {
            setPerformanceDetection(1)
            setPerformanceRecognition(1)
            setPerformanceAR(1)
        }.build()
        ocrDetector.setParameters(params)
        OcrCompatClient(context, ocrDetector)
    }

    override fun recognize(bitmap: Bitmap, fromLanguage: Language, listen: OcrTranslateCallback) {
        AppLog.logDebug(TAG, "ocrBimap")
        try {
            val context = CarApplication.instance.application
            val supportOcr2 = RensaLiaManager.isSupportAbilityType(context, "ocr_ar")
            if (!supportOcr2) {
                AppLog.logWarn(TAG, "ocrBimap ocr2.0 not support")
                recognizeWithFallback(bitmap, fromLanguage, listen)
                return
            }
            // Runs on the calling thread, so the callback fires before recognize returns.
            val result = ocrRClient.recognize(bitmap, null, true)
            listen.onResult(convertResult(result?.ocrResult))
        } catch (e: Exception) {
            listen.onError(
                Constants.OcrResultCode.EXCEPTION.code,
                e.message.orEmpty()
            )
            AppLog.logError(TAG, "ocrBimap, ocr bitmap error: ${e.message}")
        }
    }

    /**
     * Maps each recognised item to a region with its text, its item id as paragraph id, and its
     * rect values formatted one by one and joined with commas. A null input gives an OcrResult
     * with no regions, so the caller gets onResult and not an error.
     */
    private fun convertResult(result: OCRResult?): OcrResult {
        val ocrResult = OcrResult()
        if (result != null) {
            val regions = result.items.map {
                val ocrRegion = OcrResult.OcrRegion()
                ocrRegion.content = it.text
                ocrRegion.translatedContent = ""
                ocrRegion.paragraphId = it.itemId
                val rectList = it.rect
                val mutableList = mutableListOf<String>()
                rectList.forEach { rect->
                    mutableList.add(DoubleFormatter.format(rect))
                }
                ocrRegion.boundingBox = mutableList.joinToString(",")
                return@map ocrRegion
            }
            ocrResult.regions.addAll(regions)
        }
        return ocrResult
    }

    private class OcrResultChannel(
        private val ref: Ref.ObjectRef<OcrTranslateCallback?>,
        private val latch: CountDownLatch
    ) : OcrClient.OcrResultCallback {
        override fun onResult(result: OcrResult?) {
            AppLog.logInfo(TAG, "ocrResult onResult isNullOcrResult=" + (result == null))
            // Locked on the same Ref as the timeout path, so a late callback finds the Ref cleared
            // and reports nothing.
            synchronized(ref) {
                if (result != null) {
                    ref.element?.onResult(result)
                } else {
                    ref.element?.onError(
                        Constants.OcrResultCode.NO_RESULT.code,
                        Constants.OcrResultCode.NO_RESULT.message
                    )
                    // Cleared after an error so that no later path can report a second outcome. A
                    // successful result leaves the Ref set, and the timeout path then relies on
                    // the latch count being zero.
                    ref.element = null
                }
                latch.countDown()
            }
        }

        override fun onError(errorCode: Int, errorCodeMessage: String?) {
            AppLog.logError(TAG, "ocrResult onError $errorCodeMessage $errorCode")
            synchronized(ref) {
                ref.element?.onError(errorCode, errorCodeMessage.orEmpty())
                ref.element = null
                latch.countDown()
            }
        }
    }

    /**
     * Online, an unlisted language falls back to index 0, CHINESE. Offline, only the first four
     * entries keep their index: FRENCH at index 5 is above KOREAN at 3 and becomes 0.
     */
    private fun getLanguageIndex(language: Language): Int {
        val languageIndex = supportedLanguages.indexOf(language)
        AppLog.logDebug(TAG, "languageIndex : $language   $languageIndex")
        return if (NetworkUtils2.isNetworkAvailable(CarApplication.instance.application)) {
            if (languageIndex == -1) 0 else languageIndex
        } else {
            if (languageIndex > supportedLanguages.indexOf(Language.KOREAN)) 0 else languageIndex
        }
    }

    private fun recognizeWithFallback(
        bitmap: Bitmap,
        language: Language,
        element: OcrTranslateCallback
    ) {
        val callbackRef = Ref.ObjectRef<OcrTranslateCallback?>()
        callbackRef.element = element
        val latch = CountDownLatch(1)
        ocrClient.setResultCallback(OcrResultChannel(callbackRef, latch))
        val task: Boolean = ocrClient.recognizeBitmap(
            BitmapUtils.recompressBitmap(bitmap),
            getLanguageIndex(language),
            false,
            true
        )
        // False means the client did not take the request, so the error is sent here and the latch
        // is released, which makes the following await return at once.
        if (!task) {
            AppLog.logError(TAG, "ocrResult timeout")
            element.onError(
                Constants.OcrResultCode.TIMEOUT.code,
                Constants.OcrResultCode.TIMEOUT.message
            )
            callbackRef.element = null;
            latch.countDown();
        }
        val timeout: Boolean = latch.await(8L, TimeUnit.SECONDS)
        if (!timeout) {
            AppLog.logError(TAG, "ocrResult timeout")
            // The latch is checked under the lock: if a callback counted it down after the await
            // expired, that callback already reported, and pending stays null.
            val pending = synchronized(callbackRef) {
                if (latch.count > 0L) callbackRef.element.also { callbackRef.element = null } else null
            }
            pending?.onError(
                Constants.OcrResultCode.TIMEOUT.code,
                Constants.OcrResultCode.TIMEOUT.message
            )
        }
    }
}
