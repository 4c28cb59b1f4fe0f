// Stand-ins for the tracking SDK's small codecs and helpers (outside code): Base64 text, the
// forms in which rows and settings travel to another process, reflection, the JSON reader of
// cloud rules, and the network type.
package com.heytap.nearx.track.internal.utils

import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackBean
import org.json.JSONArray
import org.json.JSONObject

object Base64Util {
    fun decodeBase64(text: String): String = String(Base64.decode(text, Base64.URL_SAFE or Base64.NO_WRAP))
}

object TrackStringCodec {
    fun decode(text: String): String = Base64Util.decodeBase64(text)
}

object TrackContentUtil {
    fun accountToValues(data: TrackAccountData): ContentValues = ContentValues().apply {
        put("start_time", data.startTime)
        put("end_time", data.endTime)
        put("fail_request_reason", data.failRequestReason)
        put("post_count", data.postCount)
        put("success_request_count", data.successRequestCount)
        put("fail_request_count", data.failRequestCount)
    }

    /** A row as the JSON text of its fields. */
    fun beanToValues(bean: TrackBean): String = JSONObject().apply {
        put("_id", bean.id)
        put("eventType", bean.eventType)
        put("eventId", bean.eventId)
        put("eventTime", bean.eventTime)
        put("eventCount", bean.eventCount)
        put("appVersion", bean.appVersion)
        put("access", bean.access)
        put("sequenceId", bean.sequenceId)
        put("uploadTryCount", bean.uploadTryCount)
        put("sessionId", bean.sessionId)
        put("eventInfo", bean.eventInfo)
        put("eventExtField", bean.eventExtField)
    }.toString()
}

object ConfigSerializer {
    fun toContentValues(data: ModuleIdData): ContentValues = ContentValues().apply {
        put("module_id", data.moduleId)
        put("create_time", data.createTime)
        put("update_time", data.updateTime)
    }

    fun toContentValues(config: ModuleConfig): ContentValues = ContentValues().apply {
        put("module_id", config.moduleId)
        put("url", config.url)
        put("channel", config.channel)
        put("head_property", config.headProperty)
        put("event_property", config.eventProperty)
    }

    fun decodeModuleIds(text: String): HashSet<Long>? = runCatching {
        val array = JSONArray(text)
        HashSet<Long>().apply { for (i in 0 until array.length()) add(array.getLong(i)) }
    }.getOrNull()

    fun decodeModuleConfig(text: String): ModuleConfig? = runCatching {
        val json = JSONObject(text)
        ModuleConfig(
            0, json.optLong("module_id"), json.optString("url"), json.optString("channel"),
            json.optString("head_property"), json.optString("event_property")
        )
    }.getOrNull()
}

object ReflectionHelper {
    fun <T> createInstance(type: Class<T>): T? = runCatching {
        type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }.getOrNull()

    fun setField(type: Class<*>, name: String, instance: Any, value: Any) {
        var c: Class<*>? = type
        while (c != null) {
            val owner: Class<*> = c
            val field = runCatching { owner.getDeclaredField(name) }.getOrNull()
            if (field != null) {
                field.isAccessible = true
                field.set(instance, value)
                return
            }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }
}

object NetworkUtil {
    fun getAccess(context: Context): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NONE"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            else -> "UNKNOWN"
        }
    }
}
