/*
 * Translates one string into the current target language and blocks the calling thread until the
 * outcome is known. Each call releases the previous toolkit, creates and initializes a new one,
 * and from the init success callback sends a single-text translation request. Every completion
 * path (init failure, request error, reply, or the 15-second timeout) reports to the caller's
 * listener inside a lock on the latch and then clears the listener, so at most one onResult or
 * onError reaches the caller per call. After waiting, the call reports through DI.translate
 * whether a translation text was received.
 */
package com.oplus.scanner.unit.translate.engine.translate

import android.os.Build
import ai.toolkit.AiToolkit
import app.main.CarApplication
import com.oplus.aiunit.toolbox.callback.Callback
import com.oplus.aiunit.toolbox.callback.IConfigProvider
import com.oplus.aiunit.toolbox.callback.TextTranslateCallback
import com.oplus.aiunit.toolbox.model.TextTranslateItem
import com.oplus.aiunit.toolbox.request.TextTranslateRequest
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.Constants.TranslateResultCode
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * TranslateExportProcessor
 *
 * 翻译导出的处理实现
 * 封装了AI工具的初始化, 填充请求的参数, 以及执行文本翻译
 */
class TranslateExportProcessor {

    companion object {
        private const val TAG = "TranslateEngine.TranslateProcessorExportImpl"
    }

    private val application = CarApplication.instance.application

    private var aiTools: AiToolkit? = null
    private val languageManager = LanguageManager.getInstance()
    /**
     * Shared across calls and overwritten each time toolkit init succeeds, so it only holds the
     * newest request id.
     */
    private var requestId: String? = null
    private var configProvider = TranslateConfigProvider()

    /**
     * Called at the start of every translateText, so a toolkit stays alive after its call returns
     * until the next call replaces it.
     */
    private fun releaseAiTools() {
        aiTools?.release()
        aiTools = null
    }

    fun translateText(fromText: String, translateTextListen: TextTranslateCallback2) {
        LogUtils2.logDebug(TAG, "start translate export text")

        // Nullable local copy of the listener: whichever path finishes first uses it and sets it
        // to null, so a late toolkit reply after a timeout, or a second callback, finds null and
        // is dropped.
        var callback: TextTranslateCallback2? = translateTextListen
        var result: String? = null
        // Counted down once by whichever toolkit callback finishes, which releases the await
        // below; countDown on a zero count has no effect.
        val latch = CountDownLatch(1)
        val toLanguage = languageManager.toLanguage.code
        val textTranslateRequest = TextTranslateRequest()
        releaseAiTools()
        aiTools = AiToolkit()
        aiTools?.init(application, configProvider, object : Callback {
            override fun onSuccess() {
                LogUtils2.logInfo(TAG, "AiTools init success")
                // The field is shared by all calls and can be cleared by a later call's
                // releaseAiTools, so it is checked again once init finishes.
                if (aiTools == null) {
                    LogUtils2.logError(TAG, "translateText, aiTools is null")
                    synchronized(latch) {
                        callback?.onError(
                            TranslateResultCode.AI_TOOLKIT_NULL.code, TranslateResultCode.AI_TOOLKIT_NULL.message)
                        callback = null
                    }
                    latch.countDown()
                    return
                }

                // The id is the current millis followed by a random value from 0 to 999 with no
                // padding, so 1234567 ms and 42 give "123456742" and ids vary in length.
                val newRequestId = "${System.currentTimeMillis()}${Random.nextInt(1000)}"
                requestId = newRequestId
                textTranslateRequest.requestId = newRequestId
                textTranslateRequest.region = Locale.getDefault().country
                textTranslateRequest.deviceModel = Build.MODEL
                // A one-element list is sent, which is why only index 0 of the reply is read.
                textTranslateRequest.text = ArrayList<String>().apply {
                    add(fromText)
                }
                textTranslateRequest.targetLanguage = toLanguage
                aiTools?.translateText(textTranslateRequest, object : TextTranslateCallback {

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        synchronized(latch) {
                            callback?.onError(errorCode, errorMsg)
                            callback = null
                        }
                        latch.countDown()
                    }

                    override fun onTextTranslated(textTranslateItems: MutableList<TextTranslateItem>?) {
                        // Null when the list is null or empty or the first item has no text; that
                        // case is reported as NO_RESULT. The field is also read by the waiting
                        // thread after await.
                        result = textTranslateItems?.getOrNull(0)?.translateText
                        synchronized(latch) {
                            if (result != null) {
                                callback?.onResult(result!!)
                            } else {
                                callback?.onError(TranslateResultCode.NO_RESULT.code, TranslateResultCode.NO_RESULT.message)
                            }
                            callback = null
                        }
                        latch.countDown()
                    }
                })
            }

            override fun onError(message: String?) {
                LogUtils2.logInfo(TAG, "AiTools init fail:$message")
                synchronized(latch) {
                    callback?.onError(TranslateResultCode.AI_TOOLKIT_INIT_FAIL.code, message)
                    callback = null
                }
                latch.countDown()
            }
        })

