/*
 * Decides whether an intent's target activity can open in a zoom window, and either launches it
 * that way or runs the caller's fallback. zoomOpen is the entry point. isShouldOpenByZoom resolves
 * the intent to an activity and asks OplusZoomWindowManager whether that package supports zoom
 * mode for the current user. startActivityByZoom then launches through startZoomWindow.
 * zoomOpenStartActivity runs a start action and reports the package once it succeeds.
 */
package com.oplus.scanengine.router

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.wrapper.os.UserHandle
import com.oplus.zoomwindow.OplusZoomWindowManager

/**
 * 目标应用支持时，以浮窗（zoom）模式启动Activity
 */
object ZoomOpenServiceHandler {
    private const val TAG: String = "ZoomOpenHandler"

    fun isShouldOpenByZoom(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        // With MATCH_DEFAULT_ONLY, an intent that resolves to no activity yields null, and the
        // method returns false.
        val activityInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo
        activityInfo?.let {
            val packageName = activityInfo.packageName
            LogUtils.d(TAG, "isShouldOpenByZoom:packageName=$packageName")
            val rValue = packageName.isNotEmpty()
            // In Kotlin, and does not short-circuit, so isSupportZoomMode is queried even for an
            // empty package name, and the result is still false then.
            return rValue and isSupportZoomMode(context, packageName)
        }
        return false
    }

    private fun isSupportZoomMode(context: Context, packageName: String): Boolean {
        LogUtils.d(TAG, "isSupportZoomMode:packageName = $packageName")
        val isReachInterest = OplusZoomWindowManager.getInstance()
                .isSupportZoomMode(packageName, UserHandle.myUserId(), context.packageName, null)
        LogUtils.d(TAG, "isSupportZoomMode:isSupportZoomMode = $isReachInterest")
        return isReachInterest
    }

    fun startActivityByZoom(context: Context, intent: Intent) {
        LogUtils.d(TAG, "startActivityByZoom:start activity by zoom")
        val bundle = Bundle()
        bundle.putInt("extra_window_mode", 100)
        // The startZoomWindow call sits inside the log message template, so removing this log line
        // would also remove the launch.
        LogUtils.d(TAG, "startActivityByZoom:startZoomWindow = ${
            OplusZoomWindowManager.getInstance().startZoomWindow(
                intent,
                bundle,
                UserHandle.myUserId(),
                context.packageName
            )
        }"
        )
    }

    fun zoomOpen(context: Context, inZoom: Boolean, intent: Intent, runnable: () -> Unit) {
        // When the zoom path is taken the runnable is not invoked, so the two launch paths never
        // both run.
        if (inZoom && isShouldOpenByZoom(context, intent)) {
            startActivityByZoom(context, intent)
            return
        } else {
            runnable.invoke()
        }
    }

    /**
     * Runs start, which launches the target app, and reports the app as the route's result.
     * An exception from start reaches the caller, which reports the failure.
     */
    fun zoomOpenStartActivity(callback: IResultRouterCallback?, packageName: String?, start: () -> Unit) {
        start.invoke()
        // Only reached if start returns normally, and a null callback means nothing is reported.
        callback?.onSuccess(packageName)
    }
}
