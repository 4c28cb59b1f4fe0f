package malltarget

import android.app.Application
import android.content.Context
import app.base.BaseApplication

/**
 * Module application 9003 (DocumentDelegate): holds the application for the mall and search clients.
 */
class DocumentTarget : BaseApplication() {
    private lateinit var app: Application

    fun getContext(): Context = app

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        target = this
    }

    override fun onCreate(application: Application) {
        super.onCreate(application)
        app = application
    }

    companion object {
        private lateinit var target: DocumentTarget

        @JvmStatic
        fun acquire(): DocumentTarget = target
    }
}
