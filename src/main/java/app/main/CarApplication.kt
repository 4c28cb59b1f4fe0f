/*
 * Exposes the running application through a companion singleton. The instance is set in
 * attachBaseContext and the Application later in onCreate.
 */
package app.main

import android.app.Application
import android.content.Context
import app.base.BaseApplication

class CarApplication : BaseApplication() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate(application: Application) {
        super.onCreate(application)
        this.application = application
    }

    lateinit final var application: Application
        private set

    private fun hasApplication(): Boolean = ::application.isInitialized

    companion object {
        lateinit var instance: CarApplication

        /**
         * True only after both attachBaseContext and onCreate(application) have run. Checking
         * first avoids the exception from reading an uninitialized lateinit.
         */
        val isReady: Boolean
            get() {
                if (!::instance.isInitialized) return false
                return instance.hasApplication()
            }
    }
}
