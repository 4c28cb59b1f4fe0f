/*
 * Builds the raw SQLite statement text for four tables: routers, URL parsers, response parsers and
 * an HTTP cache. Table and column names are constants here. The CREATE, INSERT-prefix and DROP
 * strings are formatted once from those constants. The query, insert, update and delete builders
 * then return SQL text for a caller to run. Every value placed into a statement passes through
 * quote, which makes it a single-quoted literal; only the expiry threshold goes in as a bare
 * number. Both parser tables and the HTTP cache carry a router_id column that holds a router's id.
 */
package com.oplus.scanengine.db.module

import android.database.DatabaseUtils
import android.text.TextUtils
import com.oplus.scanengine.db.data.HttpCache
import com.oplus.scanengine.db.data.ParseResponse
import com.oplus.scanengine.db.data.ParseUrl
import com.oplus.scanengine.db.data.Router
import com.oplus.scanengine.http.NetResponse

/**
 * Holds no mutable state; each builder returns a new string from its arguments alone, so calls can
 * come in any order. The router table's id has no AUTOINCREMENT and every router column is NOT
 * NULL, so the router insert prefix lists id and each router row must supply it. The other three
 * tables let AUTOINCREMENT assign id, so their insert prefixes leave it out.
 */
object DBSql {
    /**
     * the const strings for table name and columns
     */
    const val TABLE_ROUTER = "scan_engine_router"
    const val TABLE_PARSER_URL = "scan_engine_parser_url"
    const val TABLE_PARSER_RESPONSE = "scan_engine_parser_response"
    const val TABLE_HTTP_CACHE = "scan_engine_http_cache"

    /**
     * the table columns for [TABLE_ROUTER]
     */
    const val ROUTER_ID = "id"
    const val ROUTER_TYPE = "type"
    const val ROUTER_PACKAGE = "package"
    const val ROUTER_APP_VERSION = "app_version"
    const val ROUTER_ACTIVITY_NAME = "activity"
    const val ROUTER_PARAMS = "params"
    const val ROUTER_SCHEME_URL = "scheme_url"
    const val ROUTER_WIDGETS = "widgets"

    /**
     * the table columns for [TABLE_PARSER_URL]
     */
    const val PARSER_URL_ID = "id"
    const val PARSER_URL_REGEX = "url_regex"
    const val PARSER_URL_PARAMS_COUNT = "url_params_count"
    const val PARSER_URL_PARAMS_PATTERN = "url_params_pattern"
    const val PARSER_URL_PARAMS_REGEX = "url_params_regex"
    /**
     * Shared by the parser URL and parser response tables; in both the CREATE and the insert
     * strings for those tables it is the last column.
     */
    const val PARSER_REFER_ROUTER_ID = "router_id"

    /**
     * the table columns for [TABLE_PARSER_RESPONSE]
     */
    const val PARSER_RESPONSE_ID = "id"
    /**
     * Same column name as HTTP_CACHE_RESPONSE_CODE; createQueryResponseSQL matches against it with
     * LIKE.
     */
    const val PARSER_RESPONSE_CODE = "response_code"
    const val PARSER_RESPONSE_PARAMS_PATTERN = "response_params_pattern"

    /**
     * the table columns for [TABLE_HTTP_CACHE]
     */
    const val HTTP_CACHE_ID = "id"
    const val HTTP_CACHE_URL = "http_url"
    const val HTTP_CACHE_RESPONSE_CODE = "response_code"
    const val HTTP_CACHE_RESPONSE_BODY = "response_body"
    const val HTTP_CACHE_RESPONSE_TIME = "response_time"
    /**
     * Links a cached response to a router; createUpdateHttpCacheByURLSQL rewrites it together with
     * the response time.
     */
    const val HTTP_CACHE_ROUTER_ID = "router_id"

    /**
     * the sql string for create [TABLE_PARSER_URL]
     */
    val CREATE_TABLE_PARSER_URL = String.format(
        "CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "%s STRING, " +
                "%s INTEGER, " +
                "%s STRING, " +
                "%s STRING, " +
                "%s STRING);",
        TABLE_PARSER_URL,
        PARSER_URL_ID,
        PARSER_URL_REGEX, PARSER_URL_PARAMS_COUNT, PARSER_URL_PARAMS_PATTERN, PARSER_URL_PARAMS_REGEX,
        PARSER_REFER_ROUTER_ID
    )

