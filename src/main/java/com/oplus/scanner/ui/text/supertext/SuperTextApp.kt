/*
 * Application hook that publishes itself through the companion instance in attachBaseContext and
 * records the host Application in onCreate. Because both are lateinit, reading instance before
 * attachBaseContext or application before onCreate throws.
 */
package com.oplus.scanner.ui.text.supertext

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication

class SuperTextApp : BaseApplication() {
    companion object {
        lateinit var instance: SuperTextApp
    }

    lateinit var application: Application

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set in attachBaseContext, so instance is available before onCreate runs.
        instance = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }
}
