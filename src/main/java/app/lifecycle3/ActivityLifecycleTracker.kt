/*
 * Runs the inherited creation callback, fills this object's injected fields, then tells the
 * injected listener, if one was supplied, that the activity was created.
 */
package app.lifecycle3

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import inject.Inject
import app.camera3.CameraActivityCallbacks
import app.listeners.ActivityListener
import app.inject.FieldInjector

class ActivityLifecycleTracker : CameraActivityCallbacks() {

    companion object {
    }

    @field:Inject
    private var listener: ActivityListener? = null

    override fun onCreate(activity: AppCompatActivity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        FieldInjector.inject(this)
        listener?.onActivityCreated()
    }
}
