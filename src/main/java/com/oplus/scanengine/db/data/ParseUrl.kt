/*
 * Builds ParseUrl records from a URL-parsing table, where each row carries a URL regex, a
 * parameter count, a parameter pattern and regex, and the router id it belongs to; cursorToList
 * copies every row in order and leaves the cursor open, past its last row.
 */
package com.oplus.scanengine.db.data

import android.annotation.SuppressLint
import android.database.Cursor

import java.util.ArrayList

data class ParseUrl(
    var urlRegex:String,
    var urlParamsCount:Int,
    var urlParamsPattern:String,
    var urlParamsRegex:String,
    var routerId:String
) {

    /**
     * Replaces the generated data-class text with the same fields but puts single quotes round
     * each String value; equals and hashCode still come from the constructor properties.
     */
    override fun toString(): String {
        return "ParseUrl(urlRegex='$urlRegex', urlParamsCount=$urlParamsCount, urlParamsPattern='$urlParamsPattern', urlParamsRegex='$urlParamsRegex', routerId='$routerId')"
    }

    companion object {

        // Returns null when the cursor has no rows
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<ParseUrl>? {
            if (cursor.count == 0) return null
            val list = ArrayList<ParseUrl>()
            cursor.moveToFirst()
            do {
                val url_regex = cursor.getString(cursor.getColumnIndex("url_regex"))
                // Read with getInt, so this column holds a number rather than text.
                val url_params_count = cursor.getInt(cursor.getColumnIndex("url_params_count"))
                val url_params_pattern =
                    cursor.getString(cursor.getColumnIndex("url_params_pattern"))
                val url_params_regex = cursor.getString(cursor.getColumnIndex("url_params_regex"))
                val router_id = cursor.getString(cursor.getColumnIndex("router_id"))
                val m = ParseUrl(
                    url_regex,
                    url_params_count,
                    url_params_pattern,
                    url_params_regex,
                    router_id
                )
                list.add(m)
            } while (cursor.moveToNext())
            return list
        }

    }
}
