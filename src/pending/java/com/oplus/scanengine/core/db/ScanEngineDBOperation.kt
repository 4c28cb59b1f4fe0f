/*
 * Resolves a scanned URL to routing entries and maintains the tables behind that lookup, all
 * through a content provider with http cache, URL parser, response parser and router URIs.
 * checkRouters tries three steps in order and stops at the first result: security detection, which
 * a constant turns off; URL-pattern matching against parser rows; and, for http URLs only, a
 * response-based match. The response step reads a cached router-id string first and otherwise
 * fetches the URL and matches the response against parser rows. Results taken from the network are
 * written back through updateOrInsertHttpCacheTable. Table writes send generated SQL under "SQL"
 * or JSON under "data" instead of column values, and a single shared instance is built on the
 * application context.
 */
package com.oplus.scanengine.core.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.ArrayMap
import com.oplus.scanengine.core.db.data.HttpCache
import com.oplus.scanengine.core.db.data.ParseResponse
import com.oplus.scanengine.core.db.data.ParseUrl
import com.oplus.scanengine.core.db.data.Router
import com.oplus.scanengine.core.db.module.DBSql
import com.oplus.scanengine.core.db.module.DBUri
import com.oplus.scanengine.core.db.module.DataMatcher
import com.oplus.scanengine.tools.net.HttpHelper
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.StringUtils
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Do operation for ScanEngine DB
 */
class ScanEngineDBOperation private constructor(context: Context) {
    var context = context

    /**
     * Returns a router-id string. checkHttpCache is called with type=false, so a cached row counts
     * only if it is under ONE_DAY old; on a miss, the network is queried and its result is cached.
     */
    fun checkResponse(url: String): String? {
        // step1 check http cache
        val httpCacheResult = checkHttpCache(url, false)
        if (null == httpCacheResult) {
            // step2 check network response
            return checkHttpResponse(url)
        }
        return httpCacheResult
    }

    /**
     * A non-null security result short-circuits everything else. A non-null URL match is returned
     * even if it is empty, so the response step runs only when URL matching yields null.
     */
    fun checkRouters(url: String): List<Router>? {

        // step1 check security detection
        LogUtils.i(TAG, "start check SecurityDetection")
        val securityDetectionResult = checkSecurityDetection(url)
        if (null == securityDetectionResult) {
            // step2 check url
            LogUtils.i(TAG, "start check url")
            val urlResult = checkUrlRouters(url)
            if (null == urlResult) {
                // step3 check response
                var responseResult: List<Router>? = null
                val lowerUrl = url.lowercase(Locale.getDefault())
                if (lowerUrl.startsWith("http")) {
                    LogUtils.i(TAG, "start check response")
                    responseResult = checkResponseRouters(url)
                    LogUtils.i(TAG, "result by check response: $responseResult")
                } else {
                    LogUtils.i(TAG, "url is not starts with 'http'")
                }
                return responseResult
            } else {
                LogUtils.i(TAG, "result by check url: $urlResult")
                return urlResult
            }
        } else {
            val routerList = ArrayList<Router>()
            // Builds a placeholder router of zeros and "0" strings whose only meaningful value is
            // the detection result.
            routerList.add(Router(0, 0, "0", 0, "0", securityDetectionResult, "0", "0"))
            return routerList
        }
    }

    fun checkSecurityDetection(url: String): String? {
        // NEED_SECURITY_DETECTION is a false constant, so this currently returns null and
        // checkRouters always continues to URL matching.
        if (NEED_SECURITY_DETECTION) {
            return securityDetection(url)
        } else {
            return null
        }
    }

