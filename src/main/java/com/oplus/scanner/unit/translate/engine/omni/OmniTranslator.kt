/*
 * Runs photo and text translation through TextRecognizeHelper and turns its callback-based calls
 * into blocking ones by waiting on CountDownLatch instances. translateBitmap checks init,
 * compresses the image and sends it through executeOmniTranslate. It then either decodes a
 * ready-made render image or converts the result items into DetectedBox entries and draws them
 * onto the source bitmap. It returns that bitmap together with the joined source and translated
 * texts. translateText uses the same init-then-wait pattern, with a shared listener slot that lets
 * only one outcome reach the caller. The config JSON from loadLanguageConfig is cached in
 * LanguageConfig.INSTANCE and parsed for the picture model type and its credentials, while the
 * optional injected translationCache receives bitmaps and results keyed by request id.
 */
package com.oplus.scanner.unit.translate.engine.omni

import android.app.Application
import android.graphics.Bitmap
import app.main.CarApplication
import bitmap.BitmapCompressor
import com.google.gson.reflect.TypeToken
import com.oplus.rensalia.translation.TextRecognizeHelper
import com.oplus.rensalia.translation.callback.Callback
import com.oplus.rensalia.translation.callback.ImgTransConfigCallback
import com.oplus.rensalia.translation.callback.ITranslateConfig
import com.oplus.rensalia.translation.callback.PhotoTranslateCallback
import com.oplus.rensalia.translation.callback.TextTranslateCallback
import com.oplus.rensalia.translation.model.Coordinates
import com.oplus.rensalia.translation.model.PhotoTranslateResult
import com.oplus.rensalia.translation.model.TextTranslateData
import com.oplus.rensalia.translation.model.YoudaoInfo
import com.oplus.rensalia.translation.request.ImgTransConfigRequest
import com.oplus.rensalia.translation.request.PhotoTranslateRequest
import com.oplus.rensalia.translation.request.TextTranslateRequest
import com.oplus.rensalia.translation.request.WsTtsRequest
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.Base64Utils
import com.oplus.scanner.common.utils.BitmapUtils
import com.oplus.scanner.common.utils.Constants
import com.oplus.scanner.common.utils.JsonParseUtils
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.mask
import com.oplus.scanner.common.utils.TimeLogger
import com.oplus.scanner.unit.translate.engine.language.Language
import com.oplus.scanner.unit.translate.engine.language.LanguageConfig
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.language.OmniModelCfg
import com.oplus.scanner.unit.translate.engine.language.OmniYouDaoCfg
import com.oplus.scanner.unit.translate.engine.translate.TextTranslateCallback2
import com.oplus.scanner.unit.translate.engine.translate.TranslateErrorCallback
import inject.Inject
import app.inject.FieldInjector
import listener.ResultViewListener
import app.scan.quad.DetectedBox
import app.translate.render.TranslateRenderManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Each public translate path blocks its calling thread: up to 4 seconds for init, plus up to 17
 * seconds for a photo or 7 seconds for text, plus up to 7 more when the config has to be fetched.
 */
class OmniTranslator {

    /**
     * Filled by FieldInjector.inject in init; when nothing is injected it stays null and every
     * cache hook below is skipped.
     */
    @Inject
    private var translationCache: ResultViewListener? = null

    /**
     * Taken from CarApplication.instance when the object is built, and used for the package name,
     * the network check and the config request.
     */
    private val application: Application = CarApplication.instance.application
    /**
     * Holds the id of the most recent photo request; only executeOmniTranslate reads or writes it.
     */
    private var lastRequestId: String? = null

    init {
        FieldInjector.inject(this)
    }

