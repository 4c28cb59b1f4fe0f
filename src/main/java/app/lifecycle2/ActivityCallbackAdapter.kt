/*
 * Adapts a CameraActivityCallbacks object to the CameraModule interface, so a host driving
 * CameraModule reaches that object. Every lifecycle, key, permission, inset and intent callback is
 * forwarded to proxy with its arguments unchanged, and some are renamed on the way. The adapter
 * keeps no state of its own. The only conversion happens when the camera view is bound, where the
 * holder is rebuilt as the camera3 type.
 */
package app.lifecycle2

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets
import app.camera.ui.CameraModule
import app.camera.ui.CameraViewHolder
import app.camera3.CameraActivityCallbacks
import app.camera3.CameraViewHolder as CameraContainers

class ActivityCallbackAdapter(private val proxy: CameraActivityCallbacks) : CameraModule {

    override fun isHandlingBack(): Boolean {
        return proxy.isBackHandled()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        proxy.onConfigurationChanged(newConfig)
    }

    override fun onPause() {
        proxy.onPause()
    }

    override fun onApplyWindowInsets(insets: Insets) {
        proxy.onApplyWindowInsets(insets)
    }

    /**
     * The proxy's nullable result is returned as is, so a null from the proxy reaches the caller
     * unchanged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        return proxy.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        proxy.onStart()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        proxy.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityCreated(activity: AppCompatActivity, bundle: Bundle?) {
        proxy.onCreate(activity, bundle)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean? {
        return proxy.onKeyUp(keyCode, event)
    }

    override fun onStop() {
        proxy.onStop()
    }

    /**
     * Only the full, preview and operate containers are copied into the camera3 holder, in that
     * order, before it is handed to onCameraViewCreated.
     */
    override fun bindCameraView(cameraViewHolder: CameraViewHolder) {
        proxy.onCameraViewCreated(
            CameraContainers(
                cameraViewHolder.fullContainer,
                cameraViewHolder.previewContainer,
                cameraViewHolder.operateContainer
            )
        )
    }

    override fun onNewIntent(intent: Intent?) {
        proxy.onNewIntent(intent)
    }

    override fun onResume() {
        proxy.onResume()
    }

    override fun onDestroy() {
        proxy.onDestroy()
    }
}
