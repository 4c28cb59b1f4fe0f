// Stand-in for the tracking SDK's probe of a module (outside code): told of the entities a module
// saves.
package com.heytap.nearx.track

import com.heytap.nearx.track.internal.db.TrackEntity

interface TrackProcess {
    fun onSave(entity: TrackEntity)
}
