// Stand-in for the tracking SDK's start-up step (outside code): nothing more to start, as no
// upload or config service runs here.
package com.heytap.nearx.track

import android.app.Application

object TrackInitializer {
    fun initialize(application: Application) = Unit
}
