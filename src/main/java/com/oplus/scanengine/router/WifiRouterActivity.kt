/*
 * Holds a scanned Wi-Fi result until the user unlocks the device, then hands it to whichever
 * wireless settings app is installed and closes itself. onCreate stores the result in the
 * companion field displayResult, registers an ACTION_USER_PRESENT receiver if none is registered,
 * and schedules the result to be cleared. When the receiver fires, it unregisters, builds the
 * settings intent, starts it, reports the route and finishes the task. Registration state lives in
 * companion fields shared by all instances, and releaseSource, called from onDestroy,
 * releaseActivity or the receiver, unregisters at most once per registration.
 */
package com.oplus.scanengine.router

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.oplus.scanengine.common.data.ParsedResultType
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.io
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.utils.AppConfig
import com.oplus.scanengine.router.utils.BroadcastUtils

class WifiRouterActivity : Activity() {
    companion object {
        private const val TAG = "WifiRouterActivity"
        private const val EXTRA_WIFI_RAWRESULT = "rawResult"
        private const val ACTION_WIFI_SHARE = "oppo.settings.WLAN_CONNECT"
        private const val ACTION_WIFI_SHARE_FIXED = "wireless.settings.WLAN_CONNECT"
        private const val WIRELESS_PACKAGE_NAME = "com.coloros.wirelesssettings"
        private const val WIRELESS_PACKAGE_NAME_FIXED = "com.oplus.wirelesssettings"

        /**
         * Points at the most recently created instance until releaseSource clears it.
         */
        var wifiRouterActivity: WifiRouterActivity? = null
        var displayResult: String = ""
        /**
         * True while no receiver is registered. onCreate sets it false after registering, and
         * releaseSource sets it back before unregistering, so a second releaseSource call skips
         * unregisterReceiver.
         */
        private var hasUnRegister: Boolean = true
        private var screenBroadcastReceiver: ScreenBroadcastReceiver? = null
    }

    /**
     * Prefers WIRELESS_PACKAGE_NAME with ACTION_WIFI_SHARE and falls back to
     * WIRELESS_PACKAGE_NAME_FIXED with ACTION_WIFI_SHARE_FIXED. It returns null when neither app
     * is installed, and the receiver then finishes without starting anything.
     */
    private fun generateWireLessIntent(): Intent? {
        var intent: Intent?
        val rawResult = displayResult
        intent = Intent()
        intent.putExtra(EXTRA_WIFI_RAWRESULT, rawResult)
        intent.setFlags(335544320)
        if (AppConfig.isAppInstalled(this, WIRELESS_PACKAGE_NAME)) {
            intent.setAction(ACTION_WIFI_SHARE)
            intent.setPackage(WIRELESS_PACKAGE_NAME)
        } else if (AppConfig.isAppInstalled(this, WIRELESS_PACKAGE_NAME_FIXED)) {
            intent.setAction(ACTION_WIFI_SHARE_FIXED)
            intent.setPackage(WIRELESS_PACKAGE_NAME_FIXED)
        } else {
            intent = null
        }
        return intent
    }

    /**
     * Can run more than once per activity: only the first call after a registration unregisters,
     * and later calls just clear the static references again.
     */
    private fun releaseSource(tag: String) {
        if (!hasUnRegister) {
            hasUnRegister = true
            LogUtils.d(TAG, "$tag set hasUnRegister true, and unregisterReceiver screenBroadcastReceiver")
            unregisterReceiver(screenBroadcastReceiver)
        }
        wifiRouterActivity = null
        screenBroadcastReceiver = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate")
        if (Build.VERSION.SDK_INT >= 35) {
            window.attributes.layoutInDisplayCutoutMode = 3
        }
        wifiRouterActivity = this
        displayResult = intent.getStringExtra(EXTRA_WIFI_RAWRESULT).toString()
        
        // Registers only when no receiver exists and none is registered, so a second instance
        // created before the first is released relies on the existing receiver rather than adding
        // another.
        if (screenBroadcastReceiver == null && hasUnRegister) {
            LogUtils.d(TAG, "registerScreenListener, $this")
            screenBroadcastReceiver = ScreenBroadcastReceiver()
            val intentFilter = IntentFilter().apply {
                addAction(Intent.ACTION_USER_PRESENT)
            }
            BroadcastUtils.registerReceiver(this, screenBroadcastReceiver!!, intentFilter)
            hasUnRegister = false
        }
        
        val scannedResult = displayResult
        // Captures the current string, and the io block clears displayResult only if it is still
        // that same object (===). A newer result stored by a later onCreate is therefore not
        // wiped.
        io(10_000L) {
            if (displayResult === scannedResult) {
                displayResult = ""
            }
        }
    }

    override fun onDestroy() {
        LogUtils.d(TAG, "onDestroy")
        releaseSource("onDestroy()")
        super.onDestroy()
    }

    override fun onPause() {
        LogUtils.d(TAG, "onPause")
        super.onPause()
    }

    override fun onStop() {
        LogUtils.d(TAG, "onStop")
        super.onStop()
    }

    fun releaseActivity() {
        LogUtils.d(TAG, "EXE releaseActivity()")
        releaseSource("releaseActivity()")
        finishAndRemoveTask()
    }

    inner class ScreenBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null) {
                LogUtils.e(TAG, "context is null, do nothing")
                return
            }
            // Unregisters before anything else, so the receiver handles at most one unlock per
            // registration even when a later step finishes early.
            releaseSource("onReceive()")
            // An empty displayResult, for instance after the scheduled clear has run, leaves
            // nothing to forward, so the activity just closes.
            if (displayResult.isEmpty()) {
                LogUtils.d(TAG, "displayResult isEmpty ")
                finishAndRemoveTask()
                return
            }
            LogUtils.d(TAG, "onReceive user present, so startActivity, $this")
            val wirelessIntent = generateWireLessIntent()
            if (wirelessIntent == null) {
                LogUtils.e(TAG, "no wireless settings app installed")
                finishAndRemoveTask()
                return
            }
            context.startActivity(wirelessIntent)
            // Reports the route with the WIFI type and the forwarded text once the settings
            // activity has been started.
            ReportManager.reportRouter(context, RouterData(ParsedResultType.WIFI, displayResult, null), TAG, "3")
            LogUtils.d(TAG, "onReceive finishAndRemoveTask")
            finishAndRemoveTask()
        }
    }
}
