/*
 * Runs export notifications from a foreground service driven by start intents. Each onStartCommand
 * reads notification_service_type and does one of two things. It can post a progress, completion
 * or failure notification built by NotificationHelper as the foreground notification under the
 * export task id. Or it can cancel that id and stop. Because the same id is reused across calls, a
 * later state replaces the earlier one. When the app's task is removed, the service clears the
 * edit data and file caches, stops, and kills its own process.
 */
package com.oplus.scanner.ui.document.editpage.notification

import android.app.Application
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.Process
import androidx.core.app.NotificationManagerCompat
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.scanner.ui.document.editpage.manager.DocumentEditDataManager
import kit.ScannerKit

class NotificationService : Service() {
    companion object {
        private const val TAG = "NotificationService"
    }

    private val application: Application = ScannerKit.instance.application

    /**
     * Declares the data-sync foreground type. Any exception from startForeground is logged and
     * swallowed, so onStartCommand carries on and still returns normally.
     */
    private fun startForegroundCompat(id: Int, notification: Notification) {
        try {
            startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "startForegroundCompat error " + e.message)
        }
    }

    /**
     * The service is only started, never bound, so binding yields no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        LogUtils2.logDebug(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.logDebug(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logDebug(TAG, "onDestroy")
        try {
            // Passing true also removes the foreground notification when the service is destroyed;
            // errors here are only logged.
            stopForeground(true)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "onDestroy error " + e.message)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils2.logDebug(TAG, "onStartCommand")
        intent?.let {
            // A missing type defaults to -1, which falls to the else branch and only logs.
            when (it.getIntExtra("notification_service_type", -1)) {
                5 -> {
                    LogUtils2.logDebug(TAG, "NOTIFICATION_STOP_SERVICE")
                    stopSelf()
                }

                1 -> {
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    val progress = it.getIntExtra("progress_value", -1)
                    // A missing or negative progress skips the update, so whatever notification is
                    // already shown stays unchanged.
                    if (progress >= 0) {
                        val notification =
                            NotificationHelper.buildProgressNotification(exportTaskId, progress)
                        val manager = NotificationManagerCompat.from(application)
                        // The notification already posted under this id is cancelled before the
                        // new one is attached to the service under the same id.
                        manager.cancel(exportTaskId)
                        startForegroundCompat(exportTaskId, notification)
                    }
                    LogUtils2.logDebug(
                        TAG,
                        "NOTIFICATION_UPDATE_PROGRESS exportTaskId=$exportTaskId progress=$progress"
                    )
                }

                2 -> {
                    val path = it.getStringExtra("file_path")
                    val miniType = it.getStringExtra("minitype")
                    val uriList = it.getStringArrayListExtra("document_pictures_list")
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    val notification = NotificationHelper.buildCompleteNotification(
                        exportTaskId,
                        path,
                        miniType,
                        uriList
                    )
                    val manager = NotificationManagerCompat.from(application)
                    // Same cancel-then-promote order as the progress case, using the completion
                    // notification that carries the file or picture extras for the click activity.
                    manager.cancel(exportTaskId)
                    startForegroundCompat(exportTaskId, notification)
                    LogUtils2.logDebug(TAG, "NOTIFICATION_COMPLETE exportTaskId=$exportTaskId")
                }

                // Unlike progress and completion, the failure notification is promoted without
                // cancelling the previous one first.
                3 -> {
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    startForegroundCompat(
                        exportTaskId,
                        NotificationHelper.buildFailNotification(exportTaskId)
                    )
                    LogUtils2.logDebug(TAG, "NOTIFICATION_FAIL exportTaskId=$exportTaskId")
                }

                4 -> {
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    LogUtils2.logDebug(TAG, "NOTIFICATION_CANCEL exportTaskId=$exportTaskId")
                    val manager = NotificationManagerCompat.from(application)
                    // The posted notification is removed before stopSelf, and onDestroy then also
                    // calls stopForeground.
                    manager.cancel(exportTaskId)
                    stopSelf()
                }

                else -> {
                    LogUtils2.logDebug(TAG, "NOTIFICATION NULl")
                }
            }
        }
        // The restart behaviour is whatever the base Service implementation returns; no explicit
        // flag is chosen here.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        LogUtils2.logDebug(TAG, "onTaskRemoved")
        // Edit items and caches are cleared before the process is killed, because nothing after
        // killProcess runs.
        DocumentEditDataManager.getInstance().clearEditItems()
        DocumentFileCacheManager.getInstance().clearAllCache()
        stopSelf()
        // kill process
        Process.killProcess(Process.myPid())
    }
}
