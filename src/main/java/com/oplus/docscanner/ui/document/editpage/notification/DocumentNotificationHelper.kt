/*
 * Drives Android notifications for document export tasks, using an integer task id as notification
 * id, PendingIntent request code and map key. The progress, complete and fail paths each start
 * NotificationService with the task id and a numeric type code, then post a matching notification
 * through NotificationManagerCompat, built by the companion's builders. A per-task flag map
 * controls the flow. showNotification marks a task active and posts the first progress
 * notification, and later progress updates apply only while it stays active. Completion, error or
 * cancel each remove the entry and end that task's cycle once.
 */
package com.oplus.docscanner.ui.document.editpage.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.docscanner.ui.document.editpage.DocumentEditActivity
import resources.DrawableResources
import resources.StringResources
import java.io.File

/**
 *
 * @ClassName DocumentNotificationHelper
 * @Description 通知进度条或者完成状态辅助类
 */
class DocumentNotificationHelper {

    /**
     * 通知进度状态
     */
    private var notificationShown = false

    /**
     * True only when the id maps to true; an absent id, or one set to false by
     * resetNotificationState, counts as inactive, so showNotification may post for it again.
     */
    private fun isNotificationActive(exportTaskId: Int): Boolean{
        return notificationStates.containsKey(exportTaskId) && notificationStates[exportTaskId] == true
    }

    /**
     * Per-task flags: showNotification sets true, resetNotificationState sets false, and
     * completion, failure or cancel remove the entry.
     */
    private val notificationStates = HashMap<Int, Boolean>()

    fun cancelNotification(exportTaskId: Int){
        // A task that was never shown or has already ended is skipped, so a second cancel for the
        // same id does nothing.
        if (isNotificationActive(exportTaskId)){
            notificationStates.remove(exportTaskId)
            cancelExportService(exportTaskId)
            DocScannerLog.debug(TAG, "notificationManager cancel $exportTaskId")
        }
    }

