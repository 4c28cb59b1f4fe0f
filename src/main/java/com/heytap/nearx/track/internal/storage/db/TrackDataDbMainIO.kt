/*
 * Stores and reads tracking data for one module in its own database. Each public operation wraps
 * its work in a TaskQueue.Task, enqueues it and calls finish once done, so the work runs when the
 * queue runs the task, not on the caller's thread. Tasks in other files call back into the helper
 * methods here (groupBeansByClass, countOverdue*, queryTakeoutAccounts) and use tapDatabase
 * directly. Callers get results only through callbacks, and failed transactions are mostly caught
 * so that a count of 0 is reported.
 */
package com.heytap.nearx.track.internal.storage.db

import android.content.ContentValues
import com.heytap.nearx.track.internal.storage.data.TrackBean
import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.baselib.database.TapDatabase
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import kotlin.jvm.internal.Ref
import com.heytap.baselib.database.QueryParams

internal class TrackDataDbMainIO(moduleId: Long) : TrackDataStore {

    /**
     * Every operation below goes through this queue instead of touching the database directly.
     */
    private val queueTask = TaskQueue()

    /**
     * The database name carries the module id, so module 5 uses track_db_5; the five bean classes
     * listed here are the tables it holds.
     */
    internal val tapDatabase = TapDatabase(GlobalConfigHelper.getContext(),
            DbConfig("track_db_$moduleId", DB_VERSION,
                    arrayOf(
                            TrackRealTimeBean::class.java,
                            TrackCoreAllNetBean::class.java,
                            TrackCoreWifiBean::class.java,
                            TrackNotCoreBean::class.java,
                            TrackAccountData::class.java
                    )))
            .apply {
                mDbHelper.setWriteAheadLoggingEnabled(true)
            }

