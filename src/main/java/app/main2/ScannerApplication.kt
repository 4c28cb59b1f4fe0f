/*
 * Application subclass that exposes itself through the companion's app as soon as its base context
 * is attached. It keeps the Application handed to onCreate, which EventTracker reads, and starts
 * SuperTextTracker there.
 */
package app.main2

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication
import app.supertext.track.SuperTextTracker

class ScannerApplication : BaseApplication() {

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        app = this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app

        SuperTextTracker.init(app)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {
        lateinit var app: ScannerApplication
    }

    /**
     * Set only in onCreate, so reading it before that runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set
}
