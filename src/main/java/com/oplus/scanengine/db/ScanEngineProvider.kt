/*
 * Serves a local SQLite store of URL parsing rules, response parsing rules, routers and cached
 * HTTP responses through the ContentProvider interface. Callers pick a table by URI, which
 * DBUri.mMatcher turns into a code; getTableName maps codes 1 to 4 to table names. query builds a
 * table-specific SELECT through DBSql from selection or selectionArgs. update with code 4 runs a
 * one-object JSON command on the HTTP cache, and code 5 replaces the URL-parser, response-parser
 * and router tables from one JSON document in a single transaction. The database is opened lazily
 * on first use, so onCreate only sets the authority.
 */
package com.oplus.scanengine.db

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.db.data.HttpCache
import com.oplus.scanengine.db.data.ParseResponse
import com.oplus.scanengine.db.data.ParseUrl
import com.oplus.scanengine.db.data.Router
import com.oplus.scanengine.db.module.DBSql
import com.oplus.scanengine.db.module.DBUri
import com.oplus.scanengine.http.NetResponse

import org.json.JSONArray
import org.json.JSONObject

class ScanEngineProvider: ContentProvider() {

    /**
     * Built on first access rather than in onCreate; the !! throws if the provider has no context
     * at that point.
     */
    private val mDBHelper by lazy { ScanEngineDBHelper(context!!) }

    /**
     * A single writable connection is shared by every method here, and each write path wraps its
     * SQL in a transaction on it.
     */
    private val mDB by lazy { mDBHelper.writableDatabase }

    override fun onCreate(): Boolean {
        // With a null context the safe call yields null, and the string concatenation turns it
        // into the text "null.ScanEngineProvider".
        DBUri.AUTHORITY = context?.packageName + ".ScanEngineProvider"
        return true
    }

    /**
     * Runs the raw statement stored under the "SQL" key and returns the same uri; null values skip
     * the database and return null.
     */
    override fun insert(uri: Uri, values: ContentValues?)
            = values?.let {
        mDB.beginTransaction()
        try {
            mDB.execSQL(it.getAsString("SQL"))
            mDB.setTransactionSuccessful()
        } finally {
            mDB.endTransaction()
        }
        uri
    }

    /**
     * Every branch returns a null cursor when its required argument is missing, and unmatched URIs
     * also give null.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = when (getTableName(uri)) {
        "scan_engine_parser_url" -> {
            // selection must be non-null here but is only logged; the URL query is built without
            // it.
            selection?.let {
                LogUtils.i(TAG, "parserUrl: $selection")
                mDB.rawQuery(DBSql.createQueryUrlSQL(), null)
            }
        }
        "scan_engine_parser_response" -> {
            selectionArgs?.let {
                // A null result from NetResponse.withArray also yields a null cursor.
                val netResponse = NetResponse.withArray(selectionArgs)
                netResponse?.let {
                    LogUtils.i(TAG, "response: $it")
                    mDB.rawQuery(DBSql.createQueryResponseSQL(netResponse), null)
                }
            }
        }
        "scan_engine_router" -> {
            // An empty selectionArgs array is treated like a missing one and returns null.
            selectionArgs?.takeIf { it.isNotEmpty() }?.let {
                LogUtils.i(TAG, "routerUrl: ${selectionArgs[0]}, $selection")
                // Selection "package" means selectionArgs[0] is a package name, for example
                // ("package", ["com.a"]); any other selection treats every arg as a router id, for
                // example (null, ["3","7"]).
                if (selection?.isEmpty() == false && "package" == selection) {
                    mDB.rawQuery(DBSql.createQueryRoutersByPackageNameSQL(selectionArgs[0]), null)
                } else {
                    // The spread copies the varargs-typed array into a plain Array<String> for
                    // DBSql.
                    mDB.rawQuery(DBSql.createQueryRoutersByIdSQL(arrayOf(*selectionArgs)), null)
                }
            }
        }
        "scan_engine_http_cache" -> {
            // Here selection carries the HTTP URL used as the cache lookup key.
            selection?.let {
                LogUtils.i(TAG, "HTTP_CACHE -> httpURL: $it")
                mDB.rawQuery(DBSql.createQueryHttpCacheByURLSQL(it), null)
            }
        }
        else -> null
    }

    /**
     * Returns 1 only when code 4 or 5 finishes; a missing "data" value, any other code, or any
     * exception gives -1. Helpers rethrow after their transaction ends without being marked
     * successful, so their writes are rolled back before this catch logs the error.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int  {
        val urlDataJSONArray = values?.getAsString("data") ?: return -1
        LogUtils.d(TAG, "update $uri ")
        try {
            // 4: http cache, 5: parser data check
            when (DBUri.mMatcher.match(uri)) {
                4 -> {
                    clearOrUpdateExpiredHttpCache(JSONArray(urlDataJSONArray))
                    return 1
                }
                5 -> {
                    checkAndUpdate(urlDataJSONArray)
                    return 1
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "sql update error : ${e.message}")
        }
        return -1
    }

    /**
     * Code 4 rebuilds the cache table rather than deleting rows, and that path still returns -1;
     * other table URIs return SQLiteDatabase.delete's row count, unmatched ones return -1.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) : Int {
        when (DBUri.mMatcher.match(uri)) {
            // http cache
            4 -> {
                recreateTableHttpCache()
            }
            else -> {
                val tbName = getTableName(uri)
                if (tbName != null) {
                    return mDB.delete(tbName, selection, selectionArgs)
                }
            }
        }
        return -1
    }

    @Suppress("RedundantNullableReturnType")
    override fun getType(uri: Uri): String? {
        // 更加标准的ContentProvider中，需要面对不同的URI对应返回不同的MIME类型，这里没用到，直接return null
        return null
    }

    /**
     * Accepts exactly one command object; a "function" value other than the two handled names does
     * nothing and raises no error.
     */
    private fun clearOrUpdateExpiredHttpCache(jsonArray: JSONArray) {
        LogUtils.d(TAG, "clearOrUpdateExpiredHttpCache")
        if (jsonArray.length() != 1) {
            LogUtils.e(TAG, "clearOrUpdateExpiredHttpCache error -> jsonArray.length != 1")
            return
        }
        jsonArray.getJSONObject(0).let {
            val function = it.getString("function")
            when (function) {
                "updateHttpCacheTable" -> {
                    updateHttpCache(it)
                }
                "clearExpiredHttpCacheTable" -> {
                    clearExpiredHttpCache(it)
                }
            }
        }
    }

