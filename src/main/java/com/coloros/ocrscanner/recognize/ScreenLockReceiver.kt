/*
 * Finishes its activity on every broadcast it receives, whatever the intent holds.
 */
package com.coloros.ocrscanner.recognize

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenLockReceiver(val activity: Activity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        activity.finish()
    }
}
