/*
 * Limits how often two kinds of database cleanup for tracked events can run. Non-core data for one
 * module is cleared at most every two hours; that timer uses elapsedRealtime and lives only in
 * memory. Cleanup of overdue data across the modules from ContextManager runs at most weekly,
 * using wall-clock time kept in shared preferences so the limit survives restarts. Retention
 * limits come from SDKConfigService.
 */
package com.heytap.nearx.track.internal.common

import android.os.SystemClock
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.common.content.ContextManager
import com.heytap.nearx.track.internal.extension.logW
import com.heytap.nearx.track.internal.storage.SharePreHelper
import com.heytap.nearx.track.internal.storage.TrackDbManager
import kotlin.math.abs

object OverdueDataHelper {
    private const val CHECK_NOT_CORE_INTERVAL = 2 * 60 * 60 * 1000L
    /**
     * -1 means the stored value hasn't been loaded yet, so only the first clearOverdueData call
     * reads shared preferences.
     */
    private var lastCheckOverdueTime = -1L
    // ms
    private var lastCheckNotCoreTime = -CHECK_NOT_CORE_INTERVAL

    fun clearNotCoreData(moduleId: Long, callback: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        // Runs at most once per 7,200,000 ms (2 h). Inside that window the callback fires at once
        // with no clearing. The last check starts one interval before 0, so the first call after
        // boot clears.
        if (now - lastCheckNotCoreTime < CHECK_NOT_CORE_INTERVAL) {
            callback()
            return
        }

        // The time is stamped before clearing starts, so a second call made during a slow clear is
        // skipped.
        lastCheckNotCoreTime = now

        val expireTime = SDKConfigService.instance.getNotCoreExpireTime()

        TrackDbManager.instance.getTrackDataDb(moduleId)
            .clearOverdueNotCoreData(expireTime) {
                logW("moduleId=[$moduleId], size=[$it]", "ClearNotCoreData")
                // When clearing runs, the callback fires only from the completion of the clear.
                callback()
            }
    }

    fun clearOverdueData() {
        if (lastCheckOverdueTime == -1L) {
            lastCheckOverdueTime =
                    SharePreHelper.getSharePreIO().getLong("last_check_overdue_time", 0L)
        }
        val now = System.currentTimeMillis()
        // 一周清理一次过期事件
        if (abs(now - lastCheckOverdueTime) < 7 * 24 * 60 * 60 * 1000L) {
            return
        }
        lastCheckOverdueTime = now
        SharePreHelper.getSharePreIO().apply { setLong("last_check_overdue_time", now) }

        val expirationDate =
                SDKConfigService.instance.getOverdueDays() * 24 * 60 * 60 * 1000L

        ContextManager.instance.runTask {
            it?.forEach { moduleId ->
                TrackDbManager.instance.getTrackDataDb(moduleId)
                    .clearOverdueData(expirationDate) { number ->
                        logW("moduleId=[$moduleId], size=[$number]", "ClearData")
                    }
            }
        }
    }
}
