/*
 * Turns stored router rows into Router objects, and each Router into a QRouter that can open a
 * target app. cursorToList reads every cursor row by column name. toQRouter then builds a VIEW
 * intent according to type, adds Boolean extras from the params JSON, and loads the target app's
 * icon and label through PackageManager. For the accessibility type it may also attach a click
 * intent for the direct service. paramsArray and url are set on the instance before toQRouter,
 * which reads them.
 */
package com.oplus.scanengine.core.db.data

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.oplus.scanengine.core.router.QRouter
import com.oplus.scanengine.tools.utils.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class Router(
    var id: Int,
    var type: Int,
    var packageName: String,
    var appVersion: Int,
    val activityName: String,
    val params: String,
    val schemeUrl: String,
    var widgets: String
) {
    /**
     * The three ROUTER_TYPE values pick how toQRouter targets the intent; the remaining keys name
     * extras of the accessibility click intent.
     */
    companion object {
        const val ROUTER_TYPE_ACTIVITY = 1
        const val ROUTER_TYPE_ACCESSIBILITY = 2
        const val ROUTER_TYPE_SCHEME = 3
        const val PACKAGE_DIRECTSERVICE = "com.coloros.colordirectservice"
        const val ACCESSIBILIY_FUNCTION = "accessibility_function"
        const val ACCESSIBILITY_ACTION = "com.coloros.colordirectservice.ACCESSIBILITY_SCAN"
        const val ACCESSIBILIY_FUNCTION_CLICK = "accessibility_click"
        const val ACCESSIBILIY_PROVIDE_NAME = "accessibility_provide_name"
        const val ACCESSIBILIY_PKG_NAME = "accessibility_pkg_name"
        const val ACCESSIBILIY_CLASS_NAME = "accessibility_class_name"

        /**
         * Meta-data key looked up on the direct-service package; the click intent is built only
         * when Utils.getMetaData returns true for it.
         */
        const val CLICK_META_DATA = "enable_accessibility_click"

        @SuppressLint("Range")
        fun cursorToList(cursor: Cursor): List<Router>? {
            // An empty cursor yields null rather than an empty list, so callers must null-check.
            if (cursor.count == 0) {
                return null
            }
            val routerList = ArrayList<Router>()
            // Moving to the first row before the do-while makes sure row one is read; the loop
            // ends when moveToNext returns false.
            cursor.moveToFirst()
            do {
                routerList.add(
                    Router(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("package")),
                        cursor.getInt(cursor.getColumnIndex("app_version")),
                        cursor.getString(cursor.getColumnIndex("activity")),
                        cursor.getString(cursor.getColumnIndex("params")),
                        cursor.getString(cursor.getColumnIndex("scheme_url")),
                        cursor.getString(cursor.getColumnIndex("widgets"))
                    )
                )
                routerList[routerList.size - 1].id = cursor.getInt(cursor.getColumnIndex("id"))
            } while (cursor.moveToNext())
            return routerList
        }
    }

    /**
     * For scheme routers, these values are substituted into the placeholder of schemeUrl.
     */
    var paramsArray: List<String>? = null
    /**
     * Passed unchanged to QRouter.setUrl.
     */
    var url: String? = null

    /**
     * Throws NameNotFoundException when packageName is not installed, and JSONException when
     * params or widgets is not valid JSON of the expected shape.
     */
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun toQRouter(context: Context): QRouter {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Activity and accessibility routers name an explicit component, while scheme routers name
        // a package plus a data URI. Any other type leaves the intent with no target.
        if (type == ROUTER_TYPE_ACTIVITY) {
            intent.component = ComponentName(packageName, activityName)
        } else if (type == ROUTER_TYPE_ACCESSIBILITY) {
            intent.component = ComponentName(packageName, activityName)
        } else if (type == ROUTER_TYPE_SCHEME) {
            intent.setPackage(packageName)
            var schemeUrl = schemeUrl
            // Each value is substituted into the original scheme url's placeholder
            if (paramsArray != null && paramsArray!!.isNotEmpty()) {
                for (value in paramsArray!!) {
                    schemeUrl = this.schemeUrl.replace("*#####*", value)
                }
            }
            intent.data = Uri.parse(schemeUrl)
        }

        // params is a JSON array of objects. Only entries whose type is "Boolean" become extras;
        // for example {"type":"Boolean","key":"k","value":"true"} adds k=true. Entries with no
        // type default to "String" and are skipped.
        if (!TextUtils.isEmpty(params)) {
            val paramsJson = JSONArray(params)
            for (i in 0 until paramsJson.length()) {
                val param = paramsJson[i] as JSONObject
                val type = param.optString("type", "String")
                val key = param.optString("key", "")
                val value = param.optString("value", "")
                if (TextUtils.equals(type, "Boolean")) {
                    intent.putExtra(key, java.lang.Boolean.parseBoolean(value))
                }
            }
        }
        // Assignment replaces any flags set earlier rather than adding to them.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val qRouter = QRouter(
            type, packageName, appVersion,
            activityName, intent, widgets
        )
        qRouter.setUrl(url)
        val pm = context.packageManager
        val applicationInfo = pm.getApplicationInfo(qRouter.packageName, 0)
        qRouter.setAppIcon(applicationInfo.loadIcon(pm))
        qRouter.setAppName(applicationInfo.loadLabel(pm).toString())
        // Requires the accessibility type, non-empty widgets that are not the array holding one
        // empty string, and the meta-data flag on the direct service.
        if (type == ROUTER_TYPE_ACCESSIBILITY && !TextUtils.isEmpty(
                qRouter.widgets
            ) && "[\"\"]" != qRouter.widgets &&
            Utils.getMetaData(context, PACKAGE_DIRECTSERVICE, CLICK_META_DATA)
        ) {
            val clickIntent = Intent()
            clickIntent.action = ACCESSIBILITY_ACTION
            clickIntent.setPackage(PACKAGE_DIRECTSERVICE)
            clickIntent.putExtra(ACCESSIBILIY_FUNCTION, ACCESSIBILIY_FUNCTION_CLICK)
            // Here widgets is parsed as a JSON object, and every key is copied into the click
            // intent as a string extra.
            val widgetsJson = JSONObject(qRouter.widgets)
            val keys = widgetsJson.keys()

            while (keys.hasNext()) {
                val key = keys.next()
                clickIntent.putExtra(key, widgetsJson.getString(key))
            }
            qRouter.accessibilityIntent = clickIntent
        }

        return qRouter
    }

    /**
     * Includes paramsArray but leaves out url.
     */
    override fun toString(): String {
        return "Router(id=$id, type=$type, packageName='$packageName', appVersion=$appVersion" +
            ", activityName='$activityName', params='$params', schemeUrl='$schemeUrl'" +
            ", widgets='$widgets', paramsArray=$paramsArray)"
    }
}