    /**
     * The URL is passed as the query's selection string. A hit requires exactly one cached row;
     * any other count falls through to null. Ages compare seconds with seconds: with responseTime
     * 1000000 and now 1086000, the age of 86000 is below ONE_DAY (86400), so it is a hit.
     */
    private fun checkHttpCache(url: String, type: Boolean): String? {
        try {
            context.contentResolver.query(DBUri.URI.HTTP_CACHE, null, url, null, null)?.run {
                val httpCacheList = use { HttpCache.cursorToList(this) }
                httpCacheList?.let {
                    // The type=true branch only accepts rows marked with routerId "0", the marker
                    // securityDetection writes, and it returns their response code, not a router
                    // id.
                    if (it.size == 1 && type && it[0].routerId.equals("0") && System.currentTimeMillis().div(1000).toInt() - it[0].responseTime < ONE_WEEK) {
                        LogUtils.i(TAG, "checkHttpCache  success; Insecurity URL!")
                        return it[0].responseCode
                    } else if (it.size == 1 && !type && System.currentTimeMillis().div(1000).toInt() - it[0].responseTime < ONE_DAY) {
                        LogUtils.i(TAG, "checkHttpCache  success; routerId: ${it[0].routerId}")
                        return it[0].routerId
                    }
                }
            }
            LogUtils.i(TAG, "checkHttpCache failed!  try to http")
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkHttpCache exception: ${e.message}")
        }
        return null
    }

    /**
     * A null network response, a null cursor or a null parsed list all fall through to the failure
     * log and null. Exceptions are logged and swallowed.
     */
    private fun checkHttpResponse(url: String): String? {
        try {
            val response = HttpHelper.getInstance().getAsNetResponse(url)
            response?.let {
                val responseParamsArray = response.asArray()
                // The response is flattened by asArray() and passed as selectionArgs, so the
                // provider picks the parser rows for this response.
                context.contentResolver.query(DBUri.URI.PARSER_RESPONSE, null, null, responseParamsArray, null)?.run {
                    val responseList = use { ParseResponse.cursorToList(this) }
                    responseList?.run {
                        val routerIdArray: Array<String> = DataMatcher.matchResponse(this, response)
                        // StringUtils joins the matched ids into the single string that is cached
                        // and later split again by checkResponseRouters.
                        val routerIdString = StringUtils.arrayToString(routerIdArray)
                        // http cache table add data
                        val httpCache = HttpCache(url, response.responseCode, "netResponse.responseBody", System.currentTimeMillis().div(1000).toInt(), routerIdString)
                        LogUtils.i(TAG, "checkHttpResponse success; routerIdString: $routerIdString ")
                        // The cache write happens before returning, so the next checkResponse call
                        // within a day is served from the cache instead of the network.
                        updateOrInsertHttpCacheTable(httpCache)
                        return routerIdString
                    }
                }
            }
            LogUtils.i(TAG, "check responseFromNetwork failed : responseFromNetwork is null")
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkHttpResponse exception: ${e.message}")
        }
        return null
    }

    /**
     * The URL is the selection string for the parser query. DataMatcher.matchUrl maps each matched
     * router id to its extracted parameters. The finally block also closes the cursor when the
     * early return inside run is taken.
     */
    fun checkUrlRouters(url: String): List<Router>? {
        var parseUrlCursor: Cursor? = null
        try {
            parseUrlCursor = context.contentResolver.query(DBUri.URI.PARSER_URL, null, url, null, null)
            parseUrlCursor?.run {
                val parseUrlList = ParseUrl.cursorToList(this)
                parseUrlList?.run {
                    var paramsArrayMap: ArrayMap<Int, MutableList<String>> = DataMatcher.matchUrl(this, url)
                    return checkRoutersWithMap(paramsArrayMap, url)
                }
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "exception: $e")
        } finally {
            parseUrlCursor?.let {
                if (!it.isClosed) {
                    it.close()
                }
            }
        }
        return null
    }

    /**
     * A non-null detection result is cached with routerId "0", which is the marker the type=true
     * branch of checkHttpCache looks for.
     */
    private fun securityDetection(url: String): String? {
        LogUtils.d(TAG, "securityDetection")
        try {
            val securityDetectionResponse = HttpHelper.getInstance().getSecurityDetectionResponse(url)
            securityDetectionResponse?.let {
                val httpCache = HttpCache(url, it, "Insecurity URL", System.currentTimeMillis().div(1000).toInt(), "0")
                LogUtils.i(TAG, "securityDetection   Insecurity URL")
                updateOrInsertHttpCacheTable(httpCache)
                return it
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "securityDetection exception: ${e.message}")
        }
        return null
    }

