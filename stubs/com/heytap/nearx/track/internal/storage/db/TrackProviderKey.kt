// Stand-in for the tracking SDK's provider address (outside code) through which other processes
// reach the main process's stores.
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper

object TrackProviderKey {
    val URI: String get() = getBaseUri()

    fun getBaseUri(): String = "content://${GlobalConfigHelper.getContext().packageName}.nearx.track"
}
