package com.oplus.scanner.cloud.survey

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.oplus.scanner.cloud.survey.protocol.BaseSurveyResponse
import com.oplus.scanner.cloud.survey.protocol.ServiceContentInfo
import com.oplus.scanner.cloud.survey.protocol.SurveyDataInfo
import com.oplus.scanner.cloud.survey.protocol.SurveyNotificationData
import com.oplus.scanner.common.utils.PreferenceUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Fetches the survey offered to this device (by its DUID) from the survey server, whose address is the
 * preference "pref_survey_server_url", and turns the chosen survey content into notification data.
 */
class SurveyRepositoryImp : ISurveyRepository {

    companion object {
        const val PREF_SERVER_URL = "pref_survey_server_url"
        private val client = OkHttpClient()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var call: Call? = null

    override fun getSurveyInfo(
        area: String,
        success: (BaseSurveyResponse) -> Unit,
        fail: (String) -> Unit
    ) {
        val baseUrl = PreferenceUtils.getPreference(SurveyApplication.surveyApp.application, PREF_SERVER_URL, "")
        val url = baseUrl.toHttpUrlOrNull()?.newBuilder()?.addQueryParameter("duid", area)?.build()
        if (url == null) {
            fail("no survey server")
            return
        }
        call = client.newCall(Request.Builder().url(url).build()).apply {
            enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled()) handler.post { fail(e.message ?: "survey request failed") }
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.use { it.body?.string() }
                    val info = runCatching { Gson().fromJson(body, SurveyDataInfo::class.java) }.getOrNull()
                    handler.post {
                        if (info != null && info.code == 0) success(info)
                        else fail(info?.msg ?: "bad survey response ${response.code}")
                    }
                }
            })
        }
    }

    override fun cancelJob() {
        call?.cancel()
        call = null
    }

    /**
     * The newest survey (highest version) that has content, or null.
     */
    fun getRecentServiceContentInfo(info: SurveyDataInfo): ServiceContentInfo? =
        info.data?.serviceContentList?.filter { it.content != null }?.maxByOrNull { it.version }

    /**
     * The content of a survey is a JSON object with its title, text and link.
     */
    fun getSurveyContent(serviceId: String, content: String): SurveyNotificationData? = runCatching {
        val json = Gson().fromJson(content, JsonObject::class.java)
        SurveyNotificationData(
            serviceId,
            json.get("title")?.asString,
            json.get("content")?.asString,
            json.get("linkUrl")?.asString
        )
    }.getOrNull()
}
