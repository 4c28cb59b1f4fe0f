// Stand-in for the tracking SDK's collector of a module's entities (outside code; nothing is
// sent): keeps the saved entities in memory until flushed and tells the module's probe of each.
package com.heytap.nearx.track

import android.content.Context
import com.heytap.nearx.track.internal.db.TrackEntity

class TrackExceptionCollector private constructor(val moduleId: Long) {

    class ProcessWrapper(val trackProcess: TrackProcess)

    private var processWrapper: ProcessWrapper? = null
    private val entities = ArrayList<TrackEntity>()

    fun getProcessWrapper(): ProcessWrapper? = processWrapper

    fun addProcess(process: TrackProcess) {
        processWrapper = ProcessWrapper(process)
    }

    @Synchronized
    fun saveEntity(entity: TrackEntity) {
        entities.add(entity)
        processWrapper?.trackProcess?.onSave(entity)
    }

    @Synchronized
    fun flush() = entities.clear()

    companion object {
        fun create(context: Context?, moduleId: Long) = TrackExceptionCollector(moduleId)
    }
}
