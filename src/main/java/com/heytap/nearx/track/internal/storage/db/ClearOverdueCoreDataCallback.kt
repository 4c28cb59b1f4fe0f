/*
 * Deletes overdue rows from the real-time, all-network core and Wi-Fi core event tables inside one
 * database transaction. It adds each table's deleted-row count into the shared counter that the
 * caller created, so the caller can read the total after the transaction.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import kotlin.jvm.internal.Ref

internal class ClearOverdueCoreDataCallback(
    private val count: Ref.IntRef,
    private val ntpTime: Long,
    private val overdueTime: Long
) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        arrayOf(
            TrackRealTimeBean::class.java,
            TrackCoreAllNetBean::class.java,
            TrackCoreWifiBean::class.java
        ).forEach {
            // The cutoff is ntpTime minus overdueTime: with ntpTime 1000 and overdueTime 300, rows
            // with event_time below 700 go; deleting 2, 0 and 5 rows leaves count 7.
            count.element += db.delete("event_time<${ntpTime - overdueTime}", it)
        }

        return true
    }
}