        // Logged as soon as init is started, before any callback has run.
        LogUtils2.logDebug(TAG, "end translate text, to=$toLanguage")

        // The 15-second wait equals getTextTranslateTimeout. On timeout the listener gets TIMEOUT
        // and is cleared, so a reply that arrives later is not delivered.
        if (!latch.await(15, TimeUnit.SECONDS)) {
            synchronized(latch) {
                callback?.onError(TranslateResultCode.TIMEOUT.code, TranslateResultCode.TIMEOUT.message)
                callback = null
            }
        }

        // Reports true only if a translation text was stored in result when this line runs.
        DI.translate.translateResultStatus(result != null)
    }

    /**
     * TranslateConfigProvider
     *
     * 翻译初始化配置参数
     */
    class TranslateConfigProvider : IConfigProvider {

        /**
         * No region override is supplied to the toolkit.
         */
        override fun getRegion(): String? {
            return null
        }

        /**
         * The toolkit retries once.
         */
        override fun getRetryTimes(): Int {
            return 1
        }

        /**
         * Most features get a 3000 ms timeout; only text and image translation get 15000 ms.
         */
        override fun getTranslateConfigTimeout(): Long {
            return 3000L
        }

        override fun getObtainWritingStyleTimeout(): Long {
            return 3000L
        }

        override fun getLanguageDetectTimeout(): Long {
            return 3000L
        }

        override fun getOfflinePkgTimeout(): Long {
            return 3000L
        }

        override fun getOfflineSignTimeout(): Long {
            return 3000L
        }

        override fun getCopywritingTimeout(): Long {
            return 3000L
        }

        /**
         * 15000 ms, the same as the latch wait in translateText, so the toolkit timeout and the
         * local timeout expire at roughly the same moment.
         */
        override fun getTextTranslateTimeout(): Long {
            return 15000L
        }

        override fun getImageTranslateTimeout(): Long {
            return 15000L
        }

        override fun getTextToSpeechTimeout(): Long {
            return 3000L
        }

        override fun getOOSSummaryTimeout(): Long {
            return 3000L
        }

        override fun getChatAssistantTimeout(): Long {
            return 3000L
        }

        override fun getChatStyleTimeout(): Long {
            return 3000L
        }

        override fun getSummaryTimeout(): Long {
            return 3000L
        }

        override fun getOOSChatTimeout(): Long {
            return 3000L
        }

        override fun getArticleFilterTimeout(): Long {
            return 3000L
        }

        override fun getCopywritingMaxTaskCount(): Int {
            return 1
        }

        /**
         * Up to three text translations may run at once; the other features are limited to one,
         * except image translation, which also allows three.
         */
        override fun getTextTranslateMaxTaskCount(): Int {
            return 3
        }

        override fun getImageTranslateMaxTaskCount(): Int {
            return 3
        }

        override fun getSpeechMaxTaskCount(): Int {
            return 1
        }

        override fun getOOSSummaryMaxTaskCount(): Int {
            return 1
        }

        override fun getChatAssistantMaxTaskCount(): Int {
            return 1
        }

        override fun getSummaryMaxTaskCount(): Int {
            return 1
        }

        override fun getOOSChatMaxTaskCount(): Int {
            return 1
        }

        override fun getArticleFilterMaxTaskCount(): Int {
            return 1
        }
    }
}
