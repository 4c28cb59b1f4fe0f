package app

import android.app.Application
import android.content.Context
import app.base.BaseApplication
import java.lang.ref.WeakReference

/**
 * Module application 9013 (CounterDelegate): holds the application for the cloud configs.
 */
class CounterTarget : BaseApplication() {
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = WeakReference(this)
    }

    override fun onCreate(application: Application) {
        super.onCreate(application)
        this.application = application
    }

    companion object {
        lateinit var instance: WeakReference<CounterTarget>
    }
}
