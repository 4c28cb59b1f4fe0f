/*
 * Forwards the hosting camera activity's lifecycle, key, permission, inset and camera-view
 * callbacks to every camera module supplied by ValvoNoBridge, in list order. The module list is
 * built once, on the first forwarded call, and reused after that. Most methods call every module
 * in turn. The key and back queries stop at the first module that gives an answer.
 */
package com.oplus.docscanner.ui.document.camera

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import valvono.bridge.ValvoNoBridge
import app.camera.ui.CameraModule
import app.camera.ui.CameraViewHolder

/**
 * 为扩展功能类实现代理，将一些生命周期的回调做分发
 */
class DocumentCameraActivityDelegate {
    /**
     * Copies the bridge's modules into a list on first access; later calls reuse this list and
     * never ask the bridge again.
     */
    private val modules: List<CameraModule> by lazy {
        val list = mutableListOf<CameraModule>()
        list.addAll(ValvoNoBridge.getPreviewCameraActivityModule())
        return@lazy list
    }


    /**
     * Returns true at the first module whose isHandlingBack is true, skipping the rest; with no
     * modules it returns false.
     */
    fun isAnyModuleActive(): Boolean {
        for (module in modules) if (module.isHandlingBack()) return true
        return false
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        for (module in modules) module.onConfigurationChanged(newConfig)
    }

    fun onCreate(activity: AppCompatActivity, intent: Bundle?) {
        for (module in modules) module.onActivityCreated(activity, intent)
    }

    fun onDestroy() {
        for (module in modules) module.onDestroy()
    }

    /**
     * The first non-null module answer is returned and later modules are not called. Null means no
     * module claimed the key, so the caller should use its own handling.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        for (module in modules) module.onKeyDown(keyCode, event)?.let { return it }
        return null
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean? {
        for (module in modules) module.onKeyUp(keyCode, event)?.let { return it }
        return null
    }

    fun onResume() {
        for (module in modules) module.onResume()
    }

    fun onPause() {
        for (module in modules) module.onPause()
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The spread builds a new Array<String> from the Array<out String> argument to match the
        // module's parameter type.
        for (module in modules) module.onRequestPermissionsResult(
            requestCode,
            arrayOf(*permissions),
            grantResults
        )
    }

    fun onStart() {
        for (module in modules) module.onStart()
    }

    fun onStop() {
        for (module in modules) module.onStop()
    }

    fun onRestart() {
        for (module in modules) module.onRestart()
    }

    fun onCameraViewReady(cameraViewHolder: CameraViewHolder) {
        for (module in modules) module.bindCameraView(cameraViewHolder)
    }

    fun onNewIntent(intent: Intent?) {
        for (module in modules) module.onNewIntent(intent)
    }

    fun onApplyWindowInsets(insets: Insets) {
        for (module in modules) module.onApplyWindowInsets(insets)
    }

}
