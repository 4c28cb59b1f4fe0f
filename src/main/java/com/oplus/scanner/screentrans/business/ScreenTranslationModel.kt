/*
 * Turns a screen capture into a translation by one of three routes and reports every outcome to
 * the ScreenTranslationBridge.Callback it was built with. translate either runs the on-device
 * engine in translateLocally or sends the image to the network service in requestImageTranslate,
 * whose reply arrives in ImageTransCallback. Both routes produce a ScreenImageTransResult, which
 * goes to dealTextResult for merged paragraph text or to dealRenderResultView for a rendered
 * bitmap that is checked against a fresh screenshot. translateInBackground instead runs OCR and
 * translation on a worker thread and renders through TranslateRenderManager. imageTransCall holds
 * the one network call that may still deliver a result; replacing it or cancelling it makes late
 * responses be dropped.
 */
package com.oplus.scanner.screentrans.business

import android.graphics.Bitmap
import android.util.Log
import com.coloros.translate.engine.info.TranslateResult
import com.oplus.aiunit.toolbox.model.Coordinates
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.SystemPropertiesUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.screentrans.net.ImageTranslateResult
import com.oplus.scanner.screentrans.net.ImageTranslateResultItem
import com.oplus.scanner.screentrans.net.ScreenImageTransRequestHelper
import com.oplus.scanner.screentrans.net.ScreenImageTransRequestParam
import com.oplus.scanner.screentrans.net.ScreenImageTransResult
import com.oplus.scanner.screentrans.ui.AppContextHolder
import com.oplus.scanner.screentrans.util.GzipUtils
import com.oplus.scanner.screentrans.util.NetStateUtils
import com.oplus.scanner.screentrans.util.Utils
import com.oplus.scanner.screentrans.util.SimilarityUtils
import com.oplus.scanner.screentrans.util.ToastHelper
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.model.AiToolImageTranslateResult
import com.oplus.scanner.unit.translate.engine.model.TranslateModel
import com.oplus.scanner.unit.translate.engine.ocr.OcrManager
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager
import app.inject.FieldInjector
import app.scan.quad.DetectedBox
import app.scan.quad.TextRenderer
import app.translate.render.TranslateRenderManager
import dump.RenderDumper
import inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.Strings
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import kotlin.math.roundToInt

/**
 * A single request can receive more than one bridge signal, for example onTranslateStop followed
 * by onTranslateFail, so callback implementations must accept both in that order.
 */
class ScreenTranslationModel(iBridge: ScreenTranslationBridge.Callback) : ScreenTranslationBridge {
    companion object {
        private const val TAG = "ScreenTranslationModel"

        private const val DEVELOP_DUMP_RENDER_KEY = "debug.ocrscanner.dump_render"

        /**
         * Body codes are compared as strings against the server's code field; any code other than
         * these two is treated as a request error.
         */
        private const val RESPONSE_CODE_SUCCESS = "200"
        private const val RESPONSE_CODE_SENSITIVE_WORD = "1008"

        /**
         * The similarity must be strictly greater than this value, so a score of exactly 0.8 still
         * counts as a changed screen and leads to a retry.
         */
        private const val MIN_SIMILARITY_THRESHOLD = 0.8f
    }

    // 请求参数辅助类
    private val requestHelper = ScreenImageTransRequestHelper()
    /**
     * Written on the thread that sends or cancels a request and read on the main thread in
     * onResponse. Only the call stored here is allowed to deliver a result.
     */
    @Volatile
    private var imageTransCall: Call<ScreenImageTransResult>? = null

    private val bridge = iBridge

    // 懒加载获取OcrManager和TranslateManager单例
    private val ocrManager: Lazy<OcrManager> = lazy { OcrManager.getInstance() }
    private val translateManager: Lazy<TranslateManager> = lazy { TranslateManager.getInstance() }

