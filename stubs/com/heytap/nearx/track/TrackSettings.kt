// Stand-in for the tracking SDK's settings (outside code): the module that TrackContext.getDefault
// answers (0: none).
package com.heytap.nearx.track

object TrackSettings {
    @JvmStatic
    var defaultModuleId: Long = 0L
}
