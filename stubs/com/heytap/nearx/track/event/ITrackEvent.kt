// Stand-in for the tracking SDK's event contract (outside code): properties are put or read from a
// tracked target, timing may start, and commit hands the event to a module's context.
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.TrackTarget

interface ITrackEvent {
    fun put(key: String, value: Any?): ITrackEvent

    fun bindTarget(target: TrackTarget): ITrackEvent

    fun start(): ITrackEvent

    fun commit(context: TrackContext)
}