    /**
     * Builds the photo request, starts it on an IO coroutine and waits up to 17 seconds, so the
     * result is non-null only if onTranslated ran before the value is read. listen is called only
     * for error code 800002; any other error just logs and releases the latch, which leaves the
     * result null.
     */
    private fun executeOmniTranslate(
        requestId: String,
        bitmap: Bitmap,
        listen: TranslateErrorCallback?
    ): PhotoTranslateResult? {
        val startTime = System.currentTimeMillis()
        val countDownLatch = CountDownLatch(1)

        var photoTranslateResult: PhotoTranslateResult? = null
        val lang = LanguageManager.getInstance()
        var sourceLang = lang.fromLanguage.code
        // An AUTO source language is sent as an empty source code; the target code is always sent
        // as chosen.
        if (sourceLang == Language.AUTO.code) {
            sourceLang = ""
        }
        val targetLang = lang.toLanguage.code
        AppLog.logInfo("OmniTranslator", "from=$sourceLang, to=$targetLang")

        // Compress bitmap quality to reduce size
        val bitmapBytes = BitmapUtils.bitmapToJpegBytes(bitmap, 80)
        AppLog.logDebug(
            "OmniTranslator",
            "bitmapBytes ${bitmapBytes.size / 1024} KB"
        )

        // A missing model type falls back to 0, and only model 2 fetches credentials. Each of
        // these lookups goes through loadLanguageConfig, so an uncached config can add network
        // waits here.
        val modelType = getTranslateModelType()
        val model = modelType ?: 0
        val youDaoInfo = if (model == 2) {
            getYouDaoInfo()
        } else {
            null
        }
        val photoTranslateRequest = PhotoTranslateRequest().apply {
            this.requestId = requestId
            this.imageBytes = Base64Utils.encode(bitmapBytes)
            this.sourceLanguage = sourceLang
            this.targetLanguage = targetLang
            this.pictureTransModel = model
            this.youdaoInfo = youDaoInfo
        }

        // The cache gets the source bitmap before the request is sent, so it holds it even when
        // the translation later fails or times out.
        translationCache?.onSourceBitmap(requestId, bitmap)

        // The previous request id is passed to TextRecognizeHelper.b before it is replaced with
        // the new one.
        lastRequestId?.let {
            TextRecognizeHelper.b(it)
        }
        lastRequestId = requestId

        AppLog.logDebug("OmniTranslator", "start generatePhotoTranslate")
        // The coroutine only issues the call; the latch below is what makes this method wait for
        // the callback.
        CoroutineScope(Dispatchers.IO).launch {
            AppLog.logDebug("OmniTranslator", "generatePhotoTranslate thread start")
            TextRecognizeHelper.c(
                photoTranslateRequest,
                object : PhotoTranslateCallback {
                    override fun onError(errorCode: Int, errorString: String?) {
                        AppLog.logError(
                            "OmniTranslator",
                            "image translate error! code=$errorCode"
                        )
                        if (errorCode == 800002) {
                            listen?.onError(
                                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code,
                                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.message
                            )
                        }
                        countDownLatch.countDown()
                    }

                    override fun onTranslated(result: PhotoTranslateResult) {
                        val imageTranslateResultCostTime =
                            System.currentTimeMillis() - startTime
                        AppLog.logInfo(
                            "OmniTranslator",
                            "image translate success, cost ${imageTranslateResultCostTime}ms"
                        )
                        //add bitmap cache
                        translationCache?.let {
                            if (it.isEnabled()) {
                                // The block overlay is drawn only for algorithm models other than
                                // 3, because translateBitmap handles model 3 by decoding
                                // renderImage instead.
                                if (result.algorithmModel == null || result.algorithmModel != 3) {
                                    val resultBitmap =
                                        PhotoTranslateRenderer.drawTranslation(
                                            bitmap,
                                            result
                                        )
                                    translationCache?.onSourceBlocksBitmap(requestId, resultBitmap)
                                }
                            }
                        }
                        // The result is assigned before countDown, so the waiting thread sees it
                        // once await returns true.
                        photoTranslateResult = result
                        translationCache?.onTranslateResult(requestId, result)
                        countDownLatch.countDown()
                    }
                }
            )
            AppLog.logDebug("OmniTranslator", "generatePhotoTranslate thread end")
        }

        // On timeout the coroutine is left running, so a late onTranslated still feeds the cache
        // even though this call has already returned.
        val timeout = !countDownLatch.await(
            17,
            TimeUnit.SECONDS
        )
        val useTime = System.currentTimeMillis() - startTime
        AppLog.logDebug(
            "OmniTranslator",
            "omni finish translate, ${useTime}ms, timeout $timeout"
        )
        return photoTranslateResult
    }