    override fun insertBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(InsertBeanListTask(this, beanList, callBack))
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(ClearOverdueDataTask(this, callBack, overdueTime))
    }

    /**
     * Adds new account counters to a stored row that has the same start time, end time and failure
     * reason, or inserts the record when no such row exists.
     */
    override fun updateAccountData(trackAccountData: TrackAccountData) {

        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // Single quotes are doubled so the reason stays a valid SQL string literal
                val sel = "start_time=${trackAccountData.startTime}" +
                        " AND end_time=${trackAccountData.endTime}" +
                        (trackAccountData.failRequestReason?.let { " AND fail_request_reason='${it.replace("'", "''")}'" }
                                ?: " AND fail_request_reason IS NULL")
                // Rows match on start_time, end_time and fail_request_reason together; a null
                // reason matches rows whose reason is null.
                val find = tapDatabase.query(QueryParams(selection = sel), TrackAccountData::class.java)
                // No matching row yet, so the record is stored as it is; a conflicting insert is
                // ignored.
                if (find.isNullOrEmpty()) {
                    tapDatabase.insert(listOf(trackAccountData), ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)

                } else {
                    // The sums are built from the first match: stored post_count 3 plus new
                    // post_count 2 gives 5; the update uses the same selection, so every matching
                    // row receives these sums.
                    val dbAccountData = find[0]

                    // Merge the new counters into the stored row
                    tapDatabase.run {
                        this.update(ContentValues().apply {
                            put("post_count", trackAccountData.postCount + dbAccountData.postCount)
                            put("success_request_count", trackAccountData.successRequestCount + dbAccountData.successRequestCount)
                            put("fail_request_count", trackAccountData.failRequestCount + dbAccountData.failRequestCount)
                        }, sel, TrackAccountData::class.java)
                    }
                }
                finish()
            }
        })
    }


    /**
     * Closing is queued like the other work, so tasks enqueued before it run before the database
     * is closed.
     */
    override fun close() {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                tapDatabase.close()
                finish()
            }
        })

    }

    /**
     * The matching rows are both returned and deleted, so one record is not handed out twice.
     */
    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) {
        queueTask.enqueue(TakeoutAccountToUploadTask(this, callBack, limit))

    }

    override fun deleteBeanList(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                var deleteCount = 0
                kotlin.runCatching {
                    tapDatabase.run {
                        doTransaction(object : IDbTransactionCallback {
                            override fun onTransaction(db: ITapDatabase): Boolean {
                                beanList.forEach {
                                    // Each bean is deleted from the table of its own class,
                                    // matched by its sequence_id.
                                    db.delete("sequence_id='${it.sequenceId}'", it::class.java)
                                }
                                return true
                            }
                        })
                    }
                    // The reported count is the list size after a transaction that did not throw,
                    // otherwise 0.
                    deleteCount = beanList.size
                }
                callBack?.invoke(deleteCount)
                finish()
            }

        })
    }

    // Groups the beans by their concrete class, keeping first-seen order
    internal fun groupBeansByClass(list: List<TrackBean>): Map<Class<out TrackBean>, List<TrackBean>> {
        val ret = mutableMapOf<Class<out TrackBean>, MutableList<TrackBean>>()
        list.forEach {
            val type = it::class.java
            if (ret.containsKey(type)) {
                ret[type]!!.add(it)
            } else {
                ret[type] = mutableListOf<TrackBean>().also { list ->
                    list.add(it)
                }
            }
        }
        return ret
    }

    /**
     * Raises the upload attempt count of each listed bean inside one transaction.
     */
    override fun increaseUploadTryCount(beanList: List<TrackBean>, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                var returnCount = 0
                kotlin.runCatching {
                    tapDatabase.run {
                        doTransaction(object : IDbTransactionCallback {
                            override fun onTransaction(db: ITapDatabase): Boolean {
                                ContentValues().apply {
                                    beanList.forEach {
                                        clear()
                                        // The in-memory bean is increased first and its new value
                                        // is written out, so the caller's objects change too; 2
                                        // becomes 3 both in memory and in its row.
                                        it.uploadTryCount += 1
                                        put("upload_try_count", it.uploadTryCount)
                                        db.update(this, "sequence_id='${it.sequenceId}'", it::class.java)
                                    }
                                }
                                return true
                            }
                        })
                        returnCount = beanList.size
                    }
                }
                callBack?.invoke(returnCount)
                finish()
            }
        })
    }

    override fun <T : TrackBean> queryBeanList(startIndex: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit) {
        queueTask.enqueue(object : TaskQueue.Task() {
            override fun run() {
                callBack(queryBeans(startIndex, limit, clazz))
                finish()

            }
        })
    }

    /**
     * Pages through a table by _id: startIndex 10 and limit 50 return at most 50 rows with _id of
     * 10 or more, in ascending order.
     */
    fun <T : TrackBean> queryBeans(startIndex: Long, limit: Int, clazz: Class<T>): List<T>? {
        return tapDatabase.query(QueryParams(selection = "_id >= $startIndex",
                orderBy = "_id ASC", limit = limit.toString()), clazz)

    }

    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        queueTask.enqueue(ClearOverdueNotCoreDataTask(this, overdueTime, callBack))
    }


    // Deletes core rows older than ntpTime - overdueTime and returns how many were removed
    fun countOverdueCoreData(overdueTime: Long, ntpTime: Long): Int {
        // Passed into the callback so the count survives the transaction; if the transaction
        // throws, whatever was counted before the failure is returned.
        val ret = Ref.IntRef().also { it.element = 0 }
        kotlin.runCatching {
            tapDatabase.doTransaction(ClearOverdueCoreDataCallback(ret, ntpTime, overdueTime))
        }
        return ret.element
    }

    // Deletes non-core rows older than ntpTime - overdueTime and returns how many were removed
    fun countOverdueNotCoreData(overdueTime: Long, ntpTime: Long): Int {
        val ret = Ref.IntRef().also { it.element = 0 }
        kotlin.runCatching {
            tapDatabase.doTransaction(ClearOverdueNotCoreDataCallback(ret, ntpTime, overdueTime))
        }
        return ret.element
    }

    // Returns the account rows that ended by ntpTime and removes them from the table
    fun queryTakeoutAccounts(limit: Int, ntpTime: Long): List<TrackAccountData>? {
        // Oldest-ending accounts come first, and only records whose end_time is not after the NTP
        // time are taken.
        val find = tapDatabase.query(
                QueryParams(selection = "end_time <= $ntpTime", orderBy = "end_time ASC", limit = limit.toString()),
                TrackAccountData::class.java)
        find?.run {
            // The deletion runs in its own transaction after the query, with the same list that is
            // returned.
            tapDatabase.doTransaction(DeleteAccountListCallback(this))
        }
        return find
    }

    companion object {
        /**
         * Version passed to DbConfig when the database is opened.
         */
        const val DB_VERSION = 2
    }


}
