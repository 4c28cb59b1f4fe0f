/*
 * Fans activity lifecycle and capture events out to every CaptureModule component registered under
 * "capture_activity". The components are loaded once, on first use, and ordered by ascending
 * priority. Each forwarding method calls every module in that order with the same argument, so a
 * module's position decides when it sees each event relative to the others.
 */
package com.oplus.scanner.ui.capture.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import capturemodule.CaptureModule
import com.oplus.scanner.router.api.init.ComponentInit
import component.ComponentEntry

internal class CaptureActivityDelegate() {

    /**
     * Loading waits until the first delegate method is called, and the same list is reused after
     * that.
     */
    private val modules by lazy {
        val results = ArrayList<CaptureModule>()
        val register = ComponentInit.loadComponents(
            "capture_activity",
            CaptureModule::class.java
        ).sortedWith(PriorityComparator())
        for (i in register) {
            // Each loaded entry is cast to ComponentEntry, and the module comes from its
            // instance() call.
            val module = (i as ComponentEntry).instance()
            results.add(module)
        }
        results
    }

    private class PriorityComparator : Comparator<ComponentEntry> {
        override fun compare(o1: ComponentEntry, o2: ComponentEntry): Int {
            // The order is ascending, so lower priority values run first. Example: priorities 5
            // and 1 give the order 1, then 5.
            return compareValues(o1.priority(), o2.priority())
        }
    }

    fun isAnyActive(): Boolean {
        // any stops at the first module whose onBackPressed returns true. Example: if the first
        // module returns true, the later modules are never asked. If none returns true, every
        // module is called and false is returned.
        val any = modules.any { it.onBackPressed() }
        return any
    }

    fun onConfigurationChanged(config: Configuration) {
        for (ext in modules){
            ext.onConfigurationChanged(config)
        }
    }

    fun onActivityCreated(activity: AppCompatActivity) {
        for (ext in modules){
            ext.onActivityCreated(activity)
        }
    }

    fun onStart(){
        for (ext in modules){
            ext.onStart()
        }
    }

    fun onResume(){
        for (ext in modules){
            ext.onResume()
        }
    }

    fun onPause(){
        for (ext in modules){
            ext.onPause()
        }
    }

    fun onStop(){
        for (ext in modules){
            ext.onStop()
        }
    }

    fun onDestroy(){
        for (ext in modules){
            ext.onDestroy()
        }
    }

    fun onBitmapCaptured(bitmap: Bitmap){
        for (ext in modules){
            ext.onBitmapCaptured(bitmap)
        }
    }

    fun onRootViewReady(view: FrameLayout){
        for (ext in modules){
            ext.onRootViewReady(view)
        }
    }

    fun onMultiWindowModeChanged(isMultiWindowMode: Boolean){
        for (ext in modules){
            ext.onMultiWindowModeChanged(isMultiWindowMode)
        }
    }
    fun onNewIntent(intent: Intent?){
        for (ext in modules){
            ext.onNewIntent(intent)
        }
    }

    fun onApplyInsets(insets: Insets){
        for (ext in modules){
            ext.onApplyInsets(insets)
        }
    }

}