    /**
     * 初始化模型
     */
    private fun initAiTranslate(): Boolean {
        // Passes the app package name to TextRecognizeHelper.h and returns true only if onSuccess
        // arrived within 4 seconds. Every translate call and every uncached config load runs this
        // again, so each of them can block for this wait.
        TimeLogger.startTiming(
            "initAiTranslate",
            "start init omni translate"
        )
        var initSuccess = false
        // 初始化模型
        val initCountDownLatch = CountDownLatch(1)
        TextRecognizeHelper.h(
            application,
            object : ITranslateConfig {
                override fun getPackageName(): String {
                    return application.packageName
                }
            },
            object : Callback {
                override fun onError(msg: String?) {
                    AppLog.logError("OmniTranslator", "initAiTranslate error, msg=$msg")
                    initCountDownLatch.countDown()
                }

                override fun onSuccess() {
                    AppLog.logInfo("OmniTranslator", "initAiTranslate success")
                    initSuccess = true
                    initCountDownLatch.countDown()
                }
            }
        )
        // The await result is not checked: on timeout initSuccess is still false, and a success
        // that arrives later only changes a local the caller no longer reads.
        initCountDownLatch.await(4, TimeUnit.SECONDS)
        TimeLogger.logElapsed(
            "initAiTranslate",
            "finish init omni translate initSuccess=$initSuccess"
        )
        return initSuccess
    }

    /**
     * Turns each translate item into a DetectedBox, with coordinates divided by scale, the current
     * target language code, the result angle as a float and copied color arrays. A null result
     * gives null and a null item list gives an empty list. Any exception, such as an item with
     * fewer than four points, gives null, which makes translateBitmap return null.
     */
    private fun convertTranslateResult(
        photoTranslateResult: PhotoTranslateResult?,
        scale: Float
    ): List<DetectedBox>? {
        photoTranslateResult ?: return null
        try {
            val renderDataList: MutableList<DetectedBox> = ArrayList()
            val translate = photoTranslateResult.translate
            translate?.forEach {
                renderDataList.add(
                    DetectedBox(
                        getCoordinates(it.coordinates, scale),
                        it.translateText,
                        LanguageManager.getInstance().toLanguage.code,
                        it.paragraphNo,
                        photoTranslateResult.angle.toFloat(),
                        cloneIntArray(it.textColor),
                        cloneIntArray(it.backgroundColor),
                        getCoordinates(
                            it.paragraphCoordinates,
                            scale
                        )
                    )
                )
            }
            return renderDataList
        } catch (e: Exception) {
            AppLog.logError("OmniTranslator", "convert data error=$e")
            return null
        }
    }

    /**
     * Uses exactly the first four points, dividing each value by scale and rounding it. With scale
     * 0.5, x=101 becomes 202; with scale 2, x=3 gives 1.5, which rounds to 2. A list with fewer
     * than four points throws IndexOutOfBoundsException, and any extra points are ignored.
     */
    private fun getCoordinates(
        coordinatesList: List<Coordinates>?,
        scale: Float
    ): Array<IntArray>? {
        if (null == coordinatesList) {
            AppLog.logError("OmniTranslator", "getCoordinates null")
            return null
        }
        val coordinates = Array(4) {
            IntArray(2)
        }

        coordinates[0][0] = (coordinatesList[0].x / scale).roundToInt()
        coordinates[0][1] = (coordinatesList[0].y / scale).roundToInt()
        coordinates[1][0] = (coordinatesList[1].x / scale).roundToInt()
        coordinates[1][1] = (coordinatesList[1].y / scale).roundToInt()
        coordinates[2][0] = (coordinatesList[2].x / scale).roundToInt()
        coordinates[2][1] = (coordinatesList[2].y / scale).roundToInt()
        coordinates[3][0] = (coordinatesList[3].x / scale).roundToInt()
        coordinates[3][1] = (coordinatesList[3].y / scale).roundToInt()
        return coordinates
    }