    /**
     * The error is logged and rethrown, so update returns -1.
     */
    private fun updateHttpCache(jsonObject: JSONObject) {
        LogUtils.d(TAG, "updateHttpCache")
        mDB.beginTransaction()
        try {
            updateHttpCacheInfo(jsonObject, mDB)
            mDB.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtils.e(TAG, "sql updateHttpCache error : ${e.message}")
            throw e
        } finally {
            mDB.endTransaction()
        }
    }

    private fun clearExpiredHttpCache(jsonObject: JSONObject) {
        LogUtils.d(TAG, "clearExpiredHttpCache")
        mDB.beginTransaction()
        try {
            // clearTime is read as a whole number of hours and handed to DBSql, which builds the
            // purge statement.
            val hours = jsonObject.getInt("clearTime")
            mDB.execSQL(DBSql.createClearExpiredHttpCacheByURLSQL(hours))
            mDB.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtils.e(TAG, "sql updateHttpCache error : ${e.message}")
            throw e
        } finally {
            mDB.endTransaction()
        }
    }

    /**
     * The drop and the create share one transaction, so a failing create also undoes the drop.
     */
    private fun recreateTableHttpCache() {
        mDB.beginTransaction()
        try {
            mDB.execSQL(DBSql.DELETE_TABLE_HTTP_CACHE)
            mDB.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
            mDB.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtils.e(TAG, "recreateTableHttpCache error : ${e.message}")
            throw e
        } finally {
            mDB.endTransaction()
        }
    }

    /**
     * All three arrays must be present; a missing key throws before the transaction starts, and
     * otherwise the three table replacements commit together or not at all.
     */
    private fun checkAndUpdate(urlData: String) {
        LogUtils.d(TAG, "checkAndUpdate()")
        val parserData = JSONObject(urlData)
        val parsesUrls = parserData.getJSONArray("urlParsers")
        val parseResponses = parserData.getJSONArray("httpResponseParsers")
        val routers = parserData.getJSONArray("routingInfos")
        mDB.beginTransaction()
        try {
            // Each array is rebuilt from its text form, so the helpers work on separate copies.
            updateUrlParses(JSONArray(parsesUrls.toString()), mDB)
            updateParseResponseInfo(JSONArray(parseResponses.toString()), mDB)
            updateRouterInfo(JSONArray(routers.toString()), mDB)
            mDB.setTransactionSuccessful()
        } catch (e: Exception) {
            LogUtils.e(TAG, "checkAndUpdate error : ${e.message}")
            throw e
        } finally {
            mDB.endTransaction()
        }
    }

