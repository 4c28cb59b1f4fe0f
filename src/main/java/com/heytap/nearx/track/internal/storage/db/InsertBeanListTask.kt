/*
 * A queued task that saves a mixed list of track beans inside one transaction. It groups the beans
 * by concrete class so that each class goes in as one batch, and rows that conflict are skipped.
 * The callback then receives the reported count, and finish is called in every case.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.storage.data.TrackBean
import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue

internal class InsertBeanListTask(
    private val io: TrackDataDbMainIO,
    private val beanList: List<TrackBean>,
    private val callBack: ((Int) -> Unit)?
) : TaskQueue.Task() {
    override fun run() {
        var insertCount = 0
        // Any exception from the transaction is swallowed here, so insertCount stays 0 and the
        // callback and finish still run.
        kotlin.runCatching {
            io.tapDatabase.run {
                doTransaction(object : IDbTransactionCallback {
                    override fun onTransaction(db: ITapDatabase): Boolean {
                        // One batch insert per bean class
                        io.groupBeansByClass(beanList).forEach { (_, list) ->
                            db.insert(list, ITapDatabase.InsertType.TYPE_INSERT_IGNORE_ON_CONFLICT)
                        }

                        return true
                    }
                })
                // This is the input list size, set only after doTransaction returns; rows ignored
                // on conflict are still counted.
                insertCount = beanList.size

            }
        }
        callBack?.invoke(insertCount)
        finish()
    }
}
