/*
 * Exposes the running application through a companion reference set in attachBaseContext, and
 * keeps the Application passed to the base class's onCreate(Application) hook in a read-only
 * property.
 */
package com.oplus.scanner.ui.panel

import android.app.Application
import android.content.Context

import app.base.BaseApplication

class PanelApplication : BaseApplication() {

    companion object {

        lateinit var app: PanelApplication
    }

    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        app = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
    }
}
