/*
 * A queued task that gets the NTP time and then removes overdue core-table rows through the IO
 * object, passing the deleted count to the optional callback.
 */
package com.heytap.nearx.track.internal.storage.db

import com.heytap.nearx.track.internal.common.ntp.NtpManager
import com.heytap.nearx.track.internal.common.queuetask.TaskQueue

internal class ClearOverdueDataTask(
    private val io: TrackDataDbMainIO,
    private val callBack: ((Int) -> Unit)?,
    private val overdueTime: Long
) : TaskQueue.Task() {
    override fun run() {
        NtpManager.requestNtpTime { ntpTime ->
            callBack?.invoke(io.countOverdueCoreData(overdueTime, ntpTime))
            // finish runs inside the NTP callback, so the task ends only after the time has
            // arrived and the deletion has run.
            finish()
        }
    }
}
