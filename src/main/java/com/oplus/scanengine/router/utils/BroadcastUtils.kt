/*
 * Registers a broadcast receiver, passing RECEIVER_EXPORTED on API 34 and above and using the
 * overload without flags on older releases.
 */
package com.oplus.scanengine.router.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

object BroadcastUtils {

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, intentFilter: IntentFilter) {
        if (Build.VERSION.SDK_INT > 33 ) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, intentFilter)
        }
    }

}
