/*
 * Runs formula recognition on a scanned image and converts the recognized LaTeX into Word, PDF or
 * picture downloads, exposing every outcome through LiveData. Recognition either arrives through
 * onOcrResult, which pairs it with the bitmap that loadBitmap posted, or runs here through
 * detectFormulaAsync. Either way, the parsed formula is stored in FormulaDetectDataManager and its
 * HTML URL is published. Each convertLatexTo method joins the expressions and sends them to the
 * query service, reads a download URL from the JSON reply, and hands it to downloadFile.
 * downloadFile saves the body to a file or decodes it to a bitmap. Every flow resets the shared
 * startTime, and all telemetry calls are measured from it.
 */
package com.oplus.docscanner.ui.document.mainpage.formula

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.os.SystemClock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.oplus.docscanner.common.utils.ImageUtils

import app.log.DocScannerLog

import com.oplus.docscanner.common.utils.FilesUtils2
import com.oplus.docscanner.common.utils.NetworkUtils
import com.oplus.docscanner.common.utils.TaskTimeLogger
import com.oplus.docscanner.common.utils.ThreadUtils
import com.oplus.docscanner.host.cloud.formula.FormulaConverResult

import valvono.bridge.ValvoNoBridge

import res.StringResources

import registry.ConverterRegistry

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * 公式识别的ViewModel，持有Application对象
 */
class FormulaViewModel(private val context: Application) : ViewModel() {
    /**
     * TAG is used by every log call in this class.
     */
    companion object {
        private const val TAG = "DocumentFormulaViewModel"
    }

    /**
     * Elapsed-realtime timestamp reset by loadBitmap, detectFormulaAsync and each conversion.
     * Every ValvoNoBridge.detectFormula call reports against it, so the most recently started flow
     * overwrites it for the others.
     */
    private var startTime: Long = 0

    /**
     * Filled by loadBitmap and read synchronously through value in onOcrResult, which clears it
     * afterwards. Because it is set with postValue, value changes only once the main thread
     * delivers it.
     */
    private val _sourceBitmap = MutableLiveData<Bitmap>()
    val sourceBitmap: LiveData<Bitmap> get() = _sourceBitmap

    /**
     * Receives the "html_url" of a successful recognition; clearHtmlUrl resets it to null.
     */
    private val _htmlUrl = MutableLiveData<String>()

    /**
     * Set to true when a non-preview conversion starts. Set back to false when a download is saved
     * or decoded, or when setLatexConvertErrorCode runs.
     */
    private val _loading = MutableLiveData<Boolean>()
    private val _resultPicture = MutableLiveData<Bitmap>()
    val resultPicture: LiveData<Bitmap> get() = _resultPicture

    /**
     * Picture conversions decode into this when toPreview is false; with toPreview true they go to
     * _resultPicture instead.
     */
    private val _downloadedBitmap = MutableLiveData<Bitmap?>()
    private val _downloadedFile = MutableLiveData<File?>()
    val downloadedFile: LiveData<File?> get() = _downloadedFile

    /**
     * Recognition errors and preview-conversion errors land here, while non-preview conversion
     * errors go to _latexErrorCode; setErrorCode chooses between them.
     */
    private val _errorCode = MutableLiveData<Int>()

    private val _latexErrorCode = MutableLiveData<Int>()

    val latexErrorCode: LiveData<Int> get() = _latexErrorCode
    val downloadedBitmap: LiveData<Bitmap?> get() = _downloadedBitmap

    val loading: LiveData<Boolean> get() = _loading
    /**
     * errorCode and htmlUrl are typed as MutableLiveData, so callers can write to them as well as
     * observe them.
     */
    val errorCode: MutableLiveData<Int> get() = _errorCode
    val htmlUrl: MutableLiveData<String> get() = _htmlUrl

    /**
     * Both services come from ConverterRegistry and may be null. Each use goes through ?.let, so a
     * null service makes the call return without posting any result or error.
     */
    private var detector = ConverterRegistry.getFormulaDetector()
    private var converter = ConverterRegistry.getQueryService()