    /**
     * the sql string for create [TABLE_PARSER_RESPONSE]
     */
    val CREATE_TABLE_PARSER_RESPONSE = String.format(
        "CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "%s STRING, " +
                "%s STRING, " +
                "%s STRING);",
        TABLE_PARSER_RESPONSE,
        PARSER_RESPONSE_ID,
        PARSER_RESPONSE_CODE, PARSER_RESPONSE_PARAMS_PATTERN, PARSER_REFER_ROUTER_ID
    )

    /**
     * the sql string for create [TABLE_ROUTER]
     */
    val CREATE_TABLE_ROUTER = String.format(
        "CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY NOT NULL, " +
                "%s INTEGER NOT NULL, " +
                "%s STRING NOT NULL, " +
                "%s INTEGER NOT NULL, " +
                "%s STRING NOT NULL, " +
                "%s STRING NOT NULL, " +
                "%s STRING NOT NULL, " +
                "%s STRING NOT NULL);",
        TABLE_ROUTER,
        ROUTER_ID,
        ROUTER_TYPE, ROUTER_PACKAGE, ROUTER_APP_VERSION, ROUTER_ACTIVITY_NAME, ROUTER_PARAMS,
        ROUTER_SCHEME_URL, ROUTER_WIDGETS
    )

    /**
     * the sql string for create [TABLE_HTTP_CACHE]
     */
    val CREATE_TABLE_HTTP_CACHE = String.format(
        "CREATE TABLE %s (" +
                "%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "%s STRING, " +
                "%s STRING, " +
                "%s STRING, " +
                "%s INTEGER," +
                "%s STRING" +
                ");",
        TABLE_HTTP_CACHE,
        HTTP_CACHE_ID,
        HTTP_CACHE_URL, HTTP_CACHE_RESPONSE_CODE, HTTP_CACHE_RESPONSE_BODY, HTTP_CACHE_RESPONSE_TIME,
        HTTP_CACHE_ROUTER_ID
    )

    /**
     * the sql string for insert into [TABLE_PARSER_URL]
     */
    private val INSERT_TABLE_PARSER_URL = String.format(
        "insert into %s ('%s','%s','%s','%s','%s')values", TABLE_PARSER_URL,
        PARSER_URL_REGEX, PARSER_URL_PARAMS_COUNT, PARSER_URL_PARAMS_PATTERN, PARSER_URL_PARAMS_REGEX,
        PARSER_REFER_ROUTER_ID
    )

    /**
     * the sql string for insert into [TABLE_PARSER_RESPONSE]
     */
    private val INSERT_TABLE_PARSER_RESPONSE = String.format(
        "insert into %s ('%s','%s','%s')values", TABLE_PARSER_RESPONSE,
        PARSER_RESPONSE_CODE, PARSER_RESPONSE_PARAMS_PATTERN, PARSER_REFER_ROUTER_ID
    )

    /**
     * the sql string for insert into [TABLE_ROUTER]
     */
    private val INSERT_TABLE_ROUTER = String.format(
        "insert into %s ('%s','%s','%s','%s','%s','%s','%s','%s')values",
        TABLE_ROUTER,
        ROUTER_ID, ROUTER_TYPE, ROUTER_PACKAGE, ROUTER_APP_VERSION, ROUTER_ACTIVITY_NAME,
        ROUTER_PARAMS, ROUTER_SCHEME_URL, ROUTER_WIDGETS
    )

    /**
     * the sql string for insert into [TABLE_HTTP_CACHE]
     */
    private val INSERT_TABLE_HTTP_CACHE = String.format(
        "insert into %s ('%s','%s','%s','%s','%s')values",
        TABLE_HTTP_CACHE,
        HTTP_CACHE_URL, HTTP_CACHE_RESPONSE_CODE, HTTP_CACHE_RESPONSE_BODY, HTTP_CACHE_RESPONSE_TIME, HTTP_CACHE_ROUTER_ID
    )

    /**
     * the sql string for delete [TABLE_PARSER_URL]
     */
    val DELETE_TABLE_PARSER_URL = String.format("DROP TABLE IF EXISTS %s", TABLE_PARSER_URL)

    /**
     * the sql string for delete [TABLE_PARSER_RESPONSE]
     */
    val DELETE_TABLE_PARSER_RESPONSE = String.format("DROP TABLE IF EXISTS %s", TABLE_PARSER_RESPONSE)