    /**
     * The id string from checkResponse is split back into an array and used as selectionArgs for
     * the router query. Every returned router is stamped with the scanned URL.
     */
    private fun checkResponseRouters(url: String): List<Router>? {
        try {
            val routerIdArray: Array<out String>? = StringUtils.stringToArray(checkResponse(url))
            var routerCursor: Cursor? = null
            var routerList: List<Router>? = null
            // The inner finally closes the router cursor even when run returns the list early; the
            // outer catch only covers failures outside that block.
            routerIdArray?.run {
                try {
                    routerCursor = context.contentResolver.query(DBUri.URI.ROUTER, null, null, routerIdArray, null)
                    routerCursor?.run {
                        routerList = Router.cursorToList(this)
                        routerList?.let {
                            for (router in it) {
                                router.url = url
                            }
                        }
                        return routerList
                    }
                } catch (e: Exception) {
                    LogUtils.i(TAG, "check routerIdArray exception: ${e.message}")
                } finally {
                    routerCursor?.let {
                        if (!it.isClosed) {
                            it.close()
                        }
                    }
                }
            }
            LogUtils.i(TAG, "check routerIdArray failed : routerIdArray is null")
        } catch (e: Exception) {
            LogUtils.i(TAG, "check Response Routers exception: ${e.message}")
        }
        return null
    }

