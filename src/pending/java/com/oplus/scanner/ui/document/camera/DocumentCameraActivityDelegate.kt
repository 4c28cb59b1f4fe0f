/*
 * Collects camera activity modules through ComponentInit and relays each host callback to them in
 * list order. The list is built once, on the first dispatch: sorted and id-filtered
 * "camera_activity" components come first, followed by every "main_photo" component. Most
 * dispatchers call all modules. Key and back dispatchers stop early: key events take the first
 * non-null answer, and back stops at the first module that consumes it.
 */
package com.oplus.scanner.ui.document.camera

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import cameramodule.CameraActivityModule
import cameramodule.CameraViewHolder
import com.oplus.scanner.router.api.init.ComponentInit

class DocumentCameraActivityDelegate {

    /**
     * Only "camera_activity" components with these ids are kept; "main_photo" components are not
     * filtered.
     */
    private val allowedIds = listOf<Int>(
        1001, 1004
    )

    private val modules by lazy {
        buildList {
            // The comparator casts each entry to InjectEntry and throws on any other type. For
            // example, ids 1004, 1001, 1002 sort to 1001, 1002, 1004 and filter to 1001, 1004.
            ComponentInit.getComponents("camera_activity", CameraActivityModule::class.java)
                .sortedWith(ModuleOrderComparator())
                .filter {
                    allowedIds.contains(it.id())
                }
                .forEach {
                    add(it.instance())
                }

            // These are appended after the filtered group in the order returned, with no sorting
            // or id check.
            ComponentInit.getComponents("main_photo", CameraActivityModule::class.java)
                .forEach {
                    add(it.instance())
                }
        }
    }

    fun dispatchCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        modules.forEach { it.onCreate(activity, savedInstanceState) }
    }

    fun dispatchNewIntent(intent: Intent?) {
        modules.forEach { it.onNewIntent(intent) }
    }

    fun dispatchCameraViewHolder(cameraViewHolder: CameraViewHolder) {
        modules.forEach { it.onCameraViewCreated(cameraViewHolder) }
    }

    fun dispatchInsets(insets: Insets) {
        modules.forEach { it.onInsetsChanged(insets) }
    }

    fun dispatchStart() {
        modules.forEach { it.onStart() }
    }

    fun dispatchResume() {
        modules.forEach { it.onResume() }
    }

    // Returns the first result that a module does not leave null
    fun dispatchKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        // Modules after the first non-null answer are not called, and an empty list gives null.
        return modules.firstNotNullOfOrNull { it.onKeyDown(keyCode, event) }
    }

    fun dispatchKeyUp(keyCode: Int, event: KeyEvent?): Boolean? {
        return modules.firstNotNullOfOrNull { it.onKeyUp(keyCode, event) }
    }

    /**
     * Called from the activity after super.onDestroy has run.
     */
    fun dispatchDestroy() {
        modules.forEach { it.onDestroy() }
    }

    fun dispatchPause() {
        modules.forEach { it.onPause() }
    }

    fun dispatchStop() {
        modules.forEach { it.onStop() }
    }

    fun handleBackPressed(): Boolean {
        // any stops at the first module returning true, so later modules never see that back
        // press; an empty list gives false.
        return modules.any { it.onBackPressed() }
    }

    fun dispatchConfigurationChanged(newConfig: Configuration) {
        modules.forEach { it.onConfigurationChanged(newConfig) }
    }

    fun dispatchRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        modules.forEach {
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
