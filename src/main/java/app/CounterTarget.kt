package app

import android.app.Application
import android.content.Context
import app.base.BaseApplication
import java.util.concurrent.atomic.AtomicReference

/**
 * Module application that hands the cloud-config clients the application (CounterTarget.instance.get()).
 */
class CounterTarget : BaseApplication() {
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance.set(this)
    }

    override fun onCreate(application: Application) {
        super.onCreate(application)
        this.application = application
    }

    companion object {
        @JvmField
        val instance = AtomicReference<CounterTarget>()
    }
}