    /**
     * The map keys become the router ids to query. For example, the map {3: ["a"], 7: []} yields
     * the selectionArgs ["3", "7"].
     */
    private fun checkRoutersWithMap(map: ArrayMap<Int, MutableList<String>>, url: String): List<Router>? {
        var routerCursor: Cursor? = null
        try {
            val size: Int = map.size
            val routerIdArray: Array<out String> = Array(size) { map.keyAt(it).toString() }
            routerCursor = context.contentResolver.query(DBUri.URI.ROUTER, null, null, routerIdArray, null)
            routerCursor?.run {
                val routerList: List<Router>? = Router.cursorToList(this)
                routerList?.let {
                    for (router in it) {
                        // Each router gets back the parameter list that URL matching extracted for
                        // its id, found by looking up router.id in the same map.
                        router.paramsArray = map.valueAt(map.indexOfKey(router.id))
                        router.url = url
                    }
                    return it
                }
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkRoutersWithMap Exception: $e")
        } finally {
            routerCursor?.let {
                if (!it.isClosed) {
                    it.close()
                }
            }
        }
        return null
    }

    /**
     * The insert methods pass no column values. DBSql turns the whole list into one SQL string,
     * which is sent under the "SQL" key for the provider to handle.
     */
    fun insertResponse(responseUrlList: List<ParseResponse>) {
        context.contentResolver.insert(DBUri.URI.PARSER_RESPONSE, ContentValues().apply {
            put("SQL", DBSql.createInsertResponseSQL(responseUrlList))
        })
    }

    fun insertRouter(routerList: List<Router>) {
        context.contentResolver.insert(DBUri.URI.ROUTER, ContentValues().apply {
            put("SQL", DBSql.createInsertRouterSQL(routerList))
        })
    }

    fun insertUrls(parseUrlList: List<ParseUrl>) {
        context.contentResolver.insert(DBUri.URI.PARSER_URL, ContentValues().apply {
            put("SQL", DBSql.createInsertUrlsSQL(parseUrlList))
        })
    }

    fun insertHttpCache(routerList: MutableList<HttpCache>) {
        LogUtils.i(TAG, "insertHttpCache")
        context.contentResolver.insert(DBUri.URI.HTTP_CACHE, ContentValues().apply {
            put("SQL", DBSql.createInsertHttpCacheSQL(routerList))
        })
    }

    /**
     * Sends a one-element JSON array whose "function" field names the operation, alongside every
     * cache field, in the "data" value of an update with no selection.
     */
    private fun updateHttpCacheTable(httpCache: HttpCache) {
        LogUtils.i(TAG, "updateHttpCacheTable")
        val dataObj = JSONObject().apply {
            put("function", "updateHttpCacheTable")
            put("http_url", httpCache.httpURL)
            put("response_code", httpCache.responseCode)
            put("response_body", httpCache.responseBody)
            put("response_time", httpCache.responseTime)
            put("router_id", httpCache.routerId)
        }
        val dataArray = JSONArray().apply {
            put(dataObj)
        }
        context.contentResolver.update(DBUri.URI.HTTP_CACHE, ContentValues().apply {
            put("data", dataArray.toString())
        }, null, null)
    }

    /**
     * Uses the same "function" envelope as updateHttpCacheTable, carrying clearTime through
     * unchanged.
     */
    fun doClearExpiredHttpCacheTable(clearTime: Int) {
        LogUtils.i(TAG, "doClearExpiredHttpCache $clearTime")
        val dataObj = JSONObject().apply {
            put("function", "clearExpiredHttpCacheTable")
            put("clearTime", clearTime)
        }
        val dataArray = JSONArray().apply {
            put(dataObj)
        }
        context.contentResolver.update(DBUri.URI.HTTP_CACHE, ContentValues().apply {
            put("data", dataArray.toString())
        }, null, null)
    }

    /**
     * With exactly one existing row for the URL, that row is updated. With zero or several rows,
     * the delete runs and then a fresh row is inserted. A null cursor or null list skips straight
     * to the insert.
     */
    private fun updateOrInsertHttpCacheTable(callHttpCache: HttpCache) {
        LogUtils.i(TAG, "updateOrInsertHttpCacheTable")
        try {
            context.contentResolver.query(DBUri.URI.HTTP_CACHE, null, callHttpCache.httpURL, null, null)?.run {
                val httpCacheList = use { HttpCache.cursorToList(this) }
                httpCacheList?.let {
                    if (it.size == 1) {
                        updateHttpCacheTable(callHttpCache)
                        return
                    } else {
                        // A list of zero rows also lands here, so the delete call runs even when
                        // the URL was never cached.
                        deleteHttpCacheTable()
                    }
                }
            }
            val httpCacheList = ArrayList<HttpCache>()
            httpCacheList.add(callHttpCache)
            insertHttpCache(httpCacheList)
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkHttpCache exception: ${e.message}")
        }
    }

    private fun deleteHttpCacheTable() {
        LogUtils.i(TAG, "deleteHttpCacheTable")
        context.contentResolver.delete(DBUri.URI.HTTP_CACHE, null, null)
    }

    /**
     * The three table updates send a raw JSON array string under "data" with no selection, leaving
     * it to the provider to replace the contents.
     */
    private fun updateParserUrlTable(parserUrlTable: String) {
        context.contentResolver.update(DBUri.URI.PARSER_URL, ContentValues().apply {
            put("data", parserUrlTable)
        }, null, null)
    }

    private fun updateParserResponseTable(parserResponseTable: String) {
        context.contentResolver.update(DBUri.URI.PARSER_RESPONSE, ContentValues().apply {
            put("data", parserResponseTable)
        }, null, null)
    }

    private fun updateRouterTable(routerTable: String) {
        context.contentResolver.update(DBUri.URI.ROUTER, ContentValues().apply {
            put("data", routerTable)
        }, null, null)
    }

    /**
     * getJSONArray throws JSONException if a key is missing or is not an array. Because the tables
     * are updated one by one, a failure on "routingInfos" leaves the URL and response parser
     * tables already replaced.
     */
    fun updateTables(json: String) {
        val cloudInfoJson = JSONObject(json)

        val urlParserArr = cloudInfoJson.getJSONArray("urlParsers")
        updateParserUrlTable(urlParserArr.toString())

        val responseParserArr = cloudInfoJson.getJSONArray("httpResponseParsers")
        updateParserResponseTable(responseParserArr.toString())

        val routerArr = cloudInfoJson.getJSONArray("routingInfos")
        updateRouterTable(routerArr.toString())
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: ScanEngineDBOperation? = null
        /**
         * Double-checked creation keeps only the application context, so no Activity is retained
         * by the static field. Contexts passed on later calls are ignored.
         */
        fun getInstance(context: Context): ScanEngineDBOperation {
            if (instance == null) {
                synchronized(ScanEngineDBOperation::class.java) {
                    if (instance == null) {
                        instance = ScanEngineDBOperation(context.applicationContext)
                    }
                }
            }
            return instance!!
        }
        private const val TAG = "ScanEngineDBOperation"
        /**
         * ONE_WEEK and ONE_DAY are in seconds, matching the currentTimeMillis()/1000 timestamps
         * stored in responseTime.
         */
        private const val ONE_WEEK = 604800
        private const val ONE_DAY = 86400
        private const val INSERT_COUNT_ONETIME = 500
        private const val NEED_SECURITY_DETECTION = false
    }
}
