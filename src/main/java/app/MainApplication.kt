/*
 * Stores this instance in the companion's application field when attachBaseContext runs, and keeps
 * the Application handed to onCreate in app; reading either before its setter runs throws.
 */
package app

import android.app.Application
import android.content.Context
import app.base.BaseApplication

class MainApplication : BaseApplication() {

    lateinit var app: Application
        private set

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        application = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.app = app
    }

    companion object ApplicationHolder {
        lateinit var application: MainApplication
    }
}
