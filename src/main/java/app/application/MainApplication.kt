/*
 * Publishes this instance through a static reference as soon as the base context is attached, then
 * in onCreate keeps the Application passed in and calls DumpUtils.clearDumpAsync.
 */
package app.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import app.base.BaseApplication
import com.oplus.scanner.ai.tracker.utils.DumpUtils

class MainApplication : BaseApplication() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var app: MainApplication
    }

    lateinit var application: Application
        private set

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // Set here rather than in onCreate, so code that runs before onCreate can already read
        // app.
        app = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
        DumpUtils.clearDumpAsync()
    }
}
