/*
 * Static helpers for an activity's fragments and back animation. One removes every fragment from
 * the support fragment manager in a single transaction. One reports back-animation support from
 * the tablet check alone. One switches the root view back animation through a wrapper method
 * called by reflection, and logs rather than throws when that method is unavailable.
 */
package com.oplus.docscanner.common.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.log.DocScannerLog

object ActivityUtils {
    /**
     * Remove fragments in this [FragmentActivity].
     */
    @JvmStatic
    fun removeFragments(activity: FragmentActivity) {
        val fragments = activity.supportFragmentManager.fragments
        // An empty manager skips both the transaction and the log entry.
        if (fragments.size > 0) {
            val fragmentTransaction: FragmentTransaction =
                activity.supportFragmentManager.beginTransaction()
            activity.supportFragmentManager.fragments.forEach { fragment: Fragment ->
                fragmentTransaction.remove(fragment)
            }
            // Committing while allowing state loss lets this run after the activity state is
            // saved, where a plain commit would throw. The removal may then not survive a restore.
            fragmentTransaction.commitAllowingStateLoss()
            DocScannerLog.debug("ActivityUtils", "remove fragments")
        }
    }

    @JvmStatic
    fun isBackAnimSupported(): Boolean {
        if (!ScreenUtils2.isTabletDevice()) {
            return false
        }
        return true
    }

    /**
     * Enables or disables the root view back animation through the wrapper Activity, found by reflection.
     */
    @JvmStatic
    fun setRootViewBackAnimEnabled(activity: Activity, enable: Boolean) {
        try {
            val aClass = Class.forName("com.oplus.wrapper.app.Activity")
            val enableRootViewBackAnim = aClass.getDeclaredMethod(
                "enableRootViewBackAnim", Activity::class.java, Boolean::class.java
            )
            // The null receiver makes this a static call. Any failure, including a missing class
            // or method, ends in the catch below.
            enableRootViewBackAnim.invoke(null, activity, enable)
            DocScannerLog.debug(
                "ActivityUtils", "enableRootViewBackAnim activity=$activity enable=$enable"
            )
        } catch (th: Throwable) {
            DocScannerLog.error(
                "ActivityUtils", "enableRootViewBackAnim error ${th.message}"
            )
        }
    }
}