    @Throws(java.lang.Exception::class)
    private fun updateUrlParses(jsonArray: JSONArray, database: SQLiteDatabase?) {
        val urlParses = arrayListOf<ParseUrl>()
        for (i in 0 until jsonArray.length()) {
            // Every element must serialize as a JSON object and carry all five keys, or the whole
            // update fails.
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            val urlRegex = jsonObject.getString("urlRegex")
            val urlParamsCount = jsonObject.getInt("urlParamsCount")
            val urlParamsPattern = jsonObject.getJSONArray("urlParamsPattern").toString()
            val parseUrlFull = jsonObject.getJSONArray("parseUrlFull").toString()
            val routerId = jsonObject.getJSONArray("routerId").toString()
            urlParses.add(
                ParseUrl(
                    urlRegex, urlParamsCount, urlParamsPattern, parseUrlFull,routerId
                )
            )
        }

        // An empty list leaves the current table and its rows in place instead of clearing it.
        if (urlParses.isNotEmpty()) {
            database?.execSQL(DBSql.DELETE_TABLE_PARSER_URL)
            database?.execSQL(DBSql.CREATE_TABLE_PARSER_URL)
            database?.execSQL(DBSql.createInsertUrlsSQL(urlParses))
        }
    }

    @Throws(java.lang.Exception::class)
    private fun updateParseResponseInfo(jsonArray: JSONArray, database: SQLiteDatabase?) {
        val responses = arrayListOf<ParseResponse>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            val code = jsonObject.getJSONArray("responseCode").toString()
            // The single pattern string is wrapped in a one-element JSON array, so "abc" is stored
            // as ["abc"].
            val params = JSONArray().put(jsonObject.getString("responseParamsPattern")).toString()
            val routerId = jsonObject.getJSONArray("routerId").toString()
            responses.add(ParseResponse(code, params, routerId))
        }
        // As with URL parsers, no parsed rows means the old table is kept.
        if (responses.isNotEmpty()) {
            database?.execSQL(DBSql.DELETE_TABLE_PARSER_RESPONSE)
            database?.execSQL(DBSql.CREATE_TABLE_PARSER_RESPONSE)
            database?.execSQL(DBSql.createInsertResponseSQL(responses))
        }
    }

    @Throws(java.lang.Exception::class)
    private fun updateRouterInfo(jsonArray: JSONArray, database: SQLiteDatabase?) {
        val routers = arrayListOf<Router>()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            // Router ids are read as integers here, while query by id passes them as strings.
            val routerId = jsonObject.getInt("id")
            LogUtils.d(TAG, "updateRouterInfo id = $routerId")
            val type = jsonObject.getInt("type")
            val packageName = jsonObject.getString("packageName")
            val appVersion = jsonObject.getInt("appVersion")
            val activity = jsonObject.getString("activity")
            val params = jsonObject.getJSONArray("params").toString()
            val schemeUrl = jsonObject.getString("schemeUrl")
            val widgets = jsonObject.getJSONArray("widgets").toString()
            routers.add(Router(routerId, type, packageName, appVersion, activity, params, schemeUrl, widgets))
        }
        // An empty routingInfos array keeps the existing routers.
        if (routers.isNotEmpty()) {
            database?.execSQL(DBSql.DELETE_TABLE_ROUTER)
            database?.execSQL(DBSql.CREATE_TABLE_ROUTER)
            database?.execSQL(DBSql.createInsertRouterSQL(routers))
        }
    }

    @Throws(java.lang.Exception::class)
    private fun updateHttpCacheInfo(jsonObject: JSONObject, database: SQLiteDatabase?) {
        // The cache entry's key comes from "http_url" and goes into HttpCache's first field.
        val urlRegex = jsonObject.getString("http_url")
        val code = jsonObject.getString("response_code")
        val body = jsonObject.getString("response_body")
        val time = jsonObject.getInt("response_time")
        val routerId = jsonObject.getString("router_id")
        val httpCache = HttpCache(urlRegex, code, body, time, routerId)
        database?.execSQL(DBSql.createUpdateHttpCacheByURLSQL(httpCache))
    }

    /**
     * Code 5 has no table, so query returns null and delete returns -1 for that URI.
     */
    private fun getTableName(uri: Uri) = when (DBUri.mMatcher.match(uri)) {
        1 -> "scan_engine_parser_url"
        2 -> "scan_engine_parser_response"
        3 -> "scan_engine_router"
        4 -> "scan_engine_http_cache"
        else -> null
    }

    companion object {
        private const val TAG = "ScanEngineProvider"
    }
}
