/*
 * Keeps the process-wide application instance: attachBaseContext publishes it to the companion
 * early, and onCreate stores the Application handed over by the base class.
 */
package app.application2

import android.app.Application
import android.content.Context
import app.base.BaseApplication

class TaskTarget : BaseApplication() {
    lateinit var app: Application
        private set

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // Set before onCreate, so code running during startup can already reach it through the
        // companion.
        application = this
    }

    companion object {
        lateinit var application: TaskTarget
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.app = app
    }
}
