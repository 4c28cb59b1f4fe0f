/*
 * Turns a formula image into LaTeX, and turns lists of LaTeX into Word, PDF or picture output,
 * handing each outcome to the UI through LiveData. loadBitmap decodes a file into sourceBitmap,
 * and detectSource runs the injected detector on the bitmap held by FormulaDetectDataManager.
 * Detector replies pass through handleOcrResult, which stores one FormulaData covering the whole
 * image and posts its html_url. The convertLatexTo methods check the network, join the list and
 * ask latexConverter for a JSON reply. The url in that reply is then fetched with OkHttp and
 * either written to a file or decoded to a bitmap. Work runs on ThreadUtils or ThreadPoolHelper
 * threads, so every LiveData update uses postValue, and startTime is reset at the start of each
 * request so statistics reports measure from it.
 */
package com.oplus.scanner.ui.document.mainpage.formula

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
import com.oplus.scanner.common.base.datas.FormulaConverResult
import com.oplus.scanner.common.core.di.DI
import com.oplus.scanner.common.utils.ContextUtils
import com.oplus.scanner.common.utils.FileUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadPoolHelper
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.common.utils.TraceUtils
import formula.FormulaDetector
import formula.LatexConverter
import injection.InjectField
import injector.Injector
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import res.StringRes

class FormulaViewModel(private val context: Application) : ViewModel() {
    /**
     * Both fields are filled by Injector.inject in init; if one stays null, the ?. calls in the
     * companion workers skip the request and nothing is posted.
     */
    @InjectField
    private var formulaDetector: FormulaDetector? = null
    @InjectField
    private var latexConverter: LatexConverter? = null
    /**
     * Holds the elapsedRealtime value set by detectFormula, loadBitmapFromPath and each convert
     * call; every statistics report passes it on, so a report is measured from the most recent
     * start.
     */
    private var startTime = 0L

    private val _sourceBitmap = MutableLiveData<Bitmap>()
    private val _htmlUrl = MutableLiveData<String>()
    private val _loading = MutableLiveData<Boolean>()
    private val _resultPicture = MutableLiveData<Bitmap>()
    private val _previewBitmap = MutableLiveData<Bitmap>()
    private val _outputFile = MutableLiveData<File>()
    /**
     * Receives failures from loading, detection and preview picture conversion, while
     * _latexErrorCode receives document, PDF and non-preview picture failures; reportConvertError
     * chooses between the two.
     */
    private val _errorCode = MutableLiveData<Int>()
    private val _latexErrorCode = MutableLiveData<Int>()

    val sourceBitmap: LiveData<Bitmap>
        get() = _sourceBitmap

    val resultPicture: LiveData<Bitmap>
        get() = _resultPicture

    val outputFile: LiveData<File>
        get() = _outputFile

    val latexErrorCode: LiveData<Int>
        get() = _latexErrorCode

    val previewBitmap: LiveData<Bitmap>
        get() = _previewBitmap

    val loading: LiveData<Boolean>
        get() = _loading

    /**
     * errorCode and htmlUrl are exposed as MutableLiveData, so observers can also write to them,
     * for example to clear a handled value.
     */
    val errorCode: MutableLiveData<Int>
        get() = _errorCode

    val htmlUrl: MutableLiveData<String>
        get() = _htmlUrl

    init {
        Injector.inject(this)
    }

    /**
     * With toBitmap true the body is decoded and file is ignored; otherwise it is copied into
     * file, and toPreview then only affects which error LiveData a failure reaches.
     */
    private fun downloadFile(url: String, file: File?, toBitmap: Boolean, toPreview: Boolean = false) {
        val model = this
        ThreadUtils.executeTask({ sendDownloadRequest(url, model, toPreview, toBitmap, file) })
    }

    /**
     * Returns the url only when msg equals "success"; null or empty input gives null, and
     * getString throws JSONException when a key is missing.
     */
    private fun parseResponseUrl(s: String?): String? {
        var url: String? = null
        if (s != null && s.length != 0) {
            val `object` = JSONObject(s)
            if ("success" == `object`.getString("msg")) {
                url = `object`.getString("url")
            }
        }
        return url
    }

    @SuppressLint("CheckResult")
    private fun detectFormula(bitmap: Bitmap) {
        startTime = SystemClock.elapsedRealtime()
        val model = this
        ThreadUtils.executeDetectTask { runFormulaDetection(model, bitmap) }
    }

    /**
     * Each entry is preceded by space, backslash, n, space, so ["a","b"] gives " \n a \n b" with a
     * literal backslash-n and a leading separator; an empty list gives "".
     */
    private fun joinLatex(list: List<String>): String {
        var result = ""
        list.forEach { result += " \\n $it" }
        return result
    }