    /**
     * Not gated by the state map; it sends type code 4 to the service and then removes the
     * notification posted under the task id.
     */
    fun cancelExportService(exportTaskId: Int) {
        // startService can throw, for example when the app may not start a service from the
        // background; the failure is only logged and the direct cancel below still runs.
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.putExtra("export_task_id", exportTaskId)
            intent.putExtra("notification_service_type", 4)
            appContext.startService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "cancelNotificationService -> error = ${it.message}")
        }
        val notificationManager = NotificationManagerCompat.from(appContext)
        notificationManager.cancel(exportTaskId)
    }

    /**
     * Replaces the progress notification under the same task id; only the non-null arguments
     * become intent extras.
     */
    fun completeNotification(exportTaskId: Int, file: File?, minitype: String?, uriList: List<Uri>?) {
        // Declared outside runCatching and filled before startService, so the URI strings still
        // reach the click intent if starting the service fails.
        var documentPicturesList: ArrayList<String>? = null
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.putExtra("export_task_id", exportTaskId)
            intent.putExtra("notification_service_type", 2)
            file?.absolutePath?.let { intent.putExtra("file_path", it) }
            minitype?.let { intent.putExtra("minitype", it) }
            uriList?.let { value ->
                DocScannerLog.debug(
                    TAG,
                    "completeNotificationService uriList size=${value.size}"
                )
                val pictures = ArrayList<String>()
                documentPicturesList = pictures
                value.forEach {
                    pictures.add(it.toString())
                }
                intent.putStringArrayListExtra("document_pictures_list", pictures)
            }
            appContext.startService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "completeNotificationService -> error = ${it.message}")
        }
        val notificationManager = NotificationManagerCompat.from(appContext)
        // A SecurityException from building or posting is logged and swallowed, so the caller is
        // not interrupted.
        try {
            val notification = buildCompleteNotification(exportTaskId, file?.absolutePath, minitype, documentPicturesList)
            notificationManager.notify(exportTaskId, notification)
        } catch (e: SecurityException) {
            DocScannerLog.error(TAG, "completeNotificationService notify -> error = ${e.message}")
        }
    }

    /**
     * Follows the completion pattern with type code 3 and a notification that has no extras and
     * opens the edit screen.
     */
    fun failNotification(exportTaskId: Int) {
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.putExtra("export_task_id", exportTaskId)
            intent.putExtra("notification_service_type", 3)
            appContext.startService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "failNotificationService -> error = ${it.message}")
        }
        val notificationManager = NotificationManagerCompat.from(appContext)
        try {
            val notification = buildFailNotification(exportTaskId)
            notificationManager.notify(exportTaskId, notification)
        } catch (e: SecurityException) {
            DocScannerLog.error(TAG, "failNotificationService notify -> error = ${e.message}")
        }
    }

    /**
     * Returns true when it issued the permission request, whose result arrives under requestCode;
     * returns false when notifications are already enabled and nothing was asked.
     */
    fun requestPostNotificationPermission(
        activity: DocumentEditActivity,
        requestCode: Int
    ): Boolean{
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 检查用户是否已经开启通知
        DocScannerLog.debug(TAG, "isNeedRequestPostNotification areNotificationsEnabled=${notificationManager.areNotificationsEnabled()}")
        // Keys on areNotificationsEnabled rather than on the permission grant state, so the
        // request is also issued when notifications are off for another reason.
        if (!notificationManager.areNotificationsEnabled()) {
            ActivityCompat.requestPermissions(
                activity,
                notificationPermissions,
                requestCode
            )
            return true
        }
        return false
    }

    /**
     * Keeps the entry but marks it inactive, so progress, complete and error updates are ignored
     * until showNotification activates the task again.
     */
    fun resetNotificationState(exportTaskId: Int){
        notificationStates[exportTaskId] = false
    }

    /**
     * Because setOnlyAlertOnce is set and the id stays the task id, repeated calls refresh the bar
     * without alerting again.
     */
    fun progressNotification(exportTaskId: Int, progressValue: Int) {
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.putExtra("export_task_id", exportTaskId)
            intent.putExtra("notification_service_type", 1)
            intent.putExtra("progress_value", progressValue)
            appContext.startService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "cancelNotificationService -> error = ${it.message}")
        }
        val notificationManager = NotificationManagerCompat.from(appContext)
        try {
            val notification = buildProgressNotification(exportTaskId, progressValue)
            notificationManager.notify(exportTaskId, notification)
        } catch (e: SecurityException) {
            DocScannerLog.error(TAG, "progressNotificationService notify -> error = ${e.message}")
        }
    }

    companion object {
        private const val TAG = "DocumentNotificationHelper"

        private val notificationPermissions = arrayOf(
            Manifest.permission.POST_NOTIFICATIONS
        )

        /**
         * Read once when the companion is first initialized, so AppContextHolder must already hold
         * the context by then.
         */
        private val appContext: Context = AppContextHolder.getAppContext()

        /**
         * Every builder calls this; Android allows re-creating a channel with an existing id and
         * keeps importance the user has changed, so the channel exists before the notification
         * uses it.
         */
        private fun createExportChannel(): NotificationChannel {
            val id = "ai_document_export_channel_id"
            val name = appContext.resources.getString(StringResources.document_title)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(id, name, importance)
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)
            return mChannel
        }

        /**
         * The tap and the action button share one PendingIntent to
         * DocumentNotificationClickActivity that carries the file path, MIME-type string, picture
         * list and task id.
         */
        fun buildCompleteNotification(exportTaskId: Int, filePath: String?, minitype: String?, documentPicturesList: ArrayList<String>?): Notification {
            val channel = createExportChannel()
            val builder = NotificationCompat.Builder(appContext, channel.id)
            builder.setContentTitle(appContext.resources.getString(StringResources.document_export_task_success_text))
            builder.setSmallIcon(DrawableResources.valvono_icon_format)
            builder.setAutoCancel(true)
            builder.setOnlyAlertOnce(true)
            // Zero max and zero progress remove the bar left by the progress notification posted
            // under the same id.
            builder.setProgress(0, 0, false)

            val intent = Intent(appContext, DocumentNotificationClickActivity::class.java)
            filePath?.let { intent.putExtra("file_path", it) }
            minitype?.let { intent.putExtra("minitype", it) }
            documentPicturesList?.let {
                DocScannerLog.debug(TAG, "updateComplete uriList size=${it.size}")
                intent.putStringArrayListExtra("document_pictures_list", it)
            }
            intent.putExtra("export_task_id", exportTaskId)
            // The task id as request code gives each task its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras on rebuild; Android 12 and later require a
            // mutability flag such as FLAG_IMMUTABLE.
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                exportTaskId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(pendingIntent)
            builder.addAction(
                DrawableResources.valvono_icon_format,
                appContext.resources.getString(StringResources.image_scanner_view),
                pendingIntent
            )

            return builder.build()
        }

        fun buildFailNotification(exportTaskId: Int): Notification {
            val channel = createExportChannel()
            val builder = NotificationCompat.Builder(appContext, channel.id)
            builder.setContentTitle(appContext.resources.getString(StringResources.document_export_task_fail_text))
            builder.setSmallIcon(DrawableResources.valvono_icon_format)
            builder.setAutoCancel(true)
            builder.setOnlyAlertOnce(true)

            // 设置通知的点击跳转页面
            val intent = Intent(appContext, DocumentEditActivity::class.java)
            // REORDER_TO_FRONT brings an existing DocumentEditActivity forward instead of stacking
            // a new one.
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            // The same target and request code as the progress notification, so both resolve to
            // one PendingIntent per task.
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                exportTaskId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(pendingIntent)

            return builder.build()
        }

        /**
         * The bar's maximum is 100, so progress is a percentage: 40 draws the bar at 40 of 100.
         */
        fun buildProgressNotification(exportTaskId: Int, progress: Int): Notification {
            val channel = createExportChannel()
            val builder = NotificationCompat.Builder(appContext, channel.id)
            builder.setContentTitle(appContext.resources.getString(StringResources.document_export_task_loading_text))
            builder.setSmallIcon(DrawableResources.valvono_icon_format)
            builder.setAutoCancel(true)
            builder.setOnlyAlertOnce(true)

            // 设置通知的点击跳转页面
            val intent = Intent(appContext, DocumentEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            val pendingIntent = PendingIntent.getActivity(
                appContext,
                exportTaskId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // updateProgressNotification max = 100
            builder.setProgress(100, progress, false)
            builder.setContentIntent(pendingIntent)
            return builder.build()
        }
    }


    /**
     * 清空状态
     */
    fun clearNotificationStates(){
        // Posted notifications stay visible; only the flags go, so all later updates are ignored
        // until showNotification runs again.
        notificationStates.clear()
    }

    /**
     * 显示进度条通知
     */
    fun showNotification(exportTaskId: Int, progress: Int) {
        // Posts only when notifications are enabled and the task is inactive; a second call for an
        // active task does nothing, so later values go through updateProgressNotification.
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        DocScannerLog.debug(TAG, "showNotification enabled=${notificationManager.areNotificationsEnabled()} show=${isNotificationActive(exportTaskId)}")
        if (notificationManager.areNotificationsEnabled()) {
            if (!isNotificationActive(exportTaskId)) {
                // Set before posting, so the task counts as active even if the post fails and is
                // only logged.
                notificationStates[exportTaskId] = true
                progressNotification(exportTaskId, progress)
                notificationShown = true
            }
        }
    }
    /**
     * 开启通知Service
     */
    fun startNotificationService(){
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            appContext.startService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "startNotificationService -> error = ${it.message}")
        }
    }

    /**
     * 停止通知Service
     */
    fun stopNotificationService(){
        runCatching {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.putExtra("notification_service_type", 5)
            // Carries type code 5 but goes through stopService rather than startService.
            appContext.stopService(intent)
        }.onFailure {
            DocScannerLog.error(TAG, "stopNotificationService -> error = ${it.message}")
        }
    }

    /**
     * 完成通知
     */
    fun updateCompleteNotification(exportTaskId: Int, file: File?, minitype: String?, uriList: List<Uri>?) {
        DocScannerLog.debug(TAG, "updateComplete progress=100 exportTaskId=$exportTaskId}")
        // Removing the entry first means a repeated or late completion for the same id posts
        // nothing.
        if (isNotificationActive(exportTaskId)){
            notificationStates.remove(exportTaskId)
            completeNotification(exportTaskId, file, minitype, uriList)
        }
    }

    /**
     * 错误通知
     */
    fun updateErrorNotification(exportTaskId: Int) {
        DocScannerLog.debug(TAG, "updateProgressError exportTaskId=$exportTaskId")
        // As with completion, at most one error notification is posted per activation.
        if (isNotificationActive(exportTaskId)){
            notificationStates.remove(exportTaskId)
            failNotification(exportTaskId)
        }
    }

    /**
     * 更新进度条通知
     */
    fun updateProgressNotification(exportTaskId: Int,progress: Int) {
        DocScannerLog.debug(TAG, "updateProgress progress=$progress exportTaskId=$exportTaskId}")
        // Does not recheck whether notifications are enabled; it relies on showNotification having
        // activated the task.
        if (isNotificationActive(exportTaskId)){
            progressNotification(exportTaskId, progress)
        }
    }

}
