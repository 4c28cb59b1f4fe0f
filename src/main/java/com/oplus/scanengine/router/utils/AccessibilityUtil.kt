/*
 * Asks the direct-service package to click widgets in another app. The String overload parses a
 * JSON object into a map and passes it to the map overload. That overload first checks that the
 * target package declares the click meta-data flag, then starts a foreground service with an
 * intent carrying the target package, the class and one extra per widget. Every failure, from bad
 * JSON to a missing service, is logged and swallowed, so callers get no signal of success.
 */
package com.oplus.scanengine.router.utils

import android.content.Context
import android.content.Intent
import com.oplus.scanengine.common.utils.LogUtils
import org.json.JSONObject

object AccessibilityUtil {
    private const val TAG = "AccessibilityUtil"
    const val ACCESSIBILIY_PKG_NAME = "accessibility_pkg_name"
    const val ACCESSIBILIY_CLASS_NAME = "accessibility_class_name"
    const val ACCESSIBILIY_WIDGET_TEXT = "accessibility_widget_text"
    const val ACCESSIBILIY_WIDGET_NAME = "accessibility_widget_name"
    const val PACKAGE_DIRECTSERVICE = "com.coloros.colordirectservice"
    const val ACCESSIBILIY_FUNCTION = "accessibility_function"
    const val ACCESSIBILIY_FUNCTION_CLICK = "accessibility_click"
    const val ACCESSIBILITY_ACTION = "com.coloros.colordirectservice.ACCESSIBILITY_SCAN"

    /**
     * widgets json string : {'name':'text'}
     *
     */
    fun startFunction(
        context: Context,
        pkgName: String,
        className: String,
        widgets: String
    ) {
        LogUtils.d(TAG, "startFunction() string")
        try {
            // An empty string sends nothing, and JSON that is not an object throws and is logged.
            // Each value is read with getString, so {"btn":"OK"} becomes the extra "btn" = "OK".
            if (widgets.isNotEmpty()) {
                val jsonObject = JSONObject(widgets)
                val iterator: Iterator<String> = jsonObject.keys()
                val hashmap = HashMap<String, String>()
                while (iterator.hasNext()) {
                    val key: String = iterator.next()
                    val value: String = jsonObject.getString(key)
                    hashmap[key] = value
                }
                startFunction(context, pkgName, className, hashmap)
            }
        } catch (ex: Exception) {
            LogUtils.e(TAG, "startFunction string error=" + ex.message)
        }
    }

    /**
     * widgets id and text
     */
    fun startFunction(
        context: Context,
        pkgName: String,
        className: String,
        widgets: HashMap<String, String>
    ) {
        LogUtils.d(TAG, "startFunction() map")
        try {
            if (!checkOptions(context)) {
                LogUtils.d(TAG, "checkOptions is failed")
                return
            }
            val intent = Intent()
            intent.action = ACCESSIBILITY_ACTION
            intent.setPackage(PACKAGE_DIRECTSERVICE)
            intent.putExtra(ACCESSIBILIY_FUNCTION, ACCESSIBILIY_FUNCTION_CLICK)
            intent.putExtra(ACCESSIBILIY_PKG_NAME, pkgName)
            intent.putExtra(ACCESSIBILIY_CLASS_NAME, className)
            // Widget keys become extra names as they are, so a key equal to one of the fixed extra
            // names above overwrites that extra.
            widgets.keys.forEach { key ->
                intent.putExtra(key, widgets[key])
            }
            // Any exception from starting the service is caught and logged below.
            context.startForegroundService(intent)
        } catch (ex: Exception) {
            LogUtils.e(TAG, "startFunction map error=" + ex.message)
        }
    }

    private fun checkOptions(context: Context): Boolean {
        if (directServiceSupport(context)) {
            return true
        }
        return false
    }

    /**
     * check whether support direct service
     *
     * @param context context
     * @return directservice support
     */
    fun directServiceSupport(context: Context): Boolean {
        // Gives false when the package is not installed, has no meta-data or lacks the flag,
        // because getMetaData turns each of these cases into false.
        return AppConfig.getMetaData(context, PACKAGE_DIRECTSERVICE, CLICK_META_DATA)
    }

    /**
     * enable direct service click function meta_data
     */
    const val CLICK_META_DATA = "enable_accessibility_click"
}
