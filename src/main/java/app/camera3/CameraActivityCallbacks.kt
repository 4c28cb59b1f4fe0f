/*
 * Base class whose methods all do nothing or return a fixed default, covering activity lifecycle,
 * permissions, configuration, keys, intents, insets and preview sliding, so a subclass overrides
 * only the events it needs.
 */
package app.camera3

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.Insets

open class CameraActivityCallbacks {
    open fun isBackHandled(): Boolean = false

    /**
     * onCreate is the only hook that receives the activity, so a subclass that needs it later must
     * keep it from here.
     */
    open fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() {}

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    open fun onConfigurationChanged(newConfig: Configuration) {}
    open fun onSaveInstanceState(outState: Bundle) {}

    open fun onCameraViewCreated(cameraViewHolder: CameraViewHolder) {}

    /**
     * Key hooks return Boolean? and default to null, not false, so a subclass can return true,
     * false or null.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean? {
        return null
    }

    open fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean? {
        return null
    }

    open fun onNewIntent(intent: Intent?) {
    }

    open fun onApplyWindowInsets(insets: Insets) {}

    open fun onPreviewSlide(offset: Float) {}
}