    /**
     * Stays null unless the init block runs the injector, and every dump step in
     * dealRenderResultView is skipped while it is null.
     */
    @Inject
    private var renderDumper: RenderDumper? = null

    /**
     * The injector runs only when the property reads exactly "true"; any other value, including an
     * absent property, leaves renderDumper null.
     */
    init {
        if (SystemPropertiesUtils.get(DEVELOP_DUMP_RENDER_KEY) == "true") {
            FieldInjector.inject(this)
        }
    }

    /**
     * 按段落合并返回的原文和译文
     *
     * @param request  请求参数对象
     * @param result 图片翻译结果
     */
    private fun dealTextResult(request: PresenterRequest, result: ScreenImageTransResult) {
        // mutableMapOf keeps keys in order of first appearance, not numeric order. For example,
        // items (p0 "Hel"), (p1 "World"), (p0 "lo") give "Hello" and then "World". Both maps
        // receive the same keys in the same order, so source lines and translated lines stay
        // paired.
        val sourcePara = mutableMapOf<Int, StringBuilder>()
        val transPara = mutableMapOf<Int, StringBuilder>()
        // Null items report null texts. An empty list does not take this path: it falls through
        // and reports two empty strings.
        val items = result.data.items ?: run {
            bridge.onTextResult(request, null, null)
            return
        }

        for (item in items) {
            val sourceBuilder = sourcePara[item.paragraphNo] ?: StringBuilder().also {
                sourcePara[item.paragraphNo] = it
            }
            sourceBuilder.append(item.sourceText)

            val translateBuilder = transPara[item.paragraphNo] ?: StringBuilder().also {
                transPara[item.paragraphNo] = it
            }
            translateBuilder.append(item.translateText)
        }

        // Paragraphs are joined with the platform line separator and get no trailing separator.
        val sourceIterator = sourcePara.keys.iterator()
        val realSourceStr = StringBuilder()
        while (sourceIterator.hasNext()) {
            realSourceStr.append(sourcePara[sourceIterator.next()])
            if (sourceIterator.hasNext()) {
                realSourceStr.append(System.lineSeparator())
            }
        }

        val transIterator = transPara.keys.iterator()
        val realTransStr = StringBuilder()
        while (transIterator.hasNext()) {
            realTransStr.append(transPara[transIterator.next()])
            if (transIterator.hasNext()) {
                realTransStr.append(System.lineSeparator())
            }
        }

        bridge.onTextResult(request, realSourceStr.toString(), realTransStr.toString())
    }

