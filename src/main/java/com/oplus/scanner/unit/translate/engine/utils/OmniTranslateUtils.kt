/*
 * Decides whether the "ai_omni" multimodal translation capability is supported, usable right now
 * and allowed, and whether its entry should be shown. Support comes from scene data or detection,
 * availability needs the scene plus a working network, and permission is refused for
 * highlight-region or export packages. shouldShowOmniEntry combines availability, permission and
 * whether the translate package is installed.
 */
package com.oplus.scanner.unit.translate.engine.utils

import android.content.Context
import rensalia.callback.PermissionChecker
import app.main.CarApplication
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.NetworkUtils
import com.oplus.scanner.common.utils.PkgUtils
import com.oplus.scanner.common.utils.TimeLogger

object OmniTranslateUtils {
    private const val TAG = "OmniTranslateUtils"

    private val isOmniSupport by lazy { isOmniSupported(CarApplication.instance.application) }

    @JvmStatic
    fun isOmniSupported(context: Context): Boolean {
        return checkOmniSupport(context)
    }

    @JvmStatic
    private fun checkOmniSupport(context: Context): Boolean {
        // Missing scene data counts as not downloadable, and only a support value of exactly 1
        // counts as downloadable.
        val scanDownloadable = PermissionChecker.getSceneData(context, "ai_omni")?.let {
            it.getSceneSupport() == 1
        } ?: false
        val scanDetectSupported = PermissionChecker.isDetectSupported(context, "ai_omni")
        AppLog.logInfo(TAG,"checkOmniSupport, ai_omni downloadSupport=$scanDownloadable detectSupport=$scanDetectSupported")
        // Either source alone is enough to report support.
        return scanDownloadable || scanDetectSupported
    }

    //判断AI多模态能力是否可用
    @JvmStatic
    private fun isOmniAvailable(context: Context): Boolean {
        // The && short-circuits, so the network is only checked when the scene is available.
        val isAvailable = PermissionChecker.isSceneAvailable(context, "ai_omni")
                && NetworkUtils.isNetworkAvailable(context)
        AppLog.logDebug(TAG,"isOmniAvailable = $isAvailable")
        return isAvailable
    }

    @JvmStatic
    fun isOmniTranslateEnable(context:Context):Boolean{
        // Start and logElapsed share the same key, so they must stay paired around the check.
        TimeLogger.startTiming("isOmniAvailable","start")
        val isOmniAvailable = isOmniAvailable(context)
        TimeLogger.logElapsed("isOmniAvailable","end")
        AppLog.logDebug(TAG,"isOmniTranslateEnable isOmniAvailable=$isOmniAvailable")
        return isOmniAvailable
    }

    //多模态能力是否允许使用
    @JvmStatic
    fun isOmniAllowed(context: Context):Boolean{
        val isHightLightRegion = PkgUtils.isHighLight(context)
        val isExport = PkgUtils.isExport(context)

        return !(isHightLightRegion || isExport)
    }

    @JvmStatic
    fun shouldShowOmniEntry(context:Context):Boolean{
        // True as soon as any one holds, checked left to right: the capability is enabled, it is
        // not allowed, or the translate package is missing.
        return isOmniTranslateEnable(context) || !isOmniAllowed(context) || !PkgUtils.isTranslateInstalled(context)
    }

}
