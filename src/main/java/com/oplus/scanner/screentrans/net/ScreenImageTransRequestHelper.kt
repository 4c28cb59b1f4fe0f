/*
 * Builds and sends a signed image-translation request over Retrofit. The constructor points the
 * helper at the API host and tries to read the OS version by reflection. Each screenImageTrans
 * call builds a fresh header map, signing the request's JSON with the same timestamp it sends, and
 * then enqueues a POST of the request to PATH. The returned Call has already been enqueued, and
 * its result reaches the given callback.
 */
package com.oplus.scanner.screentrans.net

import android.os.Build
import com.alibaba.fastjson.JSON
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.screentrans.ui.AppContextHolder
import com.oplus.scanner.screentrans.util.Utils
import config.ApiHost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.Locale

class ScreenImageTransRequestHelper : RequestHelper() {

    /**
     * This is set only when the reflective lookup in init succeeds, so generateHeader checks
     * isInitialized before it reads the value.
     */
    lateinit var mColorOsVersion: String

    init {
        url(HOST)
        try {
            val clazz = Class.forName("com.oplus.os.OplusBuild")
            val osVersion = clazz.getMethod("getOplusOSVERSION").invoke(null)
            // A missing class, a missing method or a non-Int result throws here and is caught
            // below, which leaves mColorOsVersion unset.
            mColorOsVersion = (osVersion as Int).toString()
        } catch (e: Exception) {
            LogUtils2.debug("ScreenImageTransRequestHelper", "Get OsVersion Exception : $e")
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this runs after init, and it reads the
     * version code only once for each helper instance.
     */
    private val versionCode: String = AppContextHolder.getContext().packageManager
        .getPackageInfo(AppContextHolder.getContext().packageName, 0).longVersionCode.toString()

    /**
     * Only generateHeader calls this, and it passes no params, so only the timestamp and body are
     * signed.
     */
    private fun buildSign(
        timeStamp: String,
        body: String,
        params: Map<String, String>? = null
    ): String {
        return Utils.signParams(
            VALUE_APP_ID,
            timeStamp, params,
            body,
            VALUE_SECRET
        )
    }

    private fun generateHeader(param: ScreenImageTransRequestParam): HashMap<String, String> {
        val headerMap: HashMap<String, String> = HashMap()
        headerMap[APP_ID] = VALUE_APP_ID
        // The timestamp is stored before signing so that the sign covers exactly the value sent in
        // this header.
        headerMap[TIME_STAMP] = System.currentTimeMillis().toString()
        LogUtils2.debug("ScreenImageTransRequestHelper", "from = ${param.sourceLanguage}, to = ${param.targetLanguage}")
        // This signs the fastjson serialization of the whole param, so a new property on
        // ScreenImageTransRequestParam changes the signed body.
        headerMap[SIGN] = buildSign(headerMap[TIME_STAMP]!!, JSON.toJSONString(param))
        headerMap[MODEL] = Build.MODEL
        headerMap[ROM_VERSION] = Build.DISPLAY

        // Falls back to a fixed version when it could not be read from the system
        headerMap[COLOR_OS_VERSION] =
            if (this::mColorOsVersion.isInitialized) mColorOsVersion else "11.3"
        headerMap[ANDROID_VERSION] = Build.VERSION.RELEASE
        headerMap[UREGION] = Locale.getDefault().country
        // Region and language follow the default locale at the moment each request is built.
        headerMap[ULANG] = Locale.getDefault().language
        headerMap[CLIENT_VERSION_CODE] = versionCode
        headerMap[CLIENT_PACKAGE] = AppContextHolder.getContext().packageName
        return headerMap
    }

    fun screenImageTrans(
        data: ScreenImageTransRequestParam,
        callBack: Callback<ScreenImageTransResult>
    ): Call<ScreenImageTransResult> {
        // Headers are rebuilt for every request, so each call carries its own timestamp and sign.
        val headers: HashMap<String, String> = generateHeader(data)
        val screenImageTransApi: ScreenImageTransApi =
            headers(headers)
                .retrofit
                .create(
                    ScreenImageTransApi::class.java
                )
        val call = screenImageTransApi.translateImage(data)
        // enqueue sends the request asynchronously, and the same Call is returned so the caller
        // can cancel it.
        call.enqueue(callBack)
        return call
    }

    interface ScreenImageTransApi {
        @POST(PATH)
        fun translateImage(@Body param: ScreenImageTransRequestParam): Call<ScreenImageTransResult>
    }

    companion object {
        val HOST: String = ApiHost.getHost()

        const val PATH = "/imageTranslate"

        const val APP_ID = "appId"

        const val TIME_STAMP = "timeStamp"

        const val SIGN = "sign"

        const val VALUE_APP_ID: String = "YOUR_APP_ID"

        const val VALUE_SECRET: String = "YOUR_APP_SECRET"

        const val MODEL = "model"

        const val ROM_VERSION = "romVersion"

        const val COLOR_OS_VERSION = "colorOSVersion"

        const val ANDROID_VERSION = "androidVersion"

        const val UREGION = "uRegion"

        const val ULANG = "uLang"

        const val CLIENT_VERSION_CODE = "clientVersionCode"

        const val CLIENT_PACKAGE = "clientPackage"

        const val CODE_SUCCESS = "200"

        const val ERROR_CANCEL = "Canceled"
        // 图片OCR失败错误码
        const val CODE_OCR_FAILED = "1008"
    }
}
