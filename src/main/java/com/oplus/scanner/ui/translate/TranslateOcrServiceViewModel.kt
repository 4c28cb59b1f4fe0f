/*
 * Translates one captured bitmap and exposes the source image, the shown image, the loading state
 * and errors as LiveData. setRotation loads the temporary bitmap. translateBitmap then picks one
 * of two paths on a worker thread: the Omni path translates the whole image in a single call, and
 * the OCR path recognizes text, translates the regions through callbacks and renders the result
 * onto the image. Both paths end in updateTranslateResult, which stores translateData on the main
 * thread and swaps the shown bitmap. Each failure pairs updateTranslateResult(null) with a posted
 * error code, and cancelTranslate causes later results to be dropped until translateBitmap runs
 * again.
 */
package com.oplus.scanner.ui.translate

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.coloros.translate.engine.info.TranslateResult
import com.coloros.ocrservice.OcrResult
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.core.others.DetectTemp
import com.oplus.scanner.common.utils.Constants.ErrorType
import com.oplus.scanner.common.utils.Constants.OcrResultCode
import com.oplus.scanner.common.utils.Constants.TranslateResultCode
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.WorkExecutor
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import com.oplus.scanner.unit.translate.engine.model.TranslateModel
import com.oplus.scanner.unit.translate.engine.ocr.OcrManager
import com.oplus.scanner.unit.translate.engine.omni.OmniTranslator
import com.oplus.scanner.unit.translate.engine.translate.OcrTranslateCallback
import com.oplus.scanner.unit.translate.engine.translate.TranslateErrorCallback
import com.oplus.scanner.unit.translate.engine.translate.TranslateListener
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager
import com.oplus.scanner.unit.translate.engine.utils.OmniTranslateUtils
import inject.Inject
import app.inject.FieldInjector
import app.translate.render.TranslateRenderManager
import listener.ResultViewListener
import java.lang.ref.WeakReference

class TranslateOcrServiceViewModel : ViewModel() {

    companion object {
        private const val TAG = "TranslateEngine.TranslateOcrServiceViewModel"
    }

    /**
     * This is read when the ViewModel is built, so TranslateApp.onCreate must already have stored
     * the application.
     */
    private val application = TranslateApp.translateApp.application

    /**
     * Holds the source bitmap loaded by setRotation, which translateBitmap reads on its worker
     * thread.
     */
    private val bitmapData by lazy { MutableLiveData<Bitmap>() }
    /**
     * Holds the bitmap on screen: the source while loading or after a failure, and the translated
     * bitmap after success or after toggleShowBitmap.
     */
    private val showBitmapData by lazy { MutableLiveData<Bitmap>() }
    /**
     * Pairs an error category with a code, either from the matching result-code enum or passed on
     * from an engine callback.
     */
    private var errorData = MutableLiveData<Pair<ErrorType, Int>>()
    private val loadingStatus by lazy { MutableLiveData<Boolean>() }


    /**
     * Set when a translation starts; updateTranslateResult measures the elapsed time from this
     * value.
     */
    private var translateStartTime: Long = 0
    private var translateData: TranslateData? = null
    /**
     * Set by cancelTranslate and cleared by translateBitmap; while it is true,
     * updateTranslateResult drops every result.
     */
    private var isTranslateTimeOut = false

    private val omniTranslator by lazy { OmniTranslator() }
    /**
     * Filled by FieldInjector in init; every use is null-safe, so without a binding the
     * notifications are skipped.
     */
    @Inject
    private var resultListener : ResultViewListener? = null

    init {
        FieldInjector.inject(this)
    }

    fun getBitmapLiveData(): LiveData<Bitmap> = bitmapData

    fun getLoadingStatusLiveData(): LiveData<Boolean> = loadingStatus
    fun getShowBitmapLiveData(): LiveData<Bitmap> = showBitmapData
    fun getErrorData(): LiveData<Pair<ErrorType, Int>> = errorData



