// Stand-in for the device's statistics SDK, whose upload service isn't here: an event is only
// written to the log.
package com.oplus.statistics

import android.content.Context
import android.util.Log

object m0_2 {
    private const val TAG = "Statistics"

    /** A common event of the app [appId]: log tag, event id and its values. */
    @JvmStatic
    fun p0(context: Context, appId: String, logTag: String, eventId: String, values: Map<String, String>?) {
        Log.i(TAG, "$appId/$logTag/$eventId $values")
    }

    /** An event under the app's own id. */
    @JvmStatic
    fun q0(context: Context, logTag: String, eventId: String, values: Map<String, String>?) {
        Log.i(TAG, "$logTag/$eventId $values")
    }
}
