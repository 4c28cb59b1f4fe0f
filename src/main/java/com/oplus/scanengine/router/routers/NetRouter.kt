/*
 * Shared entry point for URL-based routers. route runs checkRouter and then checkNetParameters,
 * and calls the subclass's dispatchRoute only when both return true. Because && short-circuits,
 * the parameter check is skipped when checkRouter fails. The parameter check can stop routing: it
 * stores the data and callback in the static fields of both dialog activities and asks the caller
 * to jump to a camera-permission screen.
 */
package com.oplus.scanengine.router.routers

import android.content.Context
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.PermissionUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity
import com.oplus.scanengine.router.utils.RouterUtils
import org.json.JSONArray
import org.json.JSONObject

abstract class NetRouter : IRouter<UrlRouterData> {
    override fun route(context: Context, entity: UrlRouterData, callback: IResultRouterCallback?) {
        val urlInfo = entity.urlInfo
        val packageName = urlInfo.packageName
        LogUtils.d(TAG, "route() router=$urlInfo")
        if (RouterUtils.checkRouter(
                context,
                packageName,
                entity,
                callback
            ) && checkNetParameters(
                context,
                entity,
                callback
            )
        ) {
            dispatchRoute(context, entity, callback)
        }
    }

    /**
     * Implementations receive only data that passed both checks in route.
     */
    abstract fun dispatchRoute(context: Context, data: UrlRouterData, callback: IResultRouterCallback?)

    /**
     * Returns false only when a params entry requests camera permission and the package lacks it.
     * Empty params, data with isAppBack set, and any parse or cast error all return true, so
     * routing continues.
     */
    private fun checkNetParameters(context: Context, data: UrlRouterData, callback: IResultRouterCallback?): Boolean {
        try {
            val urlInfo = data.urlInfo
            val packageName = urlInfo.packageName
            val params = urlInfo.params
            if (params.isNotEmpty()) {
                LogUtils.d(TAG, "checkNetParameters params = $params")
                val paramsArray = JSONArray(params)
                for (i in 0 until paramsArray.length()) {
                    // A non-object element throws ClassCastException; the catch below turns that
                    // into true, and later entries are never checked.
                    val paramObject = paramsArray[i] as JSONObject
                    val key = paramObject.optString("key", "")

                    // An entry counts only when its key is "permission", its type is "permission"
                    // and its value is "camera" together; an entry with value "location" is
                    // ignored.
                    if (!data.isAppBack && KEY_PERMISSION == key) {
                        val type = paramObject.optString("type", "")
                        val value = paramObject.optString("value", "")
                        if (type == "permission" && value == VALUE_CAMERA) {
                            if (!PermissionUtils.checkCameraPermission(context, packageName)) {
                                DialogRouterActivity.callback = callback
                                DialogServerRouterActivity.callback = callback
                                DialogRouterActivity.tempParser = data
                                DialogServerRouterActivity.tempParser = data
                                // After returning false, routing is left to whichever screen reads
                                // the stored tempParser and callback.
                                callback?.onJump("type_permission_camera", "", "")
                                return false
                            } else {
                                LogUtils.d(TAG, "$packageName has camera permission")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "error = ${e.message}")
        }
        return true
    }

    companion object {
        private const val TAG = "NetRouter"
        private const val VALUE_CAMERA = "camera"
        private const val KEY_PERMISSION = "permission"
    }
}