    /**
     * Returns [source, translation]. Items in the same paragraph are joined with no separator, and
     * "\n\n" is placed between paragraphs. For example, items with paragraphNo 1, 1 and 2 and
     * texts a, b and c give "ab\n\nc". A null result or item list gives two empty strings.
     */
    private fun joinTranslations(
        photoTranslateResult: PhotoTranslateResult?
    ): Array<String> {
        val sourceText = StringBuilder()
        val targetText = StringBuilder()
        photoTranslateResult?.translate?.let { items ->
            val list = items.toMutableList()
            if (list.size > 1) {
                // sortWith is stable, so items keep their service order within a paragraph.
                list.sortWith(PhotoItemParagraphComparator())
            }
            // The -1 start value keeps a separator from being written before the first item.
            var lastParagraphNo = -1
            list.forEach { item ->
                if (item.paragraphNo != lastParagraphNo && lastParagraphNo != -1) {
                    sourceText.append("\n\n")
                    targetText.append("\n\n")
                }
                lastParagraphNo = item.paragraphNo
                sourceText.append(item.sourceText)
                targetText.append(item.translateText)
            }
        }
        return arrayOf(sourceText.toString(), targetText.toString())
    }

    /**
     * Shares the instance lock with startTts, and passes channel "0" and the request id to
     * TextRecognizeHelper.k.
     */
    @Synchronized
    fun cancelTranslate(requestId: String) {
        TextRecognizeHelper.k(
            "0",
            requestId
        )
    }

