/*
 * Holds one URL rule: a URL regex, an expected parameter count, a parameter pattern and regex, and
 * a router id. It also converts every Cursor row, in row order, into one such rule.
 */
package com.oplus.scanengine.core.db.data

import android.annotation.SuppressLint
import android.database.Cursor

/**
 * URL规则
 */
data class ParseUrl(
    var urlRegex: String,
    var urlParamsCount: Int,
    var urlParamsPattern: String,
    var urlParamsRegex: String,
    var routerId: String
) {
    companion object {
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<ParseUrl>? {
            // Zero rows return null, so callers cannot treat the result as an empty list.
            if (cursor.count == 0) {
                return null
            }
            val parseUrlList = mutableListOf<ParseUrl>()
            cursor.moveToFirst()
            // The do-while reads the row selected by moveToFirst before advancing, so a two-row
            // cursor yields two rules.
            do {
                val urlRegex = cursor.getString(cursor.getColumnIndex("url_regex"))
                val urlParamsCount = cursor.getInt(cursor.getColumnIndex("url_params_count"))
                val urlParamsPattern = cursor.getString(cursor.getColumnIndex("url_params_pattern"))
                val urlParamsRegex = cursor.getString(cursor.getColumnIndex("url_params_regex"))
                val routerId = cursor.getString(cursor.getColumnIndex("router_id"))
                val parseUrl = ParseUrl(urlRegex, urlParamsCount, urlParamsPattern, urlParamsRegex, routerId)
                parseUrlList.add(parseUrl)
            } while (cursor.moveToNext())
            return parseUrlList
        }
    }

    override fun toString(): String {
        // Unlike the other two records, this puts its string fields in single quotes.
        return "ParseUrl(urlRegex='$urlRegex', urlParamsCount=$urlParamsCount, urlParamsPattern='$urlParamsPattern', urlParamsRegex='$urlParamsRegex', routerId='$routerId')"
    }
}
