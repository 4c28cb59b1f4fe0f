/*
 * A queued task that waits for the NTP time, removes overdue non-core rows through the IO object
 * and reports how many were deleted.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue

internal class ClearOverdueNotCoreDataTask(
    private val io: TrackDataDbMainIO,
    private val overdueTime: Long,
    private val callBack: ((Int) -> Unit)?
) : TaskQueue.Task() {
    override fun run() {
        NtpManager.requestNtpTime { ntpTime ->
            val deleteCount = io.countOverdueNotCoreData(overdueTime, ntpTime)
            callBack?.invoke(deleteCount)
            // Both the callback and finish sit inside the NTP callback, so neither runs before the
            // time is known.
            finish()
        }
    }
}