    /**
     * Only a masked form of the text is logged, and the speed grade is fixed at index 2 ("normal")
     * of TTS_SPEECH_RATE.
     */
    @Synchronized
    fun startTts(ttsRequestId: String, text: String, languageCode: String) {
        AppLog.logInfo(
            "OmniTranslator",
            "startTts, ttsRequestId=$ttsRequestId language code=$languageCode text=${
                text.mask()
            }"
        )
        TextRecognizeHelper.j(
            WsTtsRequest().apply {
                this.requestId = ttsRequestId
                this.channel = "0"
                this.content = text
                this.language = languageCode
                this.format = "pcm"
                this.speedGrade =
                    TTS_SPEECH_RATE[2]
            }
        )
    }

    /**
     * Reads the picture translate model from the omni config.
     */
    private fun getTranslateModelType(): Int? {
        // Parses the whole config JSON as OmniModelCfg; when cfg comes back null, the method
        // returns null and executeOmniTranslate treats that as model 0.
        val LOG_TAG = "Omni"
        val func = "getTranslateModelName"
        TimeLogger.startTiming(LOG_TAG, func)
        val cfg = JsonParseUtils.fromJson<OmniModelCfg>(
            loadLanguageConfig(),
            object : TypeToken<OmniModelCfg?>() {}.type
        )
        TimeLogger.logElapsed(LOG_TAG, func)
        AppLog.logDebug("OmniTranslator", "$func  ${JsonParseUtils.toJson(cfg)}")
        return cfg?.picture_translate_model
    }

    /**
     * Parses the same config JSON as OmniYouDaoCfg and reads four authCfg entries; a missing
     * config, map or key gives an empty string for that field. Only the size of the map is logged.
     */
    private fun getYouDaoInfo(): YoudaoInfo {
        val LOG_TAG = "Omni"
        val func = "getTranslateYouDaoCfg"
        TimeLogger.startTiming(LOG_TAG, func)
        val cfg = JsonParseUtils.fromJson<OmniYouDaoCfg>(
            loadLanguageConfig(),
            object : TypeToken<OmniYouDaoCfg?>() {}.type
        )
        TimeLogger.logElapsed(LOG_TAG, func)
        AppLog.logDebug("OmniTranslator", "$func authCfg ${cfg?.authCfg?.size}")

        return YoudaoInfo(
            cfg?.authCfg?.get("appKey").orEmpty(),
            cfg?.authCfg?.get("appSecret").orEmpty(),
            cfg?.authCfg?.get("url").orEmpty(),
            cfg?.authCfg?.get("private").orEmpty()
        )
    }

    fun loadLanguageConfig(): String? {
        // The config is cached in LanguageConfig.INSTANCE.currentLanguage, and only a successful fetch
        // fills it. No network, failed init or a failed fetch returns null without caching, so the
        // next call tries again.
        if (LanguageConfig.INSTANCE.currentLanguage != null) {
            return LanguageConfig.INSTANCE.currentLanguage
        }
        if (!NetworkUtils.isNetworkConnected(application)) {
            AppLog.logWarn(
                "OmniTranslator",
                "get omni support language, no network"
            )
            return null
        }
        if (!initAiTranslate()) {
            return null
        }

        AppLog.logDebug(
            "OmniTranslator",
            "start get omni support language"
        )
        // The cache is read back after the wait, so a success that arrives after 7 seconds is
        // missed by this call but is cached for the next one.
        val countDownLatch = CountDownLatch(1)
        val configRequest = ImgTransConfigRequest().apply {
            // The request id is the current time in milliseconds.
            this.requestId = "${System.currentTimeMillis()}"
        }
        TimeLogger.startTiming("getImgTransConfig", "start init config")
        TextRecognizeHelper.e(
            application,
            configRequest,
            object : ImgTransConfigCallback {
                override fun onError(code: Int, msg: String?) {
                    AppLog.logError(
                        "OmniTranslator",
                        "getImgTransConfig omni get language fail!, code=$code, msg=$msg"
                    )
                    countDownLatch.countDown()
                }

                override fun onSuccess(data: String) {
                    AppLog.logDebug("OmniTranslator", "getImgTransConfig onSuccess")
                    LanguageConfig.INSTANCE.currentLanguage = data
                    countDownLatch.countDown()
                }
            }
        )
        countDownLatch.await(
            7,
            TimeUnit.SECONDS
        )
        TimeLogger.logElapsed("getImgTransConfig", "end init config")
        return LanguageConfig.INSTANCE.currentLanguage
    }

    /**
     * image translate
     */
    fun translateBitmap(
        srcBitmap: Bitmap,
        translateErrorListener: TranslateErrorCallback
    ): Pair<Bitmap, Array<String>>? {
        // A failed init returns null without calling translateErrorListener; only the network case
        // below reports through it.
        if (!initAiTranslate()) {
            return null
        }
        // compress bitmap size
        val func = "compress bitmap time"
        val startTime = System.currentTimeMillis()
        // compressBitmap returns the scale together with the bitmap that is actually sent;
        // convertTranslateResult later divides by that scale to draw on srcBitmap.
        val (scale, bitmap) = BitmapCompressor.compressBitmap(
            srcBitmap,
            2048
        )
        AppLog.logInfo(
            "OmniTranslator",
            func + ": " + (System.currentTimeMillis() - startTime) + "ms"
        )
        if (null == bitmap) {
            return null
        }

        val requestId = "scanner_${System.currentTimeMillis()}"
        AppLog.logInfo("OmniTranslator", "omni request id=[$requestId]")
        // This flag is set only through the listener, and executeOmniTranslate calls that listener
        // only for error code 800002.
        var isOmniNetWorkError = false

        //start image translate
        val omniResult = executeOmniTranslate(
            requestId,
            bitmap,
            object : TranslateErrorCallback {
                override fun onError(errorCode: Int, errorMsg: String) {
                    AppLog.logInfo(
                        "OmniTranslator",
                        "translateBitmap errorCode=$errorCode, errorMsg=$errorMsg"
                    )
                    isOmniNetWorkError = true
                }
            }
        )
        AppLog.logInfo("OmniTranslator", "omniResult is empty? ${omniResult == null}")
        // The network error is reported only when no result came back; any other failure ends in a
        // null return with no callback.
        if (omniResult == null && isOmniNetWorkError) {
            AppLog.logInfo("OmniTranslator", "translateBitmap network error ")
            translateErrorListener.onError(
                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code,
                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.message
            )
            isOmniNetWorkError = false
            return null
        }

        val resultBitmap: Bitmap?
        if (omniResult != null && omniResult.algorithmModel != null && omniResult.algorithmModel == 3) {
            AppLog.logDebug(
                "OmniTranslator",
                "omni algo youdao,base64 convert"
            )
            resultBitmap = BitmapUtils.base64ToBitmap(omniResult.renderImage)
            AppLog.logDebug(
                "OmniTranslator",
                "algo youdao resultBitmap = ${resultBitmap?.width} x ${resultBitmap?.height}"
            )
        } else {
            // Otherwise the boxes are rendered onto the full-size srcBitmap. A null omniResult
            // without the network flag also reaches this branch, and the null list it gives ends
            // the call.
            val list = this.convertTranslateResult(omniResult, scale)
            AppLog.logInfo("OmniTranslator", "render data list is empty? ${list == null}")
            if (list == null) {
                return null
            }
            val renderStartTime = System.currentTimeMillis()
            resultBitmap = TranslateRenderManager.getInstance().renderTranslation(
                srcBitmap,
                list,
                true,
                true
            )
            AppLog.logInfo("OmniTranslator", "render bitmap=$resultBitmap")
            AppLog.logInfo(
                "OmniTranslator",
                "render result time: " + (System.currentTimeMillis() - renderStartTime) + "ms"
            )
        }
        if (resultBitmap == null) {
            return null
        }

        // Cache hooks run only when the cache is enabled and a result exists. For models other
        // than 3, the overlay is drawn on the result scaled to the compressed bitmap's size, the
        // image whose coordinates omniResult carries, and three bitmaps are delivered. For model
        // 3, only onResultBitmap is called.
        translationCache?.let {
            if (it.isEnabled() && omniResult != null) {
                if (omniResult.algorithmModel == null || omniResult.algorithmModel != 3) {
                    val resultBitmapWithBlocks =
                        PhotoTranslateRenderer.drawTranslation(
                            Bitmap.createScaledBitmap(resultBitmap, bitmap.width, bitmap.height, true),
                            omniResult
                        )
                    translationCache?.let { resultListener ->
                        resultListener.onRenderedBitmap(requestId, resultBitmap)
                        resultListener.onResultBitmap(requestId, resultBitmap)
                        resultListener.onResultBlocksBitmap(requestId, resultBitmapWithBlocks)
                    }
                } else {
                    translationCache?.onResultBitmap(requestId, resultBitmap)
                }
            }
        }
        // The texts come from the result's translate list on both branches; when that list is
        // absent they are empty strings.
        val (originText, translateText) = joinTranslations(omniResult)
        return Pair(resultBitmap, arrayOf(originText, translateText))
    }

    /**
     * Blocks for init plus up to 7 seconds, and delivers exactly one of onResult or onError to
     * translateTextListen for each call.
     */
    fun translateText(sourceText: String, translateTextListen: TextTranslateCallback2) {
        AppLog.logInfo("OmniTranslator", "start translate text")
        val startTime = System.currentTimeMillis()
        // cleared once a result or error has been delivered
        var listener: TextTranslateCallback2? = translateTextListen
        if (!initAiTranslate()) {
            listener?.onError(
                Constants.TranslateResultCode.OMNI_INIT_FAIL.code,
                Constants.TranslateResultCode.OMNI_INIT_FAIL.message
            )
            listener = null
            return
        }
        val countDownLatch = CountDownLatch(1)
        val lang = LanguageManager.getInstance()
        // The source code is sent unchanged here, unlike the photo path, which turns AUTO into an
        // empty code.
        val sourceLang = lang.fromLanguage.code
        val requestId = "scanner_${System.currentTimeMillis()}"
        AppLog.logDebug("OmniTranslator", "translateText requestId $requestId")
        val request = TextTranslateRequest().apply {
            this.requestId = requestId
            this.text = listOf(sourceText)
            this.source = sourceLang
            this.target = lang.toLanguage.code
        }
        TextRecognizeHelper.d(
            request,
            object : TextTranslateCallback {
                override fun onError(code: Int, msg: String?) {
                    AppLog.logError(
                        "OmniTranslator",
                        "translate text error, code=$code, msg=$msg"
                    )
                    // Each outcome (error, success or timeout) reports and clears listener while
                    // holding the latch's lock, so the first one to get the lock delivers and the
                    // others find null.
                    synchronized(countDownLatch) {
                        // Code 800002 is mapped to OMNI_NET_WORK_ERROR; any other code and message
                        // are passed through unchanged.
                        if (code == 800002) {
                            listener?.onError(
                                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.code,
                                Constants.TranslateResultCode.OMNI_NET_WORK_ERROR.message
                            )
                        } else {
                            listener?.onError(code, msg)
                        }
                        listener = null
                    }
                    countDownLatch.countDown()
                }

                override fun onSuccess(
                    requestId: String,
                    data: List<TextTranslateData>,
                    status: Int
                ) {
                    // Only the first returned item is used; an empty list or a null translateText
                    // is reported as NO_RESULT.
                    val translateText = data.firstOrNull()?.translateText
                    AppLog.logInfo(
                        "OmniTranslator",
                        "translate text success translateTextLength=${translateText?.length}"
                    )
                    synchronized(countDownLatch) {
                        if (translateText == null) {
                            listener?.onError(
                                Constants.TranslateResultCode.NO_RESULT.code,
                                Constants.TranslateResultCode.NO_RESULT.message
                            )
                        } else {
                            listener?.onResult(translateText)
                        }
                        listener = null
                    }
                    countDownLatch.countDown()
                }
            }
        )
        val isTimeout = !countDownLatch.await(
            7,
            TimeUnit.SECONDS
        )
        // TIMEOUT is reported only if no callback has delivered yet; a callback arriving after
        // this finds listener null and only logs.
        if (isTimeout) {
            synchronized(countDownLatch) {
                listener?.onError(
                    Constants.TranslateResultCode.TIMEOUT.code,
                    Constants.TranslateResultCode.TIMEOUT.message
                )
                listener = null
            }
        }
        val cost = System.currentTimeMillis() - startTime
        AppLog.logInfo(
            "OmniTranslator",
            "translate text time cost=${cost}ms"
        )
    }

    /**
     * Copies the array element by element, so each DetectedBox gets its own array instead of the
     * result's.
     */
    private fun cloneIntArray(intArray: IntArray?): IntArray? {
        if (intArray == null) {
            return null
        }
        val copy = IntArray(intArray.size)
        for (i in intArray.indices) {
            copy[i] = intArray[i]
        }
        return copy
    }

    companion object {
        /**
         * Five speech grades are listed here, and startTts always uses index 2.
         */
        private val TTS_SPEECH_RATE = arrayListOf<String>(
            "lower",
            "low",
            "normal",
            "high",
            "higher"
        )
    }
}
