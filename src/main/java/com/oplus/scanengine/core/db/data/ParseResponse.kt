/*
 * Holds one response rule, a response code and a parameter pattern tied to a router id, and builds
 * a list of them from every row of a Cursor, which stays open for the caller to close.
 */
package com.oplus.scanengine.core.db.data

import android.annotation.SuppressLint
import android.database.Cursor

/**
 * 响应规则
 */
data class ParseResponse(
    var responseCode: String,
    var responseParamsPattern: String,
    var routerId: String
) {
    companion object {
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<ParseResponse>? {
            // No rows yields null, not an empty list.
            if (cursor.count == 0) {
                return null
            }
            val parseResponseList = mutableListOf<ParseResponse>()
            cursor.moveToFirst()
            // Columns are looked up by name on every row; the Range lint is suppressed because
            // getColumnIndex is typed to return -1 for an unknown name.
            do {
                val responseCode = cursor.getString(cursor.getColumnIndex("response_code"))
                val responseParamsPattern = cursor.getString(cursor.getColumnIndex("response_params_pattern"))
                val routerId = cursor.getString(cursor.getColumnIndex("router_id"))
                val parseResponse = ParseResponse(responseCode, responseParamsPattern, routerId)
                parseResponseList.add(parseResponse)
            } while (cursor.moveToNext())
            return parseResponseList
        }
    }

    override fun toString(): String {
        return "ParseResponse(responseCode=$responseCode, responseParamsPattern=$responseParamsPattern, routerId=$routerId)"
    }
}
