/*
 * Shows a language switcher overlay on the camera activity only while the main tab broadcast
 * reports page index 7 and the language manager has signalled a reset. onCreate builds the
 * switcher hidden, clears the current language, and registers this module as a language listener
 * and as a receiver of main-tab broadcasts; onDestroy undoes both registrations. Both triggers
 * update a flag and then call checkShowLanguageSwitcher, which posts the visibility decision to
 * the main thread.
 */
package com.oplus.scanner.ui.translate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import broadcast.BroadcastHelper
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.ui.translate.widget.LanguageSwitcher
import com.oplus.scanner.unit.translate.engine.language.LanguageConfig
import com.oplus.scanner.unit.translate.engine.language.LanguageListener
import com.oplus.scanner.unit.translate.engine.language.LanguageManager
import app.camera3.CameraActivityCallbacks
import res.ids.ViewIds

class TranslateModule : CameraActivityCallbacks(), LanguageListener {

    private var languageSwitcher: LanguageSwitcher? = null

    private var languageLoaded = false

    /**
     * Starts at -1 so the switcher stays hidden until a tab broadcast arrives; it becomes null if
     * a broadcast comes with a null intent.
     */
    private var currentMainPageIndex: Int? = -1

    private val mainTabReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra gives -1 and a null intent gives null, and checkShowLanguageSwitcher
            // hides the switcher for either.
            currentMainPageIndex = intent?.getIntExtra("main_page_index", -1)
            checkShowLanguageSwitcher()
        }
    }

    override fun onLanguageChanged() {
    }

    /**
     * Marks languages as ready, has the switcher remeasure, then re-checks visibility; nothing in
     * this class sets the flag back to false.
     */
    override fun onLanguageReset() {
        LogUtils2.logDebug("TranslateModule","onLanguageLoaded")
        languageLoaded = true
        languageSwitcher?.refreshWidths()
        checkShowLanguageSwitcher()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        languageSwitcher?.applyLayoutDirection()
    }

    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        languageSwitcher = LanguageSwitcher(activity)
        // Stays hidden until checkShowLanguageSwitcher sees page 7 and loaded languages together.
        languageSwitcher!!.visibility = View.INVISIBLE
        languageSwitcher!!.setNeedKeyBack(true)
        LanguageConfig.INSTANCE.setCurrentLanguage(null)
        LanguageManager.getInstance().addLanguageListener(this)
        val rootView = activity.findViewById<ConstraintLayout>(ViewIds.rootContainer)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; if the root container is absent, the
        // switcher is never attached but still gets visibility updates.
        rootView?.addView(languageSwitcher, ConstraintLayout.LayoutParams(-1, -2))
        BroadcastHelper.registerReceiver("on_main_tab_changed", mainTabReceiver)
    }

    /**
     * Reverses the two registrations from onCreate; the switcher view itself is left in the
     * hierarchy.
     */
    override fun onDestroy() {
        BroadcastHelper.unregisterReceiver(mainTabReceiver)
        LanguageManager.getInstance().removeLanguageListener(this)
        languageSwitcher?.dismissPicker()
    }

    private fun checkShowLanguageSwitcher() {
        // Both callers route through here, so the flags are read and the view is touched only on
        // the main thread.
        ThreadUtils.postToMain {
            LogUtils2.logDebug("TranslateModule","checkShowLanguageSwitcher currentMainPageIndex=$currentMainPageIndex isLanguageLoaded=$languageLoaded")
            // For example, index 7 before onLanguageReset gives INVISIBLE, and index 7 after it
            // gives VISIBLE.
            if (currentMainPageIndex == null || currentMainPageIndex != 7 || !languageLoaded) {
                languageSwitcher?.visibility = View.INVISIBLE
            } else {
                languageSwitcher?.visibility = View.VISIBLE
            }
        }
    }

    companion object
}