    /**
     * 渲染请求返回的图片翻译结果，并对结果图片和原截图做相似度比较，若相似度大于阈值则使用结果图，否则重新截图并重试翻译
     *
     * @param request  请求参数对象
     * @param result 图片翻译结果
     * @return 耗时，first为渲染耗时，second为比较相似度耗时
     */
    private fun dealRenderResultView(request: PresenterRequest,
                                     result: ScreenImageTransResult): Pair<Long, Long>? {
        // A recycled source bitmap cannot be drawn on or compared, so the method returns without
        // sending any callback.
        if (request.bitmap().isRecycled) {
            LogUtils2.logDebug(TAG, "bitmap is recycled")
            return null
        }

        // The result is null only when data is null. Null items give an empty list, and rendering
        // still runs with no boxes.
        val renderDataList = buildRenderDataList(result, request.scalingRatio()) ?: run {
            LogUtils2.logDebug(TAG, "dealRenderResultView renderDataList is null")
            return null
        }
        try {
            val options = TextRenderer.RenderOptions().apply {
                antiAlias = true
            }
            // 将文字渲染结果绘制在原图上
            val beginDrawTime = System.currentTimeMillis()
            LogUtils2.logInfo(TAG,
                "dealRenderResultView width ${request.bitmap().width}, height ${request.bitmap().height}")
            // Text is drawn onto the full-size request bitmap. toScaledPoints has already mapped
            // the coordinates back from the scaled upload size.
            val resultBitmap = TextRenderer.render(request.bitmap(), renderDataList,
                AppContextHolder.getContext(), options)

            // The dump reads request.bitmap() and must therefore finish before the bitmaps are
            // recycled further down.
            val dumper = renderDumper
            if (dumper != null) {
                val prefix = "Render_${request.bitmap().height}_" +
                        "${request.bitmap().width}_" + "${System.currentTimeMillis()}"
                val resultDump = DumpUtils.createDumpBitmap(request.bitmap(), result, request.scalingRatio())
                dumper.dumpSource(prefix, request.bitmap())
                dumper.dumpRender(prefix, resultBitmap!!)
                dumper.dumpResult(prefix, resultDump)
            }

            // The "similar" time starts here, so it includes capturing and copying the screenshot
            // as well as the comparison. The render time includes any dumping.
            val beginSimilarTime = System.currentTimeMillis()
            // 获取翻译完成时的截屏
            val displayScreenshot = Utils.getScreenshot(AppContextHolder.getContext(),
                request.translateOptions().displayRegion())?.let {
                // The capture is copied into a mutable ARGB_8888 bitmap and the original capture
                // is recycled at once, so only the copy needs freeing later.
                val copy = it.copy(Bitmap.Config.ARGB_8888, true)
                it.recycle()
                copy
            }

            // Without a current screenshot the screen cannot be checked, so the request bitmaps
            // are freed and the request stops and then fails.
            if (displayScreenshot == null) {
                LogUtils2.logDebug(TAG, "dealRenderResultView screenshot null")
                request.bitmap().recycle()
                request.scaledBitmap().recycle()
                bridge.onTranslateStop(request)
                bridge.onTranslateFail(request, null)
                return null
            }

            // 比较渲染完成时的截屏和原图，判断是否切屏
            val similarity = SimilarityUtils.calculateSimilarity(request.bitmap(),
                displayScreenshot)
            val endSimilarTime = System.currentTimeMillis()

            // All three bitmaps are freed before the bridge is called, so callbacks must not read
            // the request's bitmaps. Only resultBitmap stays usable.
            request.bitmap().recycle()
            request.scaledBitmap().recycle()
            displayScreenshot.recycle()
            // 滑动和切屏的检测，两张图片的相似度不大于MIN_SIMILARITY_THRESHOLD则判定为滑动和切屏，则不绘制结果
            LogUtils2.logInfo(TAG, "dealRenderResultView similarity $similarity")
            // A score at or below the threshold means the screen scrolled or switched while the
            // translation was running, so the stale render is discarded and the bridge is asked to
            // retry.
            if (similarity > MIN_SIMILARITY_THRESHOLD) {
                bridge.onRenderResult(request, resultBitmap!!)
            } else {
                bridge.onRetryTranslate(request)
            }
            // First is the render time plus any dump time; second is the screenshot time plus the
            // comparison time. Both are used only by logTranslationCost.
            return Pair(beginSimilarTime - beginDrawTime, endSimilarTime - beginSimilarTime)
        } catch (e: Exception) {
            // Any exception thrown during rendering, dumping, capture or comparison ends the
            // request with stop followed by fail, and the method returns null.
            LogUtils2.logDebug(TAG, "dealRenderResultView ${e.message}")
            request.bitmap().recycle()
            request.scaledBitmap().recycle()
            bridge.onTranslateStop(request)
            bridge.onTranslateFail(request, null)
        }
        return null
    }

