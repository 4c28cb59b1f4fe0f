/*
 * Keeps a static reference to the running instance, set in attachBaseContext, and stores the
 * Application passed to onCreate, so other code reaches both through
 * getInstance().getApplication(); calling either before those callbacks run throws, because both
 * fields are lateinit.
 */
package com.oplus.scanner.ui.settings

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication

class SettingsApp: BaseApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        settingsApp = this
    }

    private lateinit var application: Application

    fun getApplication(): Application = application

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        application = app
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {

        lateinit var settingsApp: SettingsApp

        fun getInstance(): SettingsApp = settingsApp
    }
}
