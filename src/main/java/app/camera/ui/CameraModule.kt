package app.camera.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets

/**
 * A feature module that the document camera screen drives through its lifecycle. The modules
 * come from ValvoNoBridge.getPreviewCameraActivityModule(); a key answer of null means the module
 * did not handle the key, and isHandlingBack tells the screen that a module took the back press.
 */
interface CameraModule {
    fun isHandlingBack(): Boolean

    fun onActivityCreated(activity: AppCompatActivity, bundle: Bundle?)

    fun bindCameraView(cameraViewHolder: CameraViewHolder)

    fun onConfigurationChanged(newConfig: Configuration)

    fun onStart()

    fun onResume()

    fun onPostResume()

    fun onPause()

    fun onStop() {}

    fun onRestart() {}

    fun onDestroy()

    fun onNewIntent(intent: Intent?)

    fun onApplyWindowInsets(insets: Insets)

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean?

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean?

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
