/*
 * Exposes four SQLite tables (URL parse rules, response parse rules, routers and an HTTP cache)
 * through a ContentProvider, choosing the table by the code DBUri.mMatcher returns for the URI (1
 * to 4). Writes come in through update() as a JSON array string under "data". checkAndUpdate sends
 * it by code: the three rule tables are dropped, recreated and refilled inside one transaction,
 * while code 4 carries one object that either upserts a cache entry or purges expired ones. Reads
 * go through query(), which builds SQL with DBSql from selection or selectionArgs and returns a
 * raw cursor. All methods share one writable database handle that is opened lazily on first use.
 */
package com.oplus.scanengine.core.db

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

import com.oplus.scanengine.core.db.data.HttpCache
import com.oplus.scanengine.core.db.data.ParseResponse
import com.oplus.scanengine.core.db.data.ParseUrl
import com.oplus.scanengine.core.db.data.Router
import com.oplus.scanengine.core.db.module.DBSql
import com.oplus.scanengine.core.db.module.DBUri
import com.oplus.scanengine.tools.net.NetResponse
import com.oplus.scanengine.tools.utils.LogUtils

import org.json.JSONArray
import org.json.JSONObject

class ScanEngineProvider : ContentProvider() {
    /**
     * URI codes other than 1 to 4 fall through and do nothing, so update() still returns 1 for an
     * unmatched URI as long as the "data" string parses as a JSON array.
     */
    private fun checkAndUpdate(uri: Uri, jsonArray: JSONArray) {
        when (DBUri.mMatcher.match(uri)) {
            1 -> updateParseUrl(jsonArray)
            2 -> updateParseResponse(jsonArray)
            3 -> updateRouter(jsonArray)
            4 -> clearOrUpdateExpiredHttpCache(jsonArray)
        }
    }