    /**
     * Gives the degrees the source is turned before OCR or Omni translation; output is turned back
     * by 360 minus this value.
     */
    private var rotation = 0

    fun getPageState(): TranslateData? {
        return translateData
    }

    /**
     * Returns false whenever translateData is null; otherwise the translated bitmap must be on
     * screen and both texts must be non-empty.
     */
    fun hasValidResult(): Boolean {
        if (showBitmapData.getValue() != translateData?.translateBitmap) {
            return false
        }

        val srcString = translateData?.srcString
        if (srcString.isNullOrEmpty()) {
            return false
        }

        val translateString = translateData?.translateString
        if (translateString.isNullOrEmpty()) {
            return false
        }

        return true
    }

    /**
     * The temporary bitmap is loaded only once; if bitmapData already holds one, only the stored
     * rotation changes.
     */
    fun setRotation(rotation: Int) {
        this.rotation = rotation
        val curBitmap = bitmapData.getValue()
        if (curBitmap != null) {
            return
        }

        WorkExecutor.execute {
            // On success the loading state stays true until a result or cancelTranslate clears it;
            // only a missing temporary bitmap clears it here.
            loadingStatus.postValue(true)
            val bitmap: Bitmap? = DetectTemp.loadTempBitmap()
            if (bitmap != null) {
                bitmapData.postValue(bitmap)
                showBitmapData.postValue(bitmap)
            } else {
                loadingStatus.postValue(false)
            }
        }

    }


    fun translateBitmap(force: Boolean) {
        LogUtils2.logDebug(TAG, "translateBitmap, start translate bitmap")
        // This is cleared first so that an earlier cancelTranslate does not suppress this run's
        // result.
        isTranslateTimeOut = false
        // An existing translated bitmap is reused when the flag is set
        if (force) {
            if (translateData?.translateBitmap != null) {
                return
            }
        }
        WorkExecutor.execute {
            // Read on the worker thread: if setRotation's postValue has not reached the main
            // thread yet, the value is null and nothing runs.
            val bitmap = bitmapData.getValue()
            if (bitmap == null) {
                return@execute
            }
            loadingStatus.postValue(true)
            // Shows the source during loading and drops the previous result, so hasValidResult
            // stays false until the new result is delivered.
            showBitmapData.postValue(bitmap)
            translateData = null
            if (OmniTranslateUtils.shouldShowOmniEntry(application)) {
                translateByOmni(bitmap)
            } else {
                ocrAndTranslateBitmap(bitmap)
            }
        }
    }

