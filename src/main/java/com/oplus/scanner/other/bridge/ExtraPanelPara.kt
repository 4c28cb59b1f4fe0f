/*
 * Stateless helpers that turn launch extras and scene package names into the values the panel
 * bridges pass on, logging each result.
 */
package com.oplus.scanner.other.bridge

import android.os.Bundle
import com.oplus.scanner.common.utils.AppLog

object ExtraPanelPara {
    private const val TAG = "ExtraPanelPara"

    @JvmStatic
    fun objectDetectResultType(it: Bundle): Int {
        var para = 0
        val fromPackage = it.getString("extra_from_package", "")
        val onlyMall = it.getBoolean("only_mall", false)
        val speechAssist = fromPackage == "com.heytap.speechassist"
        if (onlyMall || "only_mall" == it.getString("only_mall") || speechAssist) {
            para = 1
        } else {
            val directui = fromPackage == "com.coloros.directui"
            val mall = fromPackage == "com.coloros.colordirectservice"
            if (directui || mall) {
            }
        }
        AppLog.logDebug(TAG, "objectDetectResultType=${para}")
        return para
    }

    @JvmStatic
    fun buildPanelKey(fromPackage: String, scenePackage: String, scenePageClass: String): String {
        AppLog.logDebug(TAG, "scenePackage=$scenePackage scenePageClass=$scenePageClass")
        return "${fromPackage}_${scenePackage}_${scenePageClass}"
    }

    @JvmStatic
    fun resolveShopType(scenePackage: String, appName: String): Int {
        AppLog.logDebug(TAG, "scenePackage=$scenePackage appName=$appName")
        val shopPara = when {
            scenePackage.isEmpty() -> {
                when {
                    appName.isEmpty() -> 0
                    else -> 0
                }
            }
            else -> {
                when (scenePackage) {
                    "com.taobao.taobao" -> 1
                    "com.xunmeng.pinduoduo" -> 2
                    "bbb" -> 3 // TODO: 待确认包名
                    else -> 0
                }
            }
        }
        AppLog.logDebug(TAG, "shopPara=${shopPara}")
        return shopPara
    }
}
