/*
 * Resolves a scanned URL to a list of routers by querying a content provider's URL-pattern,
 * HTTP-cache, response-pattern and router tables, and writes those tables through the same
 * provider. checkRouters runs the stages in order: an optional security verdict (cache, then
 * network), URL pattern matching, then for http URLs with network parsing enabled a response match
 * (cache, then live fetch). Live HTTP and security results are written back to the cache table
 * with a seconds timestamp, so later lookups within a day or a week skip the network. Writes are
 * sent as a generated SQL string or a JSON payload inside ContentValues rather than as column
 * values. One shared instance is created through getInstance and holds the application context.
 */
package com.oplus.scanengine.db

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.ArrayMap
import com.oplus.scanengine.common.data.UrlWhiteList
import com.oplus.scanengine.common.settings.GlobalConfig
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.tools.utils.StringUtils
import com.oplus.scanengine.db.data.HttpCache
import com.oplus.scanengine.db.data.ParseResponse
import com.oplus.scanengine.db.data.ParseUrl
import com.oplus.scanengine.db.data.Router
import com.oplus.scanengine.db.module.DBSql
import com.oplus.scanengine.db.module.DBUri
import com.oplus.scanengine.db.module.DataMatcher
import com.oplus.scanengine.http.HttpHelper
import com.oplus.scanengine.http.NetResponse
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 */
class ScanEngineDBOperation private constructor(var context: Context) {
    /**
     * Returns a cached value only when exactly one cache row matches the URL. For an insecure
     * lookup the row must carry router id "0", which is what securityDetection writes, and be
     * under a week old; the response code is returned. Otherwise the row must be under a day old
     * and its router id string is returned. Example: a row written 1000 seconds ago with
     * isInsecure false gives 1000 < 86400, so its routerId is returned. Any exception is logged
     * and yields null.
     */
    private fun checkHttpCache(url: String, isInsecure: Boolean): String? {
        try {
            context.contentResolver.query(
                DBUri.URI.HTTP_CACHE, null, url,
                null, null
            ).use { cursor ->
                val results: List<HttpCache>? =
                    cursor?.let { HttpCache.cursorToList(it) }
                if (results != null) {
                    // Times are whole seconds since the epoch, truncated to Int, matching what
                    // every cache writer in this class stores.
                    if (results.size == 1 && isInsecure && "0" == results[0]?.routerId &&
                        (System.currentTimeMillis() / 1000).toInt() - results[0]?.responseTime!! < ONE_WEEK
                    ) {
                        LogUtils.i(TAG, "checkHttpCache  success; Insecurity URL!")
                        return results[0]?.responseCode
                    } else if (results.size == 1 && !isInsecure &&
                        ((System.currentTimeMillis() / 1000).toInt() - results[0]!!.responseTime) < ONE_DAY
                    ) {
                        LogUtils.i(TAG, "checkHttpCache  success; routerId: ${results[0]!!.routerId}")
                        return results[0]!!.routerId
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
     * Fetches the URL through HttpHelper and queries response patterns with the response's array
     * form as selection arguments. DataMatcher picks the matching router ids, which are joined
     * into one string, cached under the URL with the current time, and returned. A null response,
     * a null cursor or an exception yields null.
     */
    private fun checkHttpResponse(url: String): String? {
        try {
            val httpHelper = HttpHelper.getInstance()
            val netResponse: NetResponse? = httpHelper.getAsNetResponse(url)
            if (netResponse != null) {
                context.contentResolver.query(
                    DBUri.URI.PARSER_RESPONSE, null, null,
                    netResponse.asArray(), null
                ).use { responseCursor ->

                    val responseList = responseCursor?.let { ParseResponse.cursorToList(it) }
                    if (responseList != null) {
                        val matchRouterIds = DataMatcher.matchResponse(responseList, netResponse)
                        val routerIdsStr = StringUtils.arrayToString(matchRouterIds)
                        val httpCache = HttpCache(
                            url, netResponse.responseCode,
                            "netResponse.responseBody",
                            (System.currentTimeMillis() / 1000).toInt(), routerIdsStr
                        )
                        LogUtils.i(
                            TAG, "checkHttpResponse" +
                                    " success; routerIdString: $routerIdsStr "
                        )
                        updateOrInsertHttpCacheTable(httpCache)
                        return routerIdsStr
                    }
                }
            }
            LogUtils.i(
                TAG, "check responseFromNetwork failed :" +
                        " responseFromNetwork is null"
            )
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkHttpResponse exception: ${e.message}")
        }
        return null
    }

    /**
     * Takes the router id string from checkResponse, cache first and the network second, and
     * splits it into selection arguments for the router table. Each returned router is stamped
     * with the URL. The inner finally closes the cursor even when the query throws; a missing id
     * string only logs and yields null.
     */
    private fun checkResponseRouters(url: String): List<Router>? {
        try {
            val routerId: String? = checkResponse(url)
            var cursor: Cursor? = null
            val routerIdArray: Array<String>? = StringUtils.stringToArray(routerId)
            if (routerIdArray != null) {
                try {
                    cursor = context.contentResolver.query(
                        DBUri.URI.ROUTER, null, null,
                        routerIdArray, null
                    )
                    if (cursor != null) {
                        val routers: List<Router>? = Router.cursorToList(cursor)
                        if (routers != null) {
                            for (router in routers) {
                                router.url = url
                            }
                        }
                        return routers
                    }
                } catch (e: Exception) {
                    LogUtils.i(
                        TAG, "check routerIdArray" +
                                " exception: ${e.message}"
                    )
                } finally {
                    if (cursor?.isClosed == false) {
                        cursor.close()
                    }
                }
            }
            LogUtils.i(
                TAG, "check routerIdArray failed : routerIdArray is" +
                        " null"
            )
        } catch (e: Exception) {
            LogUtils.i(TAG, "check Response Routers exception: ${e.message}")
        }
        return null
    }

    /**
     * Map keys are router ids and values are the parameter lists found by URL matching. The keys
     * become query arguments, and each returned router gets the list stored under its own id.
     * Example: keys 12 and 40 become arguments "12" and "40"; if 40 maps to null, that router's
     * paramsArray is null.
     */
    @SuppressLint("Range")
    private fun checkRoutersWithMap(
        paramMap: ArrayMap<Int, List<String>?>, url: String
    ): List<Router>? {
        var cursor: Cursor? = null
        try {
            val uri: Uri = DBUri.URI.ROUTER

            val routerIds: Array<String?> =
                Array(paramMap.size) { paramMap.keyAt(it).toString() }
            cursor = context.contentResolver.query(uri, null, null, routerIds, null)
            if (cursor != null) {
                val routers: List<Router>? = Router.cursorToList(cursor)
                if (routers != null) {
                    for (router in routers) {
                        val id = router.id
                        router.paramsArray = paramMap.valueAt(paramMap.indexOfKey(id))
                        router.url = url
                    }
                }
                return routers
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkRoutersWithMap Exception: $e")
        } finally {
            if (cursor?.isClosed == false) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * A null selection removes every row in the cache table, not only the rows for one URL.
     */
    private fun deleteHttpCacheTable() {
        LogUtils.i(TAG, "deleteHttpCacheTable")
        context.contentResolver.delete(DBUri.URI.HTTP_CACHE, null, null)
    }

    /**
     * A non-null answer from the security service means the URL is treated as insecure. It is
     * cached with router id "0" so that checkHttpCache with isInsecure true can return it for a
     * week. A null answer or an exception returns null and writes nothing.
     */
    private fun securityDetection(url: String): String? {
        LogUtils.d(TAG, "securityDetection")
        try {
            val httpHelper = HttpHelper.getInstance()
            val responseCodeFromSecurity: String? = httpHelper.getSecurityDetectionResponse(url)
            if (responseCodeFromSecurity != null) {
                val httpCache = HttpCache(
                    url, responseCodeFromSecurity, "Insecurity URL", (System.currentTimeMillis() / 1000)
                        .toInt(), "0"
                )
                LogUtils.i(TAG, "securityDetection   Insecurity URL")
                updateOrInsertHttpCacheTable(httpCache)
                return responseCodeFromSecurity
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(TAG, "securityDetection exception: ${Unit}")
        }
        return null
    }

    /**
     * Sends the row as a one-element JSON array under the "data" key, with a "function" field
     * naming the operation, instead of column values and a selection.
     */
    private fun updateHttpCacheTable(httpCache: HttpCache) {
        LogUtils.i(TAG, "updateHttpCacheTable")
        val `object` = JSONObject()
        `object`.put("function", "updateHttpCacheTable")
        `object`.put("http_url", httpCache.httpURL)
        `object`.put("response_code", httpCache.responseCode)
        `object`.put("response_body", httpCache.responseBody)
        `object`.put("response_time", httpCache.responseTime)
        `object`.put("router_id", httpCache.routerId)
        val jsonArray = JSONArray()
        jsonArray.put(`object`)
        val values = ContentValues()
        values.put("data", jsonArray.toString())
        context.contentResolver.update(DBUri.URI.HTTP_CACHE, values, null, null)
    }

    /**
     * If exactly one row already exists for the URL it is updated in place. If the cursor yields a
     * list of any other size, zero or several, the whole cache table is cleared before the new row
     * is inserted. A null cursor or a null list goes straight to the insert.
     */
    @SuppressLint("Range")
    private fun updateOrInsertHttpCacheTable(httpCache: HttpCache) {
        LogUtils.i(TAG, "updateOrInsertHttpCacheTable")
        try {
            context.contentResolver.query(
                DBUri.URI.HTTP_CACHE, null, httpCache.httpURL, null, null
            ).use { cursor ->
                if (cursor != null) {
                    val results: List<HttpCache>? = HttpCache.cursorToList(cursor)
                    if (results != null) {
                        if (results.size == 1) {
                            updateHttpCacheTable(httpCache)
                            return
                        }
                        deleteHttpCacheTable()
                    }
                }
            }
            val httpCacheList: MutableList<HttpCache> = ArrayList()
            httpCacheList.add(httpCache)
            insertHttpCache(httpCacheList)
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkHttpCache exception: ${e.message}")
        }
    }

    /**
     * Reads URL patterns with the URL as the selection and lets DataMatcher compare both the
     * original and the redirect URL against them. The cursor is closed in finally; an exception or
     * a null list yields null.
     */
    fun checkRedirectsUrlRouters(url: String, redirectsUrl: String): List<String>? {
        LogUtils.d(TAG, "checkRedirectsUrlRouters()")
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                DBUri.URI.PARSER_URL, null, url,
                null, null
            )
            if (cursor != null) {
                val parseUrls: List<ParseUrl>? = cursor.let { ParseUrl.cursorToList(it) }
                if (parseUrls != null) {
                    return DataMatcher.matchRedirectsUrl(parseUrls, url, redirectsUrl)
                }
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkRedirectsUrlRouters exception: $e")
        } finally {
            if (cursor?.isClosed == false) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * The one-day cache is tried before any network request.
     */
    fun checkResponse(url: String): String? {
        val routerId: String? = checkHttpCache(url, false)
        return if (routerId != null) {
            routerId
        } else checkHttpResponse(url)
    }

    /**
     * Stages run in a fixed order and the first non-null result wins. A security verdict is
     * wrapped in a single Router built from zeros and "0" fields, with the response code in the
     * sixth argument.
     */
    fun checkRouters(url: String): List<Router>? {
        LogUtils.i(TAG, "start check SecurityDetection")
        val securityDetectionResponse: String? = checkSecurityDetection(url)
        if (securityDetectionResponse != null) {
            val arrayList: ArrayList<Router> = ArrayList<Router>()
            val securityDetectionRouter = Router(0, 0, "0", 0, "0", securityDetectionResponse, "0", "0")
            arrayList.add(securityDetectionRouter)
            return arrayList
        }
        LogUtils.i(TAG, "start check url")
        val urlRouters = checkUrlRouters(url)
        if (urlRouters != null) {
            LogUtils.i(TAG, "result by check url: $urlRouters")
            return urlRouters
        }
        // Lowercasing makes the prefix check case-insensitive, and "https" also passes because it
        // starts with "http".
        val urlLowerCase: String = url.lowercase(Locale.getDefault())
        if (urlLowerCase.startsWith("http") && GlobalConfig.supNetParse) {
            LogUtils.i(TAG, "start check response")
            val responseRouters: List<Router>? = checkResponseRouters(url)
            LogUtils.i(TAG, "result by check response: $responseRouters")
            return responseRouters
        }
        LogUtils.i(TAG, "url is not starts with 'http'")
        // urlRouters is always null at this point, so a URL that fails the http or config check
        // and has no URL match yields null.
        return urlRouters
    }

    /**
     * Runs only when both security flags in GlobalConfig are set and the domain is not on
     * UrlWhiteList. It then tries the one-week cache before calling the security service.
     */
    fun checkSecurityDetection(url: String): String? {
        return if (GlobalConfig.securityDetection && GlobalConfig.securityDetectionExit &&
            !UrlWhiteList.isDomainAllowed(url)
        ) {
            val routerId: String? = checkHttpCache(url, true)
            if (routerId != null) {
                routerId
            } else securityDetection(url)
        } else null
    }

    /**
     * Matches the URL against the stored URL patterns and passes the resulting id-to-parameter map
     * to checkRoutersWithMap. A null pattern list returns null.
     */
    fun checkUrlRouters(url: String): List<Router>? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(DBUri.URI.PARSER_URL, null, url, null, null)
            if (cursor != null) {
                val parseUrls: List<ParseUrl>? = ParseUrl.cursorToList(cursor)
                return if (parseUrls == null) null else checkRoutersWithMap(
                    DataMatcher.matchUrl(parseUrls, url), url
                )
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "exception: $e")
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed) {
                    cursor.close()
                }
            }
        }
        return null
    }

    /**
     * The caller supplies the time as clearTime. The request uses the same JSON-under-"data" form
     * as updateHttpCacheTable, so the provider's update receives the operation name, not a
     * selection.
     */
    fun doClearExpiredHttpCacheTable(currentTime: Int) {
        LogUtils.i(TAG, "doClearExpiredHttpCache $currentTime")
        val `object` = JSONObject()
        `object`.put("function", "clearExpiredHttpCacheTable")
        `object`.put("clearTime", currentTime)
        val jsonArray = JSONArray()
        jsonArray.put(`object`)
        val values = ContentValues()
        values.put("data", jsonArray.toString())
        context.contentResolver.update(DBUri.URI.HTTP_CACHE, values, null, null)
    }

    /**
     * DBSql turns the whole list into one SQL string, which is passed to insert under the "SQL"
     * key instead of one insert per row.
     */
    fun insertHttpCache(routerList: List<HttpCache>) {
        LogUtils.i(TAG, "insertHttpCache")
        val contentResolver: ContentResolver = context.contentResolver
        val uri: Uri = DBUri.URI.HTTP_CACHE
        val contentValues = ContentValues()
        val sql: String = DBSql.createInsertHttpCacheSQL(routerList)
        contentValues.put("SQL", sql)
        contentResolver.insert(uri, contentValues)
    }

    /**
     * Same pattern as insertHttpCache: one generated SQL string for the entire list, sent to the
     * response-pattern table.
     */
    fun insertResponse(responseUrlList: List<ParseResponse>) {
        val contentResolver: ContentResolver = context.contentResolver
        val uri: Uri = DBUri.URI.PARSER_RESPONSE
        val contentValues = ContentValues()
        val sql: String = DBSql.createInsertResponseSQL(responseUrlList)
        contentValues.put("SQL", sql)
        contentResolver.insert(uri, contentValues)
    }

    /**
     * Same pattern for router rows: one generated SQL statement goes to the router table.
     */
    fun insertRouter(routerList: List<Router>) {
        val contentResolver: ContentResolver = context.contentResolver
        val uri: Uri = DBUri.URI.ROUTER
        val contentValues = ContentValues()
        val sql: String = DBSql.createInsertRouterSQL(routerList)
        contentValues.put("SQL", sql)
        contentResolver.insert(uri, contentValues)
    }

    /**
     * Same pattern for URL patterns: one generated SQL statement goes to the URL-pattern table.
     */
    fun insertUrls(parseUrlList: List<ParseUrl>) {
        val contentResolver: ContentResolver = context.contentResolver
        val uri: Uri = DBUri.URI.PARSER_URL
        val contentValues = ContentValues()
        val sql: String = DBSql.createInsertUrlsSQL(parseUrlList)
        contentValues.put("SQL", sql)
        contentResolver.insert(uri, contentValues)
    }

    /**
     * Passes the literal "package" as the selection and the package name as its only argument. An
     * exception or a null cursor yields null, and the cursor is closed in finally.
     */
    @SuppressLint("Range")
    fun queryRouterByPackageName(packageName: String): List<Router>? {
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                DBUri.URI.ROUTER, null, "package",
                arrayOf(packageName), null
            )
            if (cursor != null) {
                return Router.cursorToList(cursor)
            }
        } catch (e: Exception) {
            LogUtils.i(TAG, "checkRoutersWithMap Exception: $e")
        } finally {
            if (cursor?.isClosed == false) {
                cursor.close()
            }
        }
        return null
    }

    /**
     * The JSON string is passed unchanged under "data", and the provider's update count is
     * returned to the caller.
     */
    fun updateTables(json: String): Int {
        LogUtils.i(TAG, "updateTables ")
        val values = ContentValues()
        values.put("data", json)
        return context.contentResolver.update(DBUri.URI.JSON_URL, values, null, null)
    }

    /**
     * Cache ages are in seconds: ONE_WEEK is 7 × 86400 and ONE_DAY is 24 × 3600.
     */
    companion object {
        private const val TAG: String = "ScanEngineDBOperation"
        private const val NEED_SECURITY_DETECTION: Boolean = false
        private const val INSERT_COUNT_ONETIME: Int = 500
        private const val ONE_WEEK: Int = 604800
        private const val ONE_DAY: Int = 86400

        /**
         * The instance keeps only the application context, taken in getInstance, never the
         * caller's own context.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ScanEngineDBOperation? = null
        /**
         * Uses double-checked locking: the volatile field is read without the lock, then read
         * again inside it, so concurrent first calls create a single instance.
         */
        fun getInstance(context: Context): ScanEngineDBOperation {
            if (instance == null) {
                synchronized(ScanEngineDBOperation::class.java) {
                    if (instance == null) {
                        val applicationContext: Context = context.applicationContext
                        instance = ScanEngineDBOperation(applicationContext)
                    }
                }
            }
            return instance!!
        }
    }
}
