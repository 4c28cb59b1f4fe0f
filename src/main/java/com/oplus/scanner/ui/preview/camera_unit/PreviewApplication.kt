/*
 * Publishes itself through the static instance as soon as the base context is attached, which is
 * earlier than onCreate, and keeps the Application handed to onCreate(app) in a read-only
 * property.
 */
package com.oplus.scanner.ui.preview.camera_unit

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import app.base.BaseApplication

class PreviewApplication : BaseApplication() {


    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: PreviewApplication
    }

    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        application = app
    }
}
