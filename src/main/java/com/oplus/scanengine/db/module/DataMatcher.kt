/*
 * Matches a scanned URI or an HTTP response against the rule rows seeded by DataDefault and turns
 * hits into router ids. matchUrl and matchRedirectsUrl test each ParseUrl regex against the URI;
 * when a rule needs parameters, entry i of urlParamsPattern finds a substring and entry i of
 * urlParamsRegex takes the first non-empty match inside it. matchUrl collects the router ids of
 * every hit rule together with their parameters, while matchRedirectsUrl returns only the
 * parameter list of the first rule that yields all of them. matchResponse returns, as strings, the
 * router ids of every response rule whose status and body match.
 */
package com.oplus.scanengine.db.module

import android.text.TextUtils
import android.util.ArrayMap
import android.util.ArraySet
import com.oplus.scanengine.db.data.ParseResponse
import com.oplus.scanengine.db.data.ParseUrl
import com.oplus.scanengine.http.NetResponse
import org.json.JSONArray
import java.util.regex.Pattern

object DataMatcher {

    // Maps every router id of the array to the given params.
    private fun addRouter(routerIdsJson: JSONArray, routerIdsMap: ArrayMap<Int, List<String>?>, matchParams: List<String>?) {
        val length = routerIdsJson.length()
        for (i in 0 until length) {
            // When several rules share an id, a later rule overwrites the entry, so in matchUrl
            // the last matching rule's params win.
            routerIdsMap[routerIdsJson.getInt(i)] = matchParams
        }
    }

    /**
     * Rules are chosen by uri, but parameters are taken from redirectsUrl; rules with count 0 are
     * skipped, and null means no rule produced a full parameter set.
     */
    fun matchRedirectsUrl(
        matchers: List<ParseUrl>,
        uri: String,
        redirectsUrl: String
    ): List<String>? {
        for (parseUrl in matchers) {
            if (parseUrl.urlRegex.toRegex().containsMatchIn(uri)) {
                val urlParamsCount = parseUrl.urlParamsCount
                if (urlParamsCount > 0) {
                    val patternJson = JSONArray(parseUrl.urlParamsPattern)
                    val regexJson = JSONArray(parseUrl.urlParamsRegex)
                    // Both arrays must hold exactly urlParamsCount entries, with index i of one
                    // pairing with index i of the other.
                    if (urlParamsCount == patternJson.length() && urlParamsCount == regexJson.length()) {
                        val newList = ArrayList<String>(urlParamsCount)
                        for (i in 0 until urlParamsCount) {
                            val pattern = Pattern.compile(patternJson.getString(i)).matcher(redirectsUrl)
                            // Only the first locating match is used; when nothing is found, that
                            // parameter is missing and the size check below rejects the rule.
                            if (pattern.find()) {
                                val group = pattern.group()
                                val regex = Pattern.compile(regexJson.getString(i)).matcher(group)
                                // Patterns such as \d* can match empty text first, so the loop
                                // keeps searching and keeps only the first non-empty match.
                                while (regex.find()) {
                                    val matchContent = regex.group()
                                    if (!TextUtils.isEmpty(matchContent)) {
                                        newList.add(matchContent)
                                        break
                                    }
                                }
                            }
                        }
                        // A partial list is not returned; the loop moves on to the next rule
                        // instead.
                        if (newList.size == parseUrl.urlParamsCount) {
                            return newList
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Every rule is checked and ids go into a set, so an id from several matching rules appears
     * once; the array is empty when nothing matches.
     */
    fun matchResponse(matchers: List<ParseResponse>, netResponse: NetResponse): Array<String> {
        val routerIdsSet = ArraySet<String>()
        for (parseResponse in matchers) {
            // An empty responseCode accepts any status; otherwise the test is a substring check on
            // the stored JSON text, for example "[200]" contains "200".
            if (parseResponse.responseCode == "" || parseResponse.responseCode.contains(netResponse.responseCode)) {
                var bodyMatcher = false
                // With an empty pattern column bodyMatcher stays false, so that rule adds no ids.
                if (parseResponse.responseParamsPattern.length > 0) {
                    val patternJson = JSONArray(parseResponse.responseParamsPattern)
                    val length = patternJson.length()
                    for (i in 0 until length) {
                        // Patterns are compiled on each call, and the first one found in the body
                        // ends the loop.
                        val find = Pattern.compile(patternJson.get(i).toString()).matcher(netResponse.responseBody)
                        if (find.find()) {
                            bodyMatcher = true
                        }
                        if (bodyMatcher) {
                            break
                        }
                    }
                }
                if (bodyMatcher) {
                    val routerIdsJson = JSONArray(parseResponse.routerId)
                    val routerIdCount = routerIdsJson.length()
                    for (i in 0 until routerIdCount) {
                        routerIdsSet.add(routerIdsJson.getInt(i).toString())
                    }
                }
            }
        }
        return routerIdsSet.toTypedArray()
    }

    /**
     * Unlike matchRedirectsUrl, every hit rule contributes, and parameters come from uri itself;
     * for example, a URI on item.m.jd.com containing /product/123.html maps router 3 to [123].
     */
    fun matchUrl(matchers: List<ParseUrl>, uri: String): ArrayMap<Int, List<String>?> {
        val routerIdsMap = ArrayMap<Int, List<String>?>()
        for (parseUrl in matchers) {
            if (parseUrl.urlRegex.toRegex().containsMatchIn(uri)) {
                val routerIdsJson = JSONArray(parseUrl.routerId)
                val urlParamsCount = parseUrl.urlParamsCount
                // A count of zero or less routes without parameters, stored as null rather than as
                // an empty list.
                if (urlParamsCount <= 0) {
                    addRouter(routerIdsJson, routerIdsMap, null)
                } else {
                    val patternJson = JSONArray(parseUrl.urlParamsPattern)
                    val regexJson = JSONArray(parseUrl.urlParamsRegex)
                    val list = ArrayList<String>()
                    // If the array lengths disagree with the count, the rule adds nothing, not
                    // even routes without parameters.
                    if (urlParamsCount == patternJson.length() && urlParamsCount == regexJson.length()) {
                        val urlParamsCount2 = parseUrl.urlParamsCount
                        for (i in 0 until urlParamsCount2) {
                            val pattern = Pattern.compile(patternJson.getString(i)).matcher(uri)
                            if (pattern.find()) {
                                val group = pattern.group()
                                val regex = Pattern.compile(regexJson.getString(i)).matcher(group)
                                while (regex.find()) {
                                    val matchContent = regex.group()
                                    if (!TextUtils.isEmpty(matchContent)) {
                                        list.add(matchContent)
                                        break
                                    }
                                }
                            }
                        }
                        // Ids of this rule are added only when every parameter was found, so
                        // partial sets are dropped.
                        if (list.size == parseUrl.urlParamsCount) {
                            addRouter(routerIdsJson, routerIdsMap, list)
                        }
                    }
                }
            }
        }
        return routerIdsMap
    }
}
