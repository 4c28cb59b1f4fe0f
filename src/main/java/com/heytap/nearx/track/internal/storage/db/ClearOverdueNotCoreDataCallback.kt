/*
 * Deletes overdue rows from the non-core event table inside a transaction and stores the
 * deleted-row count in the counter that the caller reads afterwards.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import kotlin.jvm.internal.Ref

internal class ClearOverdueNotCoreDataCallback(
    private val count: Ref.IntRef,
    private val ntpTime: Long,
    private val overdueTime: Long
) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {

        // Assigns rather than adds, because only one table is cleared here; the cutoff is ntpTime
        // minus overdueTime.
        count.element = db.delete("event_time<${ntpTime - overdueTime}", TrackNotCoreBean::class.java)
        return true
    }
}