    /**
     * Translates the whole image in one blocking call. The result pair holds the rendered bitmap
     * first, then a text list with the source text at index 0 and the translation at index 1.
     */
    private fun translateByOmni(bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "translateByOmni")
        translateStartTime = System.currentTimeMillis()
        try {
            // With no network, no request is made and NO_NETWORK is posted instead.
            if (!NetworkUtils.isNetworkAvailable(application)) {
                LogUtils2.logWarn(TAG, "translateByOmni, no network!")
                updateTranslateResult(null)
                errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_NETWORK.code))
                return
            }
            var netWorkError = false
            val result = omniTranslator.translateBitmap(correctBitmapDirection(bitmap), object : TranslateErrorCallback {
                override fun onError(errorCode: Int, errorMsg: String) {
                    LogUtils2.logWarn(TAG, "translateByOmni,network error!")
                    // The flag is only recorded here; after translateBitmap returns, it decides
                    // between the network error code and the no-result code.
                    netWorkError = true
                }
            })
            val texts = result?.second
            val originText = texts?.get(0)
            val translatedText = texts?.get(1)
            // A null result or an empty text counts as no result. A text list shorter than two
            // entries throws, and the catch below reports it as INNER_EXCEPTION.
            if (result == null || originText.isNullOrEmpty() || translatedText.isNullOrEmpty()) {
                LogUtils2.logError(TAG, "translateByOmni, no result!")
                updateTranslateResult(null)
                if (netWorkError) {
                    errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.OMNI_NET_WORK_ERROR.code))
                    netWorkError = false
                }else{
                    errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_RESULT.code))
                }
                return
            }
            translateData = TranslateData()
            translateData!!.srcBitmap = bitmap
            // The engine worked on the rotated image, so its output is turned back; for example,
            // rotation 90 is undone by turning 270.
            translateData!!.translateBitmap = recorrectBitmapDirection(result.first)
            translateData!!.srcString = originText
            translateData!!.translateString = translatedText
            translateData!!.fromLanguage = LanguageManager.getInstance().fromLanguage
            translateData!!.toLanguage = LanguageManager.getInstance().toLanguage

            updateTranslateResult(translateData)
            LogUtils2.logInfo(TAG, "translateByOmni, success")
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "translateByOmni, fail!, ${e.message}")
            updateTranslateResult(null)
            errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.INNER_EXCEPTION.code))
        }
    }

    /**
     * Second step of the OCR path, run on a worker thread after OCR succeeds. It records the
     * language pair and hands the regions to TranslateManager, whose callback leads to
     * renderResult.
     */
    private fun translateOcrResult(ocrResult: OcrResult) {
        LogUtils2.logDebug(TAG, "translateOcrResult")
        translateStartTime = System.currentTimeMillis()
        translateData?.fromLanguage = LanguageManager.getInstance().fromLanguage
        translateData?.toLanguage = LanguageManager.getInstance().toLanguage
        val listener = TranslateResultCallback(WeakReference(this), ocrResult)
        TranslateManager.getInstance().translateOcrResult(ocrResult, listener)
    }

    /**
     * Delivers a result, or null for failure, after the minimum loading time. For example, a
     * result 400 ms after translateStartTime waits 1100 ms, while one after 2000 ms is posted at
     * once.
     */
    private fun updateTranslateResult(translateData: TranslateData?) {
        val interval = Math.abs(System.currentTimeMillis() - translateStartTime)
        LogUtils2.logDebug(TAG, "updateTranslateResult-isTranslateTimeOut = $isTranslateTimeOut")
        // A cancelled run is dropped here, and the flag is checked again inside the runnable, so a
        // cancel during the wait also discards the result.
        if (isTranslateTimeOut){
            return
        }
        // Keep the loading state visible for at least 1500 ms
        val delayDuration = if (interval < 1500L) 1500L - interval else 0L
        ThreadUtils.postToMainDelayed(Runnable {
            if (isTranslateTimeOut) {
                return@Runnable
            }
            LogUtils2.logDebug(TAG, "update translate result")
            // Written on the main thread and replaces whatever the worker paths stored; a null
            // value makes hasValidResult false and toggleShowBitmap do nothing.
            this.translateData = translateData
            loadingStatus.postValue(false)
            // With no translated bitmap, the source posted at the start of the run stays on
            // screen.
            translateData?.translateBitmap?.let {
                showBitmapData.postValue(it)
            }
        }, delayDuration)
    }

    /**
     * Turns the bitmap by rotation degrees. A multiple of 360, or a null from correctRotation,
     * returns the input unchanged, so this never returns null.
     */
    private fun correctBitmapDirection(bitmap: Bitmap): Bitmap {
        LogUtils2.logDebug(TAG, "correctBitmapDirection correctBitmapDirection=$rotation")
        var formatBitmap: Bitmap? = bitmap

        var correctBitmapDirection: Int = this.rotation
        if (correctBitmapDirection % 360 != 0) {
            formatBitmap = ImageUtils.correctRotation(bitmap, correctBitmapDirection, false)
        }

        if (formatBitmap == null) {
            formatBitmap = bitmap
        }

        return formatBitmap
    }

    /**
     * Final step of the OCR path: the Boolean in the pair marks smooth mode, and the second value
     * is cast to a list of TranslateResult.
     */
    private fun renderResult(ocrResult: OcrResult, translateResult: Pair<Boolean, *>) {
        val bitmap = translateData?.srcBitmap
        if (bitmap == null) {
            updateTranslateResult(null)
            errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_RESULT.code))
            return
        }

        val isSmooth = translateResult.first
        val translateResultList = translateResult.second as List<TranslateResult>?
        if (translateResultList.isNullOrEmpty()) {
            updateTranslateResult(null)
            errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_RESULT.code))
            return
        }

        LogUtils2.logDebug(TAG, "render result isSmooth=$isSmooth")
        val toLanguage: String
        // Smooth mode takes the first result's rawText and lets TranslateModel spread it over the
        // OCR result; the target language is the localized name of the current toLanguage.
        if (isSmooth) {
            TranslateModel.convertOcrResult(ocrResult, translateResultList[0].rawText)
            ocrResult.ocrType = 1

            toLanguage = application.getString(LanguageManager.getInstance().toLanguage.nameResId)


        } else {
            // Matches results to regions by index, so regions must have at least as many entries
            // as the list; a result with no translation gives the region null.
            for (i in translateResultList.indices) {
                val translateResult = translateResultList[i]
                ocrResult.regions[i].translatedContent = translateResult.translationList.getOrNull(0)
            }

            // In this mode the target language comes from the first result, not from
            // LanguageManager.
            toLanguage = translateResultList[0].to
        }

        // The joined texts become the page strings that hasValidResult checks.
        val originAndTranslatedText: Pair<String?, String?> = TranslateModel.joinRegionTexts(ocrResult, isSmooth)
        translateData?.srcString = originAndTranslatedText.first
        translateData?.translateString = originAndTranslatedText.second

        val translatedItems = TranslateModel.toTranslatedItems(ocrResult, toLanguage)
        if (translatedItems == null) {
            updateTranslateResult(null)
            errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_RESULT.code))
            return
        }

        // Listeners get the items and the rendered bitmap in the rotated orientation used for OCR,
        // before it is turned back.
        resultListener?.onTranslatedItems(null, translatedItems)

        val correctBitmap = correctBitmapDirection(bitmap)
        val translateBitmap = TranslateRenderManager.getInstance()
            .renderTranslation(correctBitmap, translatedItems, isSmooth)
        if (translateBitmap != null) {
            resultListener?.onTranslatedBitmap(null, translateBitmap)
        }
        // Stored in the source orientation, matching srcBitmap, so that toggleShowBitmap swaps
        // between like-oriented images.
        translateData?.translateBitmap = recorrectBitmapDirection(translateBitmap)
        updateTranslateResult(translateData)
    }

    /**
     * Undoes correctBitmapDirection by turning 360 minus rotation: rotation 90 gives 270, and
     * rotation 0 gives 360, which is skipped as a multiple of 360.
     */
    private fun recorrectBitmapDirection(bitmap: Bitmap?): Bitmap? {
        var correctedBitmap = bitmap

        var reCorrectAngle: Int = 360 - this.rotation
        LogUtils2.logDebug(TAG, "reCorrectBitmapDirection reCorrectAngle=$reCorrectAngle")

        if (reCorrectAngle % 360 != 0) {


            correctedBitmap = ImageUtils.correctRotation(correctedBitmap, reCorrectAngle, false)
        }
        return correctedBitmap
    }

    /**
     * Does nothing unless both bitmaps exist and something is shown. Any shown bitmap other than
     * the source switches to the source, and DI.translate receives true only when the translated
     * bitmap becomes visible.
     */
    fun toggleShowBitmap() {
        val curBitmap = showBitmapData.getValue()
        val srcBitmap = translateData?.srcBitmap
        val trBitmap = translateData?.translateBitmap
        if (curBitmap == null || srcBitmap == null || trBitmap == null) {
            return
        }

        if (curBitmap == srcBitmap) {
            showBitmapData.postValue(trBitmap)
            DI.translate.switchTranslateResult(true)
        } else {
            showBitmapData.postValue(srcBitmap)
            DI.translate.switchTranslateResult(false)
        }


    }


    /**
     * First step of the OCR path: it creates translateData holding the source, runs OCR on the
     * rotated bitmap and continues in OcrResultCallback.
     */
    private fun ocrAndTranslateBitmap(bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "ocrAndTranslateBitmap, start ocr bitmap")

        try {

            resultListener?.onSourceBitmap(null, bitmap)
            translateData = TranslateData()
            translateData!!.srcBitmap = bitmap

            val listener = OcrResultCallback(WeakReference(this))
            val correctBitmap = correctBitmapDirection(bitmap)
            OcrManager.getInstance().recognizeBitmap(correctBitmap, LanguageManager.getInstance().fromLanguage, listener)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "ocrAndTranslateBitmap, error = ${e.toString()}")
            updateTranslateResult(null)
            errorData.postValue(Pair(ErrorType.OcrType, OcrResultCode.EXCEPTION.code))
        }
    }


    /**
     * Holds the ViewModel weakly, so once it has been collected, results and errors are ignored.
     */
    class OcrResultCallback(private val viewModel: WeakReference<TranslateOcrServiceViewModel>) :
        OcrTranslateCallback {

        override fun onResult(result: OcrResult) {
            LogUtils2.logDebug(TAG, "ocrBitmap, onResult")
            val model = viewModel.get()
            if (model == null) {
                return
            }
            // Translation continues on a WorkExecutor thread rather than on the thread that
            // delivered the OCR result.
            WorkExecutor.execute { model.translateOcrResult(result) }
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            LogUtils2.logError(TAG, "ocrBitmap, onError errorCode=$errorCode errorMsg=$errorMsg")
            val model = viewModel.get()
            if (model == null) {
                return
            }

            model.updateTranslateResult(null)
            // The OCR engine's own error code is posted under OcrType.
            model.errorData.postValue(Pair(ErrorType.OcrType, errorCode))
        }
    }

    /**
     * Carries the OCR result through the translation call so that renderResult can fill in its
     * regions.
     */
    class TranslateResultCallback(
        private val viewModel: WeakReference<TranslateOcrServiceViewModel>,
        private val ocrResult: OcrResult
    ) : TranslateListener {

        override fun onResult(translateResult: Pair<Boolean, *>) {
            LogUtils2.logDebug(TAG, "translateOcrResult onTranslateResult")
            val model = viewModel.get()
            if (model == null) {
                return
            }
            // A null or empty result list is reported as NO_RESULT before any rendering.
            val list = translateResult.second as Collection<*>?
            if (list.isNullOrEmpty()) {
                model.updateTranslateResult(null)

                model.errorData.postValue(Pair(ErrorType.TranslateType, TranslateResultCode.NO_RESULT.code))
                return
            }
            model.renderResult(ocrResult, translateResult)
        }

        override fun onError(errorCode: Int, errorMsg: String) {
            LogUtils2.logError(TAG, "translateOcrResult onTranslateError $errorCode $errorMsg")
            val model = viewModel.get()
            if (model == null) {
                return
            }
            model.updateTranslateResult(null)
            // Engine error codes are passed on unchanged under TranslateType.
            model.errorData.postValue(Pair(ErrorType.TranslateType, errorCode))
        }
    }

    /**
     * Afterwards hasValidResult is false, toggleShowBitmap does nothing and translateBitmap(true)
     * runs again; the LiveData bitmaps are kept.
     */
    fun releaseData() {
        LogUtils2.logDebug(TAG, "release data")
        translateData = null
    }


    /**
     * Hides loading at once and marks the run cancelled so that its later result is discarded; the
     * engine call is not stopped here.
     */
    fun cancelTranslate() {
        loadingStatus.postValue(false)
        isTranslateTimeOut = true
    }

}
