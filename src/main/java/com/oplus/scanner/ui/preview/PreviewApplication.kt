/*
 * Counts, for the whole process, the live activities whose local class name contains
 * "CameraActivity". Lifecycle callbacks registered in onCreate increment an atomic counter on each
 * such creation and decrement it on each such destruction. attachBaseContext publishes this
 * instance as a singleton, so other code, such as the preview module's resume path, can read the
 * count.
 */
package com.oplus.scanner.ui.preview

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.base.BaseApplication
import com.oplus.scanner.common.utils.AppLog
import java.util.concurrent.atomic.AtomicInteger

class PreviewApplication : BaseApplication() {

    lateinit var application: Application
        private set

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // Publishes this instance before onCreate runs; reading app earlier throws, because it is
        // lateinit.
        app = this
    }

    /**
     * Atomic, so increments and decrements from the callbacks and reads from other code don't lose
     * updates.
     */
    private val cameraActivityCount = AtomicInteger(0)

    fun getCameraActivityCount(): Int {
        AppLog.logDebug(TAG, "getCameraActivityCount $cameraActivityCount")
        return cameraActivityCount.get()
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        // Until this line runs, reading application throws, because it is lateinit.
        this.application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // This is a substring match, so any local class name containing CameraActivity
                // counts; the same test in onActivityCreated keeps increments and decrements
                // paired.
                if (activity.localClassName.contains("CameraActivity")) {
                    AppLog.logDebug(TAG, "onActivityDestroyed")
                    cameraActivityCount.decrementAndGet()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppLog.logDebug(TAG, "localClassName ${activity.localClassName}")
                if (activity.localClassName.contains("CameraActivity")) {
                    AppLog.logDebug(TAG, "onActivityCreated")
                    cameraActivityCount.incrementAndGet()
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }
        })
    }

    companion object {
        lateinit var app: PreviewApplication

        private const val TAG = "PreviewApplication"
    }
}
