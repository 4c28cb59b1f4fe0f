/*
 * Maps each row of an HTTP cache table into an HttpCache, one column per constructor property;
 * cursorToList copies the rows in cursor order and leaves closing the cursor to the caller.
 */
package com.oplus.scanengine.db.data

import android.annotation.SuppressLint
import android.database.Cursor

import java.util.ArrayList

data class HttpCache(
    var httpURL:String,
    var responseCode:String,
    var responseBody:String,
    var responseTime:Int,
    var routerId:String
){

    companion object {

        // Returns null when the cursor has no rows
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<HttpCache>? {
            if (cursor.count == 0) return null
            val list = ArrayList<HttpCache>()
            // Rewinds to the first row whatever the cursor's position, so rows the caller already
            // passed are read too; afterwards the cursor sits past the last row.
            cursor.moveToFirst()
            do {
                val http_url = cursor.getString(cursor.getColumnIndex("http_url"))
                val response_code = cursor.getString(cursor.getColumnIndex("response_code"))
                val response_body = cursor.getString(cursor.getColumnIndex("response_body"))
                val response_time = cursor.getInt(cursor.getColumnIndex("response_time"))
                val router_id = cursor.getString(cursor.getColumnIndex("router_id"))
                val m = HttpCache(http_url, response_code, response_body, response_time, router_id)
                list.add(m)
            } while (cursor.moveToNext())
            return list
        }

    }
}
