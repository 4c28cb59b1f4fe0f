/*
 * Application subclass that exposes itself through a static instance once its base context is
 * attached, and keeps the Application handed to its onCreate; the other overrides only defer to
 * the base class.
 */
package app.lifecycle3

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication

class AppApplication : BaseApplication() {
    companion object {
        lateinit var instance: AppApplication
    }

    lateinit var application: Application

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        instance = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 方向改变走这个
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

}
