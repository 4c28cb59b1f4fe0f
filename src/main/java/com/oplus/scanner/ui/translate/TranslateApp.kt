/*
 * Keeps the process-wide TranslateApp instance and the Application it is given, and passes the
 * base context to SdkContextHolder.
 */
package com.oplus.scanner.ui.translate

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication
import com.oplus.scanner.ui.translate.common.SdkContextHolder

class TranslateApp : BaseApplication() {
    lateinit var application: Application
        private set
    companion object {
        lateinit var translateApp: TranslateApp
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // The static instance is set here, before onCreate, so code that runs early can already
        // reach it.
        translateApp = this
        base?.let { SdkContextHolder.setContext(it) }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        // application stays uninitialized until this runs, and reading it earlier throws.
        application = app
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

}
