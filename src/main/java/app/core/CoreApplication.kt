/*
 * Publishes this object as a static instance from attachBaseContext, and keeps the Application
 * handed to onCreate.
 */
package app.core

import android.app.Application
import android.content.Context
import app.base.BaseApplication

class CoreApplication : BaseApplication() {
    private var application: Application? = null

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate(application: Application) {
        super.onCreate(application)
        this.application = application
    }

    companion object {
        /**
         * Reading it before attachBaseContext has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: CoreApplication
    }
}
