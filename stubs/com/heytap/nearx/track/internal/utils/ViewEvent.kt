// Stand-in for the tracking SDK's view events (outside code): the event that a white-listed view
// operation is tracked as.
package com.heytap.nearx.track.internal.utils

object ViewEvent {
    class ViewEventInfo(val eventId: String, val eventType: String, val extend: String)
}