    /**
     * 图片翻译接口回调类
     */
    inner class ImageTransCallback(private val request: PresenterRequest) :
        Callback<ScreenImageTransResult> {
        // 开始请求的时间
        private val startTime = System.currentTimeMillis()

        /**
         * startTime is taken when the callback is constructed, just before the call is enqueued,
         * so the measured time covers the upload, the server work and the download.
         */
        override fun onResponse(call: Call<ScreenImageTransResult>,
                                response: Response<ScreenImageTransResult>) {
            LogUtils2.logInfo(TAG, "onResponse requestIndex ${request.translateOptions().requestIndex()}")
            // Bridge calls and the dealing methods run on the main thread from here, whatever
            // thread Retrofit delivered the response on.
            CoroutineScope(Dispatchers.Main).launch {
                // 请求已被替换或取消时丢弃本次结果
                if (call != imageTransCall) {
                    // cancel() sets imageTransCall to null, and a new request replaces it, so any
                    // response that arrives after either event fails this identity check.
                    Log.d(TAG, "onResponse call changed, requestIndex is " +
                        "${request.translateOptions().requestIndex()}")
                    return@launch
                }
                // 除去写盘、比较、JSON数据转换外的时间
                val uploadTime = System.currentTimeMillis()

                // 服务端返回的result为空，按请求失败处理
                val body = response.body() ?: run {
                    // Retrofit returns a null body for non-2xx HTTP responses, so those responses
                    // also end up here as request errors.
                    bridge.onRequestError(request)
                    return@launch
                }
                when (body.code) {
                    RESPONSE_CODE_SUCCESS -> {
                        // The dealing methods send their own bridge callbacks, and the returned
                        // timings are used only for logging. Text mode logs zeros for the render
                        // and similarity times.
                        val times = if (request.translateOptions().isRenderImage()) {
                            dealRenderResultView(request, body)
                        } else {
                            dealTextResult(request, body)
                            null
                        }

                        // Runs even when dealRenderResultView returned null, for example after a
                        // failure, in which case the render and similarity times are logged as 0.
                        logTranslationCost(startTime, body.data,
                            request.translateOptions().isRenderImage(), uploadTime, times?.first ?: 0L,
                            times?.second ?: 0L)
                    }
                    RESPONSE_CODE_SENSITIVE_WORD -> {
                        if (request.translateOptions().isRenderImage()) {
                            bridge.onTranslateStop(request)
                            bridge.onTranslateFail(request)
                        } else {
                            bridge.onTextResult(request, null, null)
                        }
                    }
                    else -> bridge.onRequestError(request)
                }
            }

        }

        /**
         * Unlike onResponse, this method does not compare the call with imageTransCall and does
         * not switch to the main thread.
         */
        override fun onFailure(call: Call<ScreenImageTransResult>, e: Throwable?) {
            LogUtils2.logInfo(TAG, "onFailure requestIndex ${request.translateOptions().requestIndex()}")
            // Cancelled calls are logged and dropped without calling onRequestError.
            if (e?.message?.contains("Canceled", false) == true) {
                // The match is case-sensitive, so only messages containing exactly "Canceled" are
                // treated as cancellations.
                LogUtils2.logDebug(TAG, "onFailure return error message is cancel")
                return
            }
            bridge.onRequestError(request)
        }

    }

    /**
     * 将翻译结果的坐标按照缩放比例还原至原图尺寸
     *
     * @param coordinate 坐标对象
     * @param scalingRatio 缩放比例
     * @return 原图尺寸下的坐标
     */
    private fun toScaledPoints(coordinate: Coordinate?, scalingRatio: Float): Array<IntArray>? {
        // Each corner is divided by the ratio. For example, with a ratio of 0.5 the point (100,
        // 41) becomes (200, 82). A null coordinate is logged and gives null.
        return coordinate?.let {
            Array(4) { IntArray(2) }.apply {
                this[0][0] = (it.upperLeftCorner[0] / scalingRatio).roundToInt()
                this[0][1] = (it.upperLeftCorner[1] / scalingRatio).roundToInt()
                this[1][0] = (it.upperRightCorner[0] / scalingRatio).roundToInt()
                this[1][1] = (it.upperRightCorner[1] / scalingRatio).roundToInt()
                this[2][0] = (it.lowerRightCorner[0] / scalingRatio).roundToInt()
                this[2][1] = (it.lowerRightCorner[1] / scalingRatio).roundToInt()
                this[3][0] = (it.lowerLeftCorner[0] / scalingRatio).roundToInt()
                this[3][1] = (it.lowerLeftCorner[1] / scalingRatio).roundToInt()
            }
        } ?: run {
            LogUtils2.logDebug(TAG, "getCoordinates null")
            null
        }
    }