    /**
     * the sql string for delete [TABLE_ROUTER]
     */
    val DELETE_TABLE_ROUTER = String.format("DROP TABLE IF EXISTS %s", TABLE_ROUTER)

    /**
     * the sql string for delete [TABLE_HTTP_CACHE]
     */
    val DELETE_TABLE_HTTP_CACHE = String.format("DROP TABLE IF EXISTS %s", TABLE_HTTP_CACHE)

    /**
     * quote a value as an sql string literal
     */
    private fun quote(value: Any?): String {
        // sqlEscapeString wraps the text in single quotes and doubles any single quote inside, so
        // it's becomes 'it''s'. Numbers are quoted the same way, so 5 becomes '5'. A null value
        // turns into the quoted text 'null' through Kotlin's toString on Any?.
        return DatabaseUtils.sqlEscapeString(value.toString())
    }

    /**
     * create the sql for query routers by package name
     */
    fun createQueryRoutersByPackageNameSQL(packageName: String): String {
        // An empty package name yields an empty string rather than SQL, so the caller has to check
        // the result before running it.
        if (packageName.isEmpty()) {
            return ""
        }
        var sql = ""
        val where = StringBuilder().apply {
            // For package a.b this gives package='a.b', and the full query is select * from
            // scan_engine_router where package='a.b'.
            append(String.format("%s=%s", ROUTER_PACKAGE, quote(packageName)))
        }
        sql += String.format("select * from %s where %s", TABLE_ROUTER, where)
        return sql
    }

    /**
     * create the sql for query routers by router id
     */
    fun createQueryRoutersByIdSQL(routerIds: Array<String>): String {
        // No ids gives an empty string instead of a query with an empty WHERE clause.
        if (routerIds.isEmpty()) {
            return ""
        }
        var sql = ""
        val where = StringBuilder()
        for (routerId in routerIds) {
            val id = String.format("%s=%s", ROUTER_ID, quote(routerId))
            // The separator goes in only once the builder already holds a term, so ids 1 and 2
            // give id='1' or id='2', with no leading or trailing or.
            if ((where.isNotEmpty())) {
                where.append(" or ")
            }
            where.append(id)
        }
        sql += String.format("select * from %s where %s", TABLE_ROUTER, where)
        return sql
    }

    /**
     * create the sql for query the parser urls
     */
    fun createQueryUrlSQL(): String {
        // No filter is applied: every parser URL row is returned.
        var sql = ""
        sql += String.format("select * from %s", TABLE_PARSER_URL)
        return sql
    }

    /**
     * create the sql for clear the expired http caches
     */
    fun createClearExpiredHttpCacheByURLSQL(expiredTimeStampSeconds: Int): String {
        var sql = ""
        // The threshold is formatted in unquoted, so 1000 gives DELETE FROM scan_engine_http_cache
        // WHERE response_time < 1000, which removes every row whose stored time is below 1000.
        sql += String.format(
            "DELETE FROM %s WHERE %s < %s",
            TABLE_HTTP_CACHE, HTTP_CACHE_RESPONSE_TIME, expiredTimeStampSeconds
        )
        return sql
    }

    /**
     * create the sql for query the http cache by request http url
     */
    fun createQueryHttpCacheByURLSQL(httpURL: String): String {
        // An empty URL returns an empty string, not a query.
        if (httpURL.isEmpty()) {
            return ""
        }
        var sql = ""
        sql += String.format("select * from %s where %s", TABLE_HTTP_CACHE,
            StringBuilder().apply {
                // Matches by exact equality on the escaped URL; the StringBuilder wraps only this
                // one term.
                append(String.format("%s = %s", HTTP_CACHE_URL, quote(httpURL)))
            }
        )
        return sql
    }

    /**
     * create the sql for insert into http caches
     */
    fun createInsertHttpCacheSQL(httpCacheList: List<HttpCache>): String {
        // All items go into one multi-row VALUES statement after the fixed prefix, one tuple per
        // item in list order.
        val sql = StringBuilder(INSERT_TABLE_HTTP_CACHE)
        for ((index, item) in httpCacheList.withIndex()) {
            // the response body column is filled with the item's response body
            val values = String.format(
                "(%s,%s,%s,%s,%s)",
                quote(item.httpURL), quote(item.responseCode), quote(item.responseBody),
                quote(item.responseTime), quote(item.routerId)
            )
            sql.append(values)
            // A comma follows each tuple except the last, so two items give values(...),(...). An
            // empty list returns only the prefix ending in values, with no tuple.
            if (index < httpCacheList.size - 1) {
                sql.append(",")
            }
        }
        return sql.toString()
    }

