package app.camera.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets

/**
 * A piece of the camera screen that follows the hosting activity's life cycle. The document
 * camera drives it by the names on the right of each pair (isActive, onCreate, onCameraViewReady);
 * the adapters implement the names on the left (isHandlingBack, onActivityCreated, bindCameraView).
 */
interface CameraModule {
    fun isHandlingBack(): Boolean = false

    val isActive: Boolean
        get() = isHandlingBack()

    fun onActivityCreated(activity: AppCompatActivity, bundle: Bundle?) {}

    fun onCreate(activity: AppCompatActivity, bundle: Bundle?) = onActivityCreated(activity, bundle)

    fun bindCameraView(cameraViewHolder: CameraViewHolder) {}

    fun onCameraViewReady(cameraViewHolder: CameraViewHolder) = bindCameraView(cameraViewHolder)

    fun onConfigurationChanged(newConfig: Configuration) {}

    fun onApplyWindowInsets(insets: Insets) {}

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? = null

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean? = null

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    fun onNewIntent(intent: Intent?) {}

    fun onStart() {}

    fun onRestart() {}

    fun onResume() {}

    fun onPostResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onDestroy() {}
}
