/*
 * Sends an image to a streaming search server and hands the answer to a caller's callback.
 * requestSecurityStream loads the bitmap from the disk cache and derives a cache key from its JPEG
 * bytes; a stored answer under that key goes straight to the callback and no request is made.
 * Otherwise the image is resized, Base64-encoded and wrapped in a JSON body, which
 * OkHttpUtils.postStream sends with the headers that builder assembles. The application context
 * comes from MainApplication the first time either method needs it.
 */
package com.oplus.scanner.cloud.searcher.stream

import android.app.Application
import android.os.Build
import android.text.TextUtils
import app.MainApplication
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.BitmapUtils2
import com.oplus.scanner.common.utils.DeviceInfoModel
import com.oplus.scanner.common.utils.DevicesUtils
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.ImageUtils
import com.oplus.scanner.common.utils.OkHttpUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import okhttp3.sse.EventSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Headers
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import osinfo.OsVersionUtils
import java.util.Locale

object SecurityStreamSearcherClient {

    /** The search server's address (a setting); unset, the client keeps its own address below. */
    const val PREF_SERVER_URL = "pref_search_server_url"

    /**
     * Resolved on first access rather than when the object loads, so MainApplication must be set
     * up before builder or requestSecurityStream is called.
     */
    private val contextLazy = lazy {
        MainApplication.application.app
    }

    private val context: Application by contextLazy

    @JvmStatic
    fun builder(requestID: String, fromPackageParam: String): Headers {

        // The boolean setting goes into the UX-Plan header as its text form, "true" or "false".
        val improvementPlan =
            PreferenceUtils.getPreference(context, "improvement_plan_enable", false).toString()

        // An empty fromPackageParam becomes null and then falls back to this app's package name,
        // so the later clientSource!! cannot fail; for example "" gives context.packageName.
        var clientSource: String? = fromPackageParam
        if (TextUtils.isEmpty(clientSource)) {
            clientSource = null
        }
        if (clientSource == null) {
            clientSource = context.packageName
        }

        val model = Build.MODEL
        // Locale.ROOT keeps the lowercased brand the same whatever the device language is.
        val brand = Build.BRAND.lowercase(Locale.ROOT)
        return Headers.Builder()
            .set("Content-Type", "application/json")
            .set("Accept", "text/event-stream")
            .set("Traceid", requestID)
            .set("model", model)
            .set("ouid", DeviceInfoModel.getOpenId(context))
            .set("appVersion", PkgUtils.getAppVersionCode(context))
            .set("clientSource", clientSource!!)
            .set("UX-Plan", improvementPlan)
            .set("Android-Version", DevicesUtils.getSystemProperty("ro.build.version.release" ))
            .set("Coloros-Version", OsVersionUtils.getOsVersion().toString())
            .set("Ota-Version", DevicesUtils.getSystemProperty("ro.build.version.ota" ))
            .set("X-Brand", brand)
            .build()
    }


    @JvmStatic
    fun requestSecurityStream(
        bitmapPath: String,
        fromPackageParam: String,
        isSegment: Boolean,
        streamCallBack: OkHttpUtils.StreamCallback?
    ): EventSource? {

        val bitmap = DiskCacheManager.instance.getBitmap(bitmapPath)
        // Hashing the image hash joined with a fixed suffix gives the same key for the same image
        // on every call, and this key names both the cached answer and the stream passed to
        // postStream.
        val md5 = HashUtils.hashString(
            (HashUtils.hashBytes(BitmapUtils2.toJpegBytes(bitmap))).plus("SecurityStreamSearcher")
        )

        // 图片有缓存，直接使用缓存结果
        val result = DiskCacheManager.instance.getString(md5)
        // On a cache hit the callback gets the stored text with the key as its third argument, and
        // null is returned because no stream was opened; a null return can therefore mean either a
        // hit or a failure.
        if (!result.isNullOrEmpty()) {
            AppLog.logDebug("SecurityStreamSearcher", "getSecurityStreamData from cache")
            streamCallBack?.onEvent(result, null, md5)
            return null
        }

        // A null or empty encoding reports failure code -1 through onFailure and opens no stream.
        val imageBase64 = ImageUtils.resizeAndEncodeBase64(bitmap)?.takeIf { it.isNotEmpty() }
            ?: run {
                AppLog.logError("SecurityStreamSearcher", "getSecurityStreamData imageBase64 is null")
                streamCallBack?.onFailure(-1, null, null, "getSecurityStreamData imageBase64 is null", null)
                return null
            }

        val body: JSONObject = JSONObject().apply {
            put("image_base64", imageBase64)
            put("image_url", null)
            put("is_segment", isSegment)
            put("enable_markdown", true)
        }

        val postBody = body
            .toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())

        // The current time in milliseconds serves as the trace ID, sent in the Traceid header and
        // also passed to postStream.
        val traceID = System.currentTimeMillis().toString()
        // An empty server-address setting falls back to the built-in address.
        val address = PreferenceUtils.getPreference(context, PREF_SERVER_URL, "")
            .ifEmpty { "https://search.example/scan/v2/scan/general/stream" }
        return OkHttpUtils.postStream(address, builder(traceID, fromPackageParam), postBody, streamCallBack, traceID, md5)
    }

}
