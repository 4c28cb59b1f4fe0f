/*
 * Runs as a started service that shows export progress, completion and failure as its foreground
 * notification. The notification_service_type extra of each intent picks the action: 1 for
 * progress, 2 for complete, 3 for fail, 4 to cancel one notification and stop, and 5 to stop. The
 * export_task_id extra also serves as the notification id, so each update replaces that task's
 * notification. When the app's task is swiped away, except from two bridge activities, it clears
 * edit and cache state and kills the process.
 */
package com.oplus.docscanner.ui.document.editpage.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.os.Process
import androidx.core.app.NotificationManagerCompat
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.ui.document.cache.DocumentFileCacheManager
import com.oplus.docscanner.ui.document.editpage.manager.DocumentEditDataManager

/**
 * description: 通过前台Service管理导出通知的状态更新
 */
class NotificationService() : Service() {
    private val context = AppContextHolder.getAppContext()

    override fun onCreate() {
        super.onCreate()
        DocScannerLog.debug(TAG, "onCreate")
    }

    override fun onBind(intent: Intent?): IBinder? {
        DocScannerLog.debug(TAG, "onBind")
        return null
    }

    /**
     * Declares the data-sync foreground type. Any exception thrown by startForeground is only
     * logged, so onStartCommand carries on without the service being promoted.
     */
    private fun startForegroundCompat(notificationId: Int, notification: Notification) {
        try {
            startForeground(
                notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "startForegroundCompat error ${e.message}")
        }
    }

    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        DocScannerLog.debug(TAG, "onStartCommand")
        intent?.let {
            val type = it.getIntExtra("notification_service_type", -1)
            when (type) {
                // 更新进度
                1 -> {
                    val id = it.getIntExtra("export_task_id", -1)
                    val progress = it.getIntExtra("progress_value", -1)
                    // A missing progress extra reads as -1, which skips the update but is still
                    // logged. A missing task id stays -1 and is used as the notification id.
                    if (progress >= 0) {
                        val notify = DocumentNotificationHelper.buildProgressNotification(
                            id,
                            progress
                        )
                        // Cancelling first clears any notification already posted under this id
                        // before it is posted again as the foreground one.
                        NotificationManagerCompat.from(context).cancel(id)
                        startForegroundCompat(id, notify)
                    }
                    DocScannerLog.debug(
                        TAG,
                        "NOTIFICATION_UPDATE_PROGRESS exportTaskId=$id progress=$progress"
                    )
                }

                // 导出完成
                2 -> {
                    val path = it.getStringExtra("file_path")
                    val miniType = it.getStringExtra("minitype")
                    val uriList = it.getStringArrayListExtra("document_pictures_list")
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    val notify = DocumentNotificationHelper.buildCompleteNotification(
                        exportTaskId,
                        path,
                        miniType,
                        uriList
                    )
                    NotificationManagerCompat.from(context).cancel(exportTaskId)
                    startForegroundCompat(exportTaskId, notify)
                    DocScannerLog.debug(TAG, "NOTIFICATION_COMPLETE exportTaskId=$exportTaskId")
                }

                // 导出失败
                3 -> {
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    // No cancel runs here before the failure notification is posted under the same
                    // id.
                    startForegroundCompat(exportTaskId,
                        DocumentNotificationHelper.buildFailNotification(
                            exportTaskId
                        ))
                    DocScannerLog.debug(TAG, "NOTIFICATION_FAIL exportTaskId=$exportTaskId")
                }

                // 取消通知
                4 -> {
                    val exportTaskId = it.getIntExtra("export_task_id", -1)
                    DocScannerLog.debug(TAG, "NOTIFICATION_CANCEL exportTaskId=$exportTaskId")
                    NotificationManagerCompat.from(context).cancel(exportTaskId)
                    // Cancels only the notification with this id. stopSelf then ends the service,
                    // and onDestroy removes the foreground notification.
                    stopSelf()
                }

                // 停止服务
                5 -> {
                    DocScannerLog.debug(TAG, "NOTIFICATION_STOP_SERVICE")
                    stopSelf()
                }

                else -> {
                    DocScannerLog.debug(TAG, "NOTIFICATION NULl")
                }
            }
        }
        // The base implementation's return value decides whether the service is restarted after
        // its process is killed.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        DocScannerLog.debug(TAG, "onDestroy")
        try {
            // Passing true also removes the notification. Errors here are logged so destruction
            // still completes.
            stopForeground(true)
        } catch (e: Exception) {
            DocScannerLog.error(TAG, "onDestroy error ${e.message}")
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val component = rootIntent?.component
        val className = if (rootIntent != null && component != null) component.className else null
        DocScannerLog.debug(TAG, "onTaskRemoved rootIntent=${rootIntent?.action} $className")
        // Swiping away a task whose root is either bridge activity leaves the service and the
        // process running.
        if (className?.contains("EmptyBridgeActivity") == true) {
            DocScannerLog.debug(TAG, "return NO_NEED_TASK_REMOVE")
            return
        }
        if (className?.contains("EmptyCameraDocumentBridgeActivity") == true) {
            DocScannerLog.debug(TAG, "return NO_NEED_TASK_REMOVE")
            return
        }
        // Edit items and the file cache are cleared before the process is killed, since nothing
        // runs after killProcess.
        DocumentEditDataManager.getInstance().clearEditItems()
        DocumentFileCacheManager.getInstance().clearAllCache()
        stopSelf()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private const val TAG = "NotificationService"
    }
}
