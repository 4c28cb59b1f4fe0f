/*
 * Matches scanned input against rule rows and returns the router ids to use. matchUrl checks a URI
 * against ParseUrl rows and maps each matching id to the parameters taken from the URI, or to null
 * when the row extracts none. matchResponse checks a response's code and body against
 * ParseResponse rows and returns ids as strings. Both methods parse their JSON array fields on
 * every call.
 */
package com.oplus.scanengine.core.db.module

import android.text.TextUtils
import android.util.ArrayMap
import android.util.ArraySet

import com.oplus.scanengine.core.db.data.ParseResponse
import com.oplus.scanengine.core.db.data.ParseUrl
import com.oplus.scanengine.tools.net.NetResponse

import org.json.JSONArray
import org.json.JSONException

import java.util.regex.Pattern

object DataMatcher {
    @Throws(JSONException::class)
    fun matchUrl(
        matchers: List<ParseUrl>, uri: String
    ): ArrayMap<Int, MutableList<String?>?> {
        val map = ArrayMap<Int, MutableList<String?>?>()
        matchers.forEach { matcher ->
            val match = Regex(
                matcher.urlRegex
            ).matches(uri)
            if (!match) {
                return@forEach
            }
            val routers = JSONArray(matcher.routerId)
            if (matcher.urlParamsCount > 0) {
                val patterns = JSONArray(matcher.urlParamsPattern)
                val regexes = JSONArray(matcher.urlParamsRegex)
                val attachments: MutableList<String?> = ArrayList<String?>()
                if (matcher.urlParamsCount == patterns.length() && matcher.urlParamsCount == regexes.length()) {
                    for (i in 0 until matcher.urlParamsCount) {
                        val mat = Pattern.compile((patterns.getString(i)))
                            .matcher(uri)
                        // Only the first occurrence of pattern i is used, and the extraction regex
                        // searches only inside that found text.
                        if (mat.find()) {
                            val result = mat.group()
                            val matParams = Pattern.compile(
                                regexes.getString(i)
                            ).matcher(result)
                            // Empty hits are skipped because a regex like \d* first matches empty
                            // at a non-digit; in "/product/12345.html" it passes those until
                            // "12345".
                            while (matParams.find()) {
                                val param = matParams.group()
                                if (!TextUtils.isEmpty(param)) {
                                    attachments.add(param)
                                    break
                                }
                            }
                        }
                    }
                    // Routers are only added when every parameter was extracted
                    if (attachments.size == matcher.urlParamsCount) {
                        addRouter(routers, map, attachments)
                    }
                }
                return@forEach
            }
            addRouter(routers, map, null)
        }
        return map
    }

    @Throws(JSONException::class)
    fun matchResponse(
        matchers: List<ParseResponse>, netResponse: NetResponse
    ): Array<String> {
        val set = ArraySet<String>()
        matchers.forEach { matcher ->
            if (matcher.responseCode == "" || matcher.responseCode.contains(netResponse.responseCode)) {
                var match = false
                // A stored [""] compiles to an empty pattern that finds a match in every body.
                if (matcher.responseParamsPattern.length > 0) {
                    val contentPatterns = JSONArray(matcher.responseParamsPattern)
                    for (i in 0 until contentPatterns.length()) {
                        val mat = Pattern.compile((contentPatterns.get(i).toString()))
                            .matcher(netResponse.responseBody)
                        if (mat.find()) {
                            match = true
                        }
                        if (match) {
                            break
                        }
                    }
                }
                if (match) {
                    val routers = JSONArray(matcher.routerId)
                    for (i in 0 until routers.length()) {
                        set.add(routers.getInt(i).toString())
                    }
                }
            }
        }
        // The set keeps each id once, even when several rows name it.
        return set.toTypedArray()
    }

    @Throws(JSONException::class)
    private fun addRouter(
        routers: JSONArray,
        urlMatchers: ArrayMap<Int, MutableList<String?>?>,
        attachments: MutableList<String?>?
    ) {
        // Every id of a row shares one attachments list, and a later row naming the same id
        // replaces the earlier entry.
        for (i in 0 until routers.length()) {
            val routerId = routers.getInt(i)
            urlMatchers[routerId] = attachments
        }
    }
}
