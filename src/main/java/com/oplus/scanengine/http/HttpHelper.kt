package com.oplus.scanengine.http

import com.oplus.scanengine.common.utils.LogUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * The engine's HTTP calls: the config download, the redirect and response checks of scanned
 * links, and the link security check. Failures give null (or the given URL for redirects).
 */
class HttpHelper private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT, TimeUnit.SECONDS)
        .build()

    private val noRedirectClient = client.newBuilder().followRedirects(false).followSslRedirects(false).build()

    fun get(url: String): String? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        LogUtils.e(TAG, "get error: ${e.message}")
        null
    }

    fun post(url: String, body: String): String? = try {
        val request = Request.Builder().url(url).post(body.toRequestBody(JSON)).build()
        client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: Exception) {
        LogUtils.e(TAG, "post error: ${e.message}")
        null
    }

    fun getAsNetResponse(url: String): NetResponse? = try {
        noRedirectClient.newCall(Request.Builder().url(url).build()).execute().use {
            NetResponse(it.code.toString(), it.body?.string() ?: "")
        }
    } catch (e: Exception) {
        LogUtils.e(TAG, "getAsNetResponse error: ${e.message}")
        null
    }

    /**
     * The URL that a GET of url ends at after redirects; url itself when it can't be fetched.
     */
    fun getRedirectsUrlByGet(url: String): String = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { it.request.url.toString() }
    } catch (e: Exception) {
        LogUtils.e(TAG, "getRedirectsUrlByGet error: ${e.message}")
        url
    }

    /**
     * The security service's verdict code for an insecure url, or null when the url is not
     * flagged. With no service set (securityServiceUrl) nothing is flagged.
     */
    fun getSecurityDetectionResponse(url: String): String? {
        val service = securityServiceUrl ?: return null
        val answer = post(service, "{\"url\":\"" + url.replace("\"", "\\\"") + "\"}") ?: return null
        return try {
            val code = org.json.JSONObject(answer).optString("code")
            if (code.isEmpty() || code == "0") null else code
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val TAG = "HttpHelper"
        private const val TIMEOUT = 3L
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /** Address of the link security service; none by default. */
        @JvmStatic
        var securityServiceUrl: String? = null

        private val helper: HttpHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HttpHelper() }

        @JvmStatic
        fun getInstance(): HttpHelper = helper
    }
}