    /**
     * A separator is added only once the builder holds text, so leading empty regions leave no
     * gaps. Regions "", "a", "b" give "a\nb", while "a", "", "b" give "a\n\nb". A null result
     * gives null.
     */
    private fun joinOcrText(result: OcrResult?): String? {
        return result?.let {
            StringBuilder().apply {
                for (region in it.regions) {
                    if (this.isNotEmpty()) {
                        this.append("\n")
                    }
                    this.append(region.content)
                }
            }.toString()
        }
    }

    /**
     * 将本地翻译结果集{@code AiToolImageTranslateResult}封装翻译成画面服务端对应的基础数据结构
     * {@link ScreenImageTransResult}
     * 为复用原渲染功能，与现在服务端结果相对应
     *
     * @param localTranslateResult 本地翻译结果
     * @return 包含翻译结果集和翻译角度, 与服务端一一对应的数据类
     */
    private fun toScreenImageTransResult(localTranslateResult: Pair<Boolean,
        AiToolImageTranslateResult?>): ScreenImageTransResult {
        // Converts on-device output into the server result shape so that dealTextResult and
        // dealRenderResultView can handle both routes without changes. The angle falls back to 0
        // when no local result is present.
        val screenImageTransResult = ScreenImageTransResult()
        val imageTranslateResult = ImageTranslateResult()
        val resultItems = mutableListOf<ImageTranslateResultItem>()
        localTranslateResult.second?.result?.translate?.let {
            for (i in it) {
                val resultTranslationItem = ImageTranslateResultItem()
                resultTranslationItem.translateText = i.translateText
                resultTranslationItem.paragraphNo = i.paragraphNo
                resultTranslationItem.sourceText = i.sourceText
                resultTranslationItem.backgroundColor = i.backgroundColor
                resultTranslationItem.textColor = i.textColor
                resultTranslationItem.coordinates = toCoordinate(i.coordinates)
                resultTranslationItem.paragraphCoordinates = toCoordinate(i.paragraphCoordinates)
                resultItems.add(resultTranslationItem)
                imageTranslateResult.setItems(resultItems)
            }
        }

        screenImageTransResult.data = imageTranslateResult
        // 设置翻译图片的角度，无本地结果时为0
        screenImageTransResult.data.angle = localTranslateResult.second?.result?.angle?.toFloat() ?: 0f
        return screenImageTransResult
    }

    /**
     * 构建{@link RenderData}列表，接口返回的{@link ImageTranslateResultItem}数据类需要转换为渲染数据
     *
     * @param data 图像翻译服务端返回的基础数据结构
     * @param scalingRatio 翻译图片的缩放倍数
     * @return 转换后的渲染数据列表，无结果数据时为null
     */
    private fun buildRenderDataList(data: ScreenImageTransResult, scalingRatio: Float): List<DetectedBox>? {
        // Every box gets the same angle and the target language code that is current when this
        // method runs, not the language the request was sent with.
        return data.data?.let {
            val renderDataList = mutableListOf<DetectedBox>()
            it.items?.let { items ->
                for (i in items) {
                    val renderData = DetectedBox(
                        toScaledPoints(i.coordinates, scalingRatio),
                        i.translateText,
                        LanguageManager.getInstance().toLanguage.code,
                        i.paragraphNo,
                        it.angle,
                        i.textColor,
                        i.backgroundColor,
                        toScaledPoints(i.paragraphCoordinates, scalingRatio)
                    )
                    renderDataList.add(renderData)
                }
            }
            renderDataList
        }
    }

