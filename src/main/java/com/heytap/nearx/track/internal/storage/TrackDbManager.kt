/*
 * Hands out tracking storage objects: one shared config store, and one data store per module id.
 * Both getters return the Empty instances when isTrackSupport() is false. Otherwise the main
 * process gets direct database objects and other processes get proxies. Module stores are cached
 * in moduleTrackDbIOMap; main-process database objects are also kept in tapDatabaseMainMap.
 */
package com.heytap.nearx.track.internal.storage

import com.heytap.nearx.track.internal.extension.isTrackSupport
import com.heytap.nearx.track.internal.storage.db.ConfigDbIo
import com.heytap.nearx.track.internal.storage.db.EmptyTrackConfigDbIo
import com.heytap.nearx.track.internal.storage.db.TrackDataStore
import com.heytap.nearx.track.internal.storage.db.EmptyTrackDataDbIO
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbMainIo
import com.heytap.nearx.track.internal.storage.db.TrackConfigDbProcessIoProxy
import com.heytap.nearx.track.internal.storage.db.TrackDataDbMainIO
import com.heytap.nearx.track.internal.storage.db.TrackDataDbProcessIOProxy
import com.heytap.nearx.track.internal.utils.ProcessUtil
import java.util.concurrent.ConcurrentHashMap

class TrackDbManager private constructor() {

    private val trackConfigMainDb by lazy {
        TrackConfigDbMainIo()
    }

    private val trackConfigProcessDb by lazy {
        TrackConfigDbProcessIoProxy()
    }

    // The main process uses the database directly, other processes go through the proxy
    private val trackConfigDb: ConfigDbIo by lazy {
        // The process check runs once, on first access, and lazy keeps that choice for the
        // object's lifetime.
        if (ProcessUtil.isMainProcess) trackConfigMainDb else trackConfigProcessDb
    }

    private val tapDatabaseMainMap = ConcurrentHashMap<Long, TrackDataDbMainIO>(2)
    private val moduleTrackDbIOMap = ConcurrentHashMap<Long, TrackDataStore>()

    /**
     * Together with putIfAbsent, the lock keeps one store per module id across threads, so the
     * non-null assertion below holds.
     */
    @Synchronized
    private fun getOrCreateModuleIo(moduleId: Long): TrackDataStore {
        if (moduleTrackDbIOMap[moduleId] == null) {
            moduleTrackDbIOMap.putIfAbsent(moduleId,
                    if (ProcessUtil.isMainProcess) getOrCreateMainDb(moduleId) else TrackDataDbProcessIOProxy(moduleId))
        }
        return moduleTrackDbIOMap[moduleId]!!
    }

    fun getTrackDataDb(moduleId: Long): TrackDataStore {
        return if (isTrackSupport()) {
            // A lock-free read serves cached ids, and the lock is taken only on a miss.
            moduleTrackDbIOMap[moduleId] ?: getOrCreateModuleIo(moduleId)
        } else {
            EmptyTrackDataDbIO.instance
        }
    }

    /**
     * In the main process, getOrCreateModuleIo stores this same instance, so both maps share one
     * object per module id.
     */
    internal fun getOrCreateMainDb(moduleId: Long): TrackDataDbMainIO {
        return tapDatabaseMainMap[moduleId] ?: TrackDataDbMainIO(moduleId).also {
            tapDatabaseMainMap[moduleId] = it
        }
    }

    fun getConfigDb(): ConfigDbIo {
        return if (isTrackSupport()) {
            trackConfigDb
        } else {
            EmptyTrackConfigDbIo.instance
        }
    }
    /**
     * Skips both the process and support checks, and builds the main-process config object on
     * first call.
     */
    fun getMainConfigDb(): TrackConfigDbMainIo {
        return trackConfigMainDb
    }

    companion object {
        /**
         * Kotlin's default lazy mode is synchronized, so concurrent first calls get one manager.
         */
        val instance by lazy { TrackDbManager() }
    }
}