    /**
     * A missing or non-integer "clearTime" throws inside the try. The transaction is then ended
     * without being marked successful, so it rolls back, and the exception is rethrown to
     * update(), which returns -1.
     */
    private fun clearExpiredHttpCache(jsonObject: JSONObject) {
        LogUtils.d(TAG, "clearExpiredHttpCache")
        this.mDB.beginTransaction()
        try {
            val clearTime = jsonObject.getInt("clearTime")
            val sqlClearExpiredHttpCacheByURLSQL =
                DBSql.createClearExpiredHttpCacheByURLSQL(clearTime)
            this.mDB.execSQL(sqlClearExpiredHttpCacheByURLSQL)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql updateHttpCache error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    /**
     * Any array length other than 1 is only logged, and an unknown "function" value is ignored.
     * Both cases still count as success in update().
     */
    private fun clearOrUpdateExpiredHttpCache(jsonArray: JSONArray) {
        LogUtils.d(TAG, "clearOrUpdateExpiredHttpCache")
        if (jsonArray.length() != 1) {
            LogUtils.e(
                TAG,
                "clearOrUpdateExpiredHttpCache error -> jsonArray.length != 1"
            )
            return
        }
        val jsonObject = jsonArray.getJSONObject(0)
        val functionName = jsonObject.getString("function")
        if (functionName == "updateHttpCacheTable") {
            updateHttpCache(jsonObject)
        } else if (functionName == "clearExpiredHttpCacheTable") {
            clearExpiredHttpCache(jsonObject)
        }
    }

    /**
     * query() and update() compare against these exact strings, so renaming a table here changes
     * their branches too.
     */
    private fun getTableName(uri: Uri): String? {
        when (DBUri.mMatcher.match(uri)) {
            1 -> return "scan_engine_parser_url"
            2 -> return "scan_engine_parser_response"
            3 -> return "scan_engine_router"
            4 -> return "scan_engine_http_cache"
            else -> return null
        }
    }

    /**
     * The drop and the create run in one transaction, so a failed create rolls back the drop and
     * the old table stays in place.
     */
    private fun recreateTableHttpCache() {
        this.mDB.beginTransaction()
        try {
            this.mDB.execSQL(DBSql.DELETE_TABLE_HTTP_CACHE)
            this.mDB.execSQL(DBSql.CREATE_TABLE_HTTP_CACHE)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "recreateTableHttpCache error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    /**
     * Lowers the stored "version" by one but never below zero: 3 becomes 2, and 0 stays 0. It
     * returns without doing anything when the provider has no context, and apply() writes
     * asynchronously.
     */
    private fun rollBackSDKConfigVersion() {
        val preferences = context?.getSharedPreferences("SDKConfig", 0) ?: return
        val i = maxOf(0, preferences.getInt("version", 0) - 1)
        val editor = preferences.edit()
        editor.putInt("version", i)
        editor.apply()
    }

    /**
     * Exceptions from missing JSON keys propagate to update(). Because the URI is the cache table,
     * update() then returns -1 without rolling back the config version.
     */
    private fun updateHttpCache(jsonObject: JSONObject) {
        LogUtils.d(TAG, "updateHttpCache")
        this.mDB.beginTransaction()
        try {
            updateHttpCacheInfo(jsonObject, this.mDB)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql updateHttpCache error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    /**
     * Needs the keys http_url, response_code, response_body, router_id as strings and
     * response_time as an int; getString and getInt throw if any is absent. A null database skips
     * the write without an error, but the only caller passes mDB.
     */
    private fun updateHttpCacheInfo(
        jsonObject: JSONObject,
        database: SQLiteDatabase?
    ) {
        val httpUrl = jsonObject.getString("http_url")
        val responseCode = jsonObject.getString("response_code")
        val responseBody = jsonObject.getString("response_body")
        val responseTime = jsonObject.getInt("response_time")
        val routerId = jsonObject.getString("router_id")
        val httpCache = HttpCache(
            httpUrl,
            responseCode,
            responseBody,
            responseTime,
            routerId
        )
        val sqlCreateUpdateHttpCacheByURLSQL =
            DBSql.createUpdateHttpCacheByURLSQL(httpCache)
        database?.execSQL(sqlCreateUpdateHttpCacheByURLSQL)
    }

    /**
     * Drop, create and insert share one transaction: if the insert throws, the rollback keeps the
     * previous table and its rows.
     */
    private fun updateParseResponse(jsonArray: JSONArray) {
        this.mDB.beginTransaction()
        try {
            this.mDB.execSQL(DBSql.DELETE_TABLE_PARSER_RESPONSE)
            this.mDB.execSQL(DBSql.CREATE_TABLE_PARSER_RESPONSE)
            updateParseResponseInfo(jsonArray, this.mDB)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql updateParseResponse error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    private fun updateParseResponseInfo(
        jsonArray: JSONArray,
        database: SQLiteDatabase?
    ) {
        val mutableList = ArrayList<ParseResponse>()
        var i = 0
        val length = jsonArray.length()
        while (i < length) {
            val next = i + 1
            // Each element is turned back into text and parsed again. Both an embedded object and
            // a string holding JSON object text therefore parse here, while any other element
            // throws.
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            // responseParamsPattern is read as one string and wrapped into a one-element array, so
            // "abc" is stored as ["abc"]. responseCode and routerId must already be arrays.
            val parseResponse = ParseResponse(
                jsonObject.getJSONArray("responseCode").toString(),
                JSONArray().put(
                    jsonObject.getString("responseParamsPattern")
                ).toString(),
                jsonObject.getJSONArray("routerId").toString()
            )
            mutableList.add(parseResponse)
            i = next
        }
        // All parsed rows are passed to DBSql together and written by a single execSQL call.
        val sqlCreateInsertResponseSQL = DBSql.createInsertResponseSQL(mutableList)
        database?.execSQL(sqlCreateInsertResponseSQL)
    }

    private fun updateParseUrl(jsonArray: JSONArray) {
        this.mDB.beginTransaction()
        try {
            this.mDB.execSQL(DBSql.DELETE_TABLE_PARSER_URL)
            this.mDB.execSQL(DBSql.CREATE_TABLE_PARSER_URL)
            updateUrlParses(jsonArray, this.mDB)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql updateParseUrl error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    /**
     * Follows the same drop, create and refill pattern as updateParseResponse, so a failed refill
     * leaves the old router rows in place.
     */
    private fun updateRouter(jsonArray: JSONArray) {
        this.mDB.beginTransaction()
        try {
            this.mDB.execSQL(DBSql.DELETE_TABLE_ROUTER)
            this.mDB.execSQL(DBSql.CREATE_TABLE_ROUTER)
            updateRouterInfo(jsonArray, this.mDB)
            this.mDB.setTransactionSuccessful()
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql updateRouter error : " + exception.message)
            throw exception
        } finally {
            this.mDB.endTransaction()
        }
    }

    private fun updateRouterInfo(jsonArray: JSONArray, database: SQLiteDatabase?) {
        val mutableList = ArrayList<Router>()
        var i = 0
        val length = jsonArray.length()
        while (i < length) {
            val next = i + 1
            // Every one of the eight keys must be present; a single bad element fails the whole
            // batch, and the transaction rolls back.
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            val router = Router(
                jsonObject.getInt("id"),
                jsonObject.getInt("type"),
                jsonObject.getString("packageName"),
                jsonObject.getInt("appVersion"),
                jsonObject.getString("activity"),
                jsonObject.getJSONArray("params").toString(),
                jsonObject.getString("schemeUrl"),
                jsonObject.getJSONArray("widgets").toString()
            )
            mutableList.add(router)
            i = next
        }
        val sqlCreateInsertRouterSQL = DBSql.createInsertRouterSQL(mutableList)
        database?.execSQL(sqlCreateInsertRouterSQL)
    }

    private fun updateUrlParses(jsonArray: JSONArray, database: SQLiteDatabase?) {
        val mutableList = ArrayList<ParseUrl>()
        var i = 0
        val length = jsonArray.length()
        while (i < length) {
            val next = i + 1
            // urlParamsCount must be an int, while urlParamsPattern, parseUrlFull and routerId
            // must be JSON arrays, which are stored as their JSON text.
            val jsonObject = JSONObject(jsonArray.get(i).toString())
            val parseUrl = ParseUrl(
                jsonObject.getString("urlRegex"),
                jsonObject.getInt("urlParamsCount"),
                jsonObject.getJSONArray("urlParamsPattern").toString(),
                jsonObject.getJSONArray("parseUrlFull").toString(),
                jsonObject.getJSONArray("routerId").toString()
            )
            mutableList.add(parseUrl)
            i = next
        }
        val sqlCreateInsertUrlsSQL = DBSql.createInsertUrlsSQL(mutableList)
        database?.execSQL(sqlCreateInsertUrlsSQL)
    }

    /**
     * Built on first access, so the helper is created only once the provider's context is in
     * place.
     */
    private val mDBHelper: ScanEngineDBHelper by lazy {
        ScanEngineDBHelper(context)
    }

    /**
     * Opened on the first read or write, and shared by every method through the transactions
     * above.
     */
    private val mDB: SQLiteDatabase by lazy {
        mDBHelper.writableDatabase
    }

    override fun onCreate(): Boolean {
        // If context were null, the string concatenation would produce "null.ScanEngineProvider".
        DBUri.AUTHORITY = context?.packageName + ".ScanEngineProvider"
        return true
    }

    /**
     * The cache URI ignores selection, empties the whole table and returns -1 even when that
     * succeeds. Other known tables return the number of rows deleted, and unknown URIs return -1.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        if (DBUri.mMatcher.match(uri) == 4) {
            recreateTableHttpCache()
            return -1
        }
        val tableName = getTableName(uri) ?: return -1
        val delete = this.mDB.delete(tableName, selection, selectionArgs)
        return delete
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Runs the statement stored under "SQL" in a transaction and echoes the given uri back. On
     * failure the transaction rolls back and the exception reaches the caller.
     */
    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        val emptyResult = null
        if (contentValues == null) {
            return emptyResult
        }
        this.mDB.beginTransaction()
        try {
            this.mDB.execSQL(contentValues.getAsString("SQL"))
            this.mDB.setTransactionSuccessful()
        } finally {
            this.mDB.endTransaction()
        }
        return uri
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val tableName = getTableName(uri) ?: return null
        when (tableName) {
            "scan_engine_http_cache" -> {
                // For the cache, selection holds the URL that DBSql builds into the query, not a
                // WHERE clause.
                if (selection == null) {
                    return null
                }
                LogUtils.i(TAG, "HTTP_CACHE -> httpURL: $selection")
                return this.mDB.rawQuery(
                    DBSql.createQueryHttpCacheByURLSQL(selection), null)
            }
            "scan_engine_router" -> {
                // selectionArgs carries the router ids; a null or empty array yields no cursor.
                if (selectionArgs == null) {
                    return null
                }
                if (selectionArgs.isEmpty()) {
                    return null
                }
                return this.mDB.rawQuery(
                    DBSql.createQueryRoutersByIdSQL(selectionArgs), null)
            }
            "scan_engine_parser_response" -> {
                if (selectionArgs == null) {
                    return null
                }
                // A null from NetResponse.withArray means the arguments could not be turned into a
                // response, so no query runs.
                val response = NetResponse.withArray(selectionArgs)
                if (response == null) {
                    return null
                }
                LogUtils.i(TAG, "response: $response")
                return this.mDB.rawQuery(DBSql.createQueryResponseSQL(response), null)
            }
            "scan_engine_parser_url" -> {
                // createQueryUrlSQL takes no argument, so the selection here only gates and logs
                // the query and does not filter it.
                if (selection == null) {
                    return null
                }
                LogUtils.i(TAG, "parserUrl: $selection")
                return this.mDB.rawQuery(
                    DBSql.createQueryUrlSQL(), null)
            }
        }
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        // Returns -1 when "data" is missing, 1 after a successful dispatch, and -1 when parsing or
        // any table update throws.
        val string = contentValues?.getAsString("data") ?: return -1
        LogUtils.d(TAG, "update $uri ")
        return try {
            checkAndUpdate(uri, JSONArray(string))
            1
        } catch (exception: Exception) {
            LogUtils.e(TAG, "sql update error : " + exception.message)
            // Cache failures return early, so only failed rule-table updates lower the stored
            // version.
            if (getTableName(uri) == "scan_engine_http_cache") {
                return -1
            }
            // A failed config table update lets the SDK config be fetched again
            rollBackSDKConfigVersion()
            -1
        }
    }

    companion object {
        private const val TAG = "ScanEngineProvider"
    }
}
