// Stand-in for the statistics (usage tracking) SDK that the scan engine reports route events
// to. No tracking service is reachable here, so events are written to the log and kept in memory
// (recentEvents), where a test can read what was reported.
package tracker

import android.content.Context
import android.util.Log

object SuperTextTracker {
    private const val TAG = "SuperTextTracker"
    private const val KEEP = 50

    /** The last events reported, oldest first: "tag/event {map}". */
    val recentEvents = ArrayList<String>()

    @JvmStatic
    fun reportByAppId(context: Context, appId: Any, tag: String, event: String, map: Map<String, String>) {
        record(tag, event, map)
    }

    @JvmStatic
    fun reportByTag(context: Context, tag: String, event: String, map: Map<String, String>) {
        record(tag, event, map)
    }

    @JvmStatic
    fun isSaveSuccess(context: Context, appId: Any, tag: String, event: String, map: Map<String, String>): Boolean {
        record(tag, event, map)
        return true
    }

    private fun record(tag: String, event: String, map: Map<String, String>) {
        val line = "$tag/$event $map"
        Log.d(TAG, line)
        synchronized(recentEvents) {
            recentEvents.add(line)
            if (recentEvents.size > KEEP) recentEvents.removeAt(0)
        }
    }
}
