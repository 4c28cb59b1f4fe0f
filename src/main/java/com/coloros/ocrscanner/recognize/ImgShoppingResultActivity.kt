/*
 * Hosts the shopping result panel as a bottom sheet and finishes itself when the screen turns off
 * or the display configuration changes. onCreate registers a ScreenLockReceiver for screen-off
 * broadcasts, records fontScale, densityDpi and uiMode, then shows an
 * ImgShoppingResultPanelFragment inside a d_2. onConfigurationChanged compares incoming values
 * against those recorded in onCreate. onDestroy unregisters the receiver and dismisses the sheet.
 */
package com.coloros.ocrscanner.recognize

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import com.coloros.ocrscanner.base.BaseActivity
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.d_2

class ImgShoppingResultActivity : BaseActivity() {
    private val screenLockReceiver by lazy { ScreenLockReceiver(this) }
    private var bottomSheet: d_2? = null
    private var fontScale: Float = 0.0f
    private var densityDpi: Int = 0
    private var uiMode: Int = 0
    /**
     * Set only when a change passes the interval check. Starting at 0 lets the first change
     * through.
     */
    private var lastConfigChangeTime: Long = 0L

    private val viewCache = mutableMapOf<Int, View>()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Configuration changes following too closely on the previous one are ignored
        val currentTime = System.currentTimeMillis()
        // Example: a change at 1000 ms and another at 1300 ms gives 300 < 500, so the second is
        // dropped and the stored time stays 1000.
        if (currentTime - lastConfigChangeTime < CONFIG_CHANGE_INTERVAL_MS) {
            return
        }
        lastConfigChangeTime = currentTime

        // The stored values are written only in onCreate, so any difference from the launch
        // configuration closes the screen.
        if (uiMode != newConfig.uiMode || fontScale != newConfig.fontScale || densityDpi != newConfig.densityDpi) {
            this.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterReceiver in onDestroy. Both must stay in step, or the receiver
        // leaks or unregistering throws.
        registerReceiver(screenLockReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
        })

        fontScale = resources.configuration.fontScale
        densityDpi = resources.configuration.densityDpi
        uiMode = resources.configuration.uiMode

        showBottomSheet(ImgShoppingResultPanelFragment())
    }

    override fun onDestroy() {
        unregisterReceiver(screenLockReceiver)
        bottomSheet?.dismiss()
        bottomSheet = null
        super.onDestroy()
    }

    private fun showBottomSheet(fragment: COUIPanelFragment) {
        // Dismisses any earlier sheet so that only one is shown under BOTTOM_SHEET_TAG.
        bottomSheet?.dismiss()
        bottomSheet = d_2()
        bottomSheet?.setMainPanelFragment(fragment)
        bottomSheet?.setIsShowInMaxHeight(true)
        bottomSheet?.show(supportFragmentManager, BOTTOM_SHEET_TAG)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedViewById(id: Int): View? {
        // Returns the cached view if there is one. Otherwise it looks the view up and caches a
        // non-null result. A missing view is not cached, so it is looked up again on the next
        // call.
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    companion object {
        private const val TAG = "ImgShoppingResultActivity"
        private const val BOTTOM_SHEET_TAG = "bottom sheet"
        private const val CONFIG_CHANGE_INTERVAL_MS = 500L
    }
}
