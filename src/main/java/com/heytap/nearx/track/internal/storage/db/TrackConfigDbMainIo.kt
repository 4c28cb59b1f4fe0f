/*
 * Stores per-module tracking IDs and module configurations in the "track_db_common" database and
 * returns them through callbacks. Each database access runs as a task on one TaskQueue, and each
 * task calls finish() to let the next one start, so reads and writes happen one at a time in
 * enqueue order. After the first successful ID query, module IDs are also kept in an in-memory
 * set. From then on, queryModuleIds answers at once from a copy of that set without queuing, and
 * inserts of ID data add to it.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.baselib.database.DbConfig
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.baselib.database.QueryParams

class TrackConfigDbMainIo : ConfigDbIo {

    companion object {
        const val DB_VERSION = 1
    }

    private val taskQueue = TaskQueue()
    /**
     * Stays null until a queryModuleIds read returns a non-null result; after that it is locked on
     * itself whenever it is copied or added to.
     */
    private var moduleIdsCache: HashSet<Long>? = null

    /**
     * Lazy, so the database is only opened by the first task that uses it, not when this object is
     * built.
     */
    private val tapDatabase by lazy {
        TapDatabase(
            GlobalConfigHelper.getContext(),
            DbConfig(
                "track_db_common",
                DB_VERSION,
                arrayOf(ModuleConfig::class.java, ModuleIdData::class.java)
            )
        )
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        val queuePool = moduleIdsCache
        if (queuePool != null) {
            // Copying under the lock gives the caller a snapshot that a concurrent add in
            // insertOrUpdateModuleIdData cannot change.
            callBack(synchronized(queuePool) { HashSet(queuePool) })
        } else {
            taskQueue.enqueue(object : TaskQueue.Task() {
                override fun run() {
                    val iterable = tapDatabase.query(
                        QueryParams(),
                        ModuleIdData::class.java
                    )

                    val result = iterable?.map { it.moduleId }?.toSet()
                    // A null result leaves the cache unset, so the next call queries the database
                    // again.
                    result?.let {
                        moduleIdsCache = HashSet(it)
                    }
                    callBack(result)
                    // Every task must call finish(), or later tasks on this queue never run.
                    finish()
                }
            })
        }
    }

    override fun insertOrUpdateModuleIdData(idData: ModuleIdData, callBack: (() -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // Timestamps are taken from the NTP-corrected time
                NtpManager.requestNtpTime {
                    // finish() is inside the NTP callback, so the queue waits until the
                    // corrected time arrives.
                    val queue =
                        tapDatabase.query(QueryParams(selection = "module_id=${idData.moduleId}"), ModuleIdData::class.java)
                    // A non-null query result counts as an existing row, so only update_time is
                    // rewritten and create_time keeps its first value.
                    if (queue != null) {
                        ContentValues().apply {
                            put("update_time", it)
                        }.run {
                            tapDatabase.update(this, "module_id=${idData.moduleId}", idData::class.java)
                        }
                    } else {
                        // A new row gets the same NTP time for both its create and update time.
                        idData.createTime = it
                        idData.updateTime = idData.createTime
                        tapDatabase.insert(listOf(idData), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                    }
                    // This only adds to a cache that is already loaded; if none is loaded yet, the
                    // next queryModuleIds reads the new row from the database.
                    moduleIdsCache?.let { cache -> synchronized(cache) { cache.add(idData.moduleId) } }
                    callBack?.invoke()
                    finish()
                }
            }
        })
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        taskQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // With no callback nothing is read, but finish() still runs so the queue moves on.
                if (callBack != null) {
                    val list = tapDatabase.query(
                        QueryParams(selection = "module_id='$moduleId'"),
                        ModuleConfig::class.java
                    )
                    // Only the first matching row is returned; a null or empty result gives null.
                    callBack(if (list != null && !list.isEmpty()) list[0] else null)
                }
                finish()
            }
        })
    }

    override fun insertOrUpdateModuleConfig(
        config: ModuleConfig,
        callBack: (() -> Unit)?
    ) {
        taskQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // On update only url, head_property, event_property and channel are written; other
                // columns keep their stored values.
                if (tapDatabase.query(QueryParams(selection = "module_id=${config.moduleId}"), ModuleConfig::class.java) != null) {
                    ContentValues().apply {
                        put("url", config.url)
                        put("head_property", config.headProperty)
                        put("event_property", config.eventProperty)
                        put("channel", config.channel)
                    }.run {
                        tapDatabase.update(this, "module_id=${config.moduleId}", config::class.java)
                    }
                } else {
                    tapDatabase.insert(listOf(config), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                }
                callBack?.invoke()
                finish()
            }
        })
    }
}
