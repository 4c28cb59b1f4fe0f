// Stand-in for the tracking SDK's event record (outside code): one event as the host tracked it,
// before it is stored.
package com.heytap.nearx.track.internal.record

import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import org.json.JSONObject
import java.util.UUID

class TrackRecord(
    val eventType: String,
    val eventId: String,
    val eventTime: Long,
    info: Map<String, Any?>
) {
    val eventInfo: String = JSONObject(info).toString()
    val eventCount: Long = 1
    val sequenceId: String = UUID.randomUUID().toString()
    val sessionId: Long = 0
    var eventLevel: EventLevel = EventLevel.CORE_DATA
}