    /**
     * {@link ImageTranslateItem#coordinates coordinates}转化成画面的{@link Coordinate}结构
     *
     * @param coordinates 本地翻译返回{@link ImageTranslateItem#coordinates coordinates}
     * @return {@link Coordinate}
     */
    private fun toCoordinate(coordinates: MutableList<Coordinates>?) : Coordinate {
        // A null or empty list leaves the Coordinate empty. A non-empty list is read as
        // upper-left, upper-right, lower-right and lower-left at indices 0 to 3, so it must hold
        // at least four points.
        return Coordinate().also {
            coordinates?.let { coordinatesItem ->
                if (coordinatesItem.isNotEmpty()) {
                    it.setUpperLeftCorner(intArrayOf(coordinatesItem[0].x.roundToInt(),
                            coordinatesItem[0].y.roundToInt()))
                    it.setUpperRightCorner(intArrayOf(coordinatesItem[1].x.roundToInt(),
                            coordinatesItem[1].y.roundToInt()))
                    it.setLowerRightCorner(intArrayOf(coordinatesItem[2].x.roundToInt(),
                            coordinatesItem[2].y.roundToInt()))
                    it.setLowerLeftCorner(intArrayOf(coordinatesItem[3].x.roundToInt(),
                            coordinatesItem[3].y.roundToInt()))
                }
            }
        }
    }

    /**
     * 打印翻译的各个耗时节点
     *
     * @param requestTime 开始请求的时间戳
     * @param resultServerData 服务端返回的翻译结果
     * @param drawRenderResultView 是否渲染结果图
     * @param uploadTime 除去绘制、写盘、比较渲染结果与原图相似度外的时间戳
     * @param onDrawRenderResultViewConsume 渲染耗时
     * @param onCompareRenderImage 比较相似度耗时
     */
    private fun logTranslationCost(requestTime: Long,
        resultServerData: ImageTranslateResult, drawRenderResultView : Boolean,
        uploadTime: Long, onDrawRenderResultViewConsume: Long, onCompareRenderImage: Long) {
        // For example, a request at 1000, handling at 1800, and server times 200 to 500 give
        // serverAllTime 300 and uploadAndDownload 500.
        val serverAllTime = resultServerData.endTime - resultServerData.startTime
        val requestAllTime = uploadTime - requestTime
        val uploadAndDownload = requestAllTime - serverAllTime
        LogUtils2.logInfo("Translation_Cost_Time",
            "================================start=====================================")
        LogUtils2.logInfo("Translation_Cost_Time",
            "start request = $requestTime, ocr cost = ${resultServerData.ocrCost},"
            + " translateCost = ${resultServerData.translateCost}, serverAllTime = $serverAllTime,"
            + " uploadAndDownload = $uploadAndDownload, end response = $uploadTime"
        )
        // The total adds render and similarity time to the request time; it is printed only for
        // render requests.
        if (drawRenderResultView) {
            LogUtils2.logInfo("Translation_Cost_Time",
                "render time $onDrawRenderResultViewConsume, similar time $onCompareRenderImage")
            LogUtils2.logInfo("Translation_Cost_Time",
                "all time exclude result show = ${requestAllTime + onDrawRenderResultViewConsume + onCompareRenderImage}")
        }
        LogUtils2.logInfo("Translation_Cost_Time",
            "=================================end======================================")
    }

