/*
 * Routes translation requests from one shared instance to several backends, and routes screen
 * images to an AI toolbox connection. Text goes to the omni translator when its entry is shown.
 * Otherwise it goes to the export processor on an export build with network, and to the local
 * processor in every other case. OCR results go only to the local processor. Image translation
 * needs init first: init opens a fresh latch that the toolbox callback counts down. translateImage
 * waits on that latch, then waits again for its own answer.
 */
package com.oplus.scanner.unit.translate.engine.translate

import ai.toolkit.AiToolkit
import android.graphics.Bitmap
import app.main.CarApplication
import com.google.gson.Gson
import com.oplus.aiunit.toolbox.callback.Callback
import com.oplus.aiunit.toolbox.callback.ImageTranslateCallback
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.model.AiToolImageTranslateResult
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.unit.translate.engine.omni.OmniTranslator
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils

class TranslateManager {

    private val translateProcessorExport: TranslateExportProcessor by lazy { // 出口版
        TranslateExportProcessor()
    }

    private val translateProcessorDomestic: TranslateProcessorLocalImpl by lazy { // 国内版
        TranslateProcessorLocalImpl()
    }

    private val omniTranslator by lazy { OmniTranslator() }

    companion object {
        /**
         * Created with the companion, so every getInstance caller shares one set of lazy backends
         * and one toolbox connection.
         */
        private val INSTANCE = TranslateManager()
        private val application = CarApplication.instance.application

        @JvmStatic
        fun getInstance(): TranslateManager = INSTANCE

        private const val TAG = "TranslateEngine.TranslateManager"
        /**
         * Used for each of the two waits in translateImage, so one call can block for about 30
         * seconds: 15 for init and 15 for the answer.
         */
        private const val IMAGE_TIMEOUT_S = 15L
    }

    /** The AI toolbox that translates screen images, connected by [init]; null until then. */
    @Volatile
    private var imageToolkit: AiToolkit? = null
    /**
     * Replaced on every init and counted down once by that connection's callback, whether it
     * succeeds or fails.
     */
    @Volatile
    private var imageToolkitReady = CountDownLatch(1)
    /**
     * Non-null means the last init failed; a null message is stored as an empty string so the
     * failure still counts.
     */
    @Volatile
    private var imageToolkitError: String? = null

    fun release() {
        translateProcessorDomestic.releaseConnection()
        // The latch and error are left as they are; a later translateImage returns (false, null)
        // at once because the toolkit reference is null.
        imageToolkit?.release()
        imageToolkit = null
    }

    @Synchronized
    fun translateOcrResult(
        result: OcrResult,
        translateOcrListen: TranslateListener,
        isAuto: Boolean = false
    ) {
        translateProcessorDomestic.translateOcrResult(result, isAuto, translateOcrListen)
    }

    /**
     * The blocking form: returns what the listener is handed, (needsOcrFill, results), or
     * (false, null) on an error or timeout.
     */
    fun translateOcrResult(result: OcrResult, isAuto: Boolean): Pair<Boolean, *> {
        // Stays (false, null) unless onResult fires. The local processor waits on its own latch
        // before returning, so the listener has been called, or dropped on timeout, before this
        // value is read.
        var answer: Pair<Boolean, *> = Pair(false, null)
        translateOcrResult(result, object : TranslateListener {
            override fun onResult(result: Pair<Boolean, *>) {
                answer = result
            }

            override fun onError(code: Int, message: String) {
                LogUtils2.logError(TAG, "translateOcrResult error $code $message")
            }
        }, isAuto)
        return answer
    }

    /** (Re)connects the AI toolbox for image translation; the previous connection is released. */
    @Synchronized
    fun init() {
        imageToolkit?.release()
        // The callback captures this local latch, not the field, so a late answer from a released
        // connection cannot open the new connection's latch.
        val ready = CountDownLatch(1)
        imageToolkitReady = ready
        imageToolkitError = null
        imageToolkit = AiToolkit().also {
            it.init(application, TranslateExportProcessor.TranslateConfigProvider(), object : Callback {
                override fun onSuccess() = ready.countDown()

                override fun onError(message: String?) {
                    LogUtils2.logInfo(TAG, "image toolkit init fail: $message")
                    imageToolkitError = message ?: ""
                    ready.countDown()
                }
            })
        }
    }

    /**
     * Translates a screen image into the chosen target language in the AI toolbox and waits for
     * the answer: (true, result) when it worked, else (false, result with the error code), or
     * (false, null) on a timeout.
     */
    fun translateImage(bitmap: Bitmap, isRender: Boolean): Pair<Boolean, AiToolImageTranslateResult?> {
        // Without a prior init there is no toolkit, and the call returns at once.
        val toolkit = imageToolkit ?: return Pair(false, null)
        if (!imageToolkitReady.await(IMAGE_TIMEOUT_S, TimeUnit.SECONDS)) return Pair(false, null)
        if (imageToolkitError != null) {
            return Pair(false, AiToolImageTranslateResult(Constants.TranslateResultCode.AI_TOOLKIT_INIT_FAIL.code))
        }
        var answer: Pair<Boolean, AiToolImageTranslateResult?> = Pair(false, null)
        val latch = CountDownLatch(1)
        LogUtils2.logDebug(TAG, "translateImage render=$isRender")
        toolkit.translateImage(bitmap, LanguageManager.getInstance().toLanguage.code, object : ImageTranslateCallback {
            override fun onImageTranslated(resultJson: String?) {
                val parsed = resultJson?.let { Gson().fromJson(it, AiToolImageTranslateResult.Result::class.java) }
                // Code 0 is used for both parsed and unparsed answers; only the first element
                // tells them apart.
                answer = Pair(parsed != null, AiToolImageTranslateResult(0, parsed))
                latch.countDown()
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                LogUtils2.logInfo(TAG, "translateImage error $errorCode $errorMsg")
                answer = Pair(false, AiToolImageTranslateResult(errorCode))
                latch.countDown()
            }
        })
        // The await result is ignored: on a timeout, answer keeps its initial (false, null).
        latch.await(IMAGE_TIMEOUT_S, TimeUnit.SECONDS)
        return answer
    }

    @Synchronized
    fun translateText(fromText: String, translateTextListen: TextTranslateCallback2) {
        if (OmniTranslateUtils.shouldShowOmniEntry(application)) {
            omniTranslator.translateText(fromText, translateTextListen)
        } else {
            // The local processor is also the fallback for an export build that has no network.
            if (PkgUtils.isExport(application) && NetworkUtils.isNetworkAvailable(application)) {
                translateProcessorExport.translateText(fromText, translateTextListen)
            } else {
                translateProcessorDomestic.translateText(fromText, translateTextListen)
            }
        }
    }

}