    /**
     * create the sql for update the http cache
     */
    fun createUpdateHttpCacheByURLSQL(httpCache: HttpCache): String {
        var sql = ""
        // Only response_time and router_id are rewritten; response_code and response_body keep
        // their stored values. Every row whose http_url equals the item's URL is updated, so
        // several rows for one URL all get the new time.
        sql += String.format(
            "UPDATE %s SET %s = %s , %s = %s WHERE %s",
            TABLE_HTTP_CACHE, HTTP_CACHE_RESPONSE_TIME, quote(httpCache.responseTime),
            HTTP_CACHE_ROUTER_ID, quote(httpCache.routerId),
            StringBuilder().apply { append(String.format("%s = %s", HTTP_CACHE_URL, quote(httpCache.httpURL))) }
        )
        return sql
    }

    /**
     * create the sql for insert the parser urls
     */
    fun createInsertUrlsSQL(parseUrlList: List<ParseUrl>): String {
        // Follows the same pattern as createInsertHttpCacheSQL: a single statement, one five-value
        // tuple per item, with id left to AUTOINCREMENT.
        val sql = StringBuilder(INSERT_TABLE_PARSER_URL)
        for ((index, parserUrl) in parseUrlList.withIndex()) {
            val values = String.format(
                "(%s,%s,%s,%s,%s)",
                quote(parserUrl.urlRegex),
                quote(parserUrl.urlParamsCount),
                quote(parserUrl.urlParamsPattern),
                quote(parserUrl.urlParamsRegex),
                quote(parserUrl.routerId)
            )
            sql.append(values)
            if (index < parseUrlList.size - 1) {
                sql.append(",")
            }
        }
        return sql.toString()
    }

    /**
     * create the sql for insert the parser responses
     */
    fun createInsertResponseSQL(responseUrlList: List<ParseResponse>): String {
        val sql = StringBuilder(INSERT_TABLE_PARSER_RESPONSE)
        for ((index, parserUrl) in responseUrlList.withIndex()) {
            // Each item becomes a tuple of code, pattern and router id, in the column order of the
            // insert prefix.
            val values = String.format(
                "(%s,%s,%s)",
                quote(parserUrl.responseCode),
                quote(parserUrl.responseParamsPattern),
                quote(parserUrl.routerId)
            )
            sql.append(values)
            if (index < responseUrlList.size - 1) {
                sql.append(",")
            }
        }
        return sql.toString()
    }

    /**
     * create the sql for insert the routers
     */
    fun createInsertRouterSQL(routerList: List<Router>): String {
        // Unlike the other inserts, each tuple starts with the router's own id, because this table
        // does not generate one. A repeated id, whether within the list or against an existing
        // row, breaks the primary key and the statement fails.
        val sql = StringBuilder(INSERT_TABLE_ROUTER)
        for ((index, router) in routerList.withIndex()) {
            val values = String.format(
                "(%s,%s,%s,%s,%s,%s,%s,%s)",
                quote(router.id), quote(router.type), quote(router.packageName), quote(router.appVersion),
                quote(router.activityName), quote(router.params), quote(router.schemeUrl), quote(router.widgets)
            )
            sql.append(values)
            if (index < routerList.size - 1) {
                sql.append(",")
            }
        }
        return sql.toString()
    }

    /**
     * create the sql for query the parser responses
     */
    fun createQueryResponseSQL(response: NetResponse): String {
        // With an empty response code no WHERE clause is added, and every parser response row is
        // returned.
        var sql = ""
        val where = StringBuilder()
        if (response.responseCode.isNotEmpty()) {
            // The code is wrapped in % wildcards, so code 200 gives (response_code like '%200%' or
            // response_code='[]'). Rows whose code is exactly the text [] match any response code.
            val codeSQL = String.format(
                "(%s like %s or %s='[]')",
                PARSER_RESPONSE_CODE, quote("%" + response.responseCode + "%"), PARSER_RESPONSE_CODE
            )
            where.append(codeSQL)
        }
        sql += String.format("select * from %s", TABLE_PARSER_RESPONSE)
        // TextUtils.isEmpty checks the builder itself, so the where text is appended only when a
        // code condition was built.
        if (!TextUtils.isEmpty(where)) {
            val append = String.format(" where %s", where)
            sql += append
        }
        return sql
    }
}
