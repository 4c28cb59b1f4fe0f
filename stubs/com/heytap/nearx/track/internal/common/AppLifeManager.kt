// Stand-in for the tracking SDK's app life watcher (outside code): counts the started activities
// to know whether the app is in front.
package com.heytap.nearx.track.internal.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifeManager private constructor() : Application.ActivityLifecycleCallbacks {
    @Volatile
    var startedActivities = 0
        private set

    private var registered = false

    @Synchronized
    fun init(application: Application) {
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        private val shared by lazy { AppLifeManager() }

        @JvmStatic
        fun getInstance(): AppLifeManager = shared
    }
}
