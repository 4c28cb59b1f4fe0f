/*
 * Turns each row of a response-parsing table into a ParseResponse holding its response code,
 * parameter pattern and router id, in cursor order, leaving the cursor open for the caller.
 */
package com.oplus.scanengine.db.data

import android.annotation.SuppressLint
import android.database.Cursor

import java.util.ArrayList

data class ParseResponse(
    var responseCode:String,
    var responseParamsPattern:String,
    var routerId:String
) {

    companion object {

        // Returns null when the cursor has no rows
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<ParseResponse>? {
            if (cursor.count == 0) return null
            val list = ArrayList<ParseResponse>()
            // Starts from the first row whatever the cursor's current position.
            cursor.moveToFirst()
            do {
                val response_code = cursor.getString(cursor.getColumnIndex("response_code"))
                val response_params_pattern =
                    cursor.getString(cursor.getColumnIndex("response_params_pattern"))
                val router_id = cursor.getString(cursor.getColumnIndex("router_id"))
                // Text columns go into non-null parameters, so each must hold a non-NULL value in
                // every row.
                val m = ParseResponse(response_code, response_params_pattern, router_id)
                list.add(m)
            } while (cursor.moveToNext())
            return list
        }

    }
}
