/*
 * Holds one router row: id, type, target package, app version, activity, parameter string, scheme
 * URL and widgets. cursorToList copies every row of a cursor, in order, into these objects,
 * mapping columns such as package and activity onto differently named properties, and leaves the
 * cursor open past its last row.
 */
package com.oplus.scanengine.db.data

import android.annotation.SuppressLint
import android.database.Cursor

import java.util.ArrayList

data class Router(
    var id:Int,
    var type:Int,
    var packageName:String,
    var appVersion:Int,
    val activityName:String,
    val params:String,
    val schemeUrl:String,
    var widgets:String

){

    /**
     * Declared in the class body, so it takes no part in equals, hashCode or copy, and
     * cursorToList leaves it null; toString prints it but leaves out url.
     */
    var paramsArray:List<String>?=null
    var url:String?=null

    override fun toString(): String {
        return "Router(id=$id, type=$type, packageName='$packageName', appVersion=$appVersion, activityName='$activityName', params='$params', schemeUrl='$schemeUrl', widgets='$widgets', paramsArray=$paramsArray)"
    }

    companion object {

        // Returns null when the cursor has no rows
        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<Router>? {
            if (cursor.count == 0) return null
            val list = ArrayList<Router>()
            // Rewinds to the first row regardless of where the cursor stood.
            cursor.moveToFirst()
            do {
                val id = cursor.getInt(cursor.getColumnIndex("id"))
                val type = cursor.getInt(cursor.getColumnIndex("type"))
                val pkg = cursor.getString(cursor.getColumnIndex("package"))
                val app_version = cursor.getInt(cursor.getColumnIndex("app_version"))
                val activity = cursor.getString(cursor.getColumnIndex("activity"))
                val params = cursor.getString(cursor.getColumnIndex("params"))
                val scheme_url = cursor.getString(cursor.getColumnIndex("scheme_url"))
                val widgets = cursor.getString(cursor.getColumnIndex("widgets"))
                val m = Router(
                    id,
                    type,
                    pkg,
                    app_version,
                    activity,
                    params,
                    scheme_url,
                    widgets
                )
                m.id = cursor.getInt(cursor.getColumnIndex("id"))
                list.add(m)
            } while (cursor.moveToNext())
            return list
        }

    }

}
