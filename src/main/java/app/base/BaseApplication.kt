/*
 * Declares empty, overridable application lifecycle hooks; onCreate receives the Application, and
 * subclasses override only the hooks they need.
 */
package app.base

import android.app.Application
import android.content.Context
import android.content.res.Configuration

open class BaseApplication {
    open fun attachBaseContext(base: Context?) {
    }

    open fun onCreate(application: Application) {
    }

    open fun onConfigurationChanged(newConfig: Configuration) {
    }

    open fun onLowMemory() {
    }
}