    /**
     * Any JSONException from result.text leaves this method; onOcrResult catches it as 103, while
     * the detection callback does not wrap the call.
     */
    private fun handleOcrResult(result: FormulaConverResult, bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "ocrFormulaTextResult $this")
        val json = JSONObject(result.text)
        // Earlier formulas are cleared first, so the count checked below reflects only this reply.
        FormulaDetectDataManager.getInstance().clearFormulaDataList()
        val latexContent = json.getString("tex")
        val data = FormulaData(
            RectF(
                0f,
                0f,
                bitmap.width.toFloat(),
                bitmap.height.toFloat()
            ), 0f, latexContent
        )
        val latexData = ArrayList<String>()
        // A tex of "" or exactly "\r\n" counts as no formula: nothing is added, the count stays 0
        // and 104 is posted.
        if (latexContent.length != 0 && latexContent != "\r\n") {
            FormulaDetectDataManager.getInstance().addData(0, data)
            latexData.add(data.formula)
        }
        if (FormulaDetectDataManager.getInstance().formulaCount == 0) {
            reportError(104)
        } else {
            // html_url is read only when a formula was stored, so a reply without it fails only in
            // that case.
            val htmlUrl = json.getString("html_url")
            _htmlUrl.postValue(htmlUrl)
            reportSuccess(0)
        }
    }

    private fun saveResponse(
        response: Response,
        toBitmap: Boolean,
        file: File?,
        toPreview: Boolean
    ) {
        // With no body nothing is decoded, written or posted.
        val inputStream = response.body?.byteStream()
        if (inputStream != null) {
            inputStream.use { stream ->
                if (toBitmap) {
                    val bitmap = BitmapFactory.decodeStream(stream)
                    setLoading(false)
                    // A null decode throws IOException only on the preview branch; onResponse
                    // turns it into 109.
                    if (toPreview) {
                        setResultPicture(bitmap ?: throw IOException("decode picture failed"))
                    } else {
                        previewBitmap(bitmap)
                    }
                } else {
                    // The body is copied in 4096-byte chunks; loading is cleared and the file
                    // posted only after the stream closes.
                    FileOutputStream(file?.path).use { out ->
                    val buf = ByteArray(4096)
                    while (true) {
                        val len = stream.read(buf)
                        // read returns -1 at end of stream, and stopping on 0 as well ends the
                        // copy.
                        if (len <= 0) {
                            break
                        }
                        out.write(buf, 0, len)
                    }
                    }
                    setLoading(false)
                    setOutputFile(file)
                }
            }
        }
    }

    private fun setOutputFile(file: File?) {
        _outputFile.postValue(file)
    }

    private fun previewBitmap(bitmap: Bitmap?) {
        _previewBitmap.postValue(bitmap)
    }

    private fun setLoading(loading: Boolean) {
        _loading.postValue(loading)
    }

    /**
     * Posts the code to errorCode and forwards it with startTime to reportFormulaConvert as a
     * failure.
     */
    private fun reportError(errorCode: Int) {
        _errorCode.postValue(errorCode)
        DI.statistics().reportFormulaConvert(false, 0, errorCode, startTime)
    }

    private fun reportSuccess(pageCount: Int) {
        DI.statistics().reportFormulaConvert(true, 0, pageCount, startTime)
    }

    fun clearSourceBitmap() {
        _sourceBitmap.postValue(null)
    }

    /**
     * Decoding runs on a ThreadPoolHelper thread; results arrive through sourceBitmap or
     * errorCode.
     */
    fun loadBitmap(absolutePath: String?) {
        LogUtils2.logDebug(TAG, "loadBitmap")
        val model = this
        ThreadPoolHelper.execute { loadBitmapFromPath(absolutePath, model) }
    }

    fun detectSource() {
        val model = this
        ThreadPoolHelper.execute { runSourceDetection(model) }
    }

    fun clearHtmlUrl() {
        _htmlUrl.postValue(null)
    }

    /**
     * Builds a FormulaViewModel whatever modelClass is asked for, through an unchecked cast.
     */
    class ViewModelFactory(private val context: Application) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FormulaViewModel(context) as T
        }
    }

    /**
     * Any failure, including a value outside the Int range, returns default.
     */
    fun parseIntOrDefault(s: String, default: Int): Int {
        return try {
            s.toInt()
        } catch (e: Throwable) {
            default
        }
    }

    /**
     * toPreview true sends the code to errorCode; false sends it to latexErrorCode. Both paths
     * record a statistics failure.
     */
    fun reportConvertError(toPreview: Boolean, errorCode: Int) {
        LogUtils2.logDebug(TAG, "setErrorCode, toPreview=$toPreview, errorCode=$errorCode")
        if (toPreview) {
            reportError(errorCode)
        } else {
            reportLatexError(errorCode)
        }
    }

    /**
     * Reads sourceBitmap.value, which only shows a bitmap once a postValue from loadBitmap has
     * been delivered. The source bitmap is cleared afterwards whatever the outcome.
     */
    fun onOcrResult(result: FormulaConverResult?) {
        val bitmap = _sourceBitmap.value
        if (result == null) {
            reportError(102)
        } else if (bitmap == null) {
            reportError(105)
        } else {
            try {
                handleOcrResult(result, bitmap)
            } catch (e: Exception) {
                reportError(103)
                LogUtils2.logError(TAG, "ocrFormulaTextResult error=$e")
            }
        }
        clearSourceBitmap()
    }

    fun setResultPicture(resultPicture: Bitmap) {
        _resultPicture.postValue(resultPicture)
    }

    fun reportLatexError(errorCode: Int) {
        LogUtils2.logDebug(TAG, "setLatexConvertErrorCode, errorCode=$errorCode")
        DI.statistics().reportFormulaConvert(false, 0, errorCode, startTime)
        _latexErrorCode.postValue(errorCode)
    }

    @SuppressLint("CheckResult")
    fun convertLatexToDoc(latexList: List<String>) {
        LogUtils2.logDebug(TAG, "convertLatexToDoc")
        startTime = SystemClock.elapsedRealtime()
        if (!ContextUtils.isNetworkAvailable(context)) {
            reportLatexError(100)
            return
        }
        if (latexList.isEmpty()) {
            return
        }
        setLoading(true)
        val latexString = joinLatex(latexList)
        val model = this
        ThreadUtils.executeTask { requestDocConversion(model, latexString) }
    }

    @SuppressLint("CheckResult")
    fun convertLatexToPdf(latexList: List<String>) {
        LogUtils2.logDebug(TAG, "convertLatexToPDF")
        startTime = SystemClock.elapsedRealtime()
        if (!ContextUtils.isNetworkAvailable(context)) {
            reportLatexError(100)
            return
        }
        if (latexList.isEmpty()) {
            return
        }
        setLoading(true)
        val latexString = joinLatex(latexList)
        val model = this
        ThreadUtils.executeTask { requestPdfConversion(model, latexString) }
    }

    @SuppressLint("CheckResult")
    fun convertLatexToPicture(latexList: List<String>, toPreview: Boolean = false) {
        LogUtils2.logDebug(TAG, "convertLatexToPicture")
        startTime = SystemClock.elapsedRealtime()
        if (!ContextUtils.isNetworkAvailable(context)) {
            reportConvertError(toPreview, 100)
            return
        }
        if (latexList.isEmpty()) {
            LogUtils2.logDebug(TAG, "convertLatexToPicture empty")
            reportConvertError(toPreview, 104)
            return
        }
        if (!toPreview) {
            setLoading(true)
        }
        val latexString = joinLatex(latexList)
        val model = this
        ThreadUtils.executeTask { requestPictureConversion(model, latexString, toPreview) }
    }

    companion object {
        private const val TAG = "DocumentFormulaViewModel"

        /**
         * Builds a new OkHttpClient for each download; enqueue runs the callbacks on OkHttp's
         * threads.
         */
        private fun sendDownloadRequest(
            urlString: String,
            model: FormulaViewModel,
            toPreview: Boolean,
            toBitmap: Boolean,
            file: File?
        ) {
            val request = Request.Builder().url(urlString).build()
            OkHttpClient().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LogUtils2.logDebug(TAG, "downloadfile onFailure " + e.message)
                    model.reportConvertError(toPreview, 110)
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        if (response.isSuccessful) {
                            model.saveResponse(response, toBitmap, file, toPreview)
                            // Success is reported only after saveResponse has returned without an
                            // IOException.
                            model.reportSuccess(0)
                            return
                        }
                        // The HTTP status is appended to the 110 prefix to form the reported error code
                        val fullCode = "110" + response.h()
                        // For example, a suffix of "404" gives "110404" and the code 110404; a
                        // suffix that is not digits, or that pushes the value past Int range,
                        // falls back to 110.
                        val errorCode = model.parseIntOrDefault(fullCode, 110)
                        model.reportConvertError(toPreview, errorCode)
                    } catch (e: IOException) {
                        model.reportConvertError(toPreview, 109)
                        LogUtils2.logDebug(TAG, "downloadfile onResponse " + e.message)
                    } finally {
                        // The finally block closes the body and the response on every path,
                        // including the early return after success.
                        val body = response.body
                        if (body != null) {
                            body.close()
                        }
                        response.close()
                    }
                }
            })
        }

        /**
         * A reply code of 0 goes to handleOcrResult; any other code is posted unchanged as the
         * error, and a throwable posts 101. TraceUtils.end runs only in the result callback.
         */
        private fun runFormulaDetection(model: FormulaViewModel, bitmap: Bitmap) {
            TraceUtils.begin("formula", "detect formula")
            val response = model.formulaDetector?.detect(bitmap)
            response?.i({ result ->
                if (result.code == 0) {
                    model.handleOcrResult(result, bitmap)
                } else {
                    model.reportError(result.code)
                }
                TraceUtils.end("formula", "detect formula")
            }, { throwable ->
                LogUtils2.logDebug(TAG, "getLatexDate  throwable: " + throwable.message)
                model.reportError(101)
            })
        }

        /**
         * A null path posts 106 and a failed decode posts 105. Without network the bitmap is still
         * posted before 100 is reported.
         */
        private fun loadBitmapFromPath(absolutePath: String?, model: FormulaViewModel) {
            if (absolutePath != null) {
                val bitmap = ImageUtils.decodeBitmap(absolutePath, false)
                if (bitmap != null) {
                    LogUtils2.logDebug(TAG, "loadBitmap $bitmap")
                    model._sourceBitmap.postValue(bitmap)
                    model.startTime = SystemClock.elapsedRealtime()
                    if (!ContextUtils.isNetworkAvailable(model.context)) {
                        model.reportError(100)
                    }
                } else {
                    model.reportError(105)
                }
            } else {
                model.reportError(106)
            }
        }

        /**
         * A missing original bitmap reports 107 whether or not the network is up; 100 is posted
         * only when a bitmap exists.
         */
        private fun runSourceDetection(model: FormulaViewModel) {
            val bitmap = FormulaDetectDataManager.getInstance().originalBitmap
            if (ContextUtils.isNetworkAvailable(model.context) && bitmap != null) {
                model.detectFormula(bitmap)
            } else if (bitmap == null) {
                model.reportError(107)
            } else {
                model.reportError(100)
            }
        }

        /**
         * A code of 0 with a url downloads into a new .docx file; a reply without a url gives 108
         * on latexErrorCode; other codes pass through unchanged, and a throwable gives 111.
         */
        private fun requestDocConversion(model: FormulaViewModel, latexString: String) {
            model.latexConverter?.convertToDoc(latexString)?.i(
                { result ->
                    if (result.code == 0) {
                        val response = model.parseResponseUrl(result.data)
                        if (response != null) {
                            model.downloadFile(
                                response, FileUtils.createOutputFile(
                                    model.context, ".docx", StringRes.formulaFileName
                                ), false, false
                            )
                        } else {
                            model.reportConvertError(false, 108)
                        }
                    } else {
                        model.reportLatexError(result.code)
                    }
                }, { throwable ->
                    LogUtils2.logDebug(TAG, "convertLatexToDoc  throwable: " + throwable.message)
                    model.reportLatexError(111)
                })
        }

        /**
         * Follows the same steps as requestDocConversion, but writes to a .pdf file.
         */
        private fun requestPdfConversion(model: FormulaViewModel, latexString: String) {
            model.latexConverter?.convertToPdf(latexString)?.i(
                { result ->
                    if (result.code == 0) {
                        val response = model.parseResponseUrl(result.data)
                        if (response != null) {
                            model.downloadFile(
                                response, FileUtils.createOutputFile(
                                    model.context, ".pdf", StringRes.formulaFileName
                                ), false, false
                            )
                        } else {
                            model.reportConvertError(false, 108)
                        }
                    } else {
                        model.reportLatexError(result.code)
                    }
                }, { throwable ->
                    LogUtils2.logDebug(TAG, "convertLatexToDoc  throwable: " + throwable.message)
                    model.reportLatexError(111)
                })
        }

        /**
         * The url is downloaded straight into a bitmap with no file, and toPreview decides whether
         * success and failure reach the preview or the full-result LiveData.
         */
        private fun requestPictureConversion(
            model: FormulaViewModel,
            latexString: String,
            toPreview: Boolean
        ) {
            model.latexConverter?.convertToPicture(latexString)?.i(
                { result ->
                    if (result.code == 0) {
                        val response = model.parseResponseUrl(result.data)
                        if (response != null) {
                            model.downloadFile(response, null, true, toPreview)
                        } else {
                            model.reportConvertError(
                                toPreview,
                                108
                            )
                        }
                    } else {
                        model.reportConvertError(toPreview, result.code)
                    }
                }, { throwable ->
                    LogUtils2.logDebug(TAG, "convertLatexToPicture  throwable: " + throwable.message)
                    model.reportConvertError(
                        toPreview,
                        111
                    )
                })
        }
    }
}
