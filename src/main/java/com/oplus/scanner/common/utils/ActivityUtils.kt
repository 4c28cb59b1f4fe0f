/*
 * Gathers static activity helpers: clearing a fragment manager's fragments, checking the calling
 * thread and the activity's lifecycle, and reading device state such as auto-rotate, tablet form
 * and the top activity. Calls into platform wrappers go through reflection or runCatching, so a
 * missing class or method is logged and never thrown to the caller.
 */
package com.oplus.scanner.common.utils

import android.app.Activity
import android.app.OplusActivityManager
import android.content.Context
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit

object ActivityUtils {

    @JvmStatic
    fun removeAllFragments(activity: FragmentActivity) {
        // Commits only when there are fragments, so no empty transaction is created; the removal
        // is committed through the fragment manager, which schedules it rather than running it at
        // once.
        if (activity.supportFragmentManager.fragments.isNotEmpty()) {
            activity.supportFragmentManager.commit {
                activity.supportFragmentManager.fragments.forEach {
                    remove(it)
                }
            }
            AppLog.logDebug("ActivityUtils", "remove fragments")
        }
    }

    /** Fails fast when a screen's main-thread-only setup is called from another thread. */
    @JvmStatic
    fun assertIsMainThread(activity: Activity) {
        // check throws IllegalStateException with the activity's class name when called off the
        // main looper.
        check(android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            "${activity.javaClass.simpleName} must set up on the main thread"
        }
    }

    /** The name the camera screen uses: it clears restored fragments before adding its own. */
    @JvmStatic
    fun setupActivity(activity: FragmentActivity) = removeAllFragments(activity)

    @JvmStatic
    fun setRootViewBackAnimEnabled(activity: Activity, enable: Boolean) {
        kotlin.runCatching {
            // The wrapper method is looked up by name on each call; if the class or method is
            // absent, the error is logged and nothing else happens.
            Class.forName("com.oplus.wrapper.app.Activity")
                .getDeclaredMethod("enableRootViewBackAnim", Activity::class.java, Boolean::class.java)
                .invoke(null, activity, enable)
            AppLog.logDebug("ActivityUtils", "enableRootViewBackAnim activity=$activity enable=$enable")
        }.onFailure { e->
            AppLog.logError("ActivityUtils", "enableRootViewBackAnim error ${e.message}")
        }
    }

    @JvmStatic
    fun getTopActivityClassName(): String? {
        return kotlin.runCatching {
            // Returns null both when there is no top component and when the manager call throws.
            val topActivityComponentName = OplusActivityManager().topActivityComponentName
            topActivityComponentName?.className
        }.onFailure {
            AppLog.logError("ActivityUtils", "getTopActivity exception: ${it.message}")
        }.getOrNull()
    }

    @JvmStatic
    fun isAutoRotateEnabled(context: Context): Boolean {
        // A missing setting reads as 0, so only a stored value of 1 counts as enabled.
        val rotation = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
        return rotation == 1
    }

    /**
     *  Controller exclude phone
     */
    @JvmStatic
    fun isSupportedDevice(): Boolean {
        // True only on tablets; every other form factor is rejected.
        if (!ScreenUtils.isTablet()) return false
        return true
    }


    /**
     * Callable on a null receiver, which yields false.
     */
    @JvmStatic
    fun Activity?.isActivityAlive(): Boolean = (this != null && !this.isDestroyed && !this.isFinishing)
}
