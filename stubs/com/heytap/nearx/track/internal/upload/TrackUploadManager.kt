// Stand-in for the tracking SDK's uploader (outside code; its analytics server is not rebuilt):
// sends nothing; the events stay in the module's local database. It counts the upload requests.
package com.heytap.nearx.track.internal.upload

import java.util.concurrent.atomic.AtomicInteger

object TrackUploadManager {
    val requests = AtomicInteger()

    fun upload(moduleIds: List<Long>) {
        requests.incrementAndGet()
    }
}
