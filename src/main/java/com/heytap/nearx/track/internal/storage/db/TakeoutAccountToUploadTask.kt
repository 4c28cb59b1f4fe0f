/*
 * A queued task that gets the NTP time, then takes up to limit ended account records out of the
 * database and hands them to the callback.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue
import com.heytap.nearx.track.internal.storage.data.TrackAccountData

internal class TakeoutAccountToUploadTask(
    private val io: TrackDataDbMainIO,
    private val callBack: (List<TrackAccountData>?) -> Unit,
    private val limit: Int
) : TaskQueue.Task() {
    override fun run() {
        NtpManager.requestNtpTime { ntpTime ->
            callBack.invoke(io.queryTakeoutAccounts(limit, ntpTime))
            finish()
        }

    }
}
