/*
 * Mutable defaults for triggering: whether to start on init and after what delay, a daily start
 * and end time as strings, restart after disconnect with its delay, a minimum OS level and the
 * intent types to preload.
 */
package com.oplus.ointent.detect.trigger

import android.os.Build

import com.oplus.ointent.api.config.IntentType

class TriggerSettings {
    var enableStartWhenInit = false
    var startDelayWhenInit = 5L
    var startTime = "09:00"
    var endTime = "23:00"

    var enableRestartWhenDisconnect = true

    var restartDelay = 30L
    var minOSVersion = Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    var preLoad = emptyArray<IntentType>()
}
