package app.core2

import android.app.Application
import android.content.Context
import app.base.BaseApplication
import com.oplus.scanner.common.utils.ApplicationHolder

class CoreApplication : BaseApplication() {
    private lateinit var app: Application

    /**
     * Throws if called before onCreate(app), since app is lateinit.
     */
    fun getApplication(): Application = app

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set here, before onCreate, so coreApp is reachable earliest. The app field stays unset
        // until onCreate runs.
        coreApp = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.app = app
        ApplicationHolder.setApplication(app)
    }

    companion object {
        lateinit var coreApp: CoreApplication
    }
}
