/*
 * Android Application entry point that calls super first in each lifecycle method and then
 * forwards the call to ApplicationDelegate. In onCreate it registers itself with UsageObservable,
 * so begin and end usage events start or stop the scanner through DI.preview.
 */
package com.oplus.scanner.app

import android.app.Application
import android.content.Context
import android.content.res.Configuration

import com.oplus.scanner.common.core.di.DI

import usage.UsageObservable
import usage.UsageObserver

class ScannerApp : Application(), UsageObserver {

    /**
     * Created when the field is initialized, which is before attachBaseContext forwards to it.
     */
    private val delegate = ApplicationDelegate()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        delegate.attachBaseContext(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        delegate.onCreate(this)
        // Registration comes after the modules' onCreate has run.
        UsageObservable.addObserver(this)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        delegate.onLowMemory()
    }

    // 扫码使用状态回调
    override fun beginUse() {
        // Forwards the usage callback to the preview component obtained from DI.
        DI.preview.startUseScanner()
    }

    override fun endUse() {
        DI.preview.stopUseScanner()
    }


}
