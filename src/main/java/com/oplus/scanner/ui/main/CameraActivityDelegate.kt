/*
 * Relays an activity's lifecycle, configuration, key, permission, intent, inset and camera-view
 * events to the camera modules found in the component registry, so the activity makes one delegate
 * call per event. Broadcast events reach every module. Key events stop at the first module that
 * returns a non-null result and hand that result back, with null meaning no module answered.
 * getDefaultTab and hasActiveModule query the same module list.
 */
package com.oplus.scanner.ui.main

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import app.camera3.CameraActivityCallbacks
import app.camera3.CameraViewHolder
import com.oplus.scanner.router.api.init.ComponentInit

class CameraActivityDelegate {
    /**
     * Modules registered under "camera_activity" are created once, on first use, and kept in
     * ascending id order. Every callback below visits them in that order.
     */
    private val modules: List<CameraActivityCallbacks> by lazy {
        buildList {
            ComponentInit
                .findInjectCreators("camera_activity", CameraActivityCallbacks::class.java)
                .sortedWith(compareBy { it.id })
                .forEach { add(it.createInstance()) }
        }
    }

    fun getDefaultTab(): Int {
        // The first MainModule in id order supplies the page count; with none present, the default
        // is 1.
        return modules.find { it is MainModule }?.let { it as MainModule }?.getPageCount() ?: 1
    }

    fun hasActiveModule(): Boolean {
        // any stops at the first module whose isBackHandled is true, so later modules are not
        // asked.
        return modules.any { it.isBackHandled() }
    }

    fun onConfigurationChanged(newConfig: Configuration) = modules.forEach { it.onConfigurationChanged(newConfig) }

    fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) =
        modules.forEach { it.onCreate(activity, savedInstanceState) }

    fun onStart() = modules.forEach { it.onStart() }

    /**
     * Modules after the first non-null answer never see this key event.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?) = modules.firstNotNullOfOrNull { it.onKeyDown(keyCode, event) }

    fun onKeyUp(keyCode: Int, event: KeyEvent?) = modules.firstNotNullOfOrNull { it.onKeyUp(keyCode, event) }

    fun onDestroy() = modules.forEach { it.onDestroy() }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        modules.forEach { it.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults) }

    fun onResume() = modules.forEach { it.onResume() }

    fun onSaveInstanceState(outState: Bundle) = modules.forEach { it.onSaveInstanceState(outState) }

    fun onPause() = modules.forEach { it.onPause() }

    fun onStop() = modules.forEach { it.onStop() }

    fun onCameraViewReady(cameraViewHolder: CameraViewHolder) =
        modules.forEach { it.onCameraViewCreated(cameraViewHolder) }

    fun onNewIntent(intent: Intent?) = modules.forEach { it.onNewIntent(intent) }

    fun onApplyWindowInsets(insets: Insets) = modules.forEach { it.onApplyWindowInsets(insets) }

    private companion object
}
