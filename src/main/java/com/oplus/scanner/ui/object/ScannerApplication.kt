/*
 * Exposes the running instance through the static app, set in attachBaseContext, and keeps the
 * Application passed to onCreate(app); SpeedSensorTracker reads both to reach system services.
 */
package com.oplus.scanner.ui.`object`

import android.app.Application
import android.content.Context
import app.base.BaseApplication

class ScannerApplication : BaseApplication() {
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        app = this
    }

     override fun onCreate(app: Application) {
        super.onCreate(app)
        application = app
    }

    companion object {
        lateinit var app: ScannerApplication
    }
}
