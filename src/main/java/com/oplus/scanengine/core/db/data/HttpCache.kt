/*
 * Holds one stored web response (URL, response code, body, time and router id) and turns every row
 * of a database Cursor into such objects. Reading starts from the first row wherever the cursor
 * stands, and the cursor is not closed here.
 */
package com.oplus.scanengine.core.db.data

import android.annotation.SuppressLint
import android.database.Cursor

/**
 * 网页缓存
 */
data class HttpCache(
    var httpURL: String,
    var responseCode: String,
    var responseBody: String,
    var responseTime: Int,
    var routerId: String
) {
    companion object {
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<HttpCache>? {
            // An empty result gives null rather than an empty list, so callers must check for
            // null.
            if (cursor.count == 0) {
                return null
            }
            val httpCacheList = mutableListOf<HttpCache>()
            // The do-while reads the current row before calling moveToNext, so moveToFirst must
            // come first; three rows run the body three times.
            cursor.moveToFirst()
            do {
                val httpUrl = cursor.getString(cursor.getColumnIndex("http_url"))
                val responseCode = cursor.getString(cursor.getColumnIndex("response_code"))
                val responseBody = cursor.getString(cursor.getColumnIndex("response_body"))
                val responseTime = cursor.getInt(cursor.getColumnIndex("response_time"))
                val routerId = cursor.getString(cursor.getColumnIndex("router_id"))
                val httpCache = HttpCache(httpUrl, responseCode, responseBody, responseTime, routerId)
                httpCacheList.add(httpCache)
            } while (cursor.moveToNext())
            return httpCacheList
        }
    }

    override fun toString(): String {
        return "HttpCache(httpURL=$httpURL, responseCode=$responseCode, responseBody=$responseBody, responseTime=$responseTime, routerId=$routerId)"
    }
}
