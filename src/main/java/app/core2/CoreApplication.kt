package app.core2

import android.app.Application
import android.content.Context
import app.base.BaseApplication
import com.oplus.scanner.common.utils.ApplicationHolder

class CoreApplication : BaseApplication() {
    /**
     * Throws if read before onCreate(app), since it is lateinit.
     */
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set here, before onCreate, so coreApp is reachable earliest. The application field
        // stays unset until onCreate runs.
        coreApp = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
        ApplicationHolder.setApplication(app)
    }

    companion object {
        lateinit var coreApp: CoreApplication

        /** The name most callers read coreApp under. */
        val instance: CoreApplication
            get() = coreApp
    }
}
