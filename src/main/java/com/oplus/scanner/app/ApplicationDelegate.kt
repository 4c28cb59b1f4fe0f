/*
 * Fans each Application lifecycle callback out to the module BaseApplication instances that
 * ComponentInit.loadAppModules puts into a SparseArray. Each callback visits the modules in
 * SparseArray index order, which is ascending key order, and calls the same method on each with
 * the same argument.
 */
package com.oplus.scanner.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.SparseArray

import app.base.BaseApplication

import com.oplus.scanner.router.api.init.ComponentInit

class ApplicationDelegate : BaseApplication() {

    /**
     * Loaded lazily on first access, normally from attachBaseContext, and then reused by every
     * later callback.
     */
    private val appModules: SparseArray<BaseApplication> by lazy {
        SparseArray<BaseApplication>().also { appModules ->
            ComponentInit.loadAppModules(appModules)
        }
    }

    override fun attachBaseContext(base: Context?) {
        repeat(appModules.size()) { i ->
            val appModuleName = appModules.keyAt(i)
            val app = appModules.valueAt(i)
            app.attachBaseContext(base)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        repeat(appModules.size()) { i ->
            val appModuleName = appModules.keyAt(i)
            val app = appModules.valueAt(i)
            app.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Passes the real host Application down, since the delegate itself is not one.
     */
    override fun onCreate(self: Application) {
        repeat(appModules.size()) { i ->
            val appModuleName = appModules.keyAt(i)
            val app = appModules.valueAt(i)
            app.onCreate(self)
        }
    }

    override fun onLowMemory() {
        repeat(appModules.size()) { i ->
            val appModuleName = appModules.keyAt(i)
            val app = appModules.valueAt(i)
            app.onLowMemory()
        }
    }

}
