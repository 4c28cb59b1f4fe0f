/*
 * Vibrates once for 100 ms through the system vibrator service, and logs instead of throwing if
 * the service lookup, the cast or the vibrate call fails.
 */
package com.oplus.supertext.core.utils

import android.content.Context
import android.os.Vibrator

object VibrateUtils {
    private val TAG = VibrateUtils::class.java.simpleName

    fun vibrate2(context: Context) {
        var millis: Long = 100
        try {
            val vibrator = context.getSystemService("vibrator") as Vibrator
            vibrator.vibrate(millis)
        } catch (e: Throwable) {
            SuperTextLog.error(TAG,"err = ${e.message}")
        }
    }
}
