/*
 * Routes a scanned Wi-Fi result into a wireless settings app by building an intent that carries
 * the result text under the rawResult extra. route asks generateWireLessIntent for that intent and
 * reports failure through the callback when neither settings package is installed. Otherwise it
 * reports success with the chosen package and launches the settings intent. While the keyguard is
 * locked it instead launches an activity in this app's own package, which receives the same raw
 * result. Only the unlocked path calls ReportManager.
 */
package com.oplus.scanengine.router.routers

import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.AppConfig

internal class WifiRouter : IRouter<RouterData> {

    companion object {
        private const val WIRELESS_PACKAGE_NAME = "com.coloros.wirelesssettings"
        private const val WIRELESS_PACKAGE_NAME_FIXED = "com.oplus.wirelesssettings"
        private const val ACTION_WIFI_SHARE = "oppo.settings.WLAN_CONNECT"
        private const val ACTION_WIFI_SHARE_FIXED = "wireless.settings.WLAN_CONNECT"
        private const val EXTRA_WIFI_RAWRESULT = "rawResult"
        private const val CLASS_NAME_WIFI_ROUTER_ACTIVITY = "com.oplus.scanengine.router.WifiRouterActivity"
        private const val TAG = "WifiRouter"
    }

    /**
     * Checks the first settings package, then the second, each paired with its own action, and
     * returns null when neither is installed; route treats null as failure.
     */
    private fun generateWireLessIntent(context: Context, rawResult: String): Intent? {
        val intent = Intent().apply {
            putExtra(EXTRA_WIFI_RAWRESULT, rawResult)
            // NEW_TASK allows launching from a context that is not an Activity, and CLEAR_TOP
            // brings an existing instance of the target to the top of its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        return if (AppConfig.isAppInstalled(context, WIRELESS_PACKAGE_NAME)) {
            intent.apply {
                action = ACTION_WIFI_SHARE
                setPackage(WIRELESS_PACKAGE_NAME)
            }
        } else if (AppConfig.isAppInstalled(context, WIRELESS_PACKAGE_NAME_FIXED)) {
            intent.apply {
                action = ACTION_WIFI_SHARE_FIXED
                setPackage(WIRELESS_PACKAGE_NAME_FIXED)
            }
        } else {
            null
        }
    }

    /**
     * route uses this to choose between launching the settings intent directly and going through
     * the activity named by CLASS_NAME_WIFI_ROUTER_ACTIVITY.
     */
    private fun isLocked(context: Context): Boolean {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val locked = km.isKeyguardLocked
        LogUtils.d(TAG, "isLocked: $locked")
        return locked
    }

    override fun route(context: Context, entity: RouterData, callback: IResultRouterCallback?) {
        LogUtils.d(TAG, "route()")
        val intent = generateWireLessIntent(context, entity.displayResult)
        if (intent == null){
            LogUtils.e(TAG, "wireless setting is not installed")
            callback?.onFail(RuntimeException("start wifi fail"), "")
            return
        }
        try {
            // Success is reported before any launch, so an exception later in this block calls
            // onFail after onSuccess on the same callback.
            callback?.onSuccess(intent.`package`)
            if (isLocked(context)) {
                LogUtils.d(TAG, "locked, so start WifiRouterActivity")
                val wifiRouterIntent = Intent().apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(EXTRA_WIFI_RAWRESULT, entity.displayResult)
                    // The component is named by a class-name string in the current package, so
                    // renaming that activity breaks this launch without a compile error.
                    component = ComponentName(context.packageName, CLASS_NAME_WIFI_ROUTER_ACTIVITY)
                }
                context.startActivity(wifiRouterIntent)
            } else {
                context.startActivity(intent)
                ReportManager.reportRouter(context, entity, TAG, "3")

                LogUtils.d(TAG, "start wifi activity onSuccess")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "start wifi activity onError: ${e.message}")
            callback?.onFail(RuntimeException("start wifi fail e = $e"), "")
        }
    }

}
