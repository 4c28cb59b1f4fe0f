/*
 * Translates text and OCR output through the offline translation client, blocking the caller until
 * the engine answers or 15 seconds pass. Both methods use one pattern. The engine callbacks and
 * the timeout branch each use the listener variable and then null it, while holding the latch's
 * lock. So the caller gets exactly one result or error, and any later callback is dropped. After
 * the wait, each method reports to DI.translate whether a result reached the listener.
 */
package com.oplus.scanner.unit.translate.engine.translate

import app.main.CarApplication
import app.translate.OfflineTranslationClient
import com.coloros.translate.engine.info.TranslateResult
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.Constants.TranslateResultCode
import com.oplus.scanner.common.utils.NetworkUtils2
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageDetector
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import translate.engine.ipc.OfflineTranslateListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// 本地翻译走这里，用本地翻译引擎
class TranslateProcessorLocalImpl {

    companion object {
        private const val TAG = "TranslateEngine.TranslateProcessorLocalImpl" //本地翻译
        /**
         * In seconds; the wait limit on both latches.
         */
        private const val TIME_OUT = 15 // 15s
    }

    private val application = CarApplication.instance.application
    private val mLangManager = LanguageManager.getInstance()
    private val offlineTranslationClient by lazy {
        OfflineTranslationClient(application)
    }

    fun releaseConnection() {
        AppLog.logDebug(TAG, "releaseTranslateEngineConnection")
        offlineTranslationClient.unbindTranslateService()
    }

    fun translateOcrResult(
        r: OcrResult,
        isAuto: Boolean,
        translateOcrListen: TranslateListener
    ) {
        AppLog.logDebug(TAG, "translateOcrResult")
        // Nulled by whichever of onResults, onError or the timeout branch runs first, so the other
        // two become no-ops.
        var translateListener: TranslateListener? = translateOcrListen
        // Set only when results reach a listener that is still attached; a late answer after a
        // timeout leaves it unset.
        var success = Pair(false, null as List<TranslateResult>?)
        val countDownLatch = CountDownLatch(1)
        val fromTextList = ArrayList<CharSequence>()
        // Each region must be non-null, since !! throws otherwise. Regions with null or empty
        // content are skipped, so the list sent out can be shorter: regions "Hi", "", "Bye" give
        // ["Hi", "Bye"].
        for (region in r.regions) {
            if (!region!!.content.isNullOrEmpty()) {
                fromTextList.add(region.content)
            }
        }
        val from = mLangManager.fromLanguage.code
        val to = mLangManager.toLanguage.code
        // Online, the source language is detected from the OCR result; offline, the chosen source
        // code is passed through unchanged.
        val offlineFrom = if (NetworkUtils2.isOnline(application)) {
            LanguageDetector.instance.detectLanguage(r, from, to)
        } else {
            from
        }
        offlineTranslationClient.translateList(offlineFrom, to, fromTextList.map { it.toString() },
            object : OfflineTranslateListener.OfflineTranslateListenerStub() {
                override fun onDone() {
                    AppLog.logDebug(TAG, "translateList, onOfflineStart")
                }

                override fun onResults(results: MutableList<TranslateResult>?) {
                    AppLog.logDebug(TAG, "translateList, onOfflineResult")
                    synchronized(countDownLatch) {
                        if (results != null) {
                            // The first element is always false here, and the list is passed on as
                            // the engine gave it, even if empty.
                            if (translateListener != null) success = Pair(false, results)
                            translateListener?.onResult(Pair(false, results))
                        } else {
                            AppLog.logError(TAG, "translateList, onOfflineResult no result")
                            translateListener?.onError(
                                TranslateResultCode.NO_RESULT.code,
                                TranslateResultCode.NO_RESULT.message
                            )
                        }
                        translateListener = null
                        countDownLatch.countDown()
                    }
                }

                override fun onError(msg: String?, code: Int) {
                    AppLog.logError(TAG, "translateList, onOfflineError msg=$msg code=$code")
                    synchronized(countDownLatch) {
                        translateListener?.onError(code, msg ?: "")
                        translateListener = null
                        countDownLatch.countDown()
                    }
                }
            }
        )
        // Blocks the calling thread; when called through TranslateManager, that thread also holds
        // the manager's lock. False means no callback came within 15 seconds.
        val result = countDownLatch.await(TIME_OUT.toLong(), TimeUnit.SECONDS)
        if (!result) {
            AppLog.logError(TAG, "translateOcrResult timed out")
            synchronized(countDownLatch) {
                translateListener?.onError(
                    TranslateResultCode.TIMEOUT.code,
                    TranslateResultCode.TIMEOUT.message
                )
                translateListener = null
            }
        }
        // True only when results reached the listener; errors, a null list and timeouts report
        // false.
        DI.translate.translateResultStatus(success.second != null)
    }

    fun translateText(
        fromText: String,
        translateTextListen: TextTranslateCallback2
    ) {
        AppLog.logDebug(TAG, "translateText")
        var translateListener: TextTranslateCallback2? = translateTextListen
        var result: String? = null
        val countDownLatch = CountDownLatch(1)
        val from = mLangManager.fromLanguage.code
        val to = mLangManager.toLanguage.code
        // Unlike the OCR path, detection here depends only on the automatic source being chosen,
        // not on the network.
        val offlineFrom = if (from == Language.AUTO.code) {
            LanguageDetector.instance.detectLanguageFromText(fromText, from, to)
        } else {
            from
        }
        offlineTranslationClient.translate(offlineFrom, to, fromText,
            object : OfflineTranslateListener.OfflineTranslateListenerStub() {
                override fun onDone() {
                    AppLog.logDebug(TAG, "translate, onOfflineStart")
                }

                override fun onResults(results: MutableList<TranslateResult>?) {
                    AppLog.logDebug(TAG, "translate, onOfflineResult")
                    synchronized(countDownLatch) {
                        // Only the first translation of the first result is used. A null or empty
                        // list, or a missing or empty first translation, becomes NO_RESULT.
                        if (!results.isNullOrEmpty() && !results[0].translationList.firstOrNull().isNullOrEmpty()) {
                            if (translateListener != null) result = results[0].translationList[0]
                            translateListener?.onResult(results[0].translationList[0])
                        } else {
                            AppLog.logError(TAG, "translate, onOfflineResult no result")
                            translateListener?.onError(
                                TranslateResultCode.NO_RESULT.code,
                                TranslateResultCode.NO_RESULT.message
                            )
                        }
                        translateListener = null
                        countDownLatch.countDown()
                    }
                }

                override fun onError(msg: String?, code: Int) {
                    AppLog.logError(TAG, "translate, onOfflineError msg=$msg code=$code")
                    synchronized(countDownLatch) {
                        // The engine's message is passed on even when null, whereas the OCR path
                        // replaces it with an empty string.
                        translateListener?.onError(code, msg)
                        translateListener = null
                        countDownLatch.countDown()
                    }
                }
            }
        )
        // timeout is true when a callback arrived within 15 seconds and false when the wait ran
        // out.
        val timeout = countDownLatch.await(TIME_OUT.toLong(), TimeUnit.SECONDS)
        if (!timeout) {
            AppLog.logError(TAG, "translateText timed out")
            synchronized(countDownLatch) {
                translateListener?.onError(
                    TranslateResultCode.TIMEOUT.code,
                    TranslateResultCode.TIMEOUT.message
                )
                translateListener = null
            }
        }
        DI.translate.translateResultStatus(result != null)
    }

}