    /**
     * Runs on the worker thread posted by translateInBackground, so every bridge call made here
     * happens off the main thread. Unlike dealRenderResultView, it does no screen-change check and
     * does not recycle bitmaps.
     */
    private fun runOcrAndTranslate(request: PresenterRequest, sts: ScreenTranslationModel) {
        val isRenderImage = request.translateOptions().isRenderImage()
        val originMergeStr = StringBuilder()
        val bitmap = request.scaledBitmap()
        val currentLanguage = LanguageManager.getInstance().fromLanguage
        LogUtils2.logInfo(TAG, "ocr bitmap")
        // OCR runs on the scaled bitmap in the current source language. When it yields null,
        // render requests get a stop and then a fail, while text requests get only a fail with no
        // text.
        val ocrResult = sts.ocrManager.value.recognize(bitmap, currentLanguage)
        if (ocrResult == null) {
            if (isRenderImage) {
                sts.bridge.onTranslateStop(request)
            }
            sts.bridge.onTranslateFail(request, null)
            return
        }
        LogUtils2.logInfo(TAG, "translate ocr result")
        // The result is cast unchecked to a flag plus a list of results; the flag picks which of
        // the two mapping branches below is used.
        val translateResult = sts.translateManager.value.translateOcrResult(ocrResult,
            request.translateOptions().isRenderImage()) as Pair<Boolean, List<TranslateResult>?>
        // Unlike joinOcrText, this skips null or empty regions and ends every kept region with
        // "\n", including the last one.
        for (index in 0 until ocrResult.regions.size) {
            val content = ocrResult.regions[index].content
            if (!content.isNullOrEmpty()) {
                originMergeStr.append(ocrResult.regions[index].content + "\n")
            }
        }
        // When the list is null or empty, the failure still passes along the joined OCR text so
        // the bridge can show the recognized source.
        val isOcrNeedTranslation = translateResult.first
        val originTranslateResult = translateResult.second
        // 翻译结果为空时回调失败
        if (originTranslateResult.isNullOrEmpty()) {
            LogUtils2.logDebug(TAG, "translate result is empty!")
            if (isRenderImage) {
                sts.bridge.onTranslateStop(request)
            }
            sts.bridge.onTranslateFail(request, joinOcrText(ocrResult))
            return
        }

        // With the flag set, the OCR result is rewritten from the first result's rawText and the
        // display name of the target language is used. Otherwise the translations are assigned to
        // regions by index, which needs at least as many regions as results, and the first
        // result's to value is used.
        val ocrType = if (isOcrNeedTranslation) {
            TranslateModel.convertOcrResult(ocrResult, originTranslateResult[0].rawText)
            ocrResult.ocrType = 1
            AppContextHolder.getContext().getString(
                LanguageManager.getInstance().toLanguage.nameResId)
        } else {
            originTranslateResult.forEachIndexed { index, result ->
                ocrResult.regions[index].translatedContent = result.translationList.getOrNull(0)
            }
            originTranslateResult[0].to
        }
        // The scaling ratio is passed so that the produced items map back onto the full-size
        // bitmap used for rendering below.
        val toStrResult = TranslateModel.toTranslatedItems(ocrResult, ocrType,
            request.scalingRatio())

        // 生成渲染数据成功时回调结果
        if (toStrResult != null) {
            // Each translated item is followed by "\n", which matches the trailing newline on the
            // merged source text.
            if (!isRenderImage) {
                val translateStr = StringBuilder()
                for (region in toStrResult) {
                    translateStr.append(region.text + "\n")
                }
                sts.bridge.onTextResult(request, originMergeStr.toString(), translateStr.toString())
                LogUtils2.logInfo(TAG, "translate success")
                return
            } else {
                // Renders onto the full-size bitmap. A null bitmap falls through to the common
                // failure path below.
                val resultBitmap = TranslateRenderManager.getInstance().renderTranslation(request.bitmap(),
                    toStrResult, isOcrNeedTranslation)
                if (resultBitmap != null) {
                    sts.bridge.onRenderResult(request, resultBitmap)
                    return
                }
            }
        }
        // Reached when no translated items were produced or rendering returned null.
        LogUtils2.logInfo(TAG, "translate fail")
        if (isRenderImage) {
            sts.bridge.onTranslateStop(request)
        }
        sts.bridge.onTranslateFail(request, joinOcrText(ocrResult))
    }

