package com.oplus.scanner.other.bridge

import android.os.Bundle
import org.json.JSONObject

/**
 * Reads the entrance parameters that the bridge hands on to the capture page and the result panel.
 */
internal object BridgeParams {

    /** The result type the caller asks for (1 = product search), sent on as panel_result_type. */
    fun getRequestId(extras: Bundle): Int = extras.getInt("panel_result_type", -1)

    /**
     * The shop engine for the app the screenshot shows, sent on as panel_shop_param: 1 Taobao,
     * 2 Pinduoduo, 0 any other app (the mall request's package-name codes).
     */
    fun getScanType(scenePackage: String, appName: String): Int = when (scenePackage) {
        "com.taobao.taobao" -> 1
        "com.xunmeng.pinduoduo" -> 2
        else -> 0
    }

    /** The scene of the screenshot, sent on as panel_sense_param; empty when no scene is given. */
    fun getExtraParam(fromPackage: String, scenePackage: String, scenePageClass: String): String {
        if (scenePackage.isEmpty() && scenePageClass.isEmpty()) return ""
        return JSONObject()
            .put("extra_from_package", fromPackage)
            .put("scene_package", scenePackage)
            .put("scene_class", scenePageClass)
            .toString()
    }
}
