/*
 * Removes the given account records from their table inside one transaction, matching each stored
 * row only by its start and end times.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.baselib.database.IDbTransactionCallback
import com.heytap.baselib.database.ITapDatabase
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

internal class DeleteAccountListCallback(private val list: List<TrackAccountData>) : IDbTransactionCallback {
    override fun onTransaction(db: ITapDatabase): Boolean {
        list.forEach {
            // fail_request_reason is not in this filter, so every row that shares both times with
            // a listed record is deleted.
            db.delete("start_time=${it.startTime} AND end_time=${it.endTime}", TrackAccountData::class.java)

        }

        return true
    }
}