    /**
     * With no network only onTranslateStop is sent; no failure or retry callback follows.
     */
    private fun requestImageTranslate(request: PresenterRequest) {
        if (!NetStateUtils.isNetworkAvailable()) {
            bridge.onTranslateStop(request)
            return
        }
        // The previous call is cancelled first, and its onFailure is then dropped as a
        // cancellation.
        imageTransCall?.cancel()
        // The upload image is gzip-compressed. A compression IOException leads to a retry instead
        // of a failure, and no call is sent.
        val requestParam = try {
            val languageManager = LanguageManager.getInstance()
            val from = languageManager.fromLanguage.code
            val to = languageManager.toLanguage.code
            ScreenImageTransRequestParam(from, to,
                GzipUtils.gzipToBytes(request.uploadImage()))
        } catch (e: IOException) {
            // 请求数据压缩失败，通知重试
            LogUtils2.logInfo(TAG, "translate ${e.stackTraceToString()}, retry")
            bridge.onRetryTranslate(request)
            return
        }

        // Storing the new call here is what lets ImageTransCallback accept this call's response
        // and reject older ones.
        imageTransCall = requestHelper.screenImageTrans(requestParam, ImageTransCallback(request))
    }

    /**
     * Runs on the caller's thread and can block until the engine returns a result.
     */
    private fun translateLocally(request: PresenterRequest) {
        TranslateManager.getInstance().init()
        // 获取翻译结果
        val translateModel = TranslateManager.getInstance()
            .translateImage(request.scaledBitmap(), request.translateOptions().isRenderImage())
        // Failure cases: a null result, or error code 800005, returns with no callback. Code
        // 200011 shows a toast chosen by render mode and sends a stop one second later. Any other
        // failure reports a request error. A true flag with a null result also returns silently.
        if (!translateModel.first || translateModel.second == null) {
            if (translateModel.second == null) {
                return
            }

            if (translateModel.second?.errorCode == 800005) {
                return
            }

            // 端侧查询语言包下载
            if (translateModel.second?.errorCode == 200011) {
                if (request.translateOptions().isRenderImage()) {
                    ToastHelper.showToast(Strings.screen_translate_text_model_downloading)
                } else {
                    ToastHelper.showToast(Strings.screen_translate_no_rendering_text_model_downloading)
                }
                // 等待一秒后通知
                ThreadUtils.postToMainDelayed({ bridge.onTranslateStop(request) }, 1000L)
                return
            }

            bridge.onRequestError(request)
            return
        }

        // Only an IOException is caught here, and it reports a fail without a stop, even in render
        // mode.
        try {
            val conversionResult = toScreenImageTransResult(translateModel)
            if (request.translateOptions().isRenderImage()) {
                dealRenderResultView(request, conversionResult)
            } else {
                dealTextResult(request, conversionResult)
            }
        } catch (e: IOException) {
            bridge.onTranslateFail(request, null)
        }
    }

    /**
     * The local route is taken only when the network is connected and ContextUtils reports type
     * -1; every other state uses the server route, including having no connection, which
     * requestImageTranslate then turns into a stop.
     */
    override fun translate(request: PresenterRequest) {
        LogUtils2.logInfo(TAG, "translate")
        // 满足条件时走端侧翻译，否则请求服务端翻译
        if (NetworkUtils.isNetworkConnected(AppContextHolder.getContext())
            && ContextUtils.getNetworkType(AppContextHolder.getContext()) == -1 ) {
            translateLocally(request)
        } else {
            requestImageTranslate(request)
        }

    }

    /**
     * 后台线程进行ocr和翻译
     *
     * @param request 请求参数
     */
    override fun translateInBackground(request: PresenterRequest) {
        // Returns immediately, and the OCR and translation work runs on the worker thread.
        ThreadUtils.postToWork {
            runOcrAndTranslate(request, this)
        }
    }

    /**
     * Nulling imageTransCall makes any in-flight onResponse fail its identity check, and
     * TranslateManager is initialized again in the same way translateLocally does before each use.
     */
    override fun cancel() {
        imageTransCall?.cancel()
        imageTransCall = null
        TranslateManager.getInstance().init()
    }

}