    /**
     * Expects result.text to be JSON with a "tex" key and, on success, an "html_url" key.
     * getString throws when a key is missing; onOcrResult catches that and turns it into code 103.
     */
    private fun ocrFormulaTextResult(result: FormulaConverResult, bitmap: Bitmap) {
        DocScannerLog.debug(TAG, "ocrFormulaTextResult $this")

        val jsonObject = JSONObject(result.text)
        // The manager is emptied first, so afterwards it holds at most this single result, stored
        // at index 0. Its bounds are the whole bitmap because one recognition covers the full
        // image.
        FormulaDetectDataManager.getInstance().clearFormulaDataList()

        val tex = jsonObject.getString("tex")
        val data = FormulaData(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()),
            0f,
            tex
        )

        val list: MutableList<String> = ArrayList<String>()
        // An empty tex or exactly "\r\n" counts as no formula. For example, tex "\r\n" adds
        // nothing, the count stays 0 after the clear, and 104 is posted before html_url is read.
        if (tex.isNotEmpty() && tex !="\r\n") {
            FormulaDetectDataManager.getInstance().addFormulaData(0,data)
            list.add(data.formula)
        }

        val formulaCount = FormulaDetectDataManager.getInstance().getFormulaCount()
        if (formulaCount == 0) {
            postErrorCode(104)
            return
        }
        val htmlUrl = jsonObject.getString("html_url")
        _htmlUrl.postValue(htmlUrl)
        // Service code 0 records a success exposure together with the detection telemetry.
        reportConvertDone(0)
    }

    @SuppressLint("CheckResult")
    private fun detectFormulaAsync(bitmap: Bitmap) {
        // The recognizer is called on a work thread. A code of 0 goes to ocrFormulaTextResult, any
        // other code is posted as the error, and a thrown error becomes 101.
        startTime = SystemClock.elapsedRealtime()
        ThreadUtils.postToWork {
            TaskTimeLogger.logStart("formula","detect formula")
            val resultObservable = detector?.recognize(bitmap)
            resultObservable?.let {
                it.subscribe({ result ->
                    if (result.code == 0) {
                        ocrFormulaTextResult(result, bitmap)
                    } else {
                        postErrorCode(result.code)
                    }
                    // The end time is logged only in the result callback, never in the error
                    // callback.
                    TaskTimeLogger.logEnd("formula","detect formula")
                }, { throwable ->
                    DocScannerLog.debug(TAG, "getLatexDate  throwable: ${throwable.message}")
                    postErrorCode(101)
                })
            }
        }
    }

    /**
     * Prefixes every expression with " \n ", where the \n is a literal backslash and n rather than
     * a newline. For example, ["a","b"] gives " \n a \n b", and an empty list gives "".
     */
    private fun connectLatexExpressions(latexExpressions: List<String>): String {
        val sb = StringBuilder()
        for (expression in latexExpressions) {
            sb.append(" \\n ").append(expression)
        }
        return sb.toString()
    }

    /**
     * Codes 1, 2 and 3 map to "word", "pdf" and "image", with success sent as 1 and failure as 0.
     * Any other code records nothing.
     */
    private fun trackConvertFormat(formatCode: Int, success: Boolean) {
        when (formatCode) {
            1 -> {
                ValvoNoBridge.formulaResultSave("word", if (success) 1 else 0)
            }

            2 -> {
                ValvoNoBridge.formulaResultSave("pdf", if (success) 1 else 0)
            }

            3 -> {
                ValvoNoBridge.formulaResultSave("image", if (success) 1 else 0)
            }

            else -> {

            }
        }
    }

    /**
     * When hasError is true, only detectFormula is reported and the success exposure is skipped;
     * downloadFile passes true after a successful save.
     */
    private fun reportConvertDone(serviceCode: Int, hasError: Boolean = false) {
        if (!hasError) {
            ValvoNoBridge.formulaResultExposure(1)
        }
        ValvoNoBridge.detectFormula(true, 0, serviceCode, startTime)
    }

    /**
     * With decodeBitmap false, the stream is copied to outputFile in 4096-byte chunks and then the
     * file is posted. With decodeBitmap true, it is decoded to a bitmap, and a null decode throws
     * an IOException that downloadFile turns into 109. Loading is turned off only after the
     * content has been written or decoded.
     */
    private fun saveResponseBody(response: Response, decodeBitmap: Boolean, outputFile: File?, toPreview: Boolean) {
        response.body?.byteStream().use { inputStream ->
            inputStream?.let {
                if (!decodeBitmap) {
                    val outputStream = FileOutputStream(outputFile?.path)
                    try {
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        // read returns -1 at end of stream, so the loop stops on any result of 0
                        // or below.
                        while (it.read(buffer).also { bytesRead = it } > 0) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    } finally {
                        outputStream.close()
                    }
                    postLoading(false)
                    postDownloadedFile(outputFile)
                } else {
                    val bitmap = BitmapFactory.decodeStream(it) ?: throw IOException("bitmap decode failed")
                    postLoading(false)
                    // A preview bitmap goes to resultPicture; otherwise it goes to
                    // downloadedBitmap.
                    if (toPreview) {
                        setResultPicture(bitmap!!)
                    } else {
                        postDownloadedBitmap(bitmap)
                    }
                }
            }
        }
    }

    /**
     * A new OkHttpClient enqueues the request, and its callbacks run on OkHttp threads, so every
     * state change here goes through postValue. A transport failure gives 110, a non-2xx reply
     * gives 110 joined with the status, and an IOException while saving gives 109; setErrorCode
     * routes each of them by toPreview.
     */
    private fun downloadFile(fileUrl: String, outputFile: File?, decodeBitmap: Boolean, toPreview: Boolean, convertFormatCode: Int) {
        ThreadUtils.postToMain {
            val client = OkHttpClient()
            val request = Request.Builder().url(fileUrl).build()
            val call = client.newCall(request)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    DocScannerLog.debug(TAG, "downloadfile onFailure ${e.message}")
                    trackConvertFormat(convertFormatCode, false)
                    setErrorCode(toPreview, 110)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        if (response.isSuccessful) {
                            trackConvertFormat(convertFormatCode, true)
                            saveResponseBody(response, decodeBitmap, outputFile, toPreview)
                            reportConvertDone(0, true)
                        } else {
                            trackConvertFormat(convertFormatCode, false)
                            // 错误码由"110"与HTTP状态码拼接，解析失败时取110
                            val errorCode = ("110" + response.code).parseIntOrDefault(110)
                            // For HTTP 404 the joined string "110404" parses to 110404.
                            setErrorCode(toPreview, errorCode)
                        }
                    } catch (e: IOException) {
                        trackConvertFormat(convertFormatCode, false)
                        setErrorCode(toPreview, 109)
                        DocScannerLog.debug(TAG, "downloadfile onResponse ${e.message}")
                    } finally {
                        // The body and the response are closed on every path, including after a
                        // failed save.
                        response.body?.close()
                        response.close()
                    }
                }
            })
        }
    }

    /**
     * Any Throwable thrown by toInt yields default; for example, "abc" returns the fallback. This
     * is a member extension, so it can only be called where this ViewModel is in scope.
     */
    fun String.parseIntOrDefault(default: Int) = try {
        this.toInt()
    } catch (t: Throwable) {
        default
    }

    /**
     * Returns null for a null or empty body, or when "msg" is not exactly "success"; otherwise
     * returns "url". A body that is not JSON, or lacks either key, throws JSONException.
     */
    private fun parseUrlFromResult(result: String?): String? {
        if (result.isNullOrEmpty()) {
            return null
        }
        val jsonObject = JSONObject(result)
        return if ("success" == jsonObject.getString("msg")) {
            jsonObject.getString("url")
        } else {
            null
        }
    }

    private fun postDownloadedFile(file: File?) {
        _downloadedFile.postValue(file)
    }

    private fun postDownloadedBitmap(bitmap: Bitmap) {
        _downloadedBitmap.postValue(bitmap)
    }

    private fun postLoading(value: Boolean) {
        _loading.postValue(value)
    }

    /**
     * Besides posting the code, this records a failure exposure and a failed detection measured
     * from startTime.
     */
    private fun postErrorCode(errorCode: Int){
        _errorCode.postValue(errorCode)
        ValvoNoBridge.formulaResultExposure(0)
        ValvoNoBridge.detectFormula(false, 0, errorCode, startTime)
    }

    /**
     * Decoding runs through ValvoNoBridge.execute: a null path gives 106 and a failed decode gives
     * 105. On success the bitmap is posted and startTime reset before the network check, so a 100
     * error still leaves the bitmap available. Recognition is not started here.
     */
    fun loadBitmap(srcBitmap: String?) {
        DocScannerLog.debug(TAG, "loadBitmap srcBitmap $srcBitmap")
        ValvoNoBridge.execute {
            if (srcBitmap != null) {
                val bitmap = ImageUtils.decodeFileSafely(File(srcBitmap))
                if (bitmap == null) {
                    postErrorCode(105)
                }else {
                    DocScannerLog.debug(TAG, "loadBitmap $bitmap")
                    _sourceBitmap.postValue(bitmap)
                    startTime = SystemClock.elapsedRealtime()
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        postErrorCode(100)
                    }
                }
            }else {
                postErrorCode(106)
            }
        }
    }

    /**
     * Uses the bitmap held by FormulaDetectDataManager and needs both network and bitmap. A
     * missing bitmap reports 107 even when the network is also down; only a present bitmap with no
     * network reports 100.
     */
    fun loadDetectedBitmap() {
        ValvoNoBridge.execute {
            val bitmap = FormulaDetectDataManager.getInstance().sourceBitmap
            if (NetworkUtils.isNetworkConnected(context) && bitmap != null) {
                detectFormulaAsync(bitmap)
            } else {
                if (bitmap == null) {
                    postErrorCode(107)
                } else {
                    postErrorCode(100)
                }
            }
        }
    }

    fun clearSourceBitmap() {
        _sourceBitmap.postValue(null)
    }

    fun clearHtmlUrl() {
        _htmlUrl.postValue(null)
    }

    /**
     * Preview errors go to errorCode through postErrorCode, and all others to latexErrorCode.
     */
    fun setErrorCode(toPreview: Boolean, errorCode: Int) {
        DocScannerLog.debug(TAG, "setErrorCode, toPreview=$toPreview, errorCode=$errorCode")
        if (toPreview) {
            postErrorCode(errorCode)
        }else {
            setLatexConvertErrorCode(errorCode)
        }
    }

    /**
     * Reads the source bitmap posted by loadBitmap. A null result gives 102, a missing bitmap
     * gives 105, and a parse exception gives 103. The source bitmap is cleared afterwards whatever
     * the outcome.
     */
    fun onOcrResult(result: FormulaConverResult?) {
        val bitmap = _sourceBitmap.value
        if (result == null) {
            postErrorCode(102)
        } else {
            if (bitmap == null) {
                postErrorCode(105)
            }else {
                try {
                    ocrFormulaTextResult(result,bitmap)
                } catch (e: Exception) {
                    postErrorCode(103)
                    DocScannerLog.error(TAG, "ocrFormulaTextResult error=$e")
                }
            }
        }
        clearSourceBitmap()
    }

    fun setResultPicture(resultPicture: Bitmap) {
        _resultPicture.postValue(resultPicture)
    }

    /**
     * Reports a failed detection, stops loading and posts the code for the non-preview conversion
     * observers.
     */
    fun setLatexConvertErrorCode(errorCode: Int) {
        DocScannerLog.debug(TAG, "setLatexConvertErrorCode, errorCode=$errorCode")
        ValvoNoBridge.detectFormula(false, 0, errorCode, startTime)
        postLoading(false)
        _latexErrorCode.postValue(errorCode)
    }

    @SuppressLint("CheckResult")
    fun convertLatexToDoc(latexList: List<String>) {
        DocScannerLog.debug(TAG, "convertLatexToDoc")
        startTime = SystemClock.elapsedRealtime()
        if (!NetworkUtils.isNetworkConnected(context)) {
            setLatexConvertErrorCode(100)
            trackConvertFormat(1, false)
            return
        }
        if (latexList.isEmpty()) {
            trackConvertFormat(1, false)
            return
        }
        postLoading(true)

        val latexString = connectLatexExpressions(latexList)
        ThreadUtils.postToMain {
            converter?.let {
                val wordObservable  = it.queryByName(latexString)
                wordObservable?.let {
                    it.subscribe({ result ->
                        if (result.code == 0) {
                            val wordUrl = parseUrlFromResult(result.body)
                            if (wordUrl != null) {
                                downloadFile(
                                    wordUrl,
                                    FilesUtils2.createOutputFile(context, ".docx", StringResources.formulaDirName),
                                    false, false, 1)
                            }else {
                                trackConvertFormat(1, false)
                                setErrorCode(false, 108)
                            }
                        } else {
                            trackConvertFormat(1, false)
                            setLatexConvertErrorCode(result.code)
                        }
                    }, { throwable ->
                        trackConvertFormat(1, false)
                        DocScannerLog.debug(TAG, "convertLatexToDoc  throwable: ${throwable.message}")
                        setLatexConvertErrorCode(111)
                    })
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun convertLatexToPdf(latexList: List<String>) {
        DocScannerLog.debug(TAG, "convertLatexToPDF")
        startTime = SystemClock.elapsedRealtime()
        if (!NetworkUtils.isNetworkConnected(context)) {
            trackConvertFormat(2, false)
            setLatexConvertErrorCode(100)
            return
        }
        if (latexList.isEmpty()) {
            trackConvertFormat(2, false)
            return
        }
        postLoading(true)

        val latexString = connectLatexExpressions(latexList)
        ThreadUtils.postToMain {
            converter?.let {
                val pdfObservable = it.queryByCode(latexString)
                pdfObservable?.let {
                    it.subscribe({ result ->
                        if (result.code == 0) {
                            val pdfUrl = parseUrlFromResult(result.body)
                            if (pdfUrl != null) {
                                downloadFile(
                                    pdfUrl,
                                    FilesUtils2.createOutputFile(context, ".pdf", StringResources.formulaDirName),
                                    false, false, 2)
                            }else {
                                trackConvertFormat(2, false)
                                setErrorCode(false, 108)
                            }
                        } else {
                            trackConvertFormat(2, false)
                            setLatexConvertErrorCode(result.code)
                        }
                    }, { throwable ->
                        trackConvertFormat(2, false)
                        DocScannerLog.debug(TAG, "convertLatexToDoc  throwable: ${throwable.message}")
                        setLatexConvertErrorCode(111)
                    })
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun convertLatexToPicture(latexList: List<String>, toPreview: Boolean = false) {
        DocScannerLog.debug(TAG, "convertLatexToPicture")
        startTime = SystemClock.elapsedRealtime()
        if (!NetworkUtils.isNetworkConnected(context)) {
            trackConvertFormat(3, false)
            setErrorCode(toPreview, 100)
            return
        }
        if (latexList.isEmpty()) {
            DocScannerLog.debug(TAG, "convertLatexToPicture empty")
            trackConvertFormat(3, false)
            setErrorCode(toPreview, 104)
            return
        }
        if (!toPreview) {
            postLoading(true)
        }

        val latexString = connectLatexExpressions(latexList)
        ThreadUtils.postToMain {
            converter?.let {
                val pictureObservable = it.queryByKeyword(latexString)
                pictureObservable?.let {
                    it.subscribe({ result ->
                        if (result.code == 0) {
                            val pictureUrl = parseUrlFromResult(result.body)
                            if (pictureUrl != null) {
                                downloadFile(pictureUrl, null, true, toPreview, 3)
                            }else {
                                trackConvertFormat(3, false)
                                setErrorCode(toPreview, 108)
                            }
                        } else {
                            trackConvertFormat(3, false)
                            setErrorCode(toPreview, result.code)
                        }
                    }, { throwable ->
                        DocScannerLog.debug(TAG, "convertLatexToPicture  throwable: ${throwable.message}")
                        trackConvertFormat(3, false)
                        setErrorCode(toPreview, 111)
                    })
                }
            }
        }
    }

    /**
     * Ignores modelClass and always builds a FormulaViewModel for the given Application, cast
     * unchecked to the requested type.
     */
    class ViewModelFactory(private val context: Application) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FormulaViewModel(context) as T
        }
    }
}
