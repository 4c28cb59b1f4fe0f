/*
 * Hosts a result panel fragment inside a bottom sheet and closes itself when certain display
 * settings change. onCreate registers a screen-off receiver, records font scale, density and UI
 * mode from the current configuration, and then shows the panel. onConfigurationChanged compares
 * later configurations against that record and finishes the activity on any difference. onDestroy
 * unregisters the receiver and dismisses the sheet, which keeps the registration in onCreate
 * paired with its removal.
 */
package com.coloros.ocrscanner.recognize

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import com.coloros.ocrscanner.base.BaseActivity
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.panel.d_2

class ImgRecognizeResultActivity : BaseActivity() {

    companion object {
        private const val TAG = "ImgRecognizeResultActivity"
        private const val BOTTOM_SHEET_TAG = "bottom sheet"
        /**
         * Configuration changes that arrive within this many milliseconds of the last handled one
         * are ignored.
         */
        private const val DEBOUNCE_INTERVAL_MS = 500
    }

    private var mBottomSheet: d_2? = null
    private var mFontScale = 0f
    private var mDensityDpi = 0
    private var mUiMode = 0
    private var mLastConfigChangeTime = 0L
    /**
     * Lazy, so the receiver is built on first use in onCreate and bound to this activity.
     */
    private val mScreenLockReceiver: ScreenLockReceiver by lazy {
        ScreenLockReceiver(this@ImgRecognizeResultActivity)
    }

    /**
     * Any sheet already shown is dismissed before a new one is created, so the field only ever
     * refers to the latest sheet, which is added to the support fragment manager under
     * BOTTOM_SHEET_TAG.
     */
    private fun showBottomSheet(fragment: COUIPanelFragment) {
        mBottomSheet?.dismiss()
        mBottomSheet = d_2()
        mBottomSheet?.apply {
            setMainPanelFragment(fragment)
            setIsShowInMaxHeight(true)
            show(supportFragmentManager, BOTTOM_SHEET_TAG)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val now = System.currentTimeMillis()
        // For example, if the last handled change was at 1000 ms, a change at 1300 gives 300 < 500
        // and returns without updating the timestamp, while a change at 1600 gives 600 and goes on
        // to the comparison.
        if (now - mLastConfigChangeTime < DEBOUNCE_INTERVAL_MS) {
            return
        }
        mLastConfigChangeTime = now
        // Only these three fields are compared against the values recorded in onCreate; other
        // configuration fields do not finish the activity here.
        if (mUiMode != newConfig.uiMode || mFontScale != newConfig.fontScale ||
            mDensityDpi != newConfig.densityDpi) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screenOffIntentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        registerReceiver(mScreenLockReceiver, screenOffIntentFilter)
        mFontScale = resources.configuration.fontScale
        mDensityDpi = resources.configuration.densityDpi
        mUiMode = resources.configuration.uiMode
        showBottomSheet(ImgRecognizeResultPanelFragment())
    }

    override fun onDestroy() {
        // This removes the receiver registered in onCreate, and the sheet is dismissed and cleared
        // before the superclass teardown runs.
        unregisterReceiver(mScreenLockReceiver)
        mBottomSheet?.dismiss()
        mBottomSheet = null
        super.onDestroy()
    }
}
