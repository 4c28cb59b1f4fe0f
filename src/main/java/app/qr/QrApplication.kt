/*
 * Application subclass that publishes itself in a static field on attach, keeps the Application
 * passed to onCreate, and initializes the sound pool at startup.
 */
package app.qr

import android.app.Application
import android.content.Context
import app.base.BaseApplication
import com.oplus.scanner.ui.qr.widget.SoundPoolUtil

class QrApplication : BaseApplication() {
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        app = this
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        this.application = app
        SoundPoolUtil.initSound()
    }

    companion object {
        lateinit var app: QrApplication
    }
}
