// Stand-in for the tracking SDK that the program's EventTracker hands its events to (the SDK and its
// analytics server are not rebuilt). It keeps the events in memory and sends nothing.
package statistics

import android.content.Context

object SuperTextTracker {

    data class Event(val logTag: String, val eventName: String, val properties: Map<String, String>)

    private val kept = ArrayList<Event>()

    @JvmStatic
    fun initialize(context: Context) = Unit

    @JvmStatic
    @Synchronized
    fun trackEvent(context: Context, logTag: String, eventName: String, properties: Map<String, String>?) {
        kept.add(Event(logTag, eventName, properties?.toMap() ?: emptyMap()))
    }

    /** The events kept so far, oldest first. */
    @JvmStatic
    @Synchronized
    fun events(): List<Event> = ArrayList(kept)
}
