// Stand-in for the statistics (usage report) SDK under its short name T7.i_2 (the SDK and its
// report server are not rebuilt). Reports are logged and sent nowhere.
package T7

import android.content.Context
import android.util.Log

object i_2 {
    private const val TAG = "StatisticsStandIn"

    /** Reports an event of the given log tag for the app's own id. */
    @JvmStatic
    fun j(context: Context, logTag: String, eventId: String, map: Map<String, String>?) {
        Log.d(TAG, "event $logTag/$eventId ${map ?: emptyMap()}")
    }

    /** Reports an event of the given log tag for another app id. */
    @JvmStatic
    fun i(context: Context, appId: String, logTag: String, eventId: String, map: Map<String, String>?) {
        Log.d(TAG, "event $appId/$logTag/$eventId ${map ?: emptyMap()}")
    }
}
