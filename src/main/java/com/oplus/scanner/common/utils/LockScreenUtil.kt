/*
 * Checks the keyguard through KeyguardManager for an Activity. One method asks the system to
 * dismiss a showing keyguard, and the other reports whether the device is locked. Both catch every
 * Throwable and only log it.
 */
package com.oplus.scanner.common.utils

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context

object LockScreenUtil {
    private const val TAG = "LockScreenUtil"

    @JvmStatic
    fun dismissKeyguardIfLocked(activity: Activity) {
        var km: KeyguardManager? = null
        try {
            km = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val isLock = km.isKeyguardLocked
            LogUtils2.logDebug(TAG, "is lock screen = $isLock")
            if (isLock) {
                // The null callback means the caller is never told whether the dismissal succeeded
                // or was cancelled.
                km.requestDismissKeyguard(activity, null)
            }
        } catch (th: Throwable) {
            LogUtils2.logError(TAG, "check lock screen keyguard error=$th")
        }
    }

    @JvmStatic
    fun isDeviceLocked(activity: Activity): Boolean {
        var isLockScreen = false
        try {
            val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            isLockScreen = km.isDeviceLocked
            LogUtils2.logDebug(TAG, "isLockScreen = $isLockScreen")
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "lock screen keyguard error=$e")
        }
        // Any failure falls back to false, so the device is treated as unlocked.
        return isLockScreen
    }
}
