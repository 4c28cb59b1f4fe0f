/*
 * Maps content URIs for the four tables, plus a json_data path, to integer codes and builds the
 * matching Uri values. AUTHORITY has to be set before mMatcher is first read or URI is first used.
 * Both capture its value at that moment.
 */
package com.oplus.scanengine.db.module

import android.content.UriMatcher
import android.net.Uri

object DBUri {
    const val SCHEME = "content://"
    var AUTHORITY = ""
    /**
     * Lazy, so the authority in force on first access stays fixed; a URI matching no path gives
     * NO_MATCH.
     */
    val mMatcher by lazy {
        UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI(AUTHORITY, "json_data", CODE.JSON_URL)
            addURI(AUTHORITY, DBSql.TABLE_PARSER_URL, CODE.PARSER_URL)
            addURI(AUTHORITY, DBSql.TABLE_PARSER_RESPONSE, CODE.PARSER_RESPONSE)
            addURI(AUTHORITY, DBSql.TABLE_ROUTER, CODE.ROUTER)
            addURI(AUTHORITY, DBSql.TABLE_HTTP_CACHE, CODE.HTTP_CACHE)
        }
    }

    object CODE {
        const val PARSER_URL = 1
        const val PARSER_RESPONSE = 2
        const val ROUTER = 3
        const val HTTP_CACHE = 4
        const val JSON_URL = 5
    }

    object URI {
        val PARSER_URL = createUri(DBSql.TABLE_PARSER_URL)
        val PARSER_RESPONSE = createUri(DBSql.TABLE_PARSER_RESPONSE)
        val ROUTER = createUri(DBSql.TABLE_ROUTER)
        val HTTP_CACHE = createUri(DBSql.TABLE_HTTP_CACHE)
        val JSON_URL = createUri("json_data")
        private fun createUri(path: String): Uri {
            return Uri.parse(DBUri.SCHEME + DBUri.AUTHORITY + "/" + path)
        }
    }
}
