// Stand-in for the tracking SDK's registry of module contexts (outside code): one TrackContext per
// module id, the ids of the modules made so far, and a module's stored settings.
package com.heytap.nearx.track.internal.common.content

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import java.util.concurrent.ConcurrentHashMap

class ContextManager private constructor() {
    private val contexts = ConcurrentHashMap<Long, TrackContext>()

    fun getTrackContext(moduleId: Long): TrackContext = contexts.getOrPut(moduleId) { TrackContext(moduleId) }

    fun runTask(task: (Set<Long>?) -> Unit) = task(HashSet(contexts.keys))

    fun getModuleConfig(moduleId: Long, callback: (ModuleConfig?) -> Unit) =
        getTrackContext(moduleId).fetchConfig(callback)

    companion object {
        val instance by lazy { ContextManager() }
    }
}
